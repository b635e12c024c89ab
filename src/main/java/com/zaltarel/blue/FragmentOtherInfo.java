/*
 * Fills five text fields from a User and shows placeholder text when the birthday, location or
 * signature is empty.
 */
package com.zaltarel.blue;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.zaltarel.bean.User;
import com.zaltarel.blue.framework.BaseFragment;
import com.zaltarel.blue.framework.DataUtils;
import com.stkj.xtools.Bind;

/**
 * Shows another user's profile fields: from the "user" argument when the view loads, and by updateUI.
 */
public class FragmentOtherInfo extends BaseFragment {
    @Bind(id = R.id.tv_age)
    TextView mTVAge;
    @Bind(id = R.id.tv_constellation)
    TextView mTVConstellation;
    @Bind(id = R.id.tv_married)
    TextView mTVMarried;
    @Bind(id = R.id.tv_city)
    TextView mTVCity;
    @Bind(id = R.id.tv_sign)
    TextView mTVSign;

    /**
     * Indexed directly by the user's marriage value, so that value must lie in 0 to 4.
     */
    private static final String[] marriageNames = {"保密", "单身", "恋爱中", "已婚", "离异"};

    @Override
    protected int onLoadViewResource() {
        return R.layout.fragment_other_info;
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        super.onViewDidLoad(savedInstanceState);
        // Needs arguments with a User stored under the key user.
        updateUI((User) getArguments().getSerializable("user"));
    }

    public void updateUI(User user) {
        // A null user is ignored, so the text views keep what they showed before.
        if (user != null) {
            // With no birthday, age gets placeholder text and the constellation is not set;
            // otherwise DataUtils derives both from the birthday string.
            if (TextUtils.isEmpty(user.getBirthday())) {
                mTVAge.setText("保密");
            } else {
                mTVAge.setText(DataUtils.countAge(user.getBirthday()));
                mTVConstellation.setText(DataUtils.getConstellation(user.getBirthday()));
            }
            mTVMarried.setText(marriageNames[user.getMarriage()]);
            if (TextUtils.isEmpty(user.getLocation())) {
                mTVCity.setText("暂无");
            } else {
                mTVCity.setText(user.getLocation());
            }
            if (TextUtils.isEmpty(user.getSignature())) {
                mTVSign.setText(R.string.no_signature);
            } else {
                mTVSign.setText(user.getSignature());
            }
        }
    }

    @Override
    public String getClassName() {
        return getClass().getSimpleName();
    }
}
