/*
 * Drives the forum screens in Robolectric against the backend that BaseTest resets before each
 * test, clicking through lists and checking what the app starts or stores. Each test starts an
 * activity, then polls with waitFor until an adapter reaches an expected count, because page
 * answers arrive asynchronously and their callbacks run only when the main looper is idled.
 * Navigation is checked by popping the next started intent, and joins and follows by reading rows
 * from backend.store. Routes added to backend.failing make the server fail a request, so the tests
 * can check the error toast, the loading dialog and later retries.
 */
package com.zaltarel.blue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaltarel.bean.Circle;
import com.zaltarel.bean.TopicLabel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home tab, circles tab, all circles and topics, circle page and topic page. */
public class ForumTest extends BaseTest {

    /**
     * A missing id makes findViewById return null, so the getText call throws and the test fails
     * with a NullPointerException rather than an assertion message.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Each call pops one intent from the started-activity queue, so two expected starts need two
     * calls. If nothing was started, i is null and the test fails on getComponent. With a null key
     * only the target class is checked. The extra is compared with equals, so its boxed type
     * matters: a Long 1L does not equal an Integer 1.
     */
    private void assertStarted(Class<?> cls, String key, Object value) {
        Intent i = nextStarted();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        if (key != null) assertEquals(value, i.getExtras().get(key));
    }

    /**
     * The tab index goes in as the "position" extra. The tab fragment can attach after setup
     * returns, so this waits until the fragment manager holds at least one fragment; callers then
     * take get(0) as the tab shown.
     */
    private ActivityMain main(int tab) throws Exception {
        ActivityMain a = start(ActivityMain.class, new Intent().putExtra("position", tab));
        waitFor(() -> a.getSupportFragmentManager().getFragments().size() > 0);
        return a;
    }

    @Test
    public void homeTabShowsRecommendedAndHotPosts() throws Exception {
        ActivityMain a = main(0);
        FragmentTab0 tab = (FragmentTab0) a.getSupportFragmentManager().getFragments().get(0);
        // waitFor keeps idling the looper and returns the page fragment as soon as
        // mFragments.get(0) stops being null.
        FragmentRecommend reco = (FragmentRecommend) waitFor(() -> tab.mFragments.get(0));
        waitFor(() -> reco.mAdapter.getItemCount() == 5);
        // a card opens what its type names: type 1 is a post
        // row 0 is the banner
        row(reco.mRecyclerView, 1).findViewById(R.id.iv_pic).performClick();
        // The post id extra is a Long, hence 1L.
        assertStarted(ActivityPostDetail.class, "id", 1L);
        assertEquals("已有5人参与", text(row(reco.mRecyclerView, 2), R.id.tv_bottom));
        row(reco.mRecyclerView, 2).findViewById(R.id.iv_pic).performClick();
        // The topic extra is an Integer, unlike the post's Long id.
        assertStarted(ActivityTopicList.class, "post_tag_id", 1);
        // the second and last page, then the "no more" footer
        swipeToEnd(reco.mRecyclerView);
        // The second page adds three cards, so the count goes from 5 to 8.
        waitFor(() -> reco.mAdapter.getItemCount() == 8);
        assertEquals(1, reco.mRecyclerView.getFooterViewsCount());

        tab.switchBarHolder.switchHot.performClick();
        // The hot page is created only after its switch is tapped, so it is awaited in the same
        // way as the first page.
        FragmentHotPost hot = (FragmentHotPost) waitFor(() -> tab.mFragments.get(1));
        waitFor(() -> hot.mAdapter.getItemCount() == 5);
        // hottest first: most likes and comments
        View first = row(hot.mRecyclerView, 0);
        assertEquals("我的乐高城堡终于拼完了", text(first, R.id.tv_title));
        assertEquals("共4张", text(first, R.id.tv_total_count));
        first.performClick();
        assertStarted(ActivityPostDetail.class, "id", 1L);
        swipeToEnd(hot.mRecyclerView);
        // A second page of five takes the count from 5 to 10.
        waitFor(() -> hot.mAdapter.getItemCount() == 10);
    }

