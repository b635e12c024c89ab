/*
 * Shows a nickname field filled in from the launching intent's "nickname" extra, and lets the user
 * pick a header picture through PickPhotoActivity. Tapping the header view starts the picker for a
 * result. onActivityResult takes the first returned path and shows it in the header drawee through
 * a Fresco request built for a local file.
 */
package com.zaltarel.blue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zaltarel.blue.framework.BaseActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.stkj.xtools.Bind;

import java.io.File;
import java.util.ArrayList;

public class ActivityThirdLogin extends BaseActivity {
    @Bind(id = R.id.et_nick)
    EditText mETNickName;
    @Bind(id = R.id.iv_header, onClick = "click")
    SimpleDraweeView mIVHeader;
    @Bind(id = R.id.btn_login, onClick = "click")
    Button mBtnLogin;

    private String mHeadUrl;
    private int type;
    private String unionid;

    private String mNickName;

    @Override
    protected int onLoadViewResource() {
        return R.layout.activity_third_login;
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        // A missing or empty "nickname" extra leaves the field as the layout defines it.
        mNickName = getIntent().getStringExtra("nickname");
        if(!TextUtils.isEmpty(mNickName)) {
            mETNickName.setText(mNickName);
            // Puts the cursor after the prefilled text so the user can keep typing or delete from
            // the end.
            mETNickName.setSelection(mNickName.length());
        }
    }

    public void click(View v) {
        switch (v.getId()) {
            case R.id.iv_header://头像
                // The chosen paths come back in onActivityResult under
                // PickPhotoActivity.REQUEST_CODE.
                startForResult(new Intent(ActivityThirdLogin.this, PickPhotoActivity.class), PickPhotoActivity.REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PickPhotoActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            final ArrayList<String> list = data.getStringArrayListExtra("list");
            // A null or empty "list" leaves the current header picture and mHeadUrl unchanged;
            // only the first path is used.
            if (list != null && list.size() > 0) {
                mHeadUrl = list.get(0);
                ImageRequestBuilder builder = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse("file://" + mHeadUrl));
                ImageRequest request = new ImageRequest(builder) {
                    public synchronized File getSourceFile() {
                        File file = super.getSourceFile();
                        if (file == null || !file.exists()) {
                            file = new File(getSourceUri().getEncodedPath());
                        }
                        return file;
                    }
                };
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .build();
                mIVHeader.setController(controller);
            }
        }
        // Every result still reaches the base class, including ones this activity ignores.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Context getCls() {
        return this;
    }
}
