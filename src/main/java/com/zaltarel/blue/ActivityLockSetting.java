/*
 * Sets or removes a four-digit app lock code, typed one digit at a time into four separate fields.
 * Each of the first three fields appends its digit to password on the first pass or to password2
 * on the confirmation pass, and then becomes unfocusable. The fourth field ends the round. In
 * unlock mode it compares the full code with the stored one and clears the lock on a match.
 * Otherwise the first round is followed by a confirmation round, and the code is saved only if
 * both rounds agree. After every round, all four fields are refocused and cleared, and focus goes
 * back to the first field.
 */
package com.zaltarel.blue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.Util;
import com.zaltarel.blue.framework.ViewUtils;
import com.stkj.xtools.Bind;

public class ActivityLockSetting extends BaseActivity {

    @Bind(id = R.id.lock_edt1)
    private EditText mLockEditText1;

    @Bind(id = R.id.lock_edt2)
    private EditText mLockEditText2;

    @Bind(id = R.id.lock_edt3)
    private EditText mLockEditText3;

    @Bind(id = R.id.lock_edt4)
    private EditText mLockEditText4;

    @Bind(id = R.id.lock_textview)
    private TextView mLockTextView;

    @Bind(id = R.id.lock_error_hint)
    private TextView mLockErrorTextView;

    @Bind(id = R.id.lock_parent)
    private View mLockParentView;

    /**
     * Read once at load, so the activity stays in either unlock or set mode for its whole life.
     */
    private boolean islock = false;
    /**
     * True while the first entry is being typed and false during confirmation; it is toggled only
     * in set mode, so in unlock mode every digit goes to password.
     */
    private boolean isFirst = true;
    private String password = "";
    private String password2 = "";

    @Override
    protected int onLoadViewResource() {
        return R.layout.activity_lock_setting;
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        islock = Util.isLock();
        if (islock) {
            mLockTextView.setText("请输入旧密码");
            this.setTitle(getString(R.string.lock_stop));
        }
        mLockEditText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the fields at the end of a round fires these watchers with empty text;
                // this check ignores those calls so nothing is appended.
                if (!s.toString().equals("")) {
                    if (isFirst) {
                        password += s.toString();
                    } else {
                        password2 += s.toString();
                    }
                    // Only the first field hides the error, so a message stays visible until the
                    // first digit of the next round is typed.
                    if (mLockErrorTextView.getVisibility() == View.VISIBLE) {
                        mLockErrorTextView.setVisibility(View.GONE);
                    }
                    // The filled field stops taking focus until the fourth field's handler makes
                    // all four focusable again.
                    setUnFocuse(mLockEditText1);
                }
            }
        });

        mLockEditText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals("")) {
                    if (isFirst) {
                        password += s.toString();
                    } else {
                        password2 += s.toString();
                    }
                    setUnFocuse(mLockEditText2);
                }
            }
        });

        mLockEditText3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals("")) {
                    if (isFirst) {
                        password += s.toString();
                    } else {
                        password2 += s.toString();
                    }
                    setUnFocuse(mLockEditText3);
                }
            }
        });

        mLockEditText4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals("")) {
                    if (islock) {
                        password += s.toString();
                        // The fourth digit completes the code before the comparison; an unset
                        // stored code reads as "" and so cannot match a four-digit entry.
                        String appLock = getAppLock();
                        if (appLock.equals(password)) {
                            appUnLock();
                            ViewUtils.success("关闭密码成功");
                            ActivityLockSetting.this.finish();
                        }else{
                            mLockErrorTextView.setText(getString(R.string.lock_passord_err));
                            mLockErrorTextView.setVisibility(View.VISIBLE);
                            // A wrong old code resets only password; the mode stays unlock, so the
                            // user simply tries again.
                            password = "";
                        }
                    } else {
                        if (isFirst) {
                            password += s.toString();
                            mLockTextView.setText(getString(R.string.lock_password_confirm));
                        } else {
                            password2 += s.toString();
                            // Example: first round 1234 and second round 1235 fail this check, so
                            // both strings are reset and the flip below sets isFirst back to true
                            // to start over.
                            if (password.equals(password2)) {
                                appLock(password);
                                ViewUtils.success("设置密码成功");
                                ActivityLockSetting.this.finish();
                            } else {
                                password = "";
                                password2 = "";
                                mLockTextView.setText(getString(R.string.lock_password));
                                mLockErrorTextView.setText(getString(R.string.lock_password_confrim_error));
                                mLockErrorTextView.setVisibility(View.VISIBLE);
                            }
                        }

                        // Runs after both the success and the mismatch branch; after a first round
                        // it turns confirmation on, and after a mismatch it turns it off again.
                        isFirst = !isFirst;
                    }
                    setFocuse(mLockEditText1);
                    setFocuse(mLockEditText2);
                    setFocuse(mLockEditText3);
                    setFocuse(mLockEditText4);

                    // Focus moves back before the fields are cleared; the empty-text callbacks
                    // fired by clearing are ignored by the checks above.
                    mLockEditText1.requestFocus();
                    mLockEditText1.getText().clear();
                    mLockEditText2.getText().clear();
                    mLockEditText3.getText().clear();
                    mLockEditText4.getText().clear();
                }
            }
        });
    }

    @Override
    public Context getCls() {
        return this;
    }

    private void appLock(String password) {
        // Saves the flag and the code together and writes them with commit() synchronously, so
        // they are stored before finish() runs.
        SharedPreferences.Editor editor = Application.self().mSharedPreferences.edit();
        editor.putBoolean("islock", true);
        editor.putString("applock", password);
        editor.commit();
    }

    private void appUnLock() {
        SharedPreferences.Editor editor = Application.self().mSharedPreferences.edit();
        editor.putBoolean("islock", false);
        // Putting a null string removes the key, so getAppLock() falls back to "".
        editor.putString("applock", null);
        editor.commit();
    }

    private String getAppLock() {
        return Application.self().mSharedPreferences.getString("applock", "");
    }

    private void setFocuse(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
    }

    private void setUnFocuse(EditText editText) {
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
