/*
 * Shows a full-screen, swipeable pager of the image paths passed in the intent, starting at a
 * given index. A text view shows a 1-based "current/total" counter and also works as the save
 * button. onPageSelected keeps mPosition in step with the visible page, so click always saves the
 * image currently on screen to the system album.
 */
package com.zaltarel.blue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.FileUtils;
import com.zaltarel.blue.framework.ViewUtils;
import com.zaltarel.blue.framework.adapter.PhotoPreviewAdapter;
import com.zaltarel.blue.view.HackyViewPager;
import com.stkj.xtools.Bind;

import java.util.ArrayList;

public class ActivityImagePreview extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Intent keys read in onViewDidLoad. Callers put a String ArrayList under EXTRA_IMAGE and an
     * int index under EXTRA_POSITION; when the index is absent it defaults to 0.
     */
    public final static String EXTRA_IMAGE = "image";
    public final static String EXTRA_POSITION = "position";

    private PhotoPreviewAdapter mAdapter;

    ArrayList<String> mImageList;
    /**
     * Index of the page on screen. It starts from the intent and is then updated by
     * onPageSelected, so it is the index click uses to pick the image to save.
     */
    int mPosition;

    @Bind(id = R.id.vp_image)
    HackyViewPager mPager;

    @Bind(id = R.id.tv_down, onClick = "click")
    TextView mTVDown;

    @Override
    protected int onLoadViewResource() {
        return R.layout.activity_image_preview;
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        getWindow().setLayout(ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);

        Intent intent = getIntent();
        mImageList = intent.getStringArrayListExtra(EXTRA_IMAGE);
        mPosition = intent.getIntExtra(EXTRA_POSITION, 0);

        mPager.addOnPageChangeListener(this);
        mAdapter = new PhotoPreviewAdapter(getSupportFragmentManager(), mImageList, true);
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(mPosition);
        // The counter is 1-based: position 2 with five images shows "3/5".
        mTVDown.setText((mPosition + 1) + "/" + mImageList.size());
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.tv_down:
                if (FileUtils.saveToAlbum(ActivityImagePreview.this, mImageList.get(mPosition))) {
                    ViewUtils.success("图片已下载到系统相册");
                } else {
                    ViewUtils.error("保存失败");
                }
                break;
        }
    }

    @Override
    public Context getCls() {
        return this;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mTVDown.setText((position + 1) + "/" + mImageList.size());
        // Without this update, click would keep saving the image that was shown first.
        mPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean isSwipeBack() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default closing transition with a fade. It runs right after super.finish so
        // that finish's pending transition is the one overridden.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }
}
