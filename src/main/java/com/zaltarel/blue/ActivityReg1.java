/*
 * Registration step two: collects a nickname, password, gender and optional avatar for the number
 * verified on the previous screen, then creates the account and signs in. The nickname watcher
 * drives validate, which gates the register button through is_validate; the gender group swaps the
 * placeholder avatar until a real photo is picked. Picking a photo goes through PickPhotoActivity
 * and onActivityResult, which stores the path in mHeadUrl and sets photoSelected. Registering
 * sends a multipart request and, on success, chains a login with the same mobile and password,
 * saves the user and returns to ActivityMain.
 */
package com.zaltarel.blue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.SingleBean;
import com.zaltarel.bean.User;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.BitmapHelper;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.MultipartParameter;
import com.zaltarel.blue.framework.Preference;
import com.zaltarel.blue.framework.ScreenUtils;
import com.zaltarel.blue.framework.ViewUtils;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.stkj.xtools.Bind;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityReg1 extends BaseActivity {
    @Bind(id = R.id.pssword_eye_imgview, onClick = "click")
    private ImageView mEyeImgView;
    @Bind(id = R.id.ll_container, onClick = "click")
    private LinearLayout mLLContainer;
    @Bind(id = R.id.iv_header, onClick = "click")
    private SimpleDraweeView mPhotoImg;
    @Bind(id = R.id.btnReg, onClick = "click")
    private TextView mRegButton;
    @Bind(id = R.id.password)
    private EditText mPasswordEditText;
    @Bind(id = R.id.nick_edit)
    private EditText mNickEditText;
    @Bind(id = R.id.sexRadioGroup)
    private RadioGroup mSexRadioGroup;

    /**
     * False means the password is masked; each tap on the eye icon flips it.
     */
    private boolean eyeOpen = false;
    /**
     * Set once a photo comes back from the picker; after that, gender changes no longer replace
     * the avatar and registration attaches the file at mHeadUrl.
     */
    private boolean photoSelected = false;
    private String mHeadUrl;
    private boolean is_validate;

    VolleyUtils mHttp = new VolleyUtils();

    private String nick = "";
    private String mobile = "";
    private String password = "";
    /**
     * Sent as the "gender" field; onRegClick recomputes it from the radio group on every attempt.
     */
    private int gender = 1;//1:man,0:woman

    @Override
    protected int onLoadViewResource() {
        return R.layout.activity_register1;
    }

    @Override
    protected void onViewDidLoad(Bundle bundle) {
        // Requires the "mobile" extra that ActivityReg puts on its intent; the number is reused
        // for both registration and the follow-up login.
        mobile = getIntent().getExtras().getString("mobile");

        is_validate = ViewUtils.setButtonDisable(mRegButton);

        mSexRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the placeholder changes, and only before a photo is chosen, so a picked
                // photo is never covered by the default avatar.
                if(!photoSelected) {
                    if (checkedId == R.id.male_radiaobutton) {
                        mPhotoImg.getHierarchy().setPlaceholderImage(R.drawable.ic_male_avater);
                    } else {
                        mPhotoImg.getHierarchy().setPlaceholderImage(R.drawable.ic_female_avater);
                    }
                }
            }
        });

        mNickEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validate(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Only the nickname gates the button; an empty password is caught later in onRegClick.
     */
    private void validate(String nickname) {
        if (!TextUtils.isEmpty(nickname)) {
            is_validate = ViewUtils.setButtonEnable(mRegButton);
        } else {
            is_validate = ViewUtils.setButtonDisable(mRegButton);
        }
    }

    @Override
    public Context getCls() {
        return this;
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.pssword_eye_imgview:
                eyeOpen = !eyeOpen;
                if (eyeOpen) {
                    mEyeImgView.setBackgroundResource(R.drawable.ic_password_show);
                    mPasswordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mEyeImgView.setBackgroundResource(R.drawable.ic_password_hint);
                    mPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            case R.id.iv_header:
                // Asks the picker for a cropped image; the chosen path comes back through
                // onActivityResult under the same request code.
                startForResult(new Intent(this, PickPhotoActivity.class).putExtra("is_crop", true), PickPhotoActivity.REQUEST_CODE);
                break;
            case R.id.ll_container:
                // Tapping the background container closes the soft keyboard.
                ScreenUtils.closeSoftKeyboard(this);
                break;
            case R.id.btnReg:
                onRegClick();
                break;
        }
    }

    public void onRegClick() {
        if (is_validate) {
            nick = mNickEditText.getText().toString();

            password = mPasswordEditText.getText().toString();

            // Any checked id other than the male button, including none checked, yields 0.
            if (mSexRadioGroup.getCheckedRadioButtonId() == R.id.male_radiaobutton) {
                gender = 1;
            } else {
                gender = 0;
            }
            if (TextUtils.isEmpty(nick)) {
                ViewUtils.error("昵称不能为空");
            } else if (TextUtils.isEmpty(password)) {
                ViewUtils.error("密码不能为空");
            } else {
                showLoading();
                HttpUtil.KV nicknameKv = HttpUtil.KV.make("nickname", nick);
                HttpUtil.KV mobileKv = HttpUtil.KV.make("mobile", mobile);
                HttpUtil.KV passwordKv = HttpUtil.KV.make("password", password);
                HttpUtil.KV genderKv = HttpUtil.KV.make("gender", gender);
                JSONObject jo = HttpUtil.makeJson(nicknameKv, mobileKv, passwordKv, genderKv);
                ArrayList<MultipartParameter> params = new ArrayList<>();
                // The text fields travel together as one JSON part named "data"; the avatar, if
                // any, is a separate part.
                params.add(new MultipartParameter("data", jo));

                if(photoSelected){
                    // The part's file name is the last path segment: for "/a/b/head.jpg",
                    // lastIndexOf("/") is 4, so substring(5) gives "head.jpg"; a path with no
                    // slash gives -1 + 1 = 0 and keeps the whole string.
                    params.add(new MultipartParameter("image0", BitmapHelper.compressImageFile(mHeadUrl),null,mHeadUrl.substring(mHeadUrl.lastIndexOf("/")+1)));
                }

                HttpUtil.execMultipart("https://api.service.example:6969/user/reg",params, new RequestCallback(){
                    @Override
                    public void onSuccess(JSONObject result) {
                        // The spinner is hidden here, before the login request, so none shows
                        // while login runs.
                        hideLoading();
                        JsonResult<SingleBean<User>> jsonBean = JSON.parseObject(result.toString(),
                                new TypeReference<JsonResult<SingleBean<User>>>() {
                                });

                        // Deletes the picked image file only after the server accepts the
                        // registration, so a failed attempt can retry with the same file.
                        if(photoSelected && jsonBean.getCode() == 0){
                            File file = new File(mHeadUrl);
                            file.delete();
                        }

                        if (jsonBean.getCode() == 0) {
                            ViewUtils.success("注册成功");
                            // Reuses the same mobile and password key-value pairs to sign in at
                            // once; only success is overridden, so login failures fall to
                            // RequestCallback's default handling.
                            mHttp.post("https://api.service.example:6969/user/login", HttpUtil.makeJson(mobileKv,
                                    passwordKv), new RequestCallback() {
                                @Override
                                public void onSuccess(JSONObject result) {
                                    JsonResult<SingleBean<User>> js = JSON.parseObject(result.toString(),
                                            new TypeReference<JsonResult<SingleBean<User>>>() {
                                            });
                                    if (js.getCode() == 0){
                                        // Stores the returned user through Preference and flags
                                        // FragmentTab3 to reload its data.
                                        Preference.setUser(js.getExtra().getItem());

                                        FragmentTab3.mIsRefresh = true;

                                        Intent intent = new Intent(ActivityReg1.this, ActivityMain.class);
                                        // If ActivityMain is already in the task, clear-top with
                                        // single-top brings that instance back and removes the
                                        // registration screens above it instead of stacking a new
                                        // copy.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        start(intent);
                                    }else {
                                        ViewUtils.error(js.getMsg());
                                    }
                                }
                            });
                        } else {
                            ViewUtils.error(jsonBean.getMsg());
                        }
                    }

                    @Override
                    public void onError(int statusCode, Throwable throwable) {
                        hideLoading();
                        super.onError(statusCode, throwable);
                    }

                });
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PickPhotoActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            ArrayList<String> list = data.getStringArrayListExtra("list");
            if (list != null) {
                if (list.size() > 0) {

                    photoSelected = true;

                    mHeadUrl = list.get(0);
                    // The picker returns a plain path, so a file scheme is prepended to build the
                    // URI Fresco loads from.
                    Uri uri = Uri.parse("file://" + mHeadUrl);

                    ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);

                    // When the default lookup returns null or a file that does not exist,
                    // getSourceFile falls back to the URI's encoded path as a plain file.
                    ImageRequest request = new ImageRequest(builder) {
                        @Override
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

                    mPhotoImg.setController(controller);
                }
            }
        }
        // The base class still receives every result, including ones this screen ignores.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
