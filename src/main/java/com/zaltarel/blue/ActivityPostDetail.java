/*
 * Shows one forum post, chosen by the long "id" extra, as a header (title, author, rich content,
 * photos, tags, likers, featured comments) above a paged ListView of comments. The pull-to-refresh
 * handler, started once by autoRefresh at load, calls requestPost and requestComments; requestPost
 * fills the header through setUIData and only then fetches the featured comments, because drawing
 * them reads lz_id and is_anonymous. Paging, sort order and the author-only filter live in shared
 * fields (page, total_page, mIsDescending, mOnlyLz) that callers set before calling
 * requestComments. A reload sets page to 1, and requestComments clears the adapter when the server
 * answers with page 1. Likes, collects, deletes, reports and new comments all go through one
 * VolleyUtils instance, and on a zero result code they change the local beans and views in place
 * instead of reloading.
 */
package com.zaltarel.blue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.BaseResult;
import com.zaltarel.bean.Comment;
import com.zaltarel.bean.Image;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.ListBean;
import com.zaltarel.bean.Post;
import com.zaltarel.bean.Reply;
import com.zaltarel.bean.SingleBean;
import com.zaltarel.bean.TextImage;
import com.zaltarel.bean.TopicLabel;
import com.zaltarel.bean.User;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.DataUtils;
import com.zaltarel.blue.framework.HttpUtil;
import com.zaltarel.blue.framework.Preference;
import com.zaltarel.blue.framework.ScreenUtils;
import com.zaltarel.blue.framework.Util;
import com.zaltarel.blue.framework.ViewUtils;
import com.zaltarel.blue.framework.adapter.PostCommentAdapter;
import com.zaltarel.blue.framework.listener.ListViewOnScrollListener;
import com.zaltarel.blue.view.AutoWrapViewGroup;
import com.zaltarel.blue.view.BackLinearLayout;
import com.zaltarel.blue.view.KeyboardLayout;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.jarrah.photo.PopupUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.stkj.xtools.Bind;
import com.stkj.xtools.DensityUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivityPostDetail extends ActivityShare {

    private static final int INPUT_TYPE_COMMENT = 1;
    private static final int INPUT_TYPE_REPLY_FLOOR = 2;
    private static final int INPUT_TYPE_REPLY_PERSON = 3;

    public static final int REQUEST_CODE_COMMENT = 11111;

    LinearLayout mLLContainer;
    LinearLayout mLLPics;
    TextView mTVTitle;
    TextView mTVContent;
    TextView mTVCircleName;
    SimpleDraweeView mIVHeader;
    TextView mTVNick;
    ImageView mIVSex;
    TextView mTVLevel;

    LinearLayout mLLParise;
    TextView mTVLikedCount;

    TextView mTVTime;

    AutoWrapViewGroup mLabelsContainer;

    ImageView mBtnLike;

    /**
     * Holds mHeader as its header view, so list position 0 is the header and position 1 is the
     * first comment row; click() relies on this when it jumps to the comments.
     */
    @Bind(id = R.id.list)
    ListView mListView;

    /**
     * Holds only the paged comments from requestComments; featured comments are plain views built
     * inside the header by addWonderfulComments and are not adapter items.
     */
    PostCommentAdapter mAdapter;

    /**
     * One request helper is shared by every call here. Only requestPost and the comment send
     * override onError; every other call leaves failures to RequestCallback's own handling.
     */
    VolleyUtils mHttp = new VolleyUtils();

    /**
     * Comment page to request, counted from 1. After each load it is overwritten with the server's
     * current_page. A reload therefore sets it to 1 before requestComments, and load-more adds 1
     * to it.
     */
    int page = 1;
    /**
     * Stays 0 until the first comments response, so load-more does nothing before then: with page
     * 1 and total_page 0, the test page < total_page is false.
     */
    int total_page;

    /**
     * More-actions popup built in click(). Its item listeners dismiss it through this field when
     * they are clicked, so it is assigned before show.
     */
    Dialog mDialog;
    /**
     * Comment editor dialog. A new one is built on every comment() call, and this field always
     * points at the newest one, which the send callback and the back handler dismiss.
     */
    Dialog mDialogEdit;
    @Bind(id = R.id.ptr_layout)
    PtrClassicFrameLayout mFrameLayout;
    View mHeader;

    /**
     * Top offset of the first visible child, saved together with mPosition each time scrolling
     * goes idle; the second tap on rl_comment restores both.
     */
    private int lvChildTop;
    private int mPosition;
    /**
     * User id of the post author. It stays 0 until setUIData, so anything drawn earlier can
     * neither mask the author nor mark the author's comments.
     */
    private int lz_id;
    private boolean is_anonymous;

    /**
     * Draft text kept across editor dialogs. Every text change copies into it, comment() reloads
     * it into the new field, and only a successful send empties it.
     */
    private String mTmpComment = "";

    @Bind(id = R.id.et_comment, onClick = "click")
    EditText mETComment;

    @Bind(id = R.id.iv_more, onClick = "click")
    ImageView mIVMore;
    @Bind(id = R.id.iv_share, onClick = "click")
    ImageView mIVShare;

    @Bind(id = R.id.rl_comment, onClick = "click")
    RelativeLayout mRLComment;
    @Bind(id = R.id.tv_comment_msg)
    TextView mTVCommentMsg;

    @Bind(id = R.id.layout_loading)
    KeyboardLayout mLoadingLayout;

    LinearLayout mLLTextPics;

    LinearLayout mLLCommentContainer;
    TextView mTVShafa;

    LinearLayout mLLPariseContainer;

    LinearLayout mLLCommentEmpty;

    LinearLayout mLLWonderfullComment;
    LinearLayout mLLWonderfullCommentContainer;

    LinearLayout mLLBottom;

    TextView mTVSort;
    /**
     * Sort order sent as "desc" or "asc"; it starts descending, and each sort tap flips it and
     * reloads from page 1.
     */
    boolean mIsDescending = true;
    /**
     * When true, the request sends read_owner=1 and the featured comments and sort toggle are
     * hidden.
     */
    boolean mOnlyLz = false;

    /**
     * Two-state switch for the comment button: true means the next tap jumps to the comments,
     * false means it jumps back to the saved spot. Any scroll that comes to rest sets it back to
     * true.
     */
    boolean is_init = true;

    /**
     * Taken from the "id" extra with default 0, and sent unchanged as post_id in every request.
     */
    long post_id;

    int mScreenWidth ;

    /**
     * Null until the first successful post response. Handlers that read it check for null first
     * and do nothing until then.
     */
    Post mPostBean;

    @Override
    protected int onLoadViewResource() {
        return R.layout.activity_post_detail;
    }

    @Override
    protected void onViewLoad(Bundle savedState) {
        mScreenWidth = ScreenUtils.getScreenWidth(ActivityPostDetail.this);
        // getLongExtra gives 0 when the extra is missing.
        post_id = getIntent().getLongExtra("id", 0);
        mFrameLayout.setLastUpdateTimeRelateObject(this);
        mFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                requestPost();
                // Set after requestPost, which does not read it, and before requestComments, which
                // reads page when it builds its query, so a pull always reloads from the first
                // page.
                page = 1;
                requestComments();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the default check passes and the header's
                // container is not scrolled up, that is, when its top is at 0 or below it.
                return super.checkCanDoRefresh(frame, content, header) && mLLContainer.getTop() >= 0;
            }
        });
        // Row actions from the adapter call back here: like toggles a comment's like, reply and
        // replyPerson open the floor page, and the two delete methods call the server and then
        // update the adapter.
        mAdapter = new PostCommentAdapter(ActivityPostDetail.this, R.layout.item_view_comment, new PostCommentAdapter.Callback() {
            @Override
            public void like(final Comment item) {
                // A guest is sent to the login screen, and nothing is sent to the server.
                if (!Application.isLogin()) {
                    start(new Intent(ActivityPostDetail.this, ActivityLogin.class));
                } else {
                    if (item != null) {
                        showLoading();
                        // The request follows the local flag: 1 sends a DELETE, anything else
                        // sends a POST. For example, flag 1 with like_count 5 becomes flag 0 and
                        // count 4 once the server answers with code 0.
                        if (item.getIs_like_comment() == 1) {
                            mHttp.delete("http://api.forum.example:6969/user/like/comment", HttpUtil.makeUrlParams(HttpUtil.KV.make("post_comment_id", item.getPost_comment_id())), new RequestCallback() {
                                @Override
                                public void onSuccess(JSONObject result) {
                                    hideLoading();
                                    BaseResult jsonBean = JSON.parseObject(result.toString(), new TypeReference<BaseResult>() {
                                    });
                                    if (jsonBean.getCode() == 0) {
                                        item.setIs_like_comment(0);
                                        item.setLike_count(item.getLike_count() - 1);
                                        mAdapter.notifyDataSetChanged();
                                    } else {
                                        ViewUtils.error(jsonBean.getMsg());
                                    }
                                }
                            });
                        } else {
                            mHttp.post("http://api.forum.example:6969/user/like/comment", HttpUtil.makeJson(HttpUtil.KV.make("post_comment_id", item.getPost_comment_id())), new RequestCallback() {
                                @Override
                                public void onSuccess(JSONObject result) {
                                    hideLoading();
                                    BaseResult jsonBean = JSON.parseObject(result.toString(), new TypeReference<BaseResult>() {
                                    });
                                    if (jsonBean.getCode() == 0) {
                                        item.setIs_like_comment(1);
                                        item.setLike_count(item.getLike_count() + 1);
                                        mAdapter.notifyDataSetChanged();
                                    } else {
                                        ViewUtils.error(jsonBean.getMsg());
                                    }
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void reply(int position, Comment item) {
                // "nm" carries the anonymous flag and "lz" the author id, so the floor page can
                // mask the author in the same way; both are only meaningful once setUIData has
                // run.
                start(new Intent(ActivityPostDetail.this, ActivityFloorDetail.class).putExtra("post_comment_id", item.getPost_comment_id()).putExtra("nm", is_anonymous).putExtra("lz", lz_id));
            }

            @Override
            public void replyPerson(int position, Comment comment, Reply item) {
                // Same extras as reply, plus the tapped Reply bean. putExtra accepts it, so Reply
                // is Serializable or Parcelable.
                start(new Intent(ActivityPostDetail.this, ActivityFloorDetail.class).putExtra("post_comment_id", comment.getPost_comment_id()).putExtra("nm", is_anonymous).putExtra("lz", lz_id).putExtra("reply", item));
            }

            @Override
            public void deleteReply(final Comment comment, final Reply reply) {
                // No loading indicator is shown here. On code 0 the reply is removed from the
                // comment's own reply list, and the adapter redraw shows the change.
                mHttp.delete("http://api.forum.example:6969/comment/reply", HttpUtil.makeUrlParams(HttpUtil.KV.make("comment_reply_id", reply.getComment_reply_id())), new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        BaseResult jsonBean = JSON.parseObject(result.toString(), new TypeReference<BaseResult>() {
                        });
                        if (jsonBean.getCode() == 0) {
                            ViewUtils.success("删除成功");
                            comment.getReplies().remove(reply);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ViewUtils.error(jsonBean.getMsg());
                        }
                    }
                });
            }

            @Override
            public void deleteComment(final int position) {
                // The comment is taken by position before the request is sent, so the callback
                // removes it as an object even if rows have moved since. The contains check skips
                // removal when it is already gone, for example after a reload cleared the adapter.
                final Comment comment = mAdapter.getItem(position);
                mHttp.delete("http://api.forum.example:6969/post/comments", HttpUtil.makeUrlParams(HttpUtil.KV.make("post_comment_id", comment.getPost_comment_id())), new RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        BaseResult jsonBean = JSON.parseObject(result.toString(), new TypeReference<BaseResult>() {
                        });
                        if (jsonBean.getCode() == 0) {
                            ViewUtils.success("删除成功");
                            if (mAdapter.contains(comment)) {
                                mAdapter.remove(comment);
                            }
                        } else {
                            ViewUtils.error(jsonBean.getMsg());
                        }
                    }
                });
            }
        });
        // Header views are looked up on mHeader rather than on the activity, because the header
        // layout is not in the content view until the list adds it.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with the list as parent only so that its layout params are built, and not
        // attached, because addHeaderView attaches it below.
        mHeader = inflater.inflate(R.layout.view_post_detail_header, mListView, false);
        mLLContainer = (LinearLayout) mHeader.findViewById(R.id.ll_container);
        mLLPics = (LinearLayout) mHeader.findViewById(R.id.ll_pics);
        mLLParise = (LinearLayout) mHeader.findViewById(R.id.ll_parise);
        mTVTitle = (TextView) mHeader.findViewById(R.id.tv_title);
        mTVCircleName = (TextView) mHeader.findViewById(R.id.tv_circle_name);
        mIVHeader = (SimpleDraweeView) mHeader.findViewById(R.id.iv_header);
        mTVNick = (TextView) mHeader.findViewById(R.id.tv_nick);
        mIVSex = (ImageView) mHeader.findViewById(R.id.iv_sex_icon);
        mTVLevel = (TextView) mHeader.findViewById(R.id.tv_level);
        mTVTime = (TextView) mHeader.findViewById(R.id.tv_time);
        mTVContent = (TextView) mHeader.findViewById(R.id.tv_content);
        mLLCommentEmpty = (LinearLayout) mHeader.findViewById(R.id.ll_comment_empty);
        mLLPariseContainer = (LinearLayout) mHeader.findViewById(R.id.ll_parise_container);
        mTVLikedCount = (TextView) mHeader.findViewById(R.id.tv_liked_count);
        mTVShafa = (TextView) mHeader.findViewById(R.id.tv_shafa);
        mLLCommentContainer = (LinearLayout) mHeader.findViewById(R.id.ll_comment_container);
        mLLTextPics = (LinearLayout) mHeader.findViewById(R.id.ll_text_pics);
        mBtnLike = (ImageView) mHeader.findViewById(R.id.iv_btn_like);
        mLabelsContainer = (AutoWrapViewGroup) mHeader.findViewById(R.id.view_label_container);
        mLLWonderfullComment = (LinearLayout) mHeader.findViewById(R.id.ll_wonderful_comment);
        mLLWonderfullCommentContainer = (LinearLayout) mHeader.findViewById(R.id.ll_wonderful_comment_container);
        mTVSort = (TextView) mHeader.findViewById(R.id.tv_sort);
        mLLBottom = (LinearLayout) mHeader.findViewById(R.id.ll_bottom);
        // Must run after the lookups above, since it sets listeners on those fields.
        setClick();
        // The header is added before setAdapter; older platform versions of ListView require this
        // order.
        mListView.addHeaderView(mHeader);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new ListViewOnScrollListener(new ListViewOnScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Next page only while more pages exist. For example, with page 2 and total_page 3
                // this asks for page 3, and at page 3 it stops.
                if (page < total_page) {
                    page += 1;
                    requestComments();
                }
            }
        }, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // The saved spot is updated only when scrolling comes to rest, so the comment
                // button's "jump back" returns to the last place the user stopped at.
                if (scrollState == SCROLL_STATE_IDLE) {
                    mPosition = mListView.getFirstVisiblePosition();
                    View v = mListView.getChildAt(0);
                    lvChildTop = (v == null) ? 0 : v.getTop();
                    is_init = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        }));
        // The first load goes through the refresh handler, which fetches the post (and after it the
        // wonderful comments) and comment page 1.
        mFrameLayout.autoRefresh();
    }

    @Override
    public Context getCls() {
        return this;
    }


    /**
     * One listener is shared by the header views wired in setClick and dispatches on view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_header:
                    // The author's profile opens only for a loaded post whose anonymous status is
                    // 0.
                    if (mPostBean != null && mPostBean.getAnonymous_status() == 0) {
                        start(new Intent(ActivityPostDetail.this, ActivityOtherInfo.class).putExtra("user_id", mPostBean.getAuthor().getUser_id()));
                    }
                    break;
                case R.id.tv_sort:
                    // Sort toggle: page is reset before the flag flips and the reload, so the new
                    // order starts from the first page.
                    page = 1;
                    mIsDescending = !mIsDescending;
                    requestComments();
                    break;
                case R.id.tv_circle_name:
                    if (mPostBean != null) {
                        start(new Intent(ActivityPostDetail.this, ActivityPost.class).putExtra("circle_id", mPostBean.getCircle().getCircle_id()));
                    }
                    break;
                case R.id.iv_btn_like:
                    if (mPostBean == null) {
                        break;
                    }
                    if (Application.isLogin()) {
                        // parise(true) likes a post that is not yet liked, and parise(false)
                        // removes an existing like.
                        parise(mPostBean.getIs_like_post() == 0);
                    } else {
                        start(new Intent(ActivityPostDetail.this, ActivityLogin.class));
                    }
                    break;
                case R.id.tv_shafa:
                    // Tapping the shafa text opens the same editor as the bottom comment field.
                    comment();
                    break;
                default:
                    break;
            }
        }

    };

    private void setClick() {
        mBtnLike.setOnClickListener(clickListener);

        mIVHeader.setOnClickListener(clickListener);

        mTVCircleName.setOnClickListener(clickListener);

        mTVShafa.setOnClickListener(clickListener);

        mTVSort.setOnClickListener(clickListener);
    }

    /**
     * Fills the header from a post bean after each successful post load. Pictures, tags and likers
     * are rebuilt from scratch by their add methods, while single views are overwritten.
     */
    private void setUIData(Post post) {
        // Until this runs, lz_id is 0 and is_anonymous is false. Comments drawn earlier are therefore
        // drawn again here, with masking and the author mark.
        lz_id = post.getAuthor().getUser_id();
        is_anonymous = post.getAnonymous_status() == 1;
        mAdapter.setLzUserId(post.getAuthor().getUser_id());
        mAdapter.setAnonymous(post.getAnonymous_status());
        mAdapter.notifyDataSetChanged();
        // Cleared before addTextPics and then addPics append to it, so preview indices restart at
        // 0 on each reload, with the inline pictures first and then the photos.
        mPreviewImages.clear();
        mTVTitle.setText(post.getTitle());
        // Only the circle name sits inside the font tag, so only it is colored, and the prefix
        // keeps the default color.
        mTVCircleName.setText(Html.fromHtml("来自 <font color='#e62f17'>" + post.getCircle().getName() + "</font>"));
        if (post.getAnonymous_status() == 1) {
            mIVHeader.setImageURI(Uri.parse("res://drawable/" + R.drawable.ic_anonymous_header));
            mTVNick.setText("匿名用户");
            mIVSex.setVisibility(View.GONE);
        } else {
            mIVHeader.setImageURI(Uri.parse(post.getAuthor().getAvatar().getThumbnail_url()));
            mTVNick.setText(Util.convertNick(post.getAuthor().getNickname()));
            mTVLevel.setVisibility(View.VISIBLE);
            mTVLevel.setText("LV" + post.getAuthor().getRank());
        }
        // The icon is chosen by gender codes 1, 0 and 2; any other code leaves whatever icon the
        // view already had.
        if (post.getAuthor().getGender() == 1) {
            mIVSex.setImageResource(R.drawable.ic_gender_man);
        } else if (post.getAuthor().getGender() == 0) {
            mIVSex.setImageResource(R.drawable.ic_gender_women);
        } else if (post.getAuthor().getGender() == 2) {
            mIVSex.setImageResource(R.drawable.ic_sex_unknown);
        }
        mTVTime.setText(Util.getPeriodStr(post.getCreate_date()));

        // Content type 1 draws the rich block list from getHtml_content. Any other type shows the
        // plain content text, and hides it when the text is empty.
        if (post.getPost_content_type() == 1) {
            mTVContent.setVisibility(View.GONE);
            mLLTextPics.setVisibility(View.VISIBLE);
            addTextPics(mLLTextPics, post.getHtml_content());
        } else {
            mLLTextPics.setVisibility(View.GONE);
            if (TextUtils.isEmpty(post.getContent())) {
                mTVContent.setVisibility(View.GONE);
            } else {
                mTVContent.setText(post.getContent());
                mTVContent.setVisibility(View.VISIBLE);
            }
        }
        // Runs after addTextPics, so the photos' preview indices follow those of the inline
        // pictures.
        addPics(mLLPics, post.getPhotos());

        addTags(mLabelsContainer, post.getPost_tags());
        mTVLikedCount.setText("赞" + post.getLike_count());
        if (post.getLiked_users() != null && post.getLiked_users().size() > 0) {
            mLLPariseContainer.setVisibility(View.VISIBLE);
            addParises(mLLParise, post.getLiked_users());
        } else {
            mLLPariseContainer.setVisibility(View.GONE);
        }
        // The like button's icon follows the server flag; addLike and removeLike switch it later
        // without a reload.
        if (post.getIs_like_post() == 1) {
            mBtnLike.setImageResource(R.drawable.ic_liked);
        } else {
            mBtnLike.setImageResource(R.drawable.ic_like);
        }
        if (post.getCircle().getTitle_visible_status() == 1) {
            mTVCircleName.setVisibility(View.VISIBLE);
        } else {
            mTVCircleName.setVisibility(View.GONE);
        }

        // With no comments the badge becomes INVISIBLE rather than GONE, so it keeps its space in
        // the bottom bar.
        if (post.getComment_count() > 0) {
            mTVCommentMsg.setText(String.valueOf(post.getComment_count()));
            mTVCommentMsg.setVisibility(View.VISIBLE);
        } else {
            mTVCommentMsg.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Applies a confirmed unlike locally: flag 0, count down by one, and the first liker whose id
     * matches the stored user is removed. The loop breaks right after the remove, so it never
     * keeps iterating over the changed list. The header views are refreshed only when a stored
     * user exists.
     */
    private void removeLike() {
        if (mPostBean != null) {
            mPostBean.setIs_like_post(0);
            mPostBean.setLike_count(mPostBean.getLike_count() - 1);
            User user = Preference.getUser();
            if (user != null) {
                for (User u : mPostBean.getLiked_users()) {
                    if (u.getUser_id() == user.getUser_id()) {
                        mPostBean.getLiked_users().remove(u);
                        break;
                    }
                }
                mTVLikedCount.setText("赞" + mPostBean.getLike_count());
                if (mPostBean.getLiked_users() != null && mPostBean.getLiked_users().size() > 0) {
                    mLLPariseContainer.setVisibility(View.VISIBLE);
                    addParises(mLLParise, mPostBean.getLiked_users());
                } else {
                    mLLPariseContainer.setVisibility(View.GONE);
                }
                mBtnLike.setImageResource(R.drawable.ic_like);
            }
        }
    }

    /**
     * Applies a confirmed like locally: flag 1, count up by one, and the stored user is put first
     * in the liker list, which is created if null. For example, like_count 9 becomes 10, the label
     * shows 10, and the avatar row is redrawn with the user at the front.
     */
    private void addLike() {
        if (mPostBean != null) {
            mPostBean.setIs_like_post(1);
            mPostBean.setLike_count(mPostBean.getLike_count() + 1);
            User user = Preference.getUser();
            if (user != null) {
                if (mPostBean.getLiked_users() == null) {
                    mPostBean.setLiked_users(new ArrayList<User>());
                }
                mPostBean.getLiked_users().add(0, user);
                mTVLikedCount.setText("赞" + mPostBean.getLike_count());
                if (mPostBean.getLiked_users() != null && mPostBean.getLiked_users().size() > 0) {
                    mLLPariseContainer.setVisibility(View.VISIBLE);
                    addParises(mLLParise, mPostBean.getLiked_users());
                } else {
                    mLLPariseContainer.setVisibility(View.GONE);
                }
                mBtnLike.setImageResource(R.drawable.ic_liked);
            }
        }
    }

    /**
     * Sends a POST to like or a DELETE to unlike. The local bean and views change only after the
     * server answers with code 0.
     */
    private void parise(boolean flag) {
        if (flag) {
            mHttp.post("http://api.forum.example:6969/user/like/post", HttpUtil.makeJson(HttpUtil.KV.make("post_id", post_id)), new RequestCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    BaseResult jsonBean = JSON.parseObject(result.toString(), new TypeReference<BaseResult>() {
                    });
                    if (jsonBean.getCode() == 0) {
                        addLike();
                    } else {
                        ViewUtils.error(jsonBean.getMsg());
                    }
                }
            });
        } else {
            mHttp.delete("http://api.forum.example:6969/user/like/post", HttpUtil.makeUrlParams(HttpUtil.KV.make("post_id", post_id)), new RequestCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    BaseResult jsonBean = JSON.parseObject(result.toString(), new TypeReference<BaseResult>() {
                    });
                    if (jsonBean.getCode() == 0) {
                        removeLike();
                    } else {
                        ViewUtils.error(jsonBean.getMsg());
                    }
                }
            });
        }
    }

    private void requestPost() {
        mHttp.get("http://api.forum.example:6969/post", HttpUtil.makeUrlParams(HttpUtil.KV.make("post_id", post_id)), new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // Refresh and loading are ended before parsing, so they stop even when the result
                // code is not 0.
                mFrameLayout.refreshComplete();
                mLoadingLayout.loadComplete();
                JsonResult<SingleBean<Post>> jsonBean = JSON.parseObject(result.toString(), new TypeReference<JsonResult<SingleBean<Post>>>() {
                });
                if (jsonBean.getCode() == 0) {
                    // The new bean replaces any earlier one, and every later handler reads this
                    // instance.
                    mPostBean = jsonBean.getExtra().getItem();
                    setUIData(mPostBean);
                    // Requested only now, so the anonymous flag and author id are set before the
                    // wonderful comments are drawn.
                    requestWonderfulComments();
                }
            }

            // A failed post load stops the refresh spinner; the loading layout is not completed on
            // this path.
            @Override
            public void onError(int statusCode, Throwable throwable) {
                super.onError(statusCode, throwable);
                mFrameLayout.refreshComplete();
            }
        });
    }

    /**
     * Filled by the image loader once the share picture is fetched. It stays null if loading fails
     * or has not finished, and share() then gets null. It is recycled in onDestroy.
     */
    private Bitmap mShareBitmap;
    /**
     * URL of the first picture met by addTextPics or addPics. It is only assigned while empty, so
     * reloads keep the first one ever found.
     */
    private String mShareImage;

    /**
     * Starts a thread whose only work is calling loadImage. A loaded bitmap is stored in
     * mShareBitmap, and failure or cancel leaves it unchanged.
     */
    private void requestShareImage(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Application.getInstance().getImageLoader().loadImage(url, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        mShareBitmap = loadedImage;
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
        }).start();
    }

    /**
     * Query: post_id, page, order ("desc" or "asc") and read_owner (1 in author-only mode, else
     * 0). On code 0 the server's paging replaces the local paging before the list is updated.
     */
    private void requestComments() {
        mHttp.get("http://api.forum.example:6969/post/comments", HttpUtil.makeUrlParams(HttpUtil.KV.make("post_id", post_id), HttpUtil.KV.make("page", page), HttpUtil.KV.make("order", mIsDescending ? "desc" : "asc"), HttpUtil.KV.make("read_owner", mOnlyLz ? 1 : 0)), new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                JsonResult<ListBean<Comment>> jsonBean = JSON.parseObject(result.toString(), new TypeReference<JsonResult<ListBean<Comment>>>() {
                });
                if (jsonBean.getCode() == 0) {
                    // The server's values win, so page reflects what was actually returned;
                    // load-more compares this page with total_page.
                    page = jsonBean.getExtra().getCurrent_page();
                    total_page = jsonBean.getExtra().getTotal_page();
                    // Author-only mode hides the featured block. Otherwise the block is shown
                    // again only if addWonderfulComments has put views into it.
                    if (mOnlyLz) {
                        mLLWonderfullCommentContainer.setVisibility(View.GONE);
                    } else if (mLLWonderfullComment.getChildCount() > 0) {
                        mLLWonderfullCommentContainer.setVisibility(View.VISIBLE);
                    }
                    // The first page replaces the list. An empty first page shows the empty state
                    // and hides the sort toggle. Later pages only append and always clear the
                    // empty state.
                    if (page == 1) {
                        mAdapter.clear();
                        if (DataUtils.listIsEmpty(jsonBean)) {
                            setCommentEmpty(true);
                            mTVSort.setVisibility(View.GONE);
                        } else {
                            setCommentEmpty(false);
                            // The sort toggle is shown only in the full view, never in author-only
                            // mode.
                            if (mOnlyLz) {
                                mTVSort.setVisibility(View.GONE);
                            } else {
                                mTVSort.setVisibility(View.VISIBLE);
                            }
                            mAdapter.addAll(jsonBean.getExtra().getItems());
                        }
                    } else {
                        setCommentEmpty(false);
                        mAdapter.addAll(jsonBean.getExtra().getItems());
                    }
                    // The label names the order that a tap would switch to, not the current one.
                    if (!mIsDescending) {
                        mTVSort.setText("倒序查看");
                    } else {
                        mTVSort.setText("正序查看");
                    }
                }
            }
        });
    }

    /**
     * Called only from requestPost's success path, after setUIData has set lz_id and is_anonymous,
     * which the masking in addWonderfulComments reads.
     */
    private void requestWonderfulComments() {
        mHttp.get("http://api.forum.example:6969/post/wonderfulcomments", HttpUtil.makeUrlParams(HttpUtil.KV.make("post_id", post_id)), new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                JsonResult<ListBean<Comment>> jsonBean = JSON.parseObject(result.toString(), new TypeReference<JsonResult<ListBean<Comment>>>() {
                });
                if (jsonBean.getCode() == 0) {
                    addWonderfulComments(mLLWonderfullComment, jsonBean.getExtra().getItems());
                }
            }
        });
    }

    /**
     * Three cases: empty in author-only mode hides the whole comment section; empty otherwise
     * shows the section and its empty view; not empty shows the section and hides the empty view.
     * Each set runs only when the current visibility differs.
     */
    private void setCommentEmpty(boolean flag) {
        if (flag) {
            if (mOnlyLz) {
                mLLCommentContainer.setVisibility(View.GONE);
            } else {
                if (mLLCommentContainer.getVisibility() == View.GONE) {
                    mLLCommentContainer.setVisibility(View.VISIBLE);
                }
                if (mLLCommentEmpty.getVisibility() == View.GONE) {
                    mLLCommentEmpty.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (mLLCommentContainer.getVisibility() == View.GONE) {
                mLLCommentContainer.setVisibility(View.VISIBLE);
            }
            if (mLLCommentEmpty.getVisibility() == View.VISIBLE) {
                mLLCommentEmpty.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the tag row from scratch. Each tag view carries its id as a tag and opens the topic
     * list for that id. A null or empty list hides the row.
     */
    private void addTags(AutoWrapViewGroup container, final List<TopicLabel> labels) {
        container.removeAllViews();
        if (labels != null && labels.size() > 0) {
            container.setVisibility(View.VISIBLE);
            for (final TopicLabel item : labels) {
                TextView textView = new TextView(this);
                textView.setText(item.getPost_tag_name());
                textView.setTag(item.getPost_tag_id());
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(params);
                textView.setGravity(Gravity.CENTER);
                textView.setBackgroundResource(R.drawable.ic_label_bg);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        start(new Intent(ActivityPostDetail.this, ActivityTopicList.class).putExtra("post_tag_id", item.getPost_tag_id()));
                    }
                });
                container.addView(textView);
            }
        } else {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Builds featured comments as standalone views from the adapter's row layout, with replies
     * hidden. Like toggles update these views directly, since they are not backed by the adapter.
     * A null or empty list hides the featured block.
     */
    private void addWonderfulComments(LinearLayout container, List<Comment> comments) {
        container.removeAllViews();
        if (comments != null && comments.size() > 0) {
            mLLWonderfullCommentContainer.setVisibility(View.VISIBLE);
            for (final Comment item : comments) {
                View view = View.inflate(this, R.layout.item_view_comment, null);
                LinearLayout llReply = (LinearLayout) view.findViewById(R.id.ll_comment_wrap);
                final TextView tvLike = (TextView) view.findViewById(R.id.tv_parise);
                SimpleDraweeView ivHeader = (SimpleDraweeView) view.findViewById(R.id.iv_header);
                TextView tvNick = (TextView) view.findViewById(R.id.tv_nick);
                ImageView ivSex = (ImageView) view.findViewById(R.id.iv_sex_icon);
                TextView tvLevel = (TextView) view.findViewById(R.id.tv_level);
                ImageView ivIsLz = (ImageView) view.findViewById(R.id.iv_is_lz);
                TextView tvFloor = (TextView) view.findViewById(R.id.tv_floor);
                TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
                TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
                tvContent.setClickable(false);
                // Only the post author is masked, and only on an anonymous post; other commenters
                // keep their name, avatar, gender and level.
                if (is_anonymous && item.getAuthor().getUser_id() == lz_id) {
                    tvNick.setText("匿名用户");
                    ivHeader.setImageURI(Uri.parse("res://drawable/" + R.drawable.ic_anonymous_header));
                    ivSex.setVisibility(View.GONE);
                    tvLevel.setVisibility(View.GONE);
                } else {
                    tvNick.setText(Util.convertNick(item.getAuthor().getNickname()));
                    ivHeader.setImageURI(Uri.parse(item.getAuthor().getAvatar().getThumbnail_url()));
                    ivSex.setVisibility(View.VISIBLE);
                    tvLevel.setVisibility(View.VISIBLE);
                    tvLevel.setText("LV" + item.getAuthor().getRank());
                }

                // The lz_id > 0 guard keeps the author mark off when the post has not loaded yet
                // and lz_id is still 0.
                if (lz_id > 0 && lz_id == item.getAuthor().getUser_id()) {
                    ivIsLz.setVisibility(View.VISIBLE);
                } else {
                    ivIsLz.setVisibility(View.GONE);
                }

                if (item.getAuthor().getGender() == 1) {
                    ivSex.setImageResource(R.drawable.ic_gender_man);
                } else if (item.getAuthor().getGender() == 0) {
                    ivSex.setImageResource(R.drawable.ic_gender_women);
                } else if (item.getAuthor().getGender() == 2) {
                    ivSex.setImageResource(R.drawable.ic_sex_unknown);
                }

                if (item.getIs_like_comment() == 1) {
                    tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_comment_liked, 0, 0, 0);
                } else {
                    tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_comment_like, 0, 0, 0);
                }

                tvLike.setText(String.valueOf(item.getLike_count()));
                tvTime.setText(Util.getPeriodStr(item.getCreate_date()));
                tvContent.setText(item.getContent());
                // Floor 1 gets its own label; every other floor shows its number followed by a
                // suffix.
                if (item.getFloor() == 1) {
                    tvFloor.setText("沙发");
                } else {
                    tvFloor.setText(item.getFloor() + "楼");
                }
                tvLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        // Same flag-based toggle as the adapter callback, but on success the count
                        // and icon of this row's own TextView are updated, because no adapter
                        // redraw reaches these views.
                        if (item.getIs_like_comment() == 1) {
                            mHttp.delete("http://api.forum.example:6969/user/like/comment", HttpUtil.makeUrlParams(HttpUtil.KV.make("post_comment_id", item.getPost_comment_id())), new RequestCallback() {
                                @Override
                                public void onSuccess(JSONObject result) {
                                    hideLoading();
                                    BaseResult jsonBean = JSON.parseObject(result.toString(), new TypeReference<BaseResult>() {
                                    });
                                    if (jsonBean.getCode() == 0) {
                                        item.setIs_like_comment(0);
                                        item.setLike_count(item.getLike_count() - 1);
                                        tvLike.setText(item.getLike_count() + "");
                                        tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_comment_like, 0, 0, 0);
                                    } else {
                                        ViewUtils.error(jsonBean.getMsg());
                                    }
                                }
                            });
                        } else {
                            mHttp.post("http://api.forum.example:6969/user/like/comment", HttpUtil.makeJson(HttpUtil.KV.make("post_comment_id", item.getPost_comment_id())), new RequestCallback() {
                                @Override
                                public void onSuccess(JSONObject result) {
                                    hideLoading();
                                    BaseResult jsonBean = JSON.parseObject(result.toString(), new TypeReference<BaseResult>() {
                                    });
                                    if (jsonBean.getCode() == 0) {
                                        item.setIs_like_comment(1);
                                        item.setLike_count(item.getLike_count() + 1);
                                        tvLike.setText(item.getLike_count() + "");
                                        tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_comment_liked, 0, 0, 0);
                                    } else {
                                        ViewUtils.error(jsonBean.getMsg());
                                    }
                                }
                            });
                        }
                    }
                });
                ivHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A masked author's profile is not opened, as in the comment list.
                        if (is_anonymous && item.getAuthor().getUser_id() == lz_id) {
                            return;
                        }
                        start(new Intent(ActivityPostDetail.this, ActivityOtherInfo.class).putExtra("user_id", item.getAuthor().getUser_id()));
                    }
                });
                // Tapping the row opens the floor page with the same "nm" and "lz" extras as the
                // list rows.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        start(new Intent(ActivityPostDetail.this, ActivityFloorDetail.class).putExtra("post_comment_id", item.getPost_comment_id()).putExtra("nm", is_anonymous).putExtra("lz", lz_id));
                    }
                });
                // Reply previews are hidden, so featured rows show only the comment itself.
                llReply.setVisibility(View.GONE);
                container.addView(view);
            }
        } else {
            mLLWonderfullCommentContainer.setVisibility(View.GONE);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Draws liker avatars as 30dp circles with a quarter-width right margin. Indices 0 to 6 become
     * avatars; at index 7 an arrow that opens the full liker list is added instead and the loop
     * stops, so at most eight views appear. With 3 likers only 3 avatars are drawn and no arrow.
     */
    private void addParises(LinearLayout container, List<User> list) {
        container.removeAllViews();
        int width = (int) DensityUtil.dp2px(30);
        for (int i = 0; i < list.size(); i++) {
            if (i != 7) {
                // The id is copied into a final local so that each click listener opens its own
                // user's profile.
                final int userId = list.get(i).getUser_id();
                SimpleDraweeView image = new SimpleDraweeView(this);
                // Corner radius is half the width, and setRoundAsCircle makes the avatar a full
                // circle.
                RoundingParams roundingParams = RoundingParams.fromCornersRadius(width / 2.0F);
                roundingParams.setRoundAsCircle(true);
                image.getHierarchy().setRoundingParams(roundingParams);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                params.setMargins(0, 0, width / 4, 0);
                image.setLayoutParams(params);
                image.setImageURI(Uri.parse(list.get(i).getAvatar().getThumbnail_url()));
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        start(new Intent(ActivityPostDetail.this, ActivityOtherInfo.class).putExtra("user_id", userId));
                    }
                });
                container.addView(image);
            } else {
                SimpleDraweeView more = new SimpleDraweeView(this);
                more.setLayoutParams(new LinearLayout.LayoutParams(width, width));
                more.setImageURI(Uri.parse("res://drawable/" + R.drawable.ic_sys_next));
                more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        start(new Intent(ActivityPostDetail.this, ActivityUserList.class).putExtra("id", post_id));
                    }
                });
                container.addView(more);
                break;
            }
        }
    }

    /**
     * Large URLs of every previewable picture, in header order. Each picture's click passes the
     * whole list and its own index.
     */
    ArrayList<String> mPreviewImages = new ArrayList<>();

    /**
     * Renders the rich block list: types 0 and 11 as text, 1 and 12 as images, and 2 as a video
     * cover with a play icon; other types add nothing. Every block but the last gets a 10dp bottom
     * margin.
     */
    private void addTextPics(LinearLayout container, List<TextImage> pics) {
        container.removeAllViews();
        int padding = Util.dip2px(this, 10);
        if (pics != null && pics.size() > 0) {
            for (int i = 0; i < pics.size(); i++) {
                final TextImage bean = pics.get(i);
                if (bean.getType() == 0 || bean.getType() == 11) {
                    TextView text = new TextView(this);
                    text.setLineSpacing(Util.dip2px(this, 3), 1f);
                    text.setPadding(padding, 0, padding, 0);
                    text.setText(bean.getText());
                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    if (i < pics.size() - 1) {
                        params.setMargins(0, 0, 0, (int) DensityUtil.dp2px(10));
                    }
                    text.setLayoutParams(params);
                    // Type 11 text is underlined in another color and calls Util.jump with the
                    // block's redirect, id and page URL when tapped.
                    if (bean.getType() == 11) {
                        text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                        text.setTextColor(getResources().getColor(R.color.ad_text));
                        text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Util.jump(ActivityPostDetail.this, bean.getRedirect(), bean.getId(), bean.getPageurl());
                            }
                        });
                    }
                    container.addView(text);
                } else if (bean.getType() == 1 || bean.getType() == 12) {
                    // Type 12 images are added to the preview list too, so the indices count them
                    // even though tapping one jumps instead of previewing.
                    mPreviewImages.add(bean.getLarge_url());
                    SimpleDraweeView image = new SimpleDraweeView(this);
                    int width = mScreenWidth;
                    // Height keeps the picture's aspect at full screen width, computed in double.
                    // For example, a 1080 px screen and an 800x600 picture give 1080*600/800 =
                    // 810.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, (int) ((double) width * bean.getHeight() / bean.getWidth()));
                    if (i < pics.size() - 1) {
                        params.setMargins(0, 0, 0, (int) DensityUtil.dp2px(10));
                    }
                    image.setLayoutParams(params);
                    GenericDraweeHierarchy hierarchy = image.getHierarchy();
                    hierarchy.setPlaceholderImage(getResources().getDrawable(R.drawable.ic_default_pic_l), ScalingUtils.ScaleType.CENTER);
                    image.setHierarchy(hierarchy);
                    image.setBackgroundColor(getResources().getColor(R.color.img_bg));
                    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(bean.getUrl())).build();

                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setAutoPlayAnimations(true)
                            .build();
                    image.setController(controller);
                    // The first inline picture becomes the share image when none is set yet, and
                    // its bitmap is fetched in the background.
                    if (TextUtils.isEmpty(mShareImage)) {
                        mShareImage = bean.getUrl();
                        requestShareImage(bean.getUrl());
                    }
                    // Index of the URL appended just above, which is the position the preview
                    // opens at.
                    final int position = mPreviewImages.size() - 1;
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (bean.getType() == 1) {
                                ViewUtils.startActivity(ActivityPostDetail.this, new Intent(ActivityPostDetail.this, ActivityImagePreview.class).putExtra("image", mPreviewImages).putExtra("position", position), R.anim.alpha_in, R.anim.alpha_out);
                            } else {
                                Util.jump(ActivityPostDetail.this, bean.getRedirect(), bean.getId(), bean.getPageurl());
                            }
                        }
                    });
                    container.addView(image);
                } else if (bean.getType() == 2) {
                    // Video block: a RelativeLayout stacks the cover, a dark layer of the same
                    // size and a centered play icon, in that order, so the icon is drawn on top.
                    // Tapping anywhere in it plays the block's video_url.
                    RelativeLayout rl = new RelativeLayout(this);
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    if (i < pics.size() - 1) {
                        p.setMargins(0, 0, 0, (int) DensityUtil.dp2px(10));
                    }
                    rl.setLayoutParams(p);
                    SimpleDraweeView image = new SimpleDraweeView(this);
                    int width = mScreenWidth;
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, (int) ((double) width * bean.getHeight() / bean.getWidth()));
                    image.setLayoutParams(params);
                    image.setImageURI(Uri.parse(bean.getUrl()));

                    ImageView start = new ImageView(this);
                    start.setBackgroundResource(R.drawable.ic_play);

                    RelativeLayout.LayoutParams paramsStart = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    RelativeLayout layer = new RelativeLayout(this);
                    layer.setLayoutParams(new RelativeLayout.LayoutParams(width, (int) ((double) width * bean.getHeight() / bean.getWidth())));
                    layer.setBackgroundColor(getResources().getColor(R.color.black_tran));

                    paramsStart.addRule(RelativeLayout.CENTER_IN_PARENT);
                    start.setLayoutParams(paramsStart);

                    rl.addView(image);
                    rl.addView(layer);
                    rl.addView(start);

                    rl.setClickable(true);
                    rl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            start(new Intent(ActivityPostDetail.this, ActivityPlayVideo.class).putExtra("url", bean.getVideo_url()));
                        }
                    });
                    container.addView(rl);
                }
            }
        }
    }

    /**
     * Renders the post's photos. Each one shows its origin URL, previews its large URL, and offers
     * its thumbnail as the share image when none is set yet. A null or empty list hides the
     * container.
     */
    private void addPics(LinearLayout container, List<Image> pics) {
        container.removeAllViews();
        if (pics != null && pics.size() > 0) {
            container.setVisibility(View.VISIBLE);
            for (int i = 0; i < pics.size(); i++) {
                final Image pic = pics.get(i);
                mPreviewImages.add(pic.getLarge_url());
                if (TextUtils.isEmpty(mShareImage)) {
                    mShareImage = pic.getThumbnail_url();
                    requestShareImage(pic.getThumbnail_url());
                }
                SimpleDraweeView image = new SimpleDraweeView(this);
                int width = mScreenWidth;
                // The photo size is a float, so 1080*600/800 = 810.0 before the int cast. A photo
                // width of 0 gives Infinity (or NaN) there instead of throwing.
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width, (int) (width * pic.getHeight() / pic.getWidth()));
                if (i < pics.size() - 1) {
                    p.setMargins(0, 0, 0, (int) DensityUtil.dp2px(10));
                }
                image.setLayoutParams(p);
                GenericDraweeHierarchy hierarchy = image.getHierarchy();
                hierarchy.setPlaceholderImage(getResources().getDrawable(R.drawable.ic_default_pic_l), ScalingUtils.ScaleType.CENTER);
                image.setHierarchy(hierarchy);
                image.setBackgroundColor(getResources().getColor(R.color.img_bg));
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(pic.getOrigin_url())).build();
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setAutoPlayAnimations(true)
                        .build();
                image.setController(controller);

                // Taken after the add, so the index points at this photo, behind any inline
                // pictures already in the list.
                final int position = mPreviewImages.size() - 1;
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewUtils.startActivity(ActivityPostDetail.this, new Intent(ActivityPostDetail.this, ActivityImagePreview.class).putExtra("image", mPreviewImages).putExtra("position", position), R.anim.alpha_in, R.anim.alpha_out);
                    }
                });
                container.addView(image);
            }
        } else {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new bottom editor dialog on each call, seeded with the saved draft, with the cursor
     * at its end. Send is enabled only while the field holds text.
     */
    private void comment() {
        View layout = View.inflate(this, R.layout.layout_edit, null);
        final EditText etText = (EditText) layout.findViewById(R.id.et_text);
        final TextView tvSend = (TextView) layout.findViewById(R.id.tv_send);
        BackLinearLayout ll = (BackLinearLayout) layout.findViewById(R.id.ll_key_container);
        etText.setText(mTmpComment);
        etText.setSelection(mTmpComment.length());
        if (!TextUtils.isEmpty(mTmpComment)) {
            ViewUtils.setButtonEnable(tvSend);
        } else {
            ViewUtils.setButtonDisable(tvSend);
        }
        // With an empty field, back dismisses the dialog and returns true. With text it returns
        // false, and this handler closes nothing.
        ll.setOnBackListener(new BackLinearLayout.Callback() {
            @Override
            public boolean onBack() {
                if (mDialogEdit != null && TextUtils.isEmpty(etText.getText().toString())) {
                    mDialogEdit.dismiss();
                    return true;
                }

                return false;
            }
        });
        etText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke updates the draft, so text survives when the dialog is closed
                // without sending.
                mTmpComment = s.toString();
                if (s.length() > 0) {
                    ViewUtils.setButtonEnable(tvSend);
                } else {
                    ViewUtils.setButtonDisable(tvSend);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked when sending, not when opening, so a guest can type and is sent
                // to login with the draft kept.
                if (!Application.isLogin()) {
                    start(new Intent(ActivityPostDetail.this, ActivityLogin.class));
                } else {
                    final String text = etText.getText().toString();
                    if (TextUtils.isEmpty(text)) {
                        ViewUtils.error("内容不能为空");
                    } else {
                        showLoading();
                        JSONObject json = HttpUtil.makeJson(HttpUtil.KV.make("post_id", post_id), HttpUtil.KV.make("content", text));
                        mHttp.post("http://api.forum.example:6969/post/comments", json, new RequestCallback() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                hideLoading();
                                // The editor closes as soon as any response arrives, even an error
                                // code. The draft is kept then and comes back in the next editor.
                                mDialogEdit.dismiss();
                                JsonResult<SingleBean<Comment>> jsonBean = JSON.parseObject(result.toString(), new TypeReference<JsonResult<SingleBean<Comment>>>() {
                                });
                                if (jsonBean.getCode() == 0) {
                                    // Only a successful post clears the draft.
                                    etText.setText("");
                                    mTmpComment = "";
                                    ViewUtils.success("评论成功");
                                    // A successful comment reloads the post, for its comment
                                    // count, and the first comment page.
                                    page = 1;
                                    requestPost();
                                    requestComments();
                                } else {
                                    ViewUtils.error(jsonBean.getMsg());
                                }
                            }

                            @Override
                            public void onError(int statusCode, Throwable throwable) {
                                // A failed request only hides the loading; the dialog and its text
                                // stay as they were.
                                hideLoading();
                            }
                        });
                    }
                }
            }
        });
        // Created after the listeners are set. They read mDialogEdit only when they fire, by which
        // time it points at this dialog.
        mDialogEdit = new Dialog(this, R.style.dialogStyle);
        mDialogEdit.setCanceledOnTouchOutside(true);
        mDialogEdit.setContentView(layout);
        Window window = mDialogEdit.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        int width = ScreenUtils.getScreenWidth(ActivityPostDetail.this);
        windowParams.x = 0;
        windowParams.width = width;
        // Full screen width, pinned to the bottom, with adjustResize so the keyboard pushes the
        // editor up rather than covering it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        windowParams.gravity = Gravity.BOTTOM;
        window.setAttributes(windowParams);
        mDialogEdit.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mDialogEdit.show();
    }

    /**
     * Named in the onClick of the bound views above; it handles the comment field, the comment
     * button, share and the more menu.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.et_comment:
                comment();
                break;
            case R.id.rl_comment:
                // First tap: with comments, list position 1, the first comment, is placed at an
                // offset equal to mLLBottom's height. Without comments, the header is scrolled up
                // by its full height. The badge is hidden as well. Second tap returns to the spot
                // saved at the last scroll stop.
                if (is_init) {
                    is_init = false;
                    mTVCommentMsg.setVisibility(View.INVISIBLE);
                    if (mAdapter.getCount() > 0) {
                        mListView.setSelectionFromTop(1, mLLBottom.getHeight());
                    } else {
                        mListView.setSelectionFromTop(0, -mListView.getChildAt(0).getHeight());
                    }
                } else {
                    is_init = true;
                    mListView.setSelectionFromTop(mPosition, lvChildTop);
                }
                break;
            case R.id.iv_share:
                // Nothing to share or collect until the post has loaded.
                if (mPostBean == null) {
                    break;
                }
                String t = mPostBean.getTitle();
                // The share link and both text arguments are built from the loaded post's id and
                // title.
                String url = "http://m.forum.example/post/share/" + mPostBean.getPost_id();
                share(t, t, url,mShareBitmap, mShareImage);
                break;
            case R.id.iv_more:
                if (mPostBean == null) {
                    break;
                }
                View v = View.inflate(ActivityPostDetail.this, R.layout.dialog_post_more, null);

                TextView tvCollect = (TextView) v.findViewById(R.id.tv_collect);
                TextView tvReport = (TextView) v.findViewById(R.id.tv_report);
                final TextView tvSort = (TextView) v.findViewById(R.id.tv_sort);
                TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);

                // Label and icon follow the post's collect flag at the moment the menu opens.
                if (mPostBean.getIs_collect_post() == 1) {
                    tvCollect.setText("已收藏");
                    tvCollect.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_post_faved, 0, 0);
                } else {
                    tvCollect.setText("收藏");
                    tvCollect.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_post_fav, 0, 0);
                }
                tvCollect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each item dismisses the popup first, so it never stays open behind the
                        // login screen or a request.
                        mDialog.dismiss();
                        if (!Application.isLogin()) {
                            start(new Intent(ActivityPostDetail.this, ActivityLogin.class));
                        } else {
                            showLoading();
                            // Same flag-based toggle as likes: 1 sends a DELETE, anything else a
                            // POST, and the flag is updated only after code 0.
                            if (mPostBean.getIs_collect_post() == 1) {
                                mHttp.delete("http://api.forum.example:6969/user/collect/post", HttpUtil.makeUrlParams(HttpUtil.KV.make("post_id", post_id)), new RequestCallback() {
                                    @Override
                                    public void onSuccess(JSONObject result) {
                                        hideLoading();
                                        BaseResult jsonBean = JSON.parseObject(result.toString(), new TypeReference<BaseResult>() {
                                        });
                                        if (jsonBean.getCode() == 0) {
                                            ViewUtils.success("取消收藏成功");
                                            mPostBean.setIs_collect_post(0);
                                        } else {
                                            ViewUtils.error(jsonBean.getMsg());
                                        }
                                    }
                                });
                            } else {
                                mHttp.post("http://api.forum.example:6969/user/collect/post", HttpUtil.makeJson(HttpUtil.KV.make("post_id", post_id)), new RequestCallback() {
                                    @Override
                                    public void onSuccess(JSONObject result) {
                                        hideLoading();
                                        BaseResult jsonBean = JSON.parseObject(result.toString(), new TypeReference<BaseResult>() {
                                        });
                                        if (jsonBean.getCode() == 0) {
                                            ViewUtils.success("收藏成功");
                                            mPostBean.setIs_collect_post(1);
                                        } else {
                                            ViewUtils.error(jsonBean.getMsg());
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
                tvReport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                        // Reason ids are paired by position with the labels shown; the chosen id
                        // is sent as reason_type, with report_type 1 and the post id.
                        Dialog dialog = PopupUtil.makePopup(ActivityPostDetail.this, new Integer[]{1, 2, 3, 4, 0}, new String[]{"广告", "色情", "骚扰", "泄露隐私", "其他"}, new PopupUtil.Callback() {
                            @Override
                            public void onClick(Integer id, String title) {
                                mHttp.post("http://api.forum.example:6969/report", HttpUtil.makeJson(HttpUtil.KV.make("report_type", 1), HttpUtil.KV.make("id", post_id), HttpUtil.KV.make("reason_type", id)), new RequestCallback() {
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
                // Same effect as the header's sort toggle: page reset, order flipped, list
                // reloaded.
                tvSort.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                        page = 1;
                        mIsDescending = !mIsDescending;
                        requestComments();
                    }
                });
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    }
                });
                // Assigned before show, because the item listeners above dismiss the popup through
                // this field.
                mDialog = PopupUtil.makePopup(ActivityPostDetail.this, v);
                mDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * The menu's action view switches the author-only mode. Its label is changed before the flag
     * flips, so it always names the mode a tap would switch to, and the list reloads from page 1.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_activity_post_detail, menu);
        MenuItem item = menu.findItem(R.id.action_settings);
        final TextView tv = (TextView) MenuItemCompat.getActionView(item);
        if (tv != null) {
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnlyLz) {
                        tv.setText("只看楼主");
                        tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_only_lz, 0, 0);
                    } else {
                        tv.setText("查看全部");
                        tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_only_all, 0, 0);
                    }
                    mOnlyLz = !mOnlyLz;
                    page = 1;
                    requestComments();
                }
            });
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Recycles the share bitmap if one was loaded and is not already recycled, and clears the
     * field.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mShareBitmap != null && !mShareBitmap.isRecycled()) {
            mShareBitmap.recycle();
            mShareBitmap = null;
        }
    }

}
