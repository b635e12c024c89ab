/*
 * Robolectric tests of another user's profile, the fans, following and likers lists, and the
 * my-posts screens, run against the in-memory backend whose store each test reads and seeds.
 * login(n) picks the current user before a screen starts. Screens load asynchronously, so each
 * check first waits with waitFor for an adapter count or a laid-out row. Started activities are
 * read back with nextStarted. A list screen reached this way is built from that intent with
 * Robolectric, since nothing launches it. The expected numbers come from the seeded data, for
 * example user 1 has 9 fans and 5 posts.
 */
package com.zaltarel.blue;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zaltarel.blue.framework.adapter.PostAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Other people's profiles and posts, follow lists, likers, and my posts, joined and collected. */
public class PeopleTest extends BaseTest {

    /**
     * Reads a TextView's text as a plain String from any view tree.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Same lookup over the activity's whole window.
     */
    private static String text(android.app.Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Waiting only for mUser is not enough. The extra 100 ms on the main looper lets the UI
     * updates posted after the load run before the test reads any view.
     */
    private ActivityOtherInfo profile(int userId) throws Exception {
        ActivityOtherInfo a = start(ActivityOtherInfo.class, new Intent().putExtra("user_id", userId));
        waitFor(() -> a.mUser != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return a;
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out yet, so callers
     * wait for the holder before calling this.
     */
    private static View item(RecyclerView rv, int position) throws Exception {
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void profileShowsInfoAndPosts() throws Exception {
        ActivityOtherInfo a = profile(1);
        assertEquals("小蓝", text(a, R.id.tv_nick));
        // Fan, follow, level and coin values as seeded for user 1.
        assertEquals("9", text(a, R.id.tv_fans_count));
        assertEquals("0", text(a, R.id.tv_follow_count));
        assertEquals("LV3", text(a, R.id.tv_level));
        assertEquals("500", text(a, R.id.tv_coin));
        // Fragment index 1 holds the detail info; index 0, used below, holds the post list.
        View info = ((FragmentOtherInfo) a.mFragments.get(1)).getView();
        assertEquals("北京", text(info, R.id.tv_city));
        assertEquals("保密", text(info, R.id.tv_married));
        assertEquals("金牛座", text(info, R.id.tv_constellation));
        RecyclerView posts = (RecyclerView) a.mFragments.get(0).getView().findViewById(R.id.rv_list);
        // The posts load after the profile, so the count is waited for, not read at once.
        waitFor(() -> posts.getAdapter().getItemCount() == 5);
        assertEquals("模型展览回顾", ((PostAdapter) posts.getAdapter()).getItem(0).getTitle());
        // no one followed: that list does not open
        a.findViewById(R.id.rl_follow).performClick();
        // With no follows, tapping the follow count starts nothing, so nextStarted is null.
        assertNull(nextStarted());
        // logged out, follow asks for the login first
        a.findViewById(R.id.tv_action_follow).performClick();
        // Logged out, the follow button starts the login screen instead of following.
        assertEquals(ActivityLogin.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void followsAndUnfollows() throws Exception {
        // Logging in before the profile starts lets the follow button act instead of asking for a
        // login.
        login(10000);
        ActivityOtherInfo a = profile(1);
        a.findViewById(R.id.tv_action_follow).performClick();
        // Following raises the shown fan count from 9 to 10.
        waitFor(() -> "10".equals(text(a, R.id.tv_fans_count)));
        assertEquals("已关注", text(a, R.id.tv_action_follow));
        // Exactly one follows row from 10000 to 1 may exist, so the tap must not store a
        // duplicate.
        assertEquals(1, backend.store.where("follows", "user_id", 10000).stream().filter(f -> f.path("target_id").asInt() == 1).count());
        a.findViewById(R.id.tv_action_follow).performClick();
        // A second tap unfollows, and the count drops back to 9.
        waitFor(() -> "9".equals(text(a, R.id.tv_fans_count)));
        assertEquals("关注TA", text(a, R.id.tv_action_follow));
    }

    @Test
    public void letterGoesToChatButNotToOneself() throws Exception {
        // On your own profile the letter button only shows a toast and starts no chat.
        login(1);
        ActivityOtherInfo self = profile(1);
        self.findViewById(R.id.tv_action_letter).performClick();
        assertEquals("你想自言自语？", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        ActivityOtherInfo other = profile(10000);
        other.findViewById(R.id.tv_action_letter).performClick();
        Intent chat = nextStarted();
        assertEquals(ActivityLetterDetail.class.getName(), chat.getComponent().getClassName());
        // The chat is started with the viewed user's id as target_id.
        assertEquals(10000, chat.getIntExtra("target_id", 0));
    }

    @Test
    public void fansListOpensProfiles() throws Exception {
        ActivityOtherInfo a = profile(1);
        a.findViewById(R.id.rl_fans).performClick();
        Intent fans = nextStarted();
        // The fans list that the profile asked for is built here from that intent, because
        // Robolectric does not launch it.
        ActivityUserList l = Robolectric.buildActivity(ActivityUserList.class, fans).setup().get();
        // Nine rows, matching the 9 fans shown on the profile.
        waitFor(() -> l.mAdapter.getItemCount() == 9);
        assertEquals("粉丝", text(l, R.id.toolbar_title));
        waitFor(() -> l.mRecyclerView.findViewHolderForAdapterPosition(0) != null);
        item(l.mRecyclerView, 0).performClick();
        // The first fan is user 301, and tapping that row opens that user's profile.
        assertEquals(301, nextStarted().getIntExtra("user_id", 0));
    }

    @Test
    public void likersAndFollowingArePaged() throws Exception {
        // A long id extra and no type makes this the likers list of post 1; its first page holds
        // 10.
        ActivityUserList likers = start(ActivityUserList.class, new Intent().putExtra("id", 1L));
        waitFor(() -> likers.mAdapter.getItemCount() == 10);
        assertEquals("木木", likers.mAdapter.getItem(0).getNickname());
        // Twelve extra follows of user 301, to users 10 to 21, each with a user row and an empty
        // avatar URL so the rows can bind.
        for (int i = 0; i < 12; i++) backend.store.list("follows").addObject().put("user_id", 301).put("target_id", 10 + i);
        for (int i = 0; i < 12; i++) backend.store.list("users").addObject().put("user_id", 10 + i).put("nickname", "新人" + i).putObject("avatar").put("thumbnail_url", "");
        ActivityUserList following = start(ActivityUserList.class, new Intent().putExtra("type", ActivityUserList.TYPE_FOLLOW).putExtra("user_id", 301));
        waitFor(() -> following.mAdapter.getItemCount() == 10);
        // scrolled to its end, the list asks for the next page
        following.mRecyclerView.smoothScrollToPosition(9);
        waitFor(() -> following.mAdapter.getItemCount() == 14);
    }

    @Test
    public void myPostsDeleteAndCollectedUncollect() throws Exception {
        login(1);
        // Type 1 is my own posts; below, type 3 is collected and type 2 is joined.
        ActivityMyPost mine = start(ActivityMyPost.class, new Intent().putExtra("type", 1));
        waitFor(() -> mine.mAdapter.getItemCount() == 5 && mine.mRecyclerView.findViewHolderForAdapterPosition(0) != null);
        // The id is kept before the delete so the store can be checked for it afterwards.
        long id = mine.mAdapter.getItem(0).getPost_id();
        // A long press opens a confirm dialog, and its positive button deletes the post.
        item(mine.mRecyclerView, 0).performLongClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> mine.mAdapter.getItemCount() == 4);
        // The delete must reach the backend, not only remove the row.
        assertNull(backend.store.find("posts", "post_id", id));

        // The same long press and confirm on a collected post removes the collect.
        ActivityMyPost collected = start(ActivityMyPost.class, new Intent().putExtra("type", 3));
        waitFor(() -> collected.mAdapter.getItemCount() == 5 && collected.mRecyclerView.findViewHolderForAdapterPosition(0) != null);
        assertEquals("我收藏的", text(collected, R.id.toolbar_title));
        item(collected.mRecyclerView, 0).performLongClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Waits for the store's collects of user 1 to reach 5.
        waitFor(() -> backend.store.where("collects", "user_id", 1).size() == 5);
    }

    @Test
    public void joinedPostsHaveNoDeleteAndAnEmptyListShowsItsTip() throws Exception {
        login(1);
        ActivityMyPost joined = start(ActivityMyPost.class, new Intent().putExtra("type", 2));
        waitFor(() -> joined.mAdapter.getItemCount() > 0 && joined.mRecyclerView.findViewHolderForAdapterPosition(0) != null);
        // Clears earlier dialogs so a null below can only mean this long press opened none.
        ShadowDialog.reset();
        item(joined.mRecyclerView, 0).performLongClick();
        // Joined posts are not the user's own, so a long press offers no delete dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // User 2 has published nothing, so the list shows its empty tip with the no_publish text.
        login(2);
        ActivityMyPost none = start(ActivityMyPost.class, new Intent().putExtra("type", 1));
        waitFor(() -> none.findViewById(R.id.rl_no_data).getVisibility() == View.VISIBLE);
        assertEquals(none.getString(R.string.no_publish), text(none, R.id.tv_empty_msg));
    }
}
