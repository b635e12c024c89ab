/*
 * Binds each Comment of a post's comment list into a row: author name, avatar, level, gender icon,
 * floor label, like count and text, plus up to two of its replies drawn as TextViews with
 * clickable spans and a link to the full floor when more exist. Taps and confirmed deletions are
 * forwarded to the Callback given to the constructor, so the hosting screen owns every change to
 * the data, while reports are posted directly through the adapter's own VolleyUtils. setLzUserId
 * and setAnonymous set state that every row reads, so they take effect for rows bound after the
 * call. When the post is anonymous, the post author's nicknames are overwritten in place in the
 * Comment and Reply models.
 */
package com.zaltarel.blue.framework.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zaltarel.bean.Comment;
import com.zaltarel.bean.Reply;
import com.zaltarel.blue.ActivityFloorDetail;
import com.zaltarel.blue.ActivityLogin;
import com.zaltarel.blue.ActivityOtherInfo;
import com.zaltarel.blue.R;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.Preference;
import com.zaltarel.blue.framework.Util;
import com.zaltarel.blue.framework.ViewUtils;
import com.zaltarel.blue.view.textview.MyClickableSpan;
import com.zaltarel.blue.view.textview.CenteredImageSpan;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.jarrah.photo.PopupUtil;

import org.json.JSONObject;

/**
 * The delete confirmation reads the inherited data list of QuickAdapter to find the comment's
 * current index.
 */
public class PostCommentAdapter extends QuickAdapter<Comment> {

    /**
     * May be null; every use is guarded, so without it likes, replies, reply-to-person and
     * deletions do nothing.
     */
    private Callback mCallback;
    /**
     * Cast to Activity whenever a screen is started, so the adapter must be built with an Activity
     * as its context.
     */
    private Context mContext;
    /**
     * Read again on each long press and 0 when nobody is logged in. The long-press menus
     * compare it with author ids to choose between delete and report.
     */
    private int user_id;
    /**
     * The post author's id; 0, the default until setLzUserId runs, turns off the badge and the lz
     * tag in replies, because those checks require a positive id.
     */
    private int lz_user_id;
    private boolean is_anonymous;
    /**
     * 10dp converted to pixels once; each reply line uses a quarter of it as its top and bottom
     * margin.
     */
    private int padding;

    public PostCommentAdapter(Context context, int layoutResId, Callback callback) {
        super(context, layoutResId);
        mContext = context;
        mCallback = callback;
        padding = Util.dip2px(mContext, 10);
        // Seeds user_id at construction; the long-press handlers read it again, so a login or
        // logout after this is still seen.
        if (Application.isLogin()) {
            user_id = Preference.getUser().getUser_id();
        }
    }

    /**
     * Rows bound after this call use the id for the badge, the lz reply tag and the anonymity
     * checks.
     */
    public void setLzUserId(int user_id) {
        lz_user_id = user_id;
    }

    /**
     * Only a flag of exactly 1 makes the post anonymous; any other value turns anonymity off.
     */
    public void setAnonymous(int flag) {
        is_anonymous = flag == 1;
    }

    /**
     * Shared by the report requests sent from every row.
     */
    VolleyUtils mHttp = new VolleyUtils();

