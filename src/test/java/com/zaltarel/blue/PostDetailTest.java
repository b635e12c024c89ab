/*
 * Robolectric tests of post detail and the screens it reaches: comments, likes, collect, report,
 * share, floor detail, image preview, video player and product banner. They run against an
 * in-memory backend. The tests read and seed its store, compare its request log through
 * requestsSince, and add request keys to its failing set to make those requests fail. open waits
 * for both the post and its first page of comments. commentText, popupItem and choice reach into
 * list rows, popup windows and dialogs, so a test can tap what a user would. Expected values come
 * from seeded data, for example post 1 with 4 comments and 10 likers.
 */
package com.zaltarel.blue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaltarel.bean.Comment;
import com.zaltarel.blue.view.textview.MyClickableSpan;
import com.zaltarel.blue.weibo.WeiboActivity;
import com.zaltarel.blue.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Post detail (comments, likes, collect, report, share), floor detail and the image and video screens. */
public class PostDetailTest extends BaseTest {

    /**
     * Needs a post that loads and has at least one comment. Otherwise the wait never ends, so
     * tests for unknown or failing posts call start directly.
     */
    private ActivityPostDetail open(long postId) throws Exception {
        ActivityPostDetail a = start(ActivityPostDetail.class, new Intent().putExtra("id", postId));
        waitFor(() -> a.mPostBean != null && a.mAdapter.getCount() > 0);
        return a;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The content view of the comment row showing this content, scrolled into view. */
    private View commentText(ActivityPostDetail a, String content) throws Exception {
        // setSelection(i + 1) skips the header row ahead of the adapter items so the matching
        // comment scrolls into view.
        for (int i = 0; i < a.mAdapter.getCount(); i++)
            if (content.equals(((Comment) a.mAdapter.getItem(i)).getContent())) a.mListView.setSelection(i + 1);
        // Each try idles the main looper 100 ms so the scroll and row binding run. It then
        // searches the visible rows, returning null until one shows the text.
        return waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int i = 0; i < a.mListView.getChildCount(); i++) {
                View v = a.mListView.getChildAt(i).findViewById(R.id.tv_content);
                if (v != null && content.equals(((TextView) v).getText().toString())) return v;
            }
            return null;
        });
    }

    /**
     * Taps the item at this index in the most recent popup window, such as the long-press menu on
     * a comment or reply.
     */
    private static void popupItem(int index) {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) p.getContentView()).getChildAt(index).performClick();
    }

    @Test
    public void showsPostCommentsAndLikers() throws Exception {
        ActivityPostDetail a = open(1);
        assertEquals("我的乐高城堡终于拼完了", text(a.mHeader, R.id.tv_title));
        // Post 1 has 30 likes, and its 4 comments are listed newest first.
        assertEquals("赞30", text(a.mHeader, R.id.tv_liked_count));
        assertEquals("4", text(a, R.id.tv_comment_msg));
        assertEquals(4, a.mAdapter.getCount());
        // Item 0 is floor 4 and item 3 is floor 1, which carries 3 replies.
        assertEquals(4, ((Comment) a.mAdapter.getItem(0)).getFloor());
        assertEquals(3, ((Comment) a.mAdapter.getItem(3)).getReplies().size());
        // ten likers: seven avatars and the "more" button, which lists them all
        LinearLayout likers = (LinearLayout) a.mHeader.findViewById(R.id.ll_parise);
        // Eight children for ten likers: seven avatars and the button at index 7.
        assertEquals(8, likers.getChildCount());
        likers.getChildAt(7).performClick();
        Intent next = nextStarted();
        assertEquals(ActivityUserList.class.getName(), next.getComponent().getClassName());
        // The likers list gets the post id as a long extra named id.
        assertEquals(1L, next.getLongExtra("id", 0));
        // comment 2 has four likes: a wonderful comment
        waitFor(() -> ((LinearLayout) a.mHeader.findViewById(R.id.ll_wonderful_comment)).getChildCount() == 1);
        // logged out, a like asks for the login first
        a.mHeader.findViewById(R.id.iv_btn_like).performClick();
        assertEquals(ActivityLogin.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void likesPostAndCommentAndUncollects() throws Exception {
        login(1);
        ActivityPostDetail a = open(1);
        // Tapping like shows 31 and stores exactly one like row from user 1 for post 1. A second
        // tap takes it back to 30.
        a.mHeader.findViewById(R.id.iv_btn_like).performClick();
        waitFor(() -> "赞31".equals(text(a.mHeader, R.id.tv_liked_count)));
        assertEquals(1, backend.store.where("post_likes", "user_id", 1).stream().filter(l -> l.path("post_id").asLong() == 1).count());
        a.mHeader.findViewById(R.id.iv_btn_like).performClick();
        waitFor(() -> "赞30".equals(text(a.mHeader, R.id.tv_liked_count)));

        // The like button sits in the same row as the comment text, so it is found through the
        // text view's parent.
        View likeComment = ((View) commentText(a, "同款，我家也有一个。").getParent()).findViewById(R.id.tv_parise);
        likeComment.performClick();
        // Item 3 is that comment (floor 1, comment id 1). The store then holds two likes of
        // comment 1.
        waitFor(() -> ((Comment) a.mAdapter.getItem(3)).getIs_like_comment() == 1);
        assertEquals(2, backend.store.where("comment_likes", "post_comment_id", 1).size());

        // seeded as collected: the sheet offers to uncollect
        a.findViewById(R.id.iv_more).performClick();
        // The more sheet's collect label reads "已收藏" because the post is seeded as collected.
        // Tapping it uncollects in both the bean and the store.
        Dialog more = ShadowDialog.getLatestDialog();
        assertEquals("已收藏", text(more.getWindow().getDecorView(), R.id.tv_collect));
        more.findViewById(R.id.tv_collect).performClick();
        waitFor(() -> a.mPostBean.getIs_collect_post() == 0);
        assertTrue(backend.store.where("collects", "user_id", 1).stream().noneMatch(c -> c.path("post_id").asLong() == 1));

        // report the post as "其他", reason 0
        a.findViewById(R.id.iv_more).performClick();
        // The waitFor below returns null until exactly one report is stored. For a post the report
        // has report_type 1 and the post id.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_report).performClick();
        choice(4);
        ObjectNode r = waitFor(() -> backend.store.list("reports").size() == 1 ? (ObjectNode) backend.store.list("reports").get(0) : null);
        assertEquals(1, r.path("report_type").asInt());
        assertEquals(1, r.path("id").asLong());
        assertEquals(0, r.path("reason_type").asInt());
    }

    /** Taps a line of the latest choice popup. */
    private static void choice(int index) {
        ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index).performClick();
    }

    @Test
    public void commentsRefusingEmptyText() throws Exception {
        login(1);
        ActivityPostDetail a = open(1);
        // An empty comment must show a toast and send no POST to the comments endpoint.
        a.findViewById(R.id.et_comment).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        int before = backend.requests.size();
        edit.findViewById(R.id.tv_send).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(requestsSince(before).contains("POST /post/comments"));
        ((EditText) edit.findViewById(R.id.et_text)).setText("拼得真好");
        edit.findViewById(R.id.tv_send).performClick();
        // The new comment comes first, the count goes to 5, it gets floor 5, and the editor
        // closes.
        waitFor(() -> "5".equals(text(a, R.id.tv_comment_msg)) && "拼得真好".equals(((Comment) a.mAdapter.getItem(0)).getContent()));
        assertEquals(5, ((Comment) a.mAdapter.getItem(0)).getFloor());
        assertFalse(edit.isShowing());
    }

    @Test
    public void commentsLoadTheNextPageAtTheEnd() throws Exception {
        // Post 4 shows a first page of 5 comments.
        ActivityPostDetail a = open(4);
        assertEquals(5, a.mAdapter.getCount());
        // Scrolling to position 5 reaches the end of the list and loads the next page, making 9.
        // The oldest comment, floor 1, ends up last.
        a.mListView.smoothScrollToPosition(5);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return a.mAdapter.getCount() == 9;
        });
        assertEquals(1, ((Comment) a.mAdapter.getItem(8)).getFloor());
    }

    @Test
    public void sortsAndShowsOnlyTheAuthor() throws Exception {
        ActivityPostDetail a = open(1);
        // Sorting flips the list to oldest first, and the button label turns to "倒序查看".
        a.mHeader.findViewById(R.id.tv_sort).performClick();
        waitFor(() -> ((Comment) a.mAdapter.getItem(0)).getFloor() == 1);
        assertEquals("倒序查看", text(a.mHeader, R.id.tv_sort));
        Toolbar bar = (Toolbar) a.findViewById(R.id.toolbar);
        // The toolbar's menu is built after the activity starts, so this waits for the item and
        // then takes its TextView action view.
        TextView onlyLz = waitFor(() -> bar.getMenu().findItem(R.id.action_settings) == null ? null
                : (TextView) MenuItemCompat.getActionView(bar.getMenu().findItem(R.id.action_settings)));
        // Showing only the author's comments leaves the single comment by user 10000, and the
        // label becomes "查看全部".
        onlyLz.performClick();
        waitFor(() -> a.mAdapter.getCount() == 1);
        assertEquals(10000, ((Comment) a.mAdapter.getItem(0)).getAuthor().getUser_id());
        assertEquals("查看全部", onlyLz.getText().toString());
    }

    @Test
    public void deletesOwnCommentAndReportsOthers() throws Exception {
        login(1);
        ActivityPostDetail a = open(1);
        // For the user's own comment, popup item 1 deletes it after the confirm dialog. Three
        // comments remain and the store row is gone.
        commentText(a, "同款，我家也有一个。").performLongClick();
        popupItem(1);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> a.mAdapter.getCount() == 3);
        assertNull(backend.store.find("comments", "post_comment_id", 1));

        commentText(a, "在哪里买的？").performLongClick();
        popupItem(1);
        choice(1);
        ObjectNode r = waitFor(() -> backend.store.list("reports").size() == 1 ? (ObjectNode) backend.store.list("reports").get(0) : null);
        assertEquals(4, r.path("report_type").asInt());
        assertEquals(2, r.path("id").asLong());
        assertEquals(2, r.path("reason_type").asInt());
    }

    @Test
    public void anonymousPostMasksItsAuthor() throws Exception {
        // the code names the anonymous avatar by its resource number
        assertEquals(2130837606, R.drawable.ic_anonymous_header);
        // Post 8 is anonymous: the header shows "匿名用户" and tapping the avatar starts nothing.
        ActivityPostDetail a = open(8);
        assertEquals("匿名用户", text(a.mHeader, R.id.tv_nick));
        a.mHeader.findViewById(R.id.iv_header).performClick();
        assertNull(nextStarted());
        // The author's comment keeps user id 3, but binding its row with getView changes the
        // bean's nickname to the masked one.
        Comment byAuthor = (Comment) a.mAdapter.getItem(1);
        assertEquals(3, byAuthor.getAuthor().getUser_id());
        a.mAdapter.getView(1, null, a.mListView);
        assertEquals("匿名用户", byAuthor.getAuthor().getNickname());
    }

    @Test
    public void anonymousAuthorStaysMaskedInWonderfulComments() throws Exception {
        // three likes make the author's own comment on the anonymous post 8 a wonderful one
        for (int u = 301; u <= 303; u++) backend.store.list("comment_likes").addObject().put("user_id", u).put("post_comment_id", 31);
        // the post's first answer fails: the rest comes while the post is not known to be anonymous
        backend.failing.add("GET /post");
        // Not open, because the post request fails and mPostBean never arrives.
        ActivityPostDetail a = start(ActivityPostDetail.class, new Intent().putExtra("id", 8L));
        // Only the comments are waited for; the wonderful comments are checked once the other
        // answers are in.
        waitFor(() -> a.mAdapter.getCount() == 2);
        letAnswersArrive(); // the other answers come in too
        LinearLayout wonderful = (LinearLayout) a.mHeader.findViewById(R.id.ll_wonderful_comment);
        for (int i = 0; i < wonderful.getChildCount(); i++) assertEquals("匿名用户", text(wonderful.getChildAt(i), R.id.tv_nick));
        // answered, the post shows it masked, and its avatar opens no profile
        backend.failing.clear();
        ActivityPostDetail b = start(ActivityPostDetail.class, new Intent().putExtra("id", 8L));
        LinearLayout shown = (LinearLayout) b.mHeader.findViewById(R.id.ll_wonderful_comment);
        waitFor(() -> shown.getChildCount() == 1);
        assertEquals("匿名用户", text(shown.getChildAt(0), R.id.tv_nick));
        shown.getChildAt(0).findViewById(R.id.iv_header).performClick();
        assertNull(nextStarted());
    }

    @Test
    public void failedCommentKeepsItsDraft() throws Exception {
        login(1);
        ActivityPostDetail a = open(1);
        // Makes the comment POST fail so the test can check what happens to the typed text.
        backend.failing.add("POST /post/comments");
        a.findViewById(R.id.et_comment).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_text)).setText("拼得真好");
        edit.findViewById(R.id.tv_send).performClick();
        // The wait ends once a dialog newer than the editor, the loading dialog, has closed.
        waitFor(() -> ShadowDialog.getLatestDialog() != edit && !ShadowDialog.getLatestDialog().isShowing()); // the loading went
        // Reopening the editor must show the text typed before the failure.
        a.findViewById(R.id.et_comment).performClick();
        assertEquals("拼得真好", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_text)).getText().toString());
    }

    @Test
    public void shareAndMoreDoNothingWithoutThePost() throws Exception {
        // no post 999: it never loads
        ActivityPostDetail a = start(ActivityPostDetail.class, new Intent().putExtra("id", 999L));
        // The post never loads, so share and more must open no dialog.
        a.findViewById(R.id.iv_share).performClick();
        a.findViewById(R.id.iv_more).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void htmlBlocksOpenPreviewVideoAndLinks() throws Exception {
        // Post 9001's content renders as five blocks: index 1 is an image, 2 a circle link
        // (circle_id 3) and 3 a video.
        ActivityPostDetail a = start(ActivityPostDetail.class, new Intent().putExtra("id", 9001L));
        LinearLayout blocks = (LinearLayout) a.mHeader.findViewById(R.id.ll_text_pics);
        waitFor(() -> blocks.getChildCount() == 5);
        blocks.getChildAt(3).performClick();
        Intent video = nextStarted();
        assertEquals("http://api.app.example:6969/video/p9001.mp4", video.getStringExtra("url"));
        // The player built from the started intent gives its VideoView the same URL.
        ActivityPlayVideo v = Robolectric.buildActivity(ActivityPlayVideo.class, video).setup().get();
        assertEquals(video.getStringExtra("url"), shadowOf((VideoView) v.findViewById(R.id.video_view)).getVideoURIString());
        blocks.getChildAt(2).performClick();
        assertEquals(3, nextStarted().getIntExtra("circle_id", 0));

        blocks.getChildAt(1).performClick();
        Intent preview = nextStarted();
        assertEquals(ActivityImagePreview.class.getName(), preview.getComponent().getClassName());
        ActivityImagePreview p = Robolectric.buildActivity(ActivityImagePreview.class, preview).setup().get();
        // The preview starts on the first of two images.
        assertEquals("1/2", text(p, R.id.tv_down));
        // saving takes the picture from the image cache
        String url = preview.getStringArrayListExtra("image").get(0);
        ImageLoader.getInstance().getDiskCache().save(url, new ByteArrayInputStream(new byte[]{1, 2, 3}), null);
        p.findViewById(R.id.tv_down).performClick();
        assertEquals("图片已下载到系统相册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerPhotoOpensThePreviewOfAll() throws Exception {
        // The product's banner adds its views later, so each try idles the looper 100 ms before
        // searching for a photo.
        ActivityProductDetail d = start(ActivityProductDetail.class, new Intent().putExtra("id", 1));
        View photo = waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return find((ViewGroup) d.findViewById(R.id.banner));
        });
        photo.performClick();
        Intent preview = nextStarted();
        assertEquals(ActivityImagePreview.class.getName(), preview.getComponent().getClassName());
        // The preview is started with both banner images.
        assertEquals(2, preview.getStringArrayListExtra("image").size());
    }

    /**
     * Depth-first search that returns the first SimpleDraweeView under the group, or null when
     * there is none.
     */
    private static View find(ViewGroup g) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            if (c instanceof com.facebook.drawee.view.SimpleDraweeView) return c;
            if (c instanceof ViewGroup && find((ViewGroup) c) != null) return find((ViewGroup) c);
        }
        return null;
    }

    @Test
    public void floorDetailRepliesLikesAndDeletes() throws Exception {
        login(1);
        // Floor detail of comment 1 on post 1, whose author is 10000 as the lz extra; it shows 3
        // replies.
        ActivityFloorDetail f = start(ActivityFloorDetail.class, new Intent().putExtra("post_comment_id", 1L).putExtra("lz", 10000));
        LinearLayout replies = (LinearLayout) f.findViewById(R.id.ll_reply_container);
        waitFor(() -> replies.getChildCount() == 3);
        assertEquals("1楼评论", text(f, R.id.toolbar_title));
        // an empty reply is refused; a tap on someone's reply answers that person
        int before = backend.requests.size();
        f.findViewById(R.id.tv_send).performClick();
        assertFalse(requestsSince(before).contains("POST /comment/reply"));
        // The second reply's text holds clickable spans; span 1 is the name being replied to.
        TextView second = (TextView) replies.getChildAt(1);
        Spanned s = (Spanned) second.getText();
        MyClickableSpan[] spans = s.getSpans(0, s.length(), MyClickableSpan.class);
        // the name replied to reads on the light reply box
        TextPaint paint = new TextPaint();
        spans[1].updateDrawState(paint);
        int box = ((ColorDrawable) f.findViewById(R.id.ll_comment_wrap).getBackground()).getColor();
        assertTrue(Math.abs(Color.luminance(paint.getColor()) - Color.luminance(box)) > 0.5f);
        // The last span picks that reply's author as the target, so the hint reads "回复 小明".
        spans[spans.length - 1].onClick(second);
        assertEquals("回复 小明", ((EditText) f.findViewById(R.id.et_text)).getHint().toString());
        ((EditText) f.findViewById(R.id.et_text)).setText("送你一个");
        f.findViewById(R.id.tv_send).performClick();
        // The sent reply appears as the fourth and is stored with target_id 3, the user replied
        // to.
        waitFor(() -> replies.getChildCount() == 4);
        List<ObjectNode> mine = backend.store.where("replies", "user_id", 1);
        ObjectNode sent = mine.get(mine.size() - 1);
        assertEquals(3, sent.path("target_id").asInt());

        // Liking the floor shows 2.
        f.findViewById(R.id.tv_parise).performClick();
        waitFor(() -> "2".equals(text(f, R.id.tv_parise)));

        // Long-pressing the new reply, picking popup item 1 and confirming deletes it from the
        // list and the store.
        replies.getChildAt(3).performLongClick();
        popupItem(1);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> replies.getChildCount() == 3);
        assertNull(backend.store.find("replies", "comment_reply_id", sent.path("comment_reply_id").asLong()));
    }

    @Test
    public void floorFromADynamicLeadsToItsPost() throws Exception {
        ActivityFloorDetail f = start(ActivityFloorDetail.class, new Intent().putExtra("post_comment_id", 2L)
                .putExtra("post_id", 1L).putExtra("is_push", true));
        // With is_push and post_id set, the menu offers "查看原帖". Tapping it opens post 1 and
        // finishes the floor screen.
        Toolbar bar = (Toolbar) f.findViewById(R.id.toolbar);
        MenuItem item = waitFor(() -> bar.getMenu().findItem(R.id.action_settings));
        assertEquals("查看原帖", item.getTitle().toString());
        shadowOf(f).clickMenuItem(R.id.action_settings);
        assertEquals(1L, nextStarted().getLongExtra("id", 0));
        assertTrue(f.isFinishing());
    }

    @Test
    public void sharesThroughWeChatWeiboQQAndLink() throws Exception {
        ActivityPostDetail a = open(1);
        a.findViewById(R.id.iv_share).performClick();
        // The WeChat share starts WXEntryActivity. Building that screen from the intent ends in
        // the "分享成功" toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wx).performClick();
        Intent wx = nextStarted();
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, wx).setup();
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

        a.findViewById(R.id.iv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_weibo).performClick();
        // Weibo is not installed here, so tapping it only shows a toast.
        assertEquals("你还没有安装微博吧？", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.iv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_link).performClick();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // Link sharing copies the post's share URL to the clipboard.
        assertEquals("http://m.forum.example/post/share/1", cm.getPrimaryClip().getItemAt(0).getText().toString());

        // Earlier "分享成功" toasts are cleared so the QQ wait cannot pass on an old one.
        ShadowToast.reset();
        a.findViewById(R.id.iv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_qq_friend).performClick();
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sharesToWeiboWhenInstalled() throws Exception {
        // Registering the Weibo package makes the share start WeiboActivity instead of showing the
        // toast.
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weibo);
        ActivityPostDetail a = open(1);
        a.findViewById(R.id.iv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_weibo).performClick();
        Intent w = nextStarted();
        assertEquals(WeiboActivity.class.getName(), w.getComponent().getClassName());
        Robolectric.buildActivity(WeiboActivity.class, w).setup();
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
