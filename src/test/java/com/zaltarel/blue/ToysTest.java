/*
 * Drives the toys screens end to end under Robolectric: the toys tab of ActivityMain with its
 * letter index, hot categories and drawer lists, the search and result screens, the toy detail
 * with its cart, collect and customer-service actions, and the toy's video and review lists. Each
 * test starts activities through the helpers inherited from BaseTest. It waits on conditions until
 * the fake backend's answers are shown, then asserts on views, started intents, recorded backend
 * requests, the backend store, the local database or preferences. Two tests hold the backend
 * store's lock so that answers only come after a screen was closed or left.
 */
package com.zaltarel.blue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltarel.blue.cart.CartManager;
import com.zaltarel.blue.db.DBHelper;
import com.zaltarel.blue.framework.PreferenceApp;
import com.zaltarel.blue.view.MyDrawerLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ToysTest extends BaseTest {

    /**
     * Reads the shown text of a TextView found by id in the activity's content; a missing id makes
     * getText throw a NullPointerException.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Finds a RecyclerView by id; a missing id gives null, which callers only notice when they
     * touch its adapter.
     */
    static RecyclerView list(Activity a, int id) {
        return (RecyclerView) a.findViewById(id);
    }

    // the toys tab lists the brands under their initials with hot categories and brands on top;
    // a hot category opens the drawer on its category tabs and the toy list, paged by the server.
    @Test
    public void toysTabBrandsCategoriesAndList() throws Exception {
        // Position 2 selects the toys tab, whose brand list is then found through R.id.rv_list.
        ActivityMain main = start(ActivityMain.class, new Intent().putExtra("position", 2));
        RecyclerView rv = list(main, R.id.rv_list);
        // Ten rows mean the brand list has been bound; row 0 is the header that holds the
        // category, collection, rank and history entries used below.
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        ViewGroup index = (ViewGroup) main.findViewById(R.id.ll_index);
        assertEquals(7, index.getChildCount()); // star + A B K L M X
        // One pixel below the top of the seventh child, the letter X, keeps the touch inside that
        // letter's view rather than on its edge.
        float y = index.getChildAt(6).getTop() + 1;
        // Only an ACTION_DOWN at x 5 is dispatched, so the jump is checked while the touch is
        // still down.
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals("X", text(main, R.id.tv_big_letter)); // the list jumps to the brands under X
        // Running the main looper's pending tasks lets the list finish scrolling before its last
        // visible position is read; with X last, that is row 9 of the ten.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9, ((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition());
        ViewGroup categories = (ViewGroup) row(rv, 0).findViewById(R.id.ll_category_container);
        // The category container fills later than the brand rows, so its three children are
        // awaited before the second one, the hot category grid, is used.
        waitFor(() -> categories.getChildCount() == 3);
        ViewGroup grid = (ViewGroup) categories.getChildAt(1);
        ((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick(); // hot category 积木
        // The toy list sits in the drawer's right_container and is looked up again on each poll,
        // because it exists only once the drawer content is in place; the lambda returns null
        // until ten toys are bound, so waitFor hands back the ready list.
        RecyclerView toys = waitFor(() -> {
            settle(main);
            View v = main.findViewById(R.id.right_container).findViewById(R.id.rv_list);
            return v != null && ((RecyclerView) v).getAdapter().getItemCount() == 10 ? (RecyclerView) v : null;
        });
        // Ranks count from 1, so the first toy shows 1.
        assertEquals("1", ((TextView) row(toys, 0).findViewById(R.id.tv_rank)).getText().toString());
        // Scrolling far past the end shows the last row and makes the list ask for the next page;
        // its two toys bring the count from 10 to 12.
        toys.smoothScrollBy(0, 100000); // to the end: the next page loads
        settle(main);
        waitFor(() -> toys.getAdapter().getItemCount() == 12);
        // The recorded request shows the paging parameters the list sends: page 2 after the first
        // page of ten, with the ids of the chosen hot category.
        assertTrue(backend.requests.contains("GET /toyslist {page=2, current_id=11, brand_id=0, parent_id=1}"));
    }

    // my collection needs login, then lists the user's collected toys.
    @Test
    public void myCollectionNeedsLogin() throws Exception {
        ActivityMain main = start(ActivityMain.class, new Intent().putExtra("position", 2));
        RecyclerView rv = list(main, R.id.rv_list);
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        View header = row(rv, 0);
        // While nobody is logged in, the collection entry starts ActivityLogin.
        header.findViewById(R.id.tv_my_collect).performClick();
        assertEquals(ActivityLogin.class.getName(), nextStarted().getComponent().getClassName());

        // User 1 stays logged in for the rest of the test, so the same header click now opens the
        // drawer with that user's two collected toys.
        login(1);
        header.findViewById(R.id.tv_my_collect).performClick();
        settle(main);
        View drawer = main.findViewById(R.id.right_container);
        // The drawer's rv_list is looked up on each poll because it only appears once the drawer
        // content is added.
        waitFor(() -> drawer.findViewById(R.id.rv_list) != null
                && ((RecyclerView) drawer.findViewById(R.id.rv_list)).getAdapter().getItemCount() == 2);
        assertEquals("我的收藏", ((TextView) drawer.findViewById(R.id.tv_title)).getText().toString());
    }

    // the follow rank orders by collects, with badges; history lists viewed toys and is cleared on confirm.
    @Test
    public void rankAndHistory() throws Exception {
        // Opening a toy's detail writes it to the local toys history; this is awaited so the
        // history drawer later shows exactly one row.
        start(ActivityToysDetail.class, new Intent().putExtra("toy_id", 5));
        waitFor(() -> DBHelper.getInstance().loadToysHistory().size() == 1);
        ActivityMain main = start(ActivityMain.class, new Intent().putExtra("position", 2));
        RecyclerView rv = list(main, R.id.rv_list);
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        // The follow rank opens in the drawer; its first row is the toy 城堡积木 and ranks count from
        // 1, so row 1 shows 2.
        row(rv, 0).findViewById(R.id.tv_follow_rank).performClick();
        settle(main);
        View drawer = main.findViewById(R.id.right_container);
        RecyclerView ranks = waitFor(() -> (RecyclerView) drawer.findViewById(R.id.rv_list));
        waitFor(() -> ranks.getAdapter().getItemCount() == 10);
        assertEquals("城堡积木", ((TextView) row(ranks, 0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("2", ((TextView) row(ranks, 1).findViewById(R.id.tv_rank)).getText().toString());

        ((MyDrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawers();
        settle(main);
        row(rv, 0).findViewById(R.id.tv_scan_history).performClick();
        settle(main);
        RecyclerView history = waitFor(() -> (RecyclerView) drawer.findViewById(R.id.rv_list));
        assertEquals(1, history.getAdapter().getItemCount());
        // Deleting asks for confirmation; the positive button of the latest AlertDialog empties
        // the adapter at once, while the database rows are awaited separately.
        drawer.findViewById(R.id.iv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, history.getAdapter().getItemCount());
        waitFor(() -> DBHelper.getInstance().loadToysHistory().isEmpty());
    }

    // hot words and history labels, suggestions while typing, an empty search refused, results paged.
    @Test
    public void searchAndResults() throws Exception {
        // A null intent starts the search screen without extras.
        ActivityToysSearch search = start(ActivityToysSearch.class, null);
        ViewGroup hot = (ViewGroup) search.findViewById(R.id.hot_label_container);
        // Four hot words are awaited; with no saved search history, the history container stays
        // GONE.
        waitFor(() -> hot.getChildCount() == 4);
        assertEquals(View.GONE, search.findViewById(R.id.ll_history_container).getVisibility());
        EditText keyword = (EditText) search.findViewById(R.id.et_keyword);
        // Searching with an empty field only shows a toast and starts no activity.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // Setting text asks for suggestions; ten are awaited before the search action starts the
        // result screen with the keyword as an extra.
        keyword.setText("积木");
        RecyclerView suggest = list(search, R.id.rv_list);
        waitFor(() -> suggest.getAdapter().getItemCount() == 10);
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent result = nextStarted();
        assertEquals("积木", result.getStringExtra("keyword"));

        // The intent the search started is the one used to open the result screen.
        ActivityToysSearchResult found = start(ActivityToysSearchResult.class, result);
        RecyclerView rv = list(found, R.id.rv_list);
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        // Clicking the first result starts the detail of toy 1.
        row(rv, 0).performClick();
        assertEquals(1, nextStarted().getIntExtra("toy_id", 0));

        // A fresh search screen shows the keyword just searched as its first history label, kept
        // in the preference toys_search_history; the clear icon empties that preference.
        search = start(ActivityToysSearch.class, null);
        ViewGroup history = (ViewGroup) search.findViewById(R.id.history_label_container);
        assertEquals("积木", ((TextView) history.getChildAt(0)).getText().toString());
        search.findViewById(R.id.iv_clear).performClick();
        assertEquals("", PreferenceApp.getParam("toys_search_history", ""));
    }

    @Test
    public void searchWithoutResultShowsNoResult() throws Exception {
        // 火箭 matches no toy in the backend, so the result screen shows tv_no_result.
        ActivityToysSearchResult found = start(ActivityToysSearchResult.class, new Intent().putExtra("keyword", "火箭"));
        waitFor(() -> found.findViewById(R.id.tv_no_result).getVisibility() == View.VISIBLE);
    }

    // the detail shows the toy, saves the history, adds to the cart; collect and service need login.
    @Test
    public void detailCartCollectAndService() throws Exception {
        ActivityToysDetail d = start(ActivityToysDetail.class, new Intent().putExtra("toy_id", 1));
        waitFor(() -> text(d, R.id.tv_title).equals("城堡积木"));
        // The counters carry their labels: 3 follows, 2 users and 2 videos for toy 1, whose
        // text-and-picture container has four children.
        assertEquals("总关注：3", text(d, R.id.tv_follow_count));
        assertEquals("2位用户体验", text(d, R.id.tv_user_count));
        assertEquals("2个视频", text(d, R.id.tv_video_count));
        assertEquals(4, ((ViewGroup) d.findViewById(R.id.ll_text_pic_container)).getChildCount());
        waitFor(() -> DBHelper.getInstance().loadToysHistory().size() == 1);

        // Buying needs no login: it puts one item in CartManager and confirms with a toast.
        d.findViewById(R.id.tv_buy).performClick();
        assertEquals(1, CartManager.getInstance().getCount());
        assertEquals("添加成功，我在购物车等你哦！", ShadowToast.getTextOfLatestToast());

        // While logged out, collect and customer service each only start ActivityLogin.
        d.findViewById(R.id.tv_collect).performClick();
        assertEquals(ActivityLogin.class.getName(), nextStarted().getComponent().getClassName());
        d.findViewById(R.id.tv_customer).performClick();
        assertEquals(ActivityLogin.class.getName(), nextStarted().getComponent().getClassName());

        login(3); // has collected toy 1
        ActivityToysDetail d3 = start(ActivityToysDetail.class, new Intent().putExtra("toy_id", 1));
        // For user 3 the toy shows as collected; the click takes the collect back, lowering the
        // follow count from 3 to 2 and leaving two toy_collects rows for toy 1.
        waitFor(() -> text(d3, R.id.tv_collect).equals("已收藏"));
        d3.findViewById(R.id.tv_collect).performClick();
        waitFor(() -> text(d3, R.id.tv_collect).equals("收藏"));
        assertEquals("总关注：2", text(d3, R.id.tv_follow_count));
        assertEquals(2, backend.store.where("toy_collects", "toy_id", 1).size());

        // Logged in, customer service opens the letter screen with nick 客服 and passes the toy
        // along as a serializable extra.
        d3.findViewById(R.id.tv_customer).performClick();
        Intent chat = nextStarted();
        assertEquals(ActivityLetterDetail.class.getName(), chat.getComponent().getClassName());
        assertEquals("客服", chat.getStringExtra("nick"));
        assertTrue(chat.getSerializableExtra("toys") != null);
    }

    // the toy's videos and reviews open from the detail and lead to the post.
    @Test
    public void videosAndReviews() throws Exception {
        ActivityToysDetail d = start(ActivityToysDetail.class, new Intent().putExtra("toy_id", 1));
        // The detail is awaited before its video and review entries are clicked.
        waitFor(() -> d.mDetail != null);
        d.findViewById(R.id.rl_video).performClick();
        // The intent started by the video entry opens the video screen, whose first row then
        // starts an intent with a long id of 9105.
        ActivityToysVideo v = start(ActivityToysVideo.class, nextStarted());
        RecyclerView videos = list(v, R.id.rv_list);
        waitFor(() -> videos.getAdapter().getItemCount() == 2);
        row(videos, 0).performClick();
        assertEquals(9105L, nextStarted().getLongExtra("id", 0));

        // The review entry opens ActivityToysPost titled 用户测评, listing the toy's two posts.
        d.findViewById(R.id.rl_cp).performClick();
        ActivityToysPost p = start(ActivityToysPost.class, nextStarted());
        assertEquals("用户测评", text(p, R.id.toolbar_title));
        RecyclerView posts = list(p, R.id.rv_list);
        waitFor(() -> posts.getAdapter().getItemCount() == 2);
    }

    // A second screen on the same toy collects it first: the server refuses the second collect.
    @Test
    public void collectTwiceRefused() throws Exception {
        login(1);
        // Both screens load toy 5 as user 1, and each shows 收藏 before the second one collects.
        ActivityToysDetail first = start(ActivityToysDetail.class, new Intent().putExtra("toy_id", 5));
        ActivityToysDetail second = start(ActivityToysDetail.class, new Intent().putExtra("toy_id", 5));
        waitFor(() -> !text(first, R.id.tv_title).isEmpty() && !text(second, R.id.tv_title).isEmpty()); // both loaded
        assertEquals("收藏", text(second, R.id.tv_collect));
        second.findViewById(R.id.tv_collect).performClick();
        waitFor(() -> text(second, R.id.tv_collect).equals("已收藏"));
        // The first screen still shows the toy as not collected, so its click reaches the server,
        // which refuses with 已经收藏过了; the first screen keeps 收藏 and the store counts three collects
        // for toy 5.
        first.findViewById(R.id.tv_collect).performClick();
        waitFor(() -> "已经收藏过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("收藏", text(first, R.id.tv_collect));
        assertEquals(3, backend.store.where("toy_collects", "toy_id", 5).size());
    }

    // The server's error for a toy it no longer has leaves the detail empty.
    @Test
    public void detailOfAMissingToyStaysEmpty() throws Exception {
        // The backend answers toy 99 with an error.
        ActivityToysDetail d = start(ActivityToysDetail.class, new Intent().putExtra("toy_id", 99));
        // Waiting for the request and then letting the answers arrive ensures the error reply has
        // been handled before the empty title is checked.
        waitFor(() -> backend.requests.toString().contains("toy_id=99"));
        letAnswersArrive();
        assertEquals("", text(d, R.id.tv_title));
    }

    // A load-more that fails is asked for again by the next one.
    @Test
    public void toyPostsLoadMoreAsksAgainForAFailedPage() throws Exception {
        // Eleven copies of post 9103, given ids 9200 to 9210, make more posts than the first page
        // of ten, so a load-more has a page to fetch.
        for (int i = 0; i < 11; i++) backend.store.list("posts").add(backend.store.find("posts", "post_id", 9103).deepCopy().put("post_id", 9200 + i));
        ActivityToysPost p = start(ActivityToysPost.class, new Intent().putExtra("toy_id", 1).putExtra("type", 2));
        RecyclerView posts = list(p, R.id.rv_list);
        waitFor(() -> posts.getAdapter().getItemCount() == 10);
        // The shared forum helper makes one load-more of GET /toy/post fail, then checks that the
        // next load-more asks for the same page again until the list has 12 rows.
        ForumTest.loadMoreFailsThenLoads(this, "GET /toy/post", posts, () -> posts.getAdapter().getItemCount() == 12);
    }

    // Typing on before the suggestions come: only those for the text in the field are listed.
    @Test
    public void suggestionsFollowTheLatestText() throws Exception {
        ActivityToysSearch search = start(ActivityToysSearch.class, null);
        EditText keyword = (EditText) search.findViewById(R.id.et_keyword);
        // 小 matches two toys and 小熊 one; the second text is set before any answer for the first.
        keyword.setText("小"); // 小镇积木, 小熊公仔
        keyword.setText("小熊");
        RecyclerView suggest = list(search, R.id.rv_list);
        // Once some suggestions show, letAnswersArrive lets any later answer come too, so a late
        // reply for 小 would leave two rows; one row means only the latest text counted.
        waitFor(() -> suggest.getAdapter().getItemCount() > 0);
        letAnswersArrive();
        assertEquals(1, suggest.getAdapter().getItemCount());
    }

    // Closing the drawer before its categories arrive.
    @Test
    public void categoriesArrivingAfterTheDrawerClosed() throws Exception {
        ActivityMain main = start(ActivityMain.class, new Intent().putExtra("position", 2));
        RecyclerView rv = list(main, R.id.rv_list);
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        ViewGroup categories = (ViewGroup) row(rv, 0).findViewById(R.id.ll_category_container);
        waitFor(() -> categories.getChildCount() == 3);
        // While the store's lock is held, the category answer waits as the hot category is
        // clicked, its request is seen and the drawer is closed.
        synchronized (backend.store) { // the backend answers once this block is left
            ((ViewGroup) ((ViewGroup) categories.getChildAt(1)).getChildAt(0)).getChildAt(0).performClick();
            waitFor(() -> {
                settle(main);
                return backend.requests.toString().contains("/toys/categorylist");
            });
            ((MyDrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawers();
            settle(main);
        }
        // The category answer then reaches a closed drawer; the test passes if handling it throws
        // nothing.
        letAnswersArrive();
    }

    // Leaving the toys tab before its brands arrive.
    @Test
    public void brandsArrivingAfterTheScreenWasLeft() throws Exception {
        synchronized (backend.store) { // the backend answers once this block is left
            // The activity is set up, paused, stopped and destroyed while the brand answer is held
            // back.
            ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class,
                    new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class).putExtra("position", 2)).setup();
            main.pause().stop().destroy();
        }
        // Once the brand request has been sent, its answer reaches a destroyed activity, which
        // must not fail the test.
        waitFor(() -> backend.requests.toString().contains("/toys/brandlist"));
        letAnswersArrive();
    }
}
