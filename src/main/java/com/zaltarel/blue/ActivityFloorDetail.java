/*
 * Shows one top-level comment (a floor) of a post together with its replies, and lets the user
 * like it, reply to the floor or to one reply, and copy, delete or report replies. onViewDidLoad
 * reads the floor id and display flags from the Intent, then calls request(), whose GET result is
 * stored in mComment and drawn by updateUI. updateUI fills the header views and rebuilds the reply
 * list. click posts a reply using mComment's id and the user id of mReply, then calls request()
 * again to redraw. mReply is shared by replyPerson, the keyboard listener and click, and
 * dispatchTouchEvent closes the keyboard on taps outside the input bar.
 */
package com.zaltarel.blue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.BaseResult;
import com.zaltarel.bean.Comment;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.Reply;
import com.zaltarel.bean.SingleBean;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.BaseActivity;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.Preference;
import com.zaltarel.blue.framework.ScreenUtils;
import com.zaltarel.blue.framework.Util;
import com.zaltarel.blue.framework.ViewUtils;
import com.zaltarel.blue.view.KeyboardLayout;
import com.zaltarel.blue.view.textview.MyClickableSpan;
import com.zaltarel.blue.view.textview.CenteredImageSpan;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jarrah.photo.PopupUtil;
import com.stkj.xtools.Bind;

import org.json.JSONObject;

public class ActivityFloorDetail extends BaseActivity {

	@Bind(id = R.id.tv_time)
	TextView mTVTime;
	/**
	 * Also reports soft-keyboard show and hide to the listener set in onViewDidLoad, and is told
	 * by request() when loading has finished.
	 */
	@Bind(id = R.id.layout_loading)
	KeyboardLayout mLoadingLayout;
	@Bind(id = R.id.iv_header)
	SimpleDraweeView mIVHeader;
	@Bind(id = R.id.iv_sex_icon)
	ImageView mIVSex;

	@Bind(id = R.id.tv_parise)
	TextView mTVLike;
	@Bind(id = R.id.tv_send, onClick = "click")
	TextView mBtnSend;
	@Bind(id = R.id.et_text)
	EditText mETComment;

	@Bind(id = R.id.ll_key_container)
	LinearLayout mLLKeyContainer;
	@Bind(id = R.id.tv_content)
	TextView mTVContent;
	@Bind(id = R.id.ll_comment_wrap)
	LinearLayout mLLCommentWrap;
	@Bind(id = R.id.ll_reply_container)
	LinearLayout mLLReplyContainer;
	@Bind(id = R.id.tv_nick)
	TextView mTVNick;

	@Bind(id = R.id.tv_floor)
	TextView mTVFloor;
	@Bind(id = R.id.tv_level)
	TextView mTVLevel;

	/**
	 * Id of the floor to load, taken from the Intent; 0 when the extra is absent.
	 */
	private long post_comment_id;
	private VolleyUtils mHttp = new VolleyUtils();
	private int user_id;
	/**
	 * Last floor returned by request(); null until the first successful load, in which case click
	 * sends 0 as the floor id.
	 */
	Comment mComment;
	/**
	 * Reply currently being answered; null means a new reply goes to the floor itself rather than
	 * to a particular user.
	 */
	Reply mReply;
	private long post_id;
	private boolean is_push;
	/**
	 * User id of the post's author from the "lz" extra; the reply labels treat 0 as "no author
	 * known" by requiring a value above 0.
	 */
	private int lz_user_id;
	/**
	 * When true, the author matching lz_user_id is shown under a placeholder name and cannot be
	 * opened as a profile.
	 */
	private boolean is_anonymous;

	@Override
	protected int onLoadViewResource() {
		return R.layout.activity_floor_detail;
	}

