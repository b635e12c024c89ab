/*
 * Full-screen pager over a list of image URIs passed in the intent, opening at a given position
 * and showing "n/total" in the title. When the intent allows deletion, a toolbar delete action
 * removes the current image. When any were removed, the remaining list is returned as the result
 * on toolbar back or the back key. With every image deleted, it sends that result and closes.
 */
package com.zaltarel.blue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.adapter.PhotoPreviewAdapter;
import com.zaltarel.blue.view.HackyViewPager;
import com.stkj.xtools.Bind;
import com.stkj.xtools.Log;

import java.util.ArrayList;

public class PhotoPreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    public static final String EXTRA_IMAGE = "images";
    public static final String EXTRA_DELETE = "delete";
    public static final String POSITION = "position";
    public static final int REQUEST_CODE = 0x7b;
    @Bind(id = R.id.vp_image)
    HackyViewPager mPager;
    /**
     * Image count at launch; sendResult compares against it to tell whether anything was deleted.
     */
    private int count = 0;
    ArrayList<String> mImageList;
    boolean mIsDelete;
    private PhotoPreviewAdapter mAdapter;
    int mPosition;
    /**
     * Set while a delete runs, so a second tap on the action during the removal is ignored.
     */
    private boolean deleting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    protected int onLoadViewResource() {
        return R.layout.activity_photo_preview;
    }

    @Override
    protected void onViewDidLoad(Bundle bundle) {
        Intent intent = getIntent();
        mImageList = intent.getStringArrayListExtra(EXTRA_IMAGE);
        mPosition = intent.getIntExtra(POSITION, 0);
        mIsDelete = intent.getBooleanExtra(EXTRA_DELETE, false);
        // Assumes the intent carries the image list; the count is fixed here and never updated.
        count = mImageList.size();
        setTitle((mPosition + 1) + "/" + count);
        setTitle((mPosition + 1) + "/" + count);

        mPager.addOnPageChangeListener(this);
        mAdapter = new PhotoPreviewAdapter(getSupportFragmentManager(), mImageList);
        mPager.setAdapter(mAdapter);
        // Jump to the requested image; onPageSelected also keeps mPosition in step with swipes.
        mPager.setCurrentItem(mPosition);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResult();
                finish();
            }
        });
    }

    @Override
    public Context getCls() {
        return this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_icon_setting, menu);
        menu.findItem(R.id.action_settings).setIcon(R.drawable.ic_delete);
        menu.findItem(R.id.action_settings).setTitle("删除");
        // The delete item is inflated first and removed when deletion was not requested, so the
        // menu shows it only in delete mode.
        if (!mIsDelete) {
            menu.removeItem(R.id.action_settings);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            if (deleting) {
                return true;
            }
            if (mAdapter != null) {
                String bean = mAdapter.getItemBean(mPosition);
                if (bean != null) {
                    deleting = true;
                    // Removes the image at the tracked position; e.g. 5 images at position 2 leave
                    // 4, and the title becomes "3/4".
                    mAdapter.remove(mPosition);
                    if (mAdapter.getCount() == 0) {
                        sendResult();
                        finish();
                    } else {
                        setTitle((mPosition + 1) + "/" + mAdapter.getCount());
                    }
                    deleting = false;
                }
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setTitle((position + 1) + "/" + mImageList.size());
        mPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onBackPressed() {
        // The back key returns the remaining list as the toolbar's back does.
        sendResult();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void sendResult() {
        // A result is set only in delete mode and when fewer images remain than at launch; e.g. 4
        // opened and 1 deleted gives RESULT_OK with the 3 left under "list", and otherwise no
        // result is set.
        if (mIsDelete && mAdapter.getCount() < count) {
            setResult(RESULT_OK, getIntent().putStringArrayListExtra("list", (ArrayList<String>) mAdapter.getList()));
            Log.e("fasong...");
        }
    }

    @Override
    public boolean isSwipeBack() {
        // Turns off the base activity's swipe-back for this screen.
        return false;
    }
}