    /**
     * Runs for every bind, including reused rows, so each view state is set on both branches of
     * its check to clear whatever the previous comment left behind.
     */
    @Override
    protected void convert(final BaseAdapterHelper helper, final Comment item) {
        // For an anonymous post, the post author's comment shows the anonymous name and avatar and
        // hides gender and level; the nickname is also written into the Comment model, so anything
        // reading it later, such as a Callback handler, sees the anonymous name.
        if (is_anonymous && item.getAuthor().getUser_id() == lz_user_id) {
            item.getAuthor().setNickname("匿名用户");
            helper.setText(R.id.tv_nick, "匿名用户");
            helper.setImageUri(R.id.iv_header, Uri.parse("res://drawable/" + R.drawable.ic_anonymous_header));
            helper.setVisible(R.id.iv_sex_icon, false);
            helper.setVisible(R.id.tv_level, false);
        } else {
            helper.setText(R.id.tv_nick, Util.convertNick(item.getAuthor().getNickname()));
            helper.setImageUri(R.id.iv_header, Uri.parse(item.getAuthor().getAvatar().getThumbnail_url()));
            helper.setVisible(R.id.iv_sex_icon, true);
            helper.setVisible(R.id.tv_level, true);
            helper.setText(R.id.tv_level, "LV" + item.getAuthor().getRank());

        }
        if (lz_user_id > 0 && lz_user_id == item.getAuthor().getUser_id()) {
            helper.setVisible(R.id.iv_is_lz, true);
        } else {
            helper.setVisible(R.id.iv_is_lz, false);
        }

        // Genders 1, 0 and 2 each pick an icon; any other value sets none, so a reused row keeps
        // the icon it last showed.
        if (item.getAuthor().getGender() == 1) {
            helper.setImageResource(R.id.iv_sex_icon, R.drawable.ic_gender_man);
        } else if (item.getAuthor().getGender() == 0) {
            helper.setImageResource(R.id.iv_sex_icon, R.drawable.ic_gender_women);
        } else if (item.getAuthor().getGender() == 2) {
            helper.setImageResource(R.id.iv_sex_icon, R.drawable.ic_sex_unknown);
        }

        helper.setText(R.id.tv_parise, String.valueOf(item.getLike_count()));
        helper.setText(R.id.tv_time, Util.getPeriodStr(item.getCreate_date()));
        helper.setText(R.id.tv_content, item.getContent());

        // Floor 1 gets its own fixed label instead of the numbered floor text.
        if (item.getFloor() == 1) {
            helper.setText(R.id.tv_floor, "沙发");
        } else {
            helper.setText(R.id.tv_floor, item.getFloor() + "楼");
        }

        // The icon follows is_like_comment == 1; the tap only hands the item to like(), so the new
        // count and icon appear once the row is bound again.
        TextView tv = helper.getView(R.id.tv_parise);
        if (item.getIs_like_comment() == 1) {
            tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_comment_liked, 0, 0, 0);
        } else {
            tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_comment_like, 0, 0, 0);
        }

        // Opening the profile is skipped for the anonymous post author, so tapping that avatar
        // does not reach the author's profile screen.
        helper.setOnClickListener(R.id.iv_header, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_anonymous && item.getAuthor().getUser_id() == lz_user_id) return;
                if (item != null) {
                    ViewUtils.startActivity((Activity) mContext, new Intent(mContext, ActivityOtherInfo.class)
                            .putExtra("user_id", item.getAuthor().getUser_id()));
                }
            }
        });
        helper.setOnClickListener(R.id.tv_parise, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.like(item);
                }
            }
        });
        // The position is read from the helper when the tap happens, not captured at bind time.
        helper.setOnClickListener(R.id.tv_content, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.reply(helper.getPosition(), item);
                }
            }
        });

        // Shows copy and delete when the current user wrote the comment, otherwise copy and
        // report.
        helper.setOnLongClickListener(R.id.tv_content, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                user_id = Application.isLogin() ? Preference.getUser().getUser_id() : 0;
                if (user_id == item.getAuthor().getUser_id()) {
                    ViewUtils.showContextMenu(mContext, v, new String[]{"复制", "删除"},
                            new ViewUtils.PopupWindowClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Util.copyText(mContext, item.getContent());
                                    ViewUtils.success("复制成功");
                                }
                            }, new ViewUtils.PopupWindowClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Deletion goes through a confirmation dialog; only the
                                    // positive button reaches the Callback.
                                    new MaterialDialog.Builder(mContext)
                                            .content("确定删除这条评论吗？")
                                            .positiveText("确定")
                                            .negativeText("取消")
                                            .callback(new MaterialDialog.ButtonCallback() {
                                                @Override
                                                public void onPositive(MaterialDialog dialog) {
                                                    super.onPositive(dialog);
                                                    dialog.dismiss();
                                                    if (mCallback != null && data.contains(item)) {
                                                        // Deletion is reported by the comment's position when
                                                        // the user confirms, after any earlier removal.
                                                        mCallback.deleteComment(data.indexOf(item));
                                                    }
                                                }

                                                @Override
                                                public void onNegative(MaterialDialog dialog) {
                                                    super.onNegative(dialog);
                                                    dialog.dismiss();
                                                }
                                            })
                                            .build().show();
                                }
                            });
                } else {
                    ViewUtils.showContextMenu(mContext, v, new String[]{"复制", "举报"},
                            new ViewUtils.PopupWindowClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Util.copyText(mContext, item.getContent());
                                    ViewUtils.success("复制成功");
                                }
                            }, new ViewUtils.PopupWindowClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Reason ids are paired with the labels by position: 1
                                    // advertising, 2 pornography, 3 harassment, 4 privacy leak, 0
                                    // other. The request sends report_type 4 with the comment id,
                                    // and only onSuccess is handled here, showing a thank-you
                                    // toast.
                                    Dialog dialog = PopupUtil.makePopup(mContext,
                                            new Integer[]{1, 2, 3, 4, 0},
                                            new String[]{"广告", "色情", "骚扰", "泄露隐私", "其他"},
                                            new PopupUtil.Callback() {
                                                @Override
                                                public void onClick(Integer id, String title) {
                                                    //举报评论
                                                    mHttp.post("http://api.forum-app.example:6969/report",
                                                            HttpUtil.makeJson(HttpUtil.KV.make("report_type", 4),
                                                                    HttpUtil.KV.make("id", item.getPost_comment_id()),
                                                                    HttpUtil.KV.make("reason_type", id)),
                                                            new RequestCallback() {
                                                                @Override
                                                                public void onSuccess(JSONObject result) {
                                                                    ViewUtils.success("举报成功，我们会尽快处理，谢谢！");
                                                                }
                                                            });
                                                }
                                            });
                                    dialog.show();
                                }
                            });
                }
                // Returning true consumes the long press, so the content's tap listener does not
                // also start a reply.
                return true;
            }
        });


        LinearLayout ll = helper.getView(R.id.ll_reply_container);
        if (item.getReplies() != null && item.getReplies().size() > 0) {
            helper.setVisible(R.id.ll_comment_wrap, true);
            // The container belongs to a reused row, so the previous comment's reply views are
            // removed before this comment's are added.
            ll.removeAllViews();

            // Only the first two replies are drawn; the loop breaks at index 2 whatever the size
            // of the list.
            for (int i = 0; i < item.getReplies().size(); i++) {
                //最多只显示两条回复
                if (i == 2) break;
                final Reply reply = item.getReplies().get(i);
                // The nicknames of the reply's author and target are rewritten in the Reply models
                // before the text is built, so the strings below and later taps see the anonymous
                // name.
                if (is_anonymous && reply.getUser().getUser_id() == lz_user_id) {
                    reply.getUser().setNickname("匿名用户");
                }
                if (is_anonymous && reply.getTarget() != null && reply.getTarget().getUser_id() == lz_user_id) {
                    reply.getTarget().setNickname("匿名用户");
                }

                // Without a target, from ends in a full-width colon; with a target, the colon
                // moves after the target's name instead. The post author gets " lz " appended,
                // which an icon covers below. Example: author Ann who is lz, no target, gives from
                // = "Ann lz ：".
                final String from;
                if (reply.getTarget() == null) {
                    if (lz_user_id > 0 && lz_user_id == reply.getUser().getUser_id()) {
                        from = reply.getUser().getNickname() + " lz ：";
                    } else {
                        from = reply.getUser().getNickname() + "：";
                    }
                } else {
                    if (lz_user_id > 0 && lz_user_id == reply.getUser().getUser_id()) {
                        from = reply.getUser().getNickname() + " lz ";
                    } else {
                        from = reply.getUser().getNickname();
                    }
                }
                final String to;
                if (reply.getTarget() == null) {
                    to = "";
                } else {
                    to = reply.getTarget().getNickname() + "：";
                }

                final String content = reply.getContent();

                // Example with a target: from "Ann", to "Bob：" and content "hi" give s = "Ann 回复
                // Bob：hi" of length 13, so the spans below cover 0..3 for Ann, 7..11 for "Bob："
                // and 11..13 for "hi".
                String s;
                if (reply.getTarget() == null) {
                    s = from + content;
                } else {
                    s = from + " 回复 " + to + content;
                }
                // Each reply gets a new TextView with top and bottom margins of padding / 4
                // (integer division) and 3dp of extra line spacing.
                TextView textView = new TextView(mContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, padding / 4, 0, padding / 4);
                textView.setLayoutParams(params);
                textView.setClickable(true);
                textView.setLineSpacing(Util.dip2px(mContext, 3), 1.f);

                Spannable spanText = new SpannableString(s);

                // lastIndexOf picks the appended tag rather than an "lz" inside the nickname; for
                // "Ann lz ：" the icon span covers 4..6, drawn in place of the two letters.
                if (lz_user_id > 0 && lz_user_id == reply.getUser().getUser_id()) {
                    //设置图片
                    CenteredImageSpan lzSpan = new CenteredImageSpan(mContext, R.drawable.ic_lz);
                    spanText.setSpan(lzSpan, from.lastIndexOf("lz"), from.lastIndexOf("lz") + 2, 0); // 设置要显示在的位置
                }


                // The author span opens that user's profile unless the user is the anonymous post
                // author; s always starts with from, so indexOf(from) is 0.
                spanText.setSpan(new MyClickableSpan(from, mContext.getResources().getColor(R.color.colorPrimary),
                                new MyClickableSpan.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (is_anonymous && lz_user_id > 0 && lz_user_id == reply.getUser().getUser_id()) {
                                            return;
                                        }
                                        ViewUtils.startActivity((Activity) mContext, new Intent(mContext,
                                                ActivityOtherInfo.class).putExtra("user_id", reply.getUser().getUser_id()));
                                    }
                                }),
                        s.indexOf(from), s.indexOf(from) + from.length(), 0);
                // The target's name is colored but gets no click listener here.
                if (reply.getTarget() != null) {
                    spanText.setSpan(new MyClickableSpan(to, mContext.getResources().getColor(R.color.titleText)),
                            s.indexOf(to), s.indexOf(to) + to.length(), 0);
                }
                // lastIndexOf anchors the content span at the end of s even when the same
                // characters also occur in a name. A tap needs a Callback, sends a logged-out user
                // to the login screen, ignores the user's own reply and otherwise asks the
                // Callback to reply to that person.
                spanText.setSpan(new MyClickableSpan(content, 0x8A000000,
                                new MyClickableSpan.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (mCallback != null) {
                                            if (!Application.isLogin()) {
                                                ViewUtils.startActivity((Activity) mContext, new Intent(mContext, ActivityLogin.class));
                                                return;
                                            }
                                            if (Preference.getUser().getUser_id() == reply.getUser().getUser_id()) {
                                                return;
                                            }
                                            mCallback.replyPerson(helper.getPosition(), item, reply);
                                        }
                                    }
                                }),
                        s.lastIndexOf(content), s.lastIndexOf(content) + content.length(), 0);
                textView.setText(spanText);
                // LinkMovementMethod is what routes taps inside the text to the clickable spans.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                // Same copy and delete or copy and report choice as for the comment, keyed on the
                // reply's user; deletion passes the Comment and Reply objects instead of a
                // position. Returning false leaves the long press unconsumed.
                textView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        v.setTag("click");
                        user_id = Application.isLogin() ? Preference.getUser().getUser_id() : 0;
                        if (user_id == reply.getUser().getUser_id()) {
                            ViewUtils.showContextMenu(mContext, v, new String[]{"复制", "删除"},
                                    new ViewUtils.PopupWindowClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Util.copyText(mContext, content);
                                            ViewUtils.success("复制成功");
                                        }
                                    }, new ViewUtils.PopupWindowClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            new MaterialDialog.Builder(mContext)
                                                    .content("确定删除这条回复吗？")
                                                    .positiveText("确定")
                                                    .negativeText("取消")
                                                    .callback(new MaterialDialog.ButtonCallback() {
                                                        @Override
                                                        public void onPositive(MaterialDialog dialog) {
                                                            super.onPositive(dialog);
                                                            dialog.dismiss();
                                                            if (mCallback != null) {
                                                                mCallback.deleteReply(item, reply);
                                                            }
                                                        }

                                                        @Override
                                                        public void onNegative(MaterialDialog dialog) {
                                                            super.onNegative(dialog);
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .build().show();
                                        }
                                    });
                        } else {
                            ViewUtils.showContextMenu(mContext, v, new String[]{"复制", "举报"},
                                    new ViewUtils.PopupWindowClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Util.copyText(mContext, content);
                                            ViewUtils.success("复制成功");
                                        }
                                    }, new ViewUtils.PopupWindowClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Uses report_type 5 with the reply id and the same
                                            // reason ids as the comment report.
                                            Dialog dialog = PopupUtil.makePopup(mContext,
                                                    new Integer[]{1, 2, 3, 4, 0},
                                                    new String[]{"广告", "色情", "骚扰", "泄露隐私", "其他"},
                                                    new PopupUtil.Callback() {
                                                        @Override
                                                        public void onClick(Integer id, String title) {
                                                            //举报评论回复
                                                            mHttp.post("http://api.forum-app.example:6969/report",
                                                                    HttpUtil.makeJson(HttpUtil.KV.make("report_type", 5),
                                                                            HttpUtil.KV.make("id", reply.getComment_reply_id()),
                                                                            HttpUtil.KV.make("reason_type", id)),
                                                                    new RequestCallback() {
                                                                        @Override
                                                                        public void onSuccess(JSONObject result) {
                                                                            ViewUtils.success("举报成功，我们会尽快处理，谢谢！");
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
                ll.addView(textView);
            }
            //回复大于两条时显示查看更多
            if (item.getReply_count() > 2) {
                // Shown only when the Comment's reply_count is above two, whatever the size of its
                // replies list; reply_count 5 gives a label offering 3 more.
                TextView textView = new TextView(mContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                params.gravity = Gravity.CENTER_HORIZONTAL;
                textView.setLayoutParams(params);
                textView.setTextColor(mContext.getResources().getColor(R.color.light_blue));
                textView.setText("查看更多" + (item.getReply_count() - 2) + "条评论>>");
                textView.setClickable(true);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The floor screen receives the comment id together with the anonymity
                        // flag and the post author id.
                        ViewUtils.startActivity((Activity) mContext, new Intent(mContext, ActivityFloorDetail.class)
                                .putExtra("post_comment_id", item.getPost_comment_id())
                                .putExtra("nm", is_anonymous)
                                .putExtra("lz", lz_user_id));
                    }
                });
                ll.addView(textView);
            }
        } else {
            // With no replies the whole reply area is hidden; old views left in the container stay
            // but are not visible.
            helper.setVisible(R.id.ll_comment_wrap, false);
        }
    }

    /**
     * Implemented by the host screen; the adapter calls it only from taps and from confirmed
     * delete dialogs.
     */
    public interface Callback {
        void reply(int position, Comment comment);

        void replyPerson(int position, Comment comment, Reply reply);

        void like(Comment comment);

        /**
         * Receives the comment's index in the adapter's data at the moment of confirmation.
         */
        void deleteComment(int position);

        void deleteReply(Comment comment, Reply reply);
    }
}