    @Test
    public void eachMainTabShowsItsOwnPages() throws Exception {
        ActivityMain a = main(0);
        FragmentTab0 tab0 = (FragmentTab0) a.getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> tab0.mFragments.get(0));
        a.findViewById(R.id.tab1).performClick();
        // The ternary returns null until a second fragment exists, because get(1) on a one-element
        // list would throw instead of letting waitFor retry.
        FragmentTab1 tab1 = (FragmentTab1) waitFor(() -> a.getSupportFragmentManager().getFragments().size() > 1
                ? a.getSupportFragmentManager().getFragments().get(1) : null);
        waitFor(() -> tab1.mFragments.get(0));
        assertTrue(tab1.mFragments.get(0) instanceof FragmentCircle);
        assertNotNull(waitFor(() -> tab1.getView().findViewById(R.id.tv_all_circle)));
        // Only the circles tab has the all-circles link, and the home tab keeps its banner.
        assertNull(tab0.getView().findViewById(R.id.tv_all_circle));
        assertNotNull(tab0.getView().findViewById(R.id.banner));
    }

    @Test
    public void followFeedRecommendsAuthorsThenShowsTheirPosts() throws Exception {
        login(1);
        ActivityMain a = main(0);
        FragmentTab0 tab = (FragmentTab0) a.getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> tab.mFragments.get(0));
        tab.switchBarHolder.switchFollow.performClick();
        FragmentFollowPost f = (FragmentFollowPost) waitFor(() -> tab.mFragments.get(2));
        // following nobody: the latest post of each other author, with follow buttons
        waitFor(() -> f.mAdapter.getItemCount() == 2);
        assertEquals(View.VISIBLE, f.mRLHeader.getVisibility());
        // The test does not fix the order of the two recommended rows. k is the row whose author
        // is user 10000: if row 0 is by 10000, k is 0 and the other title is expected at row 1.
        int k = f.mAdapter.getItem(0).getAuthor().getUser_id() == 10000 ? 0 : 1;
        assertEquals("建议增加夜间模式", f.mAdapter.getItem(k).getTitle());
        assertEquals("和孩子一起搭积木", f.mAdapter.getItem(1 - k).getTitle());
        assertEquals("关注", text(row(f.mRecyclerView, k), R.id.tv_follow));
        // the footer does nothing while nobody is followed
        f.mTVFooterScan.performClick();
        // The follow button is tapped three times (follow, unfollow, follow), with the follows
        // table checked in between; the author must end up followed for the footer to switch the
        // feed. The row is looked up again before each tap because it may be rebound after an
        // answer.
        row(f.mRecyclerView, k).findViewById(R.id.tv_follow).performClick();
        waitFor(() -> "已关注".equals(text(row(f.mRecyclerView, k), R.id.tv_follow)));
        assertEquals(1, backend.store.where("follows", "user_id", 1).size());
        row(f.mRecyclerView, k).findViewById(R.id.tv_follow).performClick();
        waitFor(() -> "关注".equals(text(row(f.mRecyclerView, k), R.id.tv_follow)));
        assertEquals(0, backend.store.where("follows", "user_id", 1).size());
        row(f.mRecyclerView, k).findViewById(R.id.tv_follow).performClick();
        waitFor(() -> "已关注".equals(text(row(f.mRecyclerView, k), R.id.tv_follow)));
        f.mTVFooterScan.performClick();
        // now the followed author's posts, paged
        waitFor(() -> !f.mIsRecommend && f.mAdapter.getItemCount() == 5);
        assertEquals(View.GONE, f.mRLHeader.getVisibility());
        for (int i = 0; i < 5; i++) assertEquals(10000, f.mAdapter.getItem(i).getAuthor().getUser_id());
        swipeToEnd(f.mRecyclerView);
        // The followed author's second page adds two posts, so the count goes from 5 to 7.
        waitFor(() -> f.mAdapter.getItemCount() == 7);
    }

    @Test
    public void circlesTabShowsMineAndJoinsRecommended() throws Exception {
        login(10000);
        ActivityMain a = main(1);
        FragmentTab1 tab = (FragmentTab1) a.getSupportFragmentManager().getFragments().get(0);
        FragmentCircle c = (FragmentCircle) waitFor(() -> tab.mFragments.get(0));
        // All three lists load separately, so the wait covers their counts together.
        waitFor(() -> c.mAdapterMy.getCount() == 2 && c.mAdapterReco.getCount() == 1 && c.mHotTopicAdapter.getItemCount() == 5);
        // circle 1 has had 5 posts since the last visit
        View mine = c.mAdapterMy.getView(0, null, c.mListViewMy);
        assertEquals("玩具交流", text(mine, R.id.tv_title));
        assertEquals("5", text(mine, R.id.tv_new_count));
        c.mListViewMy.performItemClick(mine, 0, 0);
        assertStarted(ActivityPost.class, "circle_id", 1);
        // Opening a circle from the user's own list clears its new-post count locally.
        assertEquals(0, c.mAdapterMy.getItem(0).getNew_post_count());

        View reco = c.mAdapterReco.getView(0, null, c.mListViewReco);
        assertEquals("模型手办", text(reco, R.id.tv_title));
        reco.findViewById(R.id.tv_join).performClick();
        // Joining moves the circle from recommended to mine: mine goes from 2 to 3, recommended
        // drops to 0 and its title is hidden, and the backend now holds three follows for user
        // 10000.
        waitFor(() -> c.mAdapterMy.getCount() == 3);
        assertEquals(0, c.mAdapterReco.getCount());
        assertEquals(View.GONE, c.mLLRecoTitle.getVisibility());
        assertEquals(3, backend.store.where("circle_follows", "user_id", 10000).size());

        row(c.mRVHotTopic, 0).performClick();
        assertStarted(ActivityTopicList.class, "post_tag_id", 1);
        c.mTVMoreTopic.performClick();
        assertStarted(ActivityTopicAll.class, null, null);
        c.mTVAllCircle.performClick();
        assertStarted(ActivityCircleAll.class, null, null);
    }

    @Test
    public void circlesTabLoggedOutHidesMineAndSendsJoinToLogin() throws Exception {
        ActivityMain a = main(1);
        FragmentTab1 tab = (FragmentTab1) a.getSupportFragmentManager().getFragments().get(0);
        FragmentCircle c = (FragmentCircle) waitFor(() -> tab.mFragments.get(0));
        // Logged out, three circles are recommended, against one for user 10000, who is already in
        // two.
        waitFor(() -> c.mAdapterReco.getCount() == 3);
        assertEquals(View.GONE, c.mLLMyFollow.getVisibility());
        c.mAdapterReco.getView(0, null, c.mListViewReco).findViewById(R.id.tv_join).performClick();
        // Join goes to login at once, so no answer needs to be awaited.
        assertStarted(ActivityLogin.class, null, null);
    }

    @Test
    public void allCirclesJoinAndLeave() throws Exception {
        login(1);
        ActivityCircleAll a = start(ActivityCircleAll.class, null);
        waitFor(() -> a.mAdapter.getItemCount() == 4);
        View first = row(a.mRecyclerView, 0);
        assertEquals("玩具交流", text(first, R.id.tv_title));
        assertEquals("9", text(first, R.id.tv_post_count));
        // Join toggles: is_follow_circle goes 0 → 1 → 0, and user 1's circle_follows row appears
        // and then goes away.
        first.findViewById(R.id.tv_join).performClick();
        waitFor(() -> a.mAdapter.getItem(0).getIs_follow_circle() == 1);
        assertNotNull(backend.store.find("circle_follows", "user_id", 1));
        row(a.mRecyclerView, 0).findViewById(R.id.tv_join).performClick();
        waitFor(() -> a.mAdapter.getItem(0).getIs_follow_circle() == 0);
        assertNull(backend.store.find("circle_follows", "user_id", 1));
        // Tapping the row itself, rather than its join button, opens the circle page.
        row(a.mRecyclerView, 0).performClick();
        assertStarted(ActivityPost.class, "circle_id", 1);
    }

    @Test
    public void allCirclesJoinFailingLetsTheLoadingGo() throws Exception {
        login(1);
        ActivityCircleAll a = start(ActivityCircleAll.class, null);
        waitFor(() -> a.mAdapter.getItemCount() == 4);
        backend.failing.add("POST /user/follow/circle");
        row(a.mRecyclerView, 0).findViewById(R.id.tv_join).performClick();
        waitFor(() -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // The removal of the loading fragment may be posted after the toast, so the looper is
        // idled once more before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.mLoading.isAdded());
    }

    @Test
    public void allTopicsPageAndOpen() throws Exception {
        ActivityTopicAll a = start(ActivityTopicAll.class, null);
        waitFor(() -> a.mAdapter.getItemCount() == 5);
        View first = row(a.mRecyclerView, 0);
        assertEquals("#晒玩具#", text(first, R.id.tv_title));
        assertEquals("3人参与", text(first, R.id.tv_join_count));
        swipeToEnd(a.mRecyclerView);
        // The second page of topics adds two, so the count goes from 5 to 7.
        waitFor(() -> a.mAdapter.getItemCount() == 7);
        row(a.mRecyclerView, 0).performClick();
        assertStarted(ActivityTopicList.class, "post_tag_id", 1);
    }

    @Test
    public void circlePageListsTabsJoinsAndPublishes() throws Exception {
        login(1);
        ActivityPost a = start(ActivityPost.class, new Intent().putExtra("circle_id", 1));
        FragmentPost all = (FragmentPost) waitFor(() -> a.mFragments.get(0));
        waitFor(() -> all.mAdapter.getItemCount() == 5);
        assertEquals("玩具交流", all.mTVTitle.getText().toString());
        assertEquals("加入", all.mTVJoin.getText().toString());
        // the top post leads; row 0 is the circle's header
        View first = row(all.mRecyclerView, 1);
        assertEquals("我的乐高城堡终于拼完了", text(first, R.id.tv_title));
        first.performClick();
        assertStarted(ActivityPostDetail.class, "id", 1L);
        swipeToEnd(all.mRecyclerView);
        // The second page brings four more posts, so the count goes from 5 to 9.
        waitFor(() -> all.mAdapter.getItemCount() == 9);

        a.switcherBarHolder.switchessence.performClick();
        FragmentPost essence = (FragmentPost) waitFor(() -> a.mFragments.get(2));
        waitFor(() -> essence.mAdapter.getItemCount() == 5);
        // The essence tab sits at index 2 of mFragments, and every post it lists has post_type 1.
        for (int i = 0; i < 5; i++) assertEquals(1, essence.mAdapter.getItem(i).getPost_type());

        all.mTVJoin.performClick();
        // The join is tapped on the all tab but awaited on the essence tab, which checks that both
        // pages' buttons follow the membership state.
        waitFor(() -> "退出".equals(essence.mTVJoin.getText().toString()));
        assertEquals("退出", all.mTVJoin.getText().toString());
        assertNotNull(backend.store.find("circle_follows", "user_id", 1));
        all.mTVJoin.performClick();
        waitFor(() -> "加入".equals(essence.mTVJoin.getText().toString()));

        shadowOf(a).clickMenuItem(R.id.action_settings);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());

        a.findViewById(R.id.iv_publish).performClick();
        Intent i = nextStarted();
        assertEquals(ActivityPublish.class.getName(), i.getComponent().getClassName());
        assertEquals(1, ((Circle) i.getSerializableExtra("circle")).getCircle_id());
    }

    @Test
    public void circlePageLoggedOutSendsJoinAndPublishToLogin() throws Exception {
        ActivityPost a = start(ActivityPost.class, new Intent().putExtra("circle_id", 2));
        FragmentPost all = (FragmentPost) waitFor(() -> a.mFragments.get(0));
        waitFor(() -> all.mAdapter.getItemCount() == 5);
        all.mTVJoin.performClick();
        // Logged out, join and publish each start login, so assertStarted is called twice to pop
        // both intents.
        assertStarted(ActivityLogin.class, null, null);
        a.findViewById(R.id.iv_publish).performClick();
        assertStarted(ActivityLogin.class, null, null);
    }

    @Test
    public void unknownCircleShowsTheServersMessage() throws Exception {
        ActivityPost a = start(ActivityPost.class, new Intent().putExtra("circle_id", 99));
        waitFor(() -> "圈子不存在".equals(ShadowToast.getTextOfLatestToast()));
        // No circle is kept when the server rejects the id, and the test checks only the toast
        // text.
        assertNull(a.mCircle);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void topicPageListsSharesAndPublishes() throws Exception {
        login(1);
        ActivityTopicList a = start(ActivityTopicList.class, new Intent().putExtra("post_tag_id", 1));
        // The label comes in its own answer, so the header texts are read only once it has
        // arrived.
        waitFor(() -> a.mLabel != null);
        assertEquals("#晒玩具#", a.mTVLabelName.getText().toString());
        assertEquals("话题数：6", a.mTVPostCount.getText().toString());
        FragmentTopicPost all = (FragmentTopicPost) waitFor(() -> a.mFragments.get(0));
        RecyclerView rv = (RecyclerView) all.getView().findViewById(R.id.rv_list);
        waitFor(() -> rv.getAdapter().getItemCount() == 5);
        swipeToEnd(rv);
        // The topic has six posts, so the second page adds one.
        waitFor(() -> rv.getAdapter().getItemCount() == 6);
        FragmentTopicPost reco = (FragmentTopicPost) waitFor(() -> a.mFragments.get(1));
        RecyclerView rv1 = (RecyclerView) reco.getView().findViewById(R.id.rv_list);
        waitFor(() -> rv1.getAdapter().getItemCount() == 5);
        row(rv1, 0).performClick();
        assertStarted(ActivityPostDetail.class, "id", 9L);

        shadowOf(a).clickMenuItem(R.id.action_settings);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        a.findViewById(R.id.iv_publish).performClick();
        Intent i = nextStarted();
        assertEquals(ActivityPublish.class.getName(), i.getComponent().getClassName());
        // The label passed to publishing is a list whose first entry holds the bare tag name,
        // while the header shows it wrapped in # signs.
        assertEquals("晒玩具", ((ArrayList<TopicLabel>) i.getSerializableExtra("label")).get(0).getPost_tag_name());
    }

    /** A tap whose request the server fails: the error toast shows and the loading dialog is gone. */
    private void tapFailing(View v) throws Exception {
        // The toast count is taken before the tap, so a toast from an earlier step cannot satisfy
        // the wait. getLatestDialog is expected to be the loading dialog this tap opened.
        int toasts = ShadowToast.shownToastCount();
        v.performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedJoinOrLeaveClosesTheLoadingDialog() throws Exception {
        login(10000);
        FragmentTab1 tab = (FragmentTab1) main(1).getSupportFragmentManager().getFragments().get(0);
        FragmentCircle c = (FragmentCircle) waitFor(() -> tab.mFragments.get(0));
        waitFor(() -> c.mAdapterReco.getCount() == 1);
        backend.failing.add("POST /user/follow/circle");
        tapFailing(c.mAdapterReco.getView(0, null, c.mListViewReco).findViewById(R.id.tv_join));
        // After the failed join, the circle stays in the recommended list.
        assertEquals(1, c.mAdapterReco.getCount());

        // the circle page: user 10000 is in circle 1, not in circle 3
        backend.failing.add("DELETE /user/follow/circle");
        TextView leave = circlePageJoin(1);
        tapFailing(leave);
        assertEquals("退出", leave.getText().toString());
        TextView join = circlePageJoin(3);
        tapFailing(join);
        assertEquals("加入", join.getText().toString());
    }

    /**
     * Starts the circle page and waits until its first page fragment has a join button; the button
     * is returned so the caller can tap it and then read its label.
     */
    private TextView circlePageJoin(int circleId) throws Exception {
        ActivityPost a = start(ActivityPost.class, new Intent().putExtra("circle_id", circleId));
        FragmentPost f = (FragmentPost) waitFor(() -> a.mFragments.get(0));
        return waitFor(() -> f.mTVJoin);
    }

    /** A load-more the server fails, then the same swipe again: the page it missed comes. */
    static void loadMoreFailsThenLoads(BaseTest t, String route, RecyclerView rv, Callable<Boolean> loaded) throws Exception {
        // Only the next load-more is meant to fail; the first page is already in.
        t.backend.failing.add(route);
        int toasts = ShadowToast.shownToastCount();
        t.swipeToEnd(rv);
        t.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // clear drops every failing route, not just the one added here.
        t.backend.failing.clear();
        // The same swipe must ask again for the page that failed, so the count the caller waits
        // for matches a load with no failure.
        t.swipeToEnd(rv);
        t.waitFor(loaded);
    }

    @Test
    public void failedLoadMoreLoadsThatPageOnTheNextSwipe() throws Exception {
        FragmentTab0 tab = (FragmentTab0) main(0).getSupportFragmentManager().getFragments().get(0);
        FragmentRecommend reco = (FragmentRecommend) waitFor(() -> tab.mFragments.get(0));
        waitFor(() -> reco.mAdapter.getItemCount() == 5);
        // 5 → 8 as on a plain swipe, which shows the failed second page was neither skipped nor
        // loaded twice.
        loadMoreFailsThenLoads(this, "GET /v2/recommended", reco.mRecyclerView, () -> reco.mAdapter.getItemCount() == 8);

        ActivityTopicList a = start(ActivityTopicList.class, new Intent().putExtra("post_tag_id", 1));
        FragmentTopicPost all = (FragmentTopicPost) waitFor(() -> a.mFragments.get(0));
        RecyclerView rv = (RecyclerView) all.getView().findViewById(R.id.rv_list);
        waitFor(() -> rv.getAdapter().getItemCount() == 5);
        // For the topic list 5 → 6, the same as without the failure.
        loadMoreFailsThenLoads(this, "GET /post/tag/detail", rv, () -> rv.getAdapter().getItemCount() == 6);
    }
}
