/*
 * Covers the messages tab, the dynamics list, the conversation list and the chat screen, plus two
 * adapters bound directly. Lists are paged with fling, which scrolls far and then steps
 * RecyclerView's scroll state through dragging to idle. Chat tests mix backend records with rows
 * written to the local database through DBHelper, and check both after sending, resending or
 * deleting. letterTo3 builds those local rows.
 */
package com.zaltarel.blue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.zaltarel.bean.DynamicList;
import com.zaltarel.bean.Image;
import com.zaltarel.bean.ToysDetail;
import com.zaltarel.bean.User;
import com.zaltarel.blue.db.ChatDetail;
import com.zaltarel.blue.db.DBHelper;
import com.zaltarel.blue.framework.BottomTabBar;
import com.zaltarel.blue.framework.adapter.DynamicListAdapter;
import com.zaltarel.blue.framework.adapter.LetterDetailAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages: the messages tab, dynamics, conversations and chat. */
public class MessagesTest extends BaseTest {

    /** A user's fling to the end (or the top) of a list: scrolls, then the list comes to rest. */
    static void fling(RecyclerView rv, boolean down) throws Exception {
        // The large distance carries the list to its end or top in a single call.
        rv.scrollBy(0, down ? 100000 : -100000);
        // setScrollState is private, so it is called by reflection. Going from dragging to idle
        // makes RecyclerView report a state change to its scroll listeners, as at the end of a
        // real fling.
        Method m = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        m.setAccessible(true);
        m.invoke(rv, RecyclerView.SCROLL_STATE_DRAGGING);
        m.invoke(rv, RecyclerView.SCROLL_STATE_IDLE);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Position 3 opens the messages tab.
     */
    private ActivityMain messagesTab() {
        return start(ActivityMain.class, new Intent().putExtra("position", 3));
    }

    @Test
    public void messagesTabShowsCountsAndNoticesAndOpensRows() throws Exception {
        login(1);
        ActivityMain a = messagesTab();
        // The messages fragment is slot 3 of the tab bar's fragment list.
        FragmentTab2 f = (FragmentTab2) BottomTabBar.sInstance.mFragments.get(3);
        // Ten notices and a dynamics count of 3 are awaited first; the letter and secretary counts
        // are read after them.
        waitFor(() -> f.mAdapter.getItemCount() == 10 && "3".equals(text(a, R.id.tv_dy_count)));
        assertEquals("15", text(a, R.id.tv_letter_count));
        assertEquals("1", text(a, R.id.tv_secretary_count));
        assertEquals("系统通知1", f.mAdapter.getItem(0).getTitle());
        a.findViewById(R.id.rl_secretary).performClick();
        Intent chat = nextStarted();
        assertEquals(ActivityLetterDetail.class.getName(), chat.getComponent().getClassName());
        // The secretary row opens a chat with user 2.
        assertEquals(2, chat.getIntExtra("target_id", 0));
        a.findViewById(R.id.rl_dynamic).performClick();
        assertEquals(ActivityDynamicList.class.getName(), nextStarted().getComponent().getClassName());
        // the first notice is a web page
        f.mRecyclerView.scrollToPosition(1);
        waitFor(() -> f.mRecyclerView.findViewHolderForAdapterPosition(1) != null);
        // Clicking the notice's container must start a screen with the notice's page URL.
        f.mRecyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_container).performClick();
        assertEquals("http://www.site.example/event.html", nextStarted().getStringExtra("url"));
        // The fling loads the next page, which brings the list to 12.
        fling(f.mRecyclerView, true);
        waitFor(() -> f.mAdapter.getItemCount() == 12);
    }

