package com.zaltarel.blue;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.zaltarel.blue.framework.AppUtils;
import com.zaltarel.blue.framework.BaseActivity;
import com.stkj.xtools.Bind;

/**
 * 关于: the app's name and version.
 */
public class ActivityAbout extends BaseActivity {

    @Bind(id = R.id.tv_name)
    TextView mTVName;
    @Bind(id = R.id.tv_version)
    TextView mTVVersion;

    @Override
    protected int onLoadViewResource() {
        return R.layout.activity_about;
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        setTitle("关于");
        mTVName.setText(R.string.app_name);
        mTVVersion.setText("V" + AppUtils.getAppVersionName(this));
    }

    @Override
    public Context getCls() {
        return this;
    }
}