	@Override
	protected void onViewDidLoad(Bundle savedInstanceState) {
		mETComment.setHint(R.string.hint_reply_floor);
		post_comment_id = getIntent().getLongExtra("post_comment_id", 0);
		is_push = getIntent().getBooleanExtra("is_push", false);
		post_id = getIntent().getLongExtra("post_id", 0);
		lz_user_id = getIntent().getIntExtra("lz", 0);
		is_anonymous = getIntent().getBooleanExtra("nm", false);
		// A reply may arrive preset from the Intent, so the first send can already target a user.
		mReply = (Reply) getIntent().getSerializableExtra("reply");

		if (Application.isLogin()) {
			user_id = Preference.getUser().getUser_id();
		}
		
		// Only without a preset reply target is the input container made focusable, so it can hold
		// focus rather than the EditText.
		if (mReply == null) {
			mLLKeyContainer.setFocusable(true);
			mLLKeyContainer.setFocusableInTouchMode(true);
		}
		
		// Records the state in mKeyStatus for dispatchTouchEvent. On show, the hint names the
		// reply target; on hide with an empty box, the target is dropped so the next send goes to
		// the floor.
		mLoadingLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {

			@Override
			public void onKeyBoardStateChange(int state) {
				mKeyStatus = state;
				switch (state) {
				// keyboard shown
				case KeyboardLayout.KEYBOARD_STATE_SHOW:
					if (mReply == null)
						mETComment.setHint(R.string.hint_reply_floor);
					else
						mETComment.setHint("回复 "+mReply.getUser().getNickname());
					break;
				// keyboard hidden
				case KeyboardLayout.KEYBOARD_STATE_HIDE:
					if (TextUtils.isEmpty(mETComment.getText().toString()))
					{
						mReply = null;
						mETComment.setHint(R.string.hint_reply_floor);
					}
					break;
				}
			}
		});