    @Test
    public void messagesTabLoggedOutShowsNoticesAndAsksToLogIn() throws Exception {
        ActivityMain a = messagesTab();
        FragmentTab2 f = (FragmentTab2) BottomTabBar.sInstance.mFragments.get(3);
        waitFor(() -> f.mAdapter.getItemCount() == 10);
        a.findViewById(R.id.rl_letter).performClick();
        assertEquals(ActivityLogin.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void messagesTabLoadsTheNoticesPageThatFailed() throws Exception {
        messagesTab();
        FragmentTab2 f = (FragmentTab2) BottomTabBar.sInstance.mFragments.get(3);
        waitFor(() -> f.mAdapter.getItemCount() == 10);
        // Reuses ForumTest's helper with the notification request path and the condition that the
        // list reaches 12 rows.
        ForumTest.loadMoreFailsThenLoads(this, "GET /notification", f.mRecyclerView, () -> f.mAdapter.getItemCount() == 12);
    }

    @Test
    public void dynamicsListPagesAndMarksThemRead() throws Exception {
        login(1);
        ActivityDynamicList a = start(ActivityDynamicList.class, null);
        waitFor(() -> a.mAdapter.getItemCount() == 10);
        assertEquals("动态", a.getTitle().toString());
        fling(a.mRecyclerView, true);
        waitFor(() -> a.mAdapter.getItemCount() == 12);
        // After paging, each dynamic addressed to user 1 in the store has read_status 1.
        for (JsonNode d : backend.store.where("dynamics", "to_user_id", 1)) assertEquals(1, d.path("read_status").asInt());
        a.mRecyclerView.scrollToPosition(0);
        waitFor(() -> a.mRecyclerView.findViewHolderForAdapterPosition(0) != null);
        a.mRecyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent post = nextStarted();
        assertEquals(ActivityPostDetail.class.getName(), post.getComponent().getClassName());
        // Row 0 opens the post with id 1, passed as a long.
        assertEquals(1, post.getLongExtra("id", 0));
    }

    @Test
    public void letterListPagesOpensAndDeletesConversations() throws Exception {
        login(1);
        // A local chat row with user 3 exists before the list opens, so deleting that conversation
        // must also clear it from the database.
        DBHelper.getInstance().addChat(letterTo3(99L, 0, "旧消息"));
        ActivityLetterList a = start(ActivityLetterList.class, null);
        waitFor(() -> a.mAdapter.getItemCount() == 10);
        assertEquals("木木", a.mAdapter.getItem(0).getTarget().getNickname());
        fling(a.mRecyclerView, true);
        waitFor(() -> a.mAdapter.getItemCount() == 11);
        int row = 0;
        while (a.mAdapter.getItem(row).getTarget_id() != 3) row++;
        a.mRecyclerView.scrollToPosition(row);
        // Copied to a final local so the lambda can use it.
        final int r = row;
        waitFor(() -> a.mRecyclerView.findViewHolderForAdapterPosition(r) != null);
        a.mRecyclerView.findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent chat = nextStarted();
        assertEquals(3, chat.getIntExtra("target_id", 0));
        assertEquals("小明", chat.getStringExtra("nick"));
        // The long press opens a confirm dialog, and its positive action deletes the conversation.
        // The list drops to 10, the store keeps no dialogue with target 3, and the local rows are
        // eventually cleared.
        a.mRecyclerView.findViewHolderForAdapterPosition(row).itemView.performLongClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> a.mAdapter.getItemCount() == 10);
        for (JsonNode d : backend.store.where("dialogues", "owner_id", 1)) assertTrue(d.path("target_id").asInt() != 3);
        waitFor(() -> DBHelper.getInstance().findChatList(3, 1, 0, 10).isEmpty());
    }

    @Test
    public void letterListAsksAgainForAPageThatFailed() throws Exception {
        login(1);
        ActivityLetterList a = start(ActivityLetterList.class, null);
        waitFor(() -> a.mAdapter.getItemCount() == 10);
        // Dialogue requests fail, so the fling's load shows the network toast. After clearing, a
        // second fling asks for the same page again and reaches 11.
        backend.failing.add("GET /user/dialogue");
        fling(a.mRecyclerView, true);
        waitFor(() -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        backend.failing.clear();
        fling(a.mRecyclerView, true);
        waitFor(() -> a.mAdapter.getItemCount() == 11);
    }

    @Test
    public void chatLoadsUnreadKeepsHistoryAndSends() throws Exception {
        login(1);
        Intent in = new Intent().putExtra("target_id", 10000).putExtra("nick", "小红");
        ActivityLetterDetail a = start(ActivityLetterDetail.class, in);
        // First open: 14 messages arrive from the backend, and all 14 are also stored locally.
        waitFor(() -> a.mAdapter.getItemCount() == 14);
        waitFor(() -> DBHelper.getInstance().findChatList(10000, 1, 0, 100).size() == 14);
        // opened again: the history comes from the database, ten at a time
        ActivityLetterDetail b = start(ActivityLetterDetail.class, in);
        // The second open shows the latest 10 from the database, the oldest shown being the fifth
        // of 14. Flinging up loads the other four with no wait.
        waitFor(() -> backend.requests.size() > 0 && b.mAdapter.getItemCount() == 10);
        assertEquals("第5条消息", b.mAdapter.getItem(0).getText());
        fling(b.mRecyclerView, false);
        assertEquals(14, b.mAdapter.getItemCount());
        b.findViewById(R.id.tv_send).performClick(); // no text: nothing is sent
        ((EditText) b.findViewById(R.id.et_content)).setText("你好呀");
        // Sending text adds a 15th row, posts to user 10000, lowers the balance from 500 to 498
        // and stores the letter locally. The request count of 1 also shows the empty send posted
        // nothing.
        b.findViewById(R.id.tv_send).performClick();
        waitFor(() -> b.mAdapter.getItemCount() == 15);
        JsonNode sent = backend.store.list("messages").get(backend.store.list("messages").size() - 1);
        assertEquals("你好呀", sent.path("message_content").path("text").asText());
        assertEquals(10000, sent.path("to_user_id").asInt());
        assertEquals(498, backend.store.find("users", "user_id", 1).path("coin").asInt());
        assertEquals(15, DBHelper.getInstance().findChatList(10000, 1, 0, 100).size());
        assertEquals(1, new ArrayList<>(backend.requests).stream().filter(r -> r.startsWith("POST /user/message ")).count());
    }

    @Test
    public void chatSendsAToyLinkFromTheToyPage() throws Exception {
        login(1);
        // A toy is passed as an extra, and with is_show_header the chat shows its header, whose
        // send-link button posts the toy as a message.
        ToysDetail toy = new ToysDetail();
        toy.setToy_id(7);
        toy.setTitle("恐龙积木");
        toy.setPrice(89.5f);
        Image logo = new Image();
        logo.setThumbnail_url("http://img.toyshop.example/toy7.png");
        toy.setLogo(logo);
        ActivityLetterDetail a = start(ActivityLetterDetail.class, new Intent().putExtra("target_id", 2)
                .putExtra("nick", "客服").putExtra("is_show_header", true).putExtra("toys", toy));
        assertEquals("恐龙积木", text(a, R.id.tv_toys_title));
        a.findViewById(R.id.tv_send_link).performClick();
        waitFor(() -> a.mAdapter.getItemCount() == 2);
        JsonNode sent = backend.store.list("messages").get(backend.store.list("messages").size() - 1);
        // The link message carries type 11, redirect 12 and the toy's id 7.
        assertEquals(11, sent.path("message_content").path("type").asInt());
        assertEquals(12, sent.path("message_content").path("redirect").asInt());
        assertEquals(7, sent.path("message_content").path("id").asInt());
        // letters to the service account are free
        assertEquals(500, backend.store.find("users", "user_id", 1).path("coin").asInt());
    }

    @Test
    public void chatResendsAFailedLetter() throws Exception {
        login(1);
        // A local letter with send status 1 is resent, which must set status 0 in both the adapter
        // and the database and post its text.
        ChatDetail failed = letterTo3(1L, 1, "没发出去的");
        failed.setCreate_date("2026-12-10 09:00:00");
        DBHelper.getInstance().addChat(failed);
        ActivityLetterDetail a = start(ActivityLetterDetail.class, new Intent().putExtra("target_id", 3).putExtra("nick", "小明"));
        waitFor(() -> a.mRecyclerView.findViewHolderForAdapterPosition(0) != null);
        a.mRecyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_re_send).performClick();
        waitFor(() -> a.mAdapter.getItem(0).getSend_status() == 0);
        assertEquals("没发出去的", backend.store.list("messages").get(backend.store.list("messages").size() - 1).path("message_content").path("text").asText());
        assertEquals(0, (int) DBHelper.getInstance().findChatList(3, 1, 0, 10).get(0).getSend_status());
    }

    @Test
    public void chatWithTooFewCoinsOrTooLowALevelOpensItsDialog() throws Exception {
        login(1);
        ObjectNode me = backend.store.find("users", "user_id", 1);
        // With one coin the send is refused, and the low-coin dialog's ok button leads to the coin
        // screen.
        me.put("coin", 1);
        ActivityLetterDetail a = start(ActivityLetterDetail.class, new Intent().putExtra("target_id", 10000).putExtra("nick", "小红"));
        waitFor(() -> a.mAdapter.getItemCount() == 14);
        ((EditText) a.findViewById(R.id.et_content)).setText("在吗");
        a.findViewById(R.id.tv_send).performClick();
        waitFor(() -> a.mLowCoinDialog != null && a.mLowCoinDialog.isShowing());
        a.mLowCoinDialog.findViewById(R.id.tv_ok).performClick();
        assertEquals(ActivityMyCoin.class.getName(), nextStarted().getComponent().getClassName());
        // With coins restored but rank 0, sending opens an AlertDialog whose negative button leads
        // to the level screen. No row is added and the balance stays 500.
        me.put("coin", 500).put("rank", 0);
        ((EditText) a.findViewById(R.id.et_content)).setText("在吗");
        a.findViewById(R.id.tv_send).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(ActivityMyLevel.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(14, a.mAdapter.getItemCount());
        assertEquals(500, me.path("coin").asInt());
    }

    /** A row scrolled back into use shows nothing of the one before: no link, no avatar. */
    @Test
    public void recycledRowsKeepNothingOfTheRowBefore() throws Exception {
        login(1);
        // The adapters are bound by hand in a plain parent, and one holder is reused for two rows,
        // as recycling does.
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        ChatDetail link = letterTo3(1L, 0, "恐龙积木");
        // Message type 11 on the first letter, while the second keeps type 0.
        link.setMsg_type(11);
        ChatDetail plain = letterTo3(2L, 0, "你好");
        link.setCreate_date("2026-12-10 09:00:00");
        plain.setCreate_date("2026-12-10 09:01:00");
        LetterDetailAdapter chat = new LetterDetailAdapter(parent.getContext(), null);
        chat.addAll(Arrays.asList(link, plain));
        // One holder of view type 1 binds the type-11 row and then the plain one, and the message
        // must end with no underline and no click listener.
        LetterDetailAdapter.ViewHolder letter = chat.createViewHolder(parent, 1);
        chat.bindViewHolder(letter, 0);
        chat.bindViewHolder(letter, 1);
        TextView message = (TextView) letter.itemView.findViewById(R.id.tv_message);
        assertEquals(0, message.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG);
        assertFalse(message.hasOnClickListeners());

        DynamicList anonymous = new DynamicList();
        anonymous.setUser_anonymous_status(1);
        DynamicList noAvatar = new DynamicList();
        noAvatar.setFrom_user(new User());
        DynamicListAdapter dynamics = new DynamicListAdapter(parent.getContext());
        dynamics.addAll(Arrays.asList(anonymous, noAvatar));
        // The same holder binds an anonymous row first, then one whose user has no avatar.
        DynamicListAdapter.ViewHolder row = dynamics.createViewHolder(parent, 0);
        dynamics.bindViewHolder(row, 0);
        dynamics.bindViewHolder(row, 1);
        // the header asks for no picture: not the anonymous one of the row before
        assertFalse(((SimpleDraweeView) row.itemView.findViewById(R.id.iv_header)).getController().toString().contains("request="));
    }

    /** A text letter user 1 sent to user 3, stored as the app stores its own. */
    private static ChatDetail letterTo3(long msgId, int sendStatus, String text) {
        // Target 3, sender 1, action type 1 and message type 0 for each letter; msgId, sendStatus
        // and text vary, and callers set the create date where order matters.
        ChatDetail letter = new ChatDetail();
        letter.setTarget_id(3);
        letter.setUser_id(1);
        letter.setMsg_id(msgId);
        letter.setSend_status(sendStatus);
        letter.setAction_type(1);
        letter.setMsg_type(0);
        letter.setText(text);
        letter.setFace("http://api.app.example:6969/img/u1.png");
        return letter;
    }
}
