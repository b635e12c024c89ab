/*
 * Shows four single-character fields and compares their joined text with the "applock" preference
 * once all four are filled. Each field's watcher makes the field unfocusable while it holds text
 * and then calls check. A match opens ActivityMain with a fade and finishes this screen. A
 * mismatch shows the error hint, clears every field and puts the focus back on the first.
 */
package com.zaltarel.blue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.ViewUtils;
import com.stkj.xtools.Bind;

/**
 * 应用锁: asks for the code ActivityLockSetting stored; the right code opens the main screen.
 */
public class ActivityLock extends BaseActivity {

    @Bind(id = R.id.lock_edt1)
    private EditText mLockEditText1;
    @Bind(id = R.id.lock_edt2)
    private EditText mLockEditText2;
    @Bind(id = R.id.lock_edt3)
    private EditText mLockEditText3;
    @Bind(id = R.id.lock_edt4)
    private EditText mLockEditText4;
    @Bind(id = R.id.lock_error_hint)
    private TextView mLockErrorTextView;

    @Override
    protected int onLoadViewResource() {
        return R.layout.activity_lock_setting;
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        for (final EditText e : fields()) e.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // a filled field gives up the focus, which moves on to the next one, as in ActivityLockSetting
                e.setFocusable(s.length() == 0);
                e.setFocusableInTouchMode(s.length() == 0);
                // Runs on every edit, including the clears that check makes itself; those calls
                // see an empty field and return at once, so there is no loop.
                check();
            }
        });
    }

    /** Once all four fields hold a digit, compares the code with the stored one. */
    private void check() {
        String code = "";
        for (EditText e : fields()) {
            // Any empty field ends the check early, so a partial code is never compared or
            // reported as wrong.
            if (e.length() == 0) return;
            code += e.getText().toString();
        }
        if (code.equals(Application.self().mSharedPreferences.getString("applock", ""))) {
            ViewUtils.startActivity(this, new Intent(this, ActivityMain.class), R.anim.alpha_in, R.anim.alpha_out);
            finish();
        } else {
            mLockErrorTextView.setText(getString(R.string.lock_passord_err));
            mLockErrorTextView.setVisibility(View.VISIBLE);
            // Each clear fires that field's watcher, which makes the field focusable again before
            // the first one takes the focus.
            for (EditText e : fields()) e.getText().clear();
            mLockEditText1.requestFocus();
        }
    }

    private EditText[] fields() {
        // The array order sets the digit order, so fields holding 1, 2, 3 and 4 give the code
        // "1234".
        return new EditText[]{mLockEditText1, mLockEditText2, mLockEditText3, mLockEditText4};
    }

    @Override
    public Context getCls() {
        return this;
    }

    @Override
    public boolean isSwipeBack() {
        return false;
    }
}
