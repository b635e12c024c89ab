/*
 * Shows the stored user's profile and lets the user change the avatar, nickname, signature,
 * birthday and marriage status, sending each change to the server. onViewDidLoad fills the bound
 * views once from Preference. Taps either open the photo picker, the text editor
 * ActivityUpdatePersonInfo2 or the phone-binding screen through startForResult, or show a date or
 * choice dialog. onActivityResult routes each returned result by request code. Text and choice
 * edits update the view first and then go through request(), which posts multipart key/value
 * fields to the user endpoint, while an avatar goes up as a compressed file part. A reply with
 * code 0 is stored with Preference.setUser and sets FragmentTab3.mIsRefresh.
 */
package com.zaltarel.blue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.SingleBean;
import com.zaltarel.bean.User;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.BitmapHelper;
import com.zaltarel.blue.framework.DataUtils;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.LogUtils;
import com.zaltarel.blue.framework.MultipartParameter;
import com.zaltarel.blue.framework.Preference;
import com.zaltarel.blue.framework.Util;
import com.zaltarel.blue.framework.ViewUtils;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.jarrah.photo.PopupUtil;
import com.jarrah.photo.RequestCode;
import com.stkj.xtools.Bind;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class ActivityUpdatePersonInfo extends BaseActivity implements RequestCode {

	@Bind(id = R.id.imageViewUser)
	private SimpleDraweeView mPhotoImg;
	@Bind(id = R.id.updatePhoto, onClick = "click")
	private TextView updatePhoto;
	@Bind(id = R.id.name)
	private TextView mNameTextView;
	@Bind(id = R.id.tv_mobile)
	private TextView mMobileTextView;
	@Bind(id = R.id.mobile_parent_view, onClick = "click")
	private FrameLayout mMobileFrameLayout;
	@Bind(id = R.id.age_parent_view, onClick = "showDatePickerDialog")
	private FrameLayout mAgeFrameLayout;
	@Bind(id = R.id.age)
	private TextView mAgeTextView;
	@Bind(id = R.id.marriage_parent_view, onClick = "showMarraigeDialog")
	private FrameLayout mMarraigeFrameLayout;
	@Bind(id = R.id.tv_marriage)
	private TextView mMarriageTextView;

	/**
	 * Codes and labels are parallel arrays: index i of marraigeNumArrs pairs with index i of
	 * marraigeArrs. onViewDidLoad indexes marraigeArrs directly with the stored marriage code, so
	 * that code must be 0 to 4.
	 */
	private static final Integer[] marraigeNumArrs = { 0, 1, 2, 3, 4 };
	private static final String[] marraigeArrs = { "保密", "单身", "恋爱中", "已婚", "离异"};
	@Bind(id = R.id.signature_parent_view, onClick = "click")
	private FrameLayout mSignatureFrameLayout;
	@Bind(id = R.id.signature)
	private TextView mSignatureTextView;

	@Bind(id = R.id.nick_parent_view, onClick = "click")
	private FrameLayout mNickFrameLayout;


	/**
	 * Current profile, read from Preference in onViewDidLoad and replaced by the server copy after
	 * each successful request(). The nickname, signature and birthday handlers dereference it
	 * without a null check, so a stored user is a precondition for them.
	 */
	User mUser;

	Button publish;
	VolleyUtils mHttp = new VolleyUtils();

	@Override
	protected int onLoadViewResource() {
		return R.layout.activity_update_personinfo;
	}

	@Override
	protected void onViewDidLoad(Bundle savedInstanceState) {
		setTitle("修改资料");
		mUser = Preference.getUser();

		// With no stored user, every view keeps what the layout gives it.
		if(mUser!=null){
			// The avatar is set only when a non-empty thumbnail URL exists.
			if(mUser.getAvatar()!=null&&!TextUtils.isEmpty(mUser.getAvatar().getThumbnail_url())) {
				mPhotoImg.setImageURI(Uri.parse(mUser.getAvatar().getThumbnail_url()));
			}

			mNameTextView.setText(mUser.getNickname());

			// An empty mobile shows the unbound text with a next arrow. A bound number drops the
			// arrow, and click then does nothing for that row.
			if (TextUtils.isEmpty(mUser.getMobile())) {
				mMobileTextView.setText("未绑定");
				mMobileTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sys_next, 0);
			} else {
				mMobileTextView.setText(mUser.getMobile());
				mMobileTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

			}

			mMarriageTextView.setText(marraigeArrs[mUser.getMarriage()]);

			// Null and empty signatures both fall back to the no_signature string.
			if (mUser.getSignature() == null || mUser.getSignature().equals("")) {
				mSignatureTextView.setText(getText(R.string.no_signature));
			} else {
				mSignatureTextView.setText(mUser.getSignature());
			}

			// Age and constellation are both derived from the same stored birthday string, joined
			// by three spaces.
			mAgeTextView.setText(DataUtils.countAge(mUser.getBirthday())  + "   " + DataUtils.getConstellation(mUser.getBirthday()));

		}
	}

	public Context getCls() {
		return this;
	}

	/**
	 * Only RESULT_OK is handled, so a cancelled picker or editor leaves the views and the server
	 * untouched. Each case reads its own extra from data.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PickPhotoActivity.REQUEST_CODE:
				// Only the first picked path is used, and a null or empty list does nothing.
				ArrayList<String> list = data.getStringArrayListExtra("list");
				if (list != null && list.size() > 0) {
					final String file = list.get(0);
					LogUtils.i(file);

					//找不到源文件时退回到 URI 的原始路径
					ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + file));
					ImageRequest req=new ImageRequest(builder){
						@Override
						public synchronized File getSourceFile() {
							File file=super.getSourceFile();
							if(file==null||!file.exists()){
								file = new File(this.getSourceUri().getEncodedPath());
							}
							return file;
						}
					};
					DraweeController controller= Fresco.newDraweeControllerBuilder()
							.setImageRequest(req)
							.build();
					// The new avatar is shown locally before the upload starts, and the upload's
					// outcome does not change the preview.
					mPhotoImg.setController(controller);


					// showLoading is posted to the main looper rather than called here, so it runs
					// after the current callback returns.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							showLoading("正在上传...");
						}
					});
					ArrayList<MultipartParameter> lst=new ArrayList<MultipartParameter>();
					// The part is named image0 and carries the bytes from
					// BitmapHelper.compressImageFile. Its file name is the text after the last
					// slash, so /sdcard/a/b.jpg gives b.jpg. A path with no slash gives
					// lastIndexOf -1, and the whole path is used.
					MultipartParameter part=new MultipartParameter("image0",BitmapHelper.compressImageFile(file),null,file.substring(file.lastIndexOf("/")+1));
					lst.add(part);

					HttpUtil.execMultipart("http://api.app.example:6969/user", lst, new RequestCallback() {
						@Override
						public void onSuccess(JSONObject result) {
							hideLoading();
							// Code 0 means success: the returned user replaces the stored one and
							// FragmentTab3 is flagged to reload.
							JsonResult<SingleBean<User>> jsonBean = JSON.parseObject(result.toString(), new TypeReference<JsonResult<SingleBean<User>>>(){});
							if(jsonBean.getCode()==0){
								Preference.setUser(jsonBean.getExtra().getItem());
								FragmentTab3.mIsRefresh = true;
								ViewUtils.success("保存成功");
							}else{
								ViewUtils.error(jsonBean.getMsg());
							}

							// The picked file is deleted whatever code the server returned, and
							// when the upload fails.
							new File(file).delete();
						}

						@Override
						public void onError(int statusCode, Throwable throwable) {
							hideLoading();
							new File(file).delete();
							// The base RequestCallback error handling still runs after the local
							// cleanup.
							super.onError(statusCode, throwable);
						}
					});

				}
				break;

			// An empty nickname is ignored, so neither the view nor the server changes.
			case ActivityUpdatePersonInfo2.REQUEST_NICK:
				String nick=data.getStringExtra("content");
				if(!TextUtils.isEmpty(nick)){
					mNameTextView.setText(nick);
					request(HttpUtil.KV.make("nickname",nick));
				}
				break;

			case ActivityUpdatePersonInfo2.REQUEST_SIGN:
				String sign=data.getStringExtra("content");
				// Unlike the nickname, an empty signature is still sent to the server, and the
				// view falls back to no_signature.
				if(TextUtils.isEmpty(sign)){
					mSignatureTextView.setText(R.string.no_signature);
				}else{
					mSignatureTextView.setText(sign);
				}
				request(HttpUtil.KV.make("signature",sign));
				break;


			// The returned number is written into mUser and the view without any server request.
			// The arrow is dropped because the number is now bound.
			case ActivityBindPhone.REQUEST_CODE:
				String mobile=data.getStringExtra("mobile");
				mUser.setMobile(mobile);
				mMobileTextView.setText(mobile);
				mMobileTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				break;
			}
		}
	}

	/**
	 * Dispatches by view id for the rows bound with onClick "click". Each editor result returns
	 * through onActivityResult.
	 */
	public void click(View v){
		switch (v.getId()){
			case R.id.updatePhoto:
				// The picker is started with is_crop true, and its result arrives under
				// PickPhotoActivity.REQUEST_CODE.
				startForResult(new Intent(this, PickPhotoActivity.class).putExtra("is_crop", true), PickPhotoActivity.REQUEST_CODE);
				break;

			case R.id.nick_parent_view:
				// Opens the shared editor seeded with the current nickname and a limit of 16
				// characters.
				startForResult(new Intent(this,ActivityUpdatePersonInfo2.class).putExtra("title","昵称").putExtra("content",mUser.getNickname()).putExtra("tip","").putExtra("max", 16),ActivityUpdatePersonInfo2.REQUEST_NICK);
				break;

			case R.id.mobile_parent_view:
				// Only a user with no number is sent to ActivityBindPhone.
				if(mUser!=null){
					if(TextUtils.isEmpty(mUser.getMobile())){
						startForResult(new Intent(this,ActivityBindPhone.class), ActivityBindPhone.REQUEST_CODE);
					}
				}
				break;

			case R.id.signature_parent_view:
				// Uses the same editor for the signature, with a 30-character limit and the input
				// box set to 100 dp tall.
				startForResult(new Intent(this,ActivityUpdatePersonInfo2.class).putExtra("title","签名").putExtra("content",mUser.getSignature()).putExtra("tip", "").putExtra("max", 30).putExtra("height",100),ActivityUpdatePersonInfo2.REQUEST_SIGN);
				break;
		}
	}


	/**
	 * Opens the picker at the stored birthday. If DataUtils.str2Date returns null, it starts at
	 * today.
	 */
	public void showDatePickerDialog(View v) {
		Calendar mCalendar= Calendar.getInstance();
		Date d=DataUtils.str2Date(mUser.getBirthday());
		if(d!=null){
			mCalendar.setTime(d);
		}

		DatePickerDialog dialog=new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Only a choice made while the picker's view is shown is applied.
				if(view.isShown()){
					int current_year= Calendar.getInstance().get(Calendar.YEAR);

					// Age here is the current year minus the picked year. monthOfYear is 0-based,
					// so index 2 becomes month 3 before it reaches getConstellation.
					String age = current_year - year + "岁" + "  "+ Util.getConstellation(monthOfYear + 1, dayOfMonth);
					mAgeTextView.setText(age);

					// The birthday is sent as year, month and day joined by hyphens, with month
					// and day each passed through DataUtils.formatInteger.
					request(HttpUtil.KV.make("birthday", (year + "-" + DataUtils.formatInteger((monthOfYear + 1)) + "-" + DataUtils.formatInteger(dayOfMonth))));
				}
			}
		},	mCalendar.get(Calendar.YEAR),mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	public void showMarraigeDialog(View view){
		// The popup receives codes and labels side by side. The chosen label is shown, and its id
		// is sent as the marriage value.
		Dialog dialog= PopupUtil.makePopup(this, marraigeNumArrs, marraigeArrs, new PopupUtil.Callback() {
			@Override
			public void onClick(Integer id, String title) {
				mMarriageTextView.setText(title);
				request(HttpUtil.KV.make("marriage", String.valueOf(id)));
			}
		});

		dialog.show();
	}



	/**
	 * Sends every key/value as a multipart text field in a single request. A call with no pairs
	 * returns before any network work. Callers have already updated their views, so success
	 * changes only mUser, Preference and the refresh flag.
	 */
	private void request(HttpUtil.KV ... kvs){
		ArrayList<MultipartParameter> lst=new ArrayList<MultipartParameter>();
		MultipartParameter param;

		if(kvs.length<=0){
			return;
		}

		for(HttpUtil.KV kv:kvs){
			param=new MultipartParameter(kv.key,kv.value);
			lst.add(param);
		}
		HttpUtil.execMultipart("http://api.app.example:6969/user", lst, new RequestCallback() {
			@Override
			public void onSuccess(JSONObject result) {
				JsonResult<SingleBean<User>> jsonBean = JSON.parseObject(result.toString(), new TypeReference<JsonResult<SingleBean<User>>>(){});
				// A non-zero code shows the server message and resets the name view to mUser's
				// nickname, so a rejected nickname edit shows the previous name again.
				if(jsonBean.getCode()==0){
					// mUser takes the server copy, so later editors are seeded with the saved
					// values.
					mUser = jsonBean.getExtra().getItem();
					Preference.setUser(jsonBean.getExtra().getItem());
					FragmentTab3.mIsRefresh = true;
				}else{
					ViewUtils.error(jsonBean.getMsg());
					mNameTextView.setText(mUser.getNickname());
				}
			}
		});
	}
	
	
	}