		request();
	}

	/**
	 * Fills every header view from the comment and rebuilds the reply rows; each call from
	 * request() replaces the previous rendering.
	 */
	private void updateUI(final Comment item) {
		setTitle(item.getFloor() + "楼评论");

		// The nickname is overwritten on the model itself, so the nickname line below and any
		// later reads show the masked name.
		if (is_anonymous && item.getAuthor().getUser_id() == lz_user_id) {
			item.getAuthor().setNickname("匿名用户");
			mIVHeader.setImageURI(Uri.parse("res://drawable/" + R.drawable.ic_anonymous_header));
			mIVSex.setVisibility(View.GONE);
		} else {
			// An empty thumbnail URL leaves whatever image the header view already had.
			if(!TextUtils.isEmpty(item.getAuthor().getAvatar().getThumbnail_url()))
				mIVHeader.setImageURI(Uri.parse(item.getAuthor().getAvatar().getThumbnail_url()));
			mIVSex.setVisibility(View.VISIBLE);
			mTVLevel.setVisibility(View.VISIBLE);
			mTVLevel.setText("LV"+item.getAuthor().getRank());
		}
		
		mTVNick.setText(Util.convertNick(item.getAuthor().getNickname()));

		// Gender codes 1, 0 and 2 each pick an icon; any other value leaves the icon unchanged.
		if (item.getAuthor().getGender() == 1) {
			mIVSex.setImageResource(R.drawable.ic_gender_man);
		} else if (item.getAuthor().getGender() == 0) {
			mIVSex.setImageResource(R.drawable.ic_gender_women);
		} else if (item.getAuthor().getGender() == 2) {
			mIVSex.setImageResource(R.drawable.ic_sex_unknown);
		}

		mTVLike.setText(String.valueOf(item.getLike_count()));
		mTVTime.setText(Util.getPeriodStr(item.getCreate_date()));
		mTVContent.setText(item.getContent());

		// Floor 1 gets its own label instead of the numbered form.
		if (item.getFloor() == 1) {
			mTVFloor.setText("沙发");
		} else {
			mTVFloor.setText(item.getFloor() + "楼");
		}

		if (item.getIs_like_comment() == 1) {
			mTVLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_comment_liked, 0, 0, 0);
		} else {
			mTVLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_comment_like, 0, 0, 0);
		}

		mIVHeader.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// an anonymous original poster keeps the profile hidden
				if(is_anonymous && item.getAuthor().getUser_id() == lz_user_id)
					return;
				
				start(new Intent(ActivityFloorDetail.this, ActivityOtherInfo.class).putExtra("user_id", item
						.getAuthor().getUser_id()));
			}
		});
		
		// Toggles the like: a liked comment (1) sends DELETE, otherwise POST. The local count and
		// icon change only after the server returns code 0, so a liked count of 5 becomes 4 on
		// success and stays 5 on an error code.
		mTVLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!Application.isLogin()) {
					ActivityFloorDetail.this.start(new Intent(ActivityFloorDetail.this, ActivityLogin.class));
				} else {

					if (item != null) {

						showLoading();

						if (item.getIs_like_comment() == 1) {

							mHttp.delete("http://api.app.example:6969/user/like/comment",
									HttpUtil.makeUrlParams(HttpUtil.KV.make("post_comment_id", item
											.getPost_comment_id())), new RequestCallback() {
										@Override
										public void onSuccess(JSONObject result) {
											hideLoading();
											BaseResult jsonBean = JSON.parseObject(result.toString(),
													new TypeReference<BaseResult>() {
													});
											if (jsonBean.getCode() == 0) {
												item.setIs_like_comment(0);
												item.setLike_count(item.getLike_count() - 1);
												mTVLike.setText(String.valueOf(item.getLike_count()));
												mTVLike.setCompoundDrawablesWithIntrinsicBounds(
														R.drawable.ic_comment_like, 0, 0, 0);
											} else {
												ViewUtils.error(jsonBean.getMsg());
											}
										}
									});
						} else {
							mHttp.post("http://api.app.example:6969/user/like/comment",
									HttpUtil.makeJson(HttpUtil.KV.make("post_comment_id", item.getPost_comment_id())),
									new RequestCallback() {

										@Override
										public void onSuccess(JSONObject result) {
											hideLoading();
											BaseResult jsonBean = JSON.parseObject(result.toString(),
													new TypeReference<BaseResult>() {
													});
											if (jsonBean.getCode() == 0) {
												item.setIs_like_comment(1);
												item.setLike_count(item.getLike_count() + 1);
												mTVLike.setText(String.valueOf(item.getLike_count()));
												mTVLike.setCompoundDrawablesWithIntrinsicBounds(
														R.drawable.ic_comment_liked, 0, 0, 0);
											} else {
												ViewUtils.error(jsonBean.getMsg());
											}
										}
									});
						}
					}
				}

			}
		});

		// 10dp converted to pixels; each reply row uses a quarter of it top and bottom, e.g. 30px
		// at 3x density gives 7px by integer division.
		int padding = Util.dip2px(this, 10);
		// A null or empty reply list hides the whole reply section.
		if (item.getReplies() == null || item.getReplies().size() <= 0) {
			mLLCommentWrap.setVisibility(View.GONE);
		} else {
			mLLCommentWrap.setVisibility(View.VISIBLE);

			// Cleared first because request() runs again after each successful send and would
			// otherwise append duplicates.
			mLLReplyContainer.removeAllViews();
			for (int i = 0; i < item.getReplies().size(); i++) {
				final Reply reply = item.getReplies().get(i);
				String nick = "";
				String nickTo = "";
				
				// Masking is applied to both the replier and the reply target so neither shows the
				// author's real name.
				if(is_anonymous && reply.getUser().getUser_id() == lz_user_id)
				{
					reply.getUser().setNickname("匿名用户");
				}
				
				if(is_anonymous && reply.getTarget() != null && reply.getTarget().getUser_id() == lz_user_id)
				{
					reply.getTarget().setNickname("匿名用户");
				}
				
				// Builds the prefix: without a target it ends in a full-width colon ("Name：" or
				// "Name lz ："); with a target the colon moves after the target name, giving for
				// example "A 回复 B：hi".
				if (reply.getTarget() == null) {
					if(lz_user_id > 0 && lz_user_id == reply.getUser().getUser_id())
					{
						nick = reply.getUser().getNickname() + " lz ：";
					}else{
						nick = reply.getUser().getNickname() + "：";
					}
				} else {
					if(lz_user_id > 0 && lz_user_id == reply.getUser().getUser_id())
					{
						nick = reply.getUser().getNickname() + " lz ";
					}else{
						nick = reply.getUser().getNickname() ;
					}
					
				}

				if (reply.getTarget() == null) {
					nickTo = "";
				} else {
					nickTo = reply.getTarget().getNickname() + "：";
				}

				final String content = reply.getContent();
				String cmtContent = "";

				if (reply.getTarget() == null) {
					cmtContent = nick + content;
				} else {
					cmtContent = nick + " 回复 " + nickTo + content;
				}

				final TextView textView = new TextView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(params);
				textView.setPadding(0, padding / 4, 0, padding / 4);
				textView.setLineSpacing(Util.dip2px(this, 3), 1);

				Spannable spanText = new SpannableString(cmtContent);
				
				// The "lz" characters are replaced by an icon span. lastIndexOf picks the marker
				// added at the end of nick rather than one inside the nickname, and the index is
				// valid in cmtContent because nick is its prefix.
				if (lz_user_id > 0 && lz_user_id == reply.getUser().getUser_id()) {
					
					CenteredImageSpan lzSpan = new CenteredImageSpan(this, R.drawable.ic_lz);
					spanText.setSpan(lzSpan, nick.lastIndexOf("lz"), nick.lastIndexOf("lz") + 2, 0);
				}
				
				// Makes the replier's name tappable to open their profile; indexOf(nick) is 0
				// since cmtContent starts with nick.
				spanText.setSpan(new MyClickableSpan(nick, getResources().getColor(R.color.colorPrimary),
						new MyClickableSpan.OnClickListener() {

							@Override
							public void onClick(View v) {
								// an anonymous original poster keeps the profile hidden
								if(!(is_anonymous && lz_user_id > 0 && lz_user_id == reply.getUser().getUser_id()))
								{
									start(new Intent(ActivityFloorDetail.this, ActivityOtherInfo.class).putExtra(
											"user_id", reply.getUser().getUser_id()));
								}
							}
						}), cmtContent.indexOf(nick), cmtContent.indexOf(nick) + nick.length(),
						0);

				// Only replies with a target have a target-name segment to style.
				if (reply.getTarget() != null) {
					spanText.setSpan(new MyClickableSpan(nickTo, getResources().getColor(R.color.titleText)),
							cmtContent.indexOf(nickTo), cmtContent.indexOf(nickTo) + nickTo.length(),
							0);
				}

				// The reply body is the suffix of cmtContent, hence lastIndexOf. Tapping it asks
				// for login, or starts a reply to that user unless the reply is the current user's
				// own.
				spanText.setSpan(new MyClickableSpan(content, 0x8A000000, new MyClickableSpan.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!Application.isLogin()) {
							start(new Intent(ActivityFloorDetail.this, ActivityLogin.class));
						} else {
							if (Preference.getUser().getUser_id() != reply.getUser().getUser_id()) {
								replyPerson(reply);
							}
						}
					}
				}), cmtContent.lastIndexOf(content), cmtContent.lastIndexOf(content) + content.length(),
						0);

				textView.setText(spanText);
				// Needed for the clickable spans to receive taps inside the TextView.
				textView.setMovementMethod(LinkMovementMethod.getInstance());
				// The reply's own author gets copy/delete; everyone else gets copy/report.
				// Returning false leaves the long press unconsumed.
				textView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						v.setTag("click");
						if (Application.isLogin() && Preference.getUser().getUser_id() == reply.getUser().getUser_id()) {
							ViewUtils.showContextMenu(ActivityFloorDetail.this, v, new String[] { "复制", "删除" },
									new ViewUtils.PopupWindowClickListener() {

										@Override
										public void onClick(View v) {
											Util.copyText(ActivityFloorDetail.this, content);
											ViewUtils.success("复制成功");
										}
									}, new ViewUtils.PopupWindowClickListener() {

										@Override
										public void onClick(View v) {
											new MaterialDialog.Builder(ActivityFloorDetail.this).content("确定删除这条回复吗？")
													.positiveText("确定").negativeText("取消")
													.callback(new MaterialDialog.ButtonCallback() {
														@Override
														public void onPositive(MaterialDialog dialog) {
															super.onPositive(dialog);
															dialog.dismiss();
															// Deletion is by comment_reply_id after the confirm
															// button.
															mHttp.delete("http://api.app.example:6969/comment/reply", HttpUtil
																	.makeUrlParams(HttpUtil.KV.make(
																			"comment_reply_id",
																			reply.getComment_reply_id())),
																	new RequestCallback() {

																		@Override
																		public void onSuccess(JSONObject result) {
																			BaseResult jsonBean = JSON.parseObject(
																					result.toString(),
																					new TypeReference<BaseResult>() {
																					});
																			if (jsonBean.getCode() == 0) {
																				ViewUtils.success("删除成功");
																				// On success only this row is removed locally; the
																				// floor is not fetched again.
																				mLLReplyContainer.removeView(textView);
																			} else {
																				ViewUtils.error(jsonBean.getMsg());
																			}
																		}
																	});
														}

														@Override
														public void onNegative(MaterialDialog dialog) {
															super.onNegative(dialog);
															dialog.dismiss();
														}
													}).build().show();
										}
									});
						} else {
							ViewUtils
									.showContextMenu(ActivityFloorDetail.this, v, new String[] { "复制", "举报" },
											new ViewUtils.PopupWindowClickListener() {

												@Override
												public void onClick(View v) {
													Util.copyText(ActivityFloorDetail.this, content);
													ViewUtils.success("复制成功");
												}
											}, new ViewUtils.PopupWindowClickListener() {

												@Override
												public void onClick(View v) {
													// The chosen entry's id from the parallel arrays is
													// sent as reason_type in the report.
													Dialog dialog = PopupUtil.makePopup(ActivityFloorDetail.this,
															new Integer[] { 1, 2, 3, 4, 0 }, new String[] { "广告", "色情",
																	"骚扰", "泄露隐私", "其他" }, new PopupUtil.Callback() {

																@Override
																public void onClick(Integer id, String title) {
																	mHttp.post("http://api.app.example:6969/report", HttpUtil.makeJson(
																			HttpUtil.KV.make("report_type", 5),
																			HttpUtil.KV.make("id",
																					reply.getComment_reply_id()),
																			HttpUtil.KV.make("reason_type", id)),
																			new RequestCallback() {

																				@Override
																				public void onSuccess(JSONObject result) {
																					ViewUtils
																							.success("举报成功，我们会尽快处理，谢谢！");
																				}
																			});
																}
															});

													dialog.show();
												}
											});
						}

						return false;
					}
				});

				mLLReplyContainer.addView(textView);
			}
		}

	}

	/**
	 * Sets the reply target, clears the box and opens the keyboard; the keyboard-show callback
	 * then sets the same hint again.
	 */
	public void replyPerson(final Reply item) {
		mReply = item;
		mETComment.setHint("回复 " + mReply.getUser().getNickname());
		mETComment.setText("");
		ScreenUtils.openSoftKeyboard(mETComment);
	}

	public void click(View view) {
		switch (view.getId()) {
		case R.id.tv_send:
			if (!Application.isLogin()) {
				ActivityFloorDetail.this.start(new Intent(ActivityFloorDetail.this, ActivityLogin.class));
			} else {
				final String content = mETComment.getText().toString();
				if (TextUtils.isEmpty(content)) {
					ViewUtils.error("内容不能为空");
				} else {
					// The box is cleared as soon as the send starts, before any response.
					mETComment.setText("");
					
					showLoading();
					
					// 0 is sent for either id when no floor has loaded or no reply target is set;
					// target_id is the replied user's id, not the reply's id.
					long post_comment_id = 0;
					long target_id = 0;
					
					if(mComment != null)
					{
						post_comment_id = mComment.getPost_comment_id();
					}
					
					if(mReply != null)
					{
						target_id = mReply.getUser().getUser_id();
					}
					
					JSONObject json = HttpUtil.makeJson(
							HttpUtil.KV.make("post_comment_id", post_comment_id),
							HttpUtil.KV.make("content", content), 
							HttpUtil.KV.make("target_id",target_id));

					mHttp.post("http://api.app.example:6969/comment/reply", json, new RequestCallback() {
						@Override
						public void onSuccess(JSONObject result) {
							hideLoading();
							// The reply target and hint are reset on any response, whatever the
							// result code.
							mReply = null;
							mETComment.setHint(R.string.hint_reply_floor);
							BaseResult jsonBean = JSON.parseObject(result.toString(),
									new TypeReference<BaseResult>() {
									});
							if (jsonBean.getCode() == 0) {
								// Reloading the floor redraws the list so the new reply appears.
								request();
								ViewUtils.success("回复成功");
							} else {
								ViewUtils.error(jsonBean.getMsg());
							}
						}
					});
				}
			}

			break;

		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The "view original post" item exists only when the screen was opened with is_push.
		if (is_push) {
			getMenuInflater().inflate(R.menu.menu_text_setting, menu);
			MenuItem menuItem = menu.findItem(R.id.action_settings);
			menuItem.setTitle("查看原帖");
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_settings) {
			// Opens the post only for a positive id, but closes this screen in either case.
			if (post_id > 0)
				start(new Intent(this, ActivityPostDetail.class).putExtra("id", post_id));
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Fetches the floor with its replies by post_comment_id. The loading layout is marked complete
	 * before the code is checked, so a non-zero code leaves the previous UI as it was.
	 */
	private void request() {
		mHttp.get("http://api.app.example:6969/comment/reply", HttpUtil.makeUrlParams(HttpUtil.KV.make("post_comment_id", post_comment_id)), new RequestCallback() {
			@Override
			public void onSuccess(JSONObject result) {
				mLoadingLayout.loadComplete();
				JsonResult<SingleBean<Comment>> jsonBean = JSON.parseObject(result.toString(),
						new TypeReference<JsonResult<SingleBean<Comment>>>() {
						});
				if (jsonBean.getCode() == 0) {
					mComment = jsonBean.getExtra().getItem();
					updateUI(mComment);
				}
			}
		});
	}

	/**
	 * Last state reported by the keyboard listener; read by dispatchTouchEvent to decide whether a
	 * tap should close the keyboard.
	 */
	int mKeyStatus;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a press outside the input bar while an EditText has focus and the keyboard is shown,
		// the keyboard is closed and the touch is consumed so the tap does not reach the views
		// beneath.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				// -3: keyboard shown
				if(mKeyStatus == KeyboardLayout.KEYBOARD_STATE_SHOW)
				{
					ScreenUtils.closeSoftKeyboard(this);
					return true;
				}
			} else {
				return super.dispatchTouchEvent(ev);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when an EditText has focus and the touch lies outside the input bar's
	 * vertical band, for example outside 1500 to 1620 for a bar at top 1500 with height 120; both
	 * edges count as outside.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			mLLKeyContainer.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + mLLKeyContainer.getHeight();
			int right = left + mLLKeyContainer.getWidth();
			if (event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Hands the activity itself to the base class wherever it needs a Context.
	 */
	@Override
	public Context getCls() {
		return this;
	}

}
