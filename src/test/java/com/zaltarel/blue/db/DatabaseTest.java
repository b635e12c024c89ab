/*
 * Checks DBHelper against the local SQLite database. A first open must create the tables and fill
 * the area rows, and chat rows and toy history must be stored, read back and cleared. A file left
 * at schema version 1 must be upgraded to DaoMaster.SCHEMA_VERSION, keeping its chat rows. Small
 * builders make chat and history rows with fixed values, and names and texts turn result lists
 * into strings for the asserts.
 */
package com.zaltarel.blue.db;

import android.database.sqlite.SQLiteDatabase;

import com.zaltarel.blue.BaseTest;
import com.zaltarel.blue.framework.Application;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DatabaseTest extends BaseTest {

    @Test
    public void firstOpenMakesTablesAndAreas() {
        DBHelper db = DBHelper.getInstance();
        // Areas are read by parent id: 0 gives the top level, and each other id lists the children
        // of that area.
        assertEquals(Arrays.asList("北京市", "上海市", "广东省", "浙江省"), names(db.loadAreaByParentId(0)));
        assertEquals(Arrays.asList("广州市", "深圳市"), names(db.loadAreaByParentId(440000)));
        assertEquals(Arrays.asList("罗湖区", "福田区", "南山区"), names(db.loadAreaByParentId(440300)));

        db.addChatList(Arrays.asList(chat(5, "a"), chat(6, "b"), chat(7, "c"), chat(5, "a again")));
        // the repeated msg_id is skipped; the newest two come back oldest first
        assertEquals(Arrays.asList("b", "c"), texts(db.findChatList(2, 1, 0, 2)));
        assertEquals(Arrays.asList("a", "b"), texts(db.findChatList(2, 1, 7, 10)));
        // Deleting the conversation of target 2 and user 1 leaves none of its rows.
        db.deleteChatList(2, 1);
        assertEquals(0, db.findChatList(2, 1, 0, 10).size());

        db.addToysHistory(toy(1));
        db.addToysHistory(toy(2));
        // Adding toy 1 again still leaves two rows, with toy 1 first: one row per toy, the latest
        // view first.
        db.addToysHistory(toy(1));
        List<ToysHistory> history = db.loadToysHistory();
        assertEquals(2, history.size());
        assertEquals(1, history.get(0).getToy_id());
        assertEquals("玩具1", history.get(0).getTitle());
        db.clearToysHistory();
        assertEquals(0, db.loadToysHistory().size());
    }

    @Test
    public void olderSchemaIsMigrated() {
        // schema version 1: the chat table without REDIRECT and RESOURCE_ID, no other table
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("blue-db"), null);
        // The table is created by hand with the version 1 columns and one row, so the upgrade has
        // data to keep.
        old.execSQL("CREATE TABLE \"CHAT_DETAIL\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,\"TARGET_ID\" INTEGER,"
                + "\"USER_ID\" INTEGER,\"FACE\" TEXT,\"MSG_ID\" INTEGER,\"CREATE_DATE\" TEXT,\"SEND_STATUS\" INTEGER,"
                + "\"ACTION_TYPE\" INTEGER,\"MSG_TYPE\" INTEGER,\"TEXT\" TEXT,\"URL\" TEXT,\"VIDEO_URL\" TEXT,"
                + "\"WIDTH\" INTEGER,\"HEIGHT\" INTEGER)");
        old.execSQL("INSERT INTO CHAT_DETAIL (TARGET_ID, USER_ID, MSG_ID, SEND_STATUS, TEXT) VALUES (?,?,?,?,?)",
                new Object[]{2, 1, 5, 0, "kept"});
        // Version 1 marks the file as the old schema, so the DBHelper.getInstance call below must
        // upgrade it when it opens the database.
        old.setVersion(1);
        old.close();

        DBHelper db = DBHelper.getInstance();
        assertEquals(DaoMaster.SCHEMA_VERSION, Application.getDaoMaster().getDatabase().getVersion());
        List<ChatDetail> rows = db.findChatList(2, 1, 0, 10);
        assertEquals(Arrays.asList("kept"), texts(rows));
        // The old row reads null in the added REDIRECT column.
        assertNull(rows.get(0).getRedirect());
        // the added columns take values
        ChatDetail link = chat(6, "link");
        link.setRedirect(12);
        link.setResource_id(3L);
        db.addChat(link);
        assertEquals(Arrays.asList("kept", "link"), texts(db.findChatList(2, 1, 0, 10)));
        // The toy history and area tables exist after the upgrade, with the four top-level areas.
        db.addToysHistory(toy(1));
        assertEquals(1, db.loadToysHistory().size());
        assertEquals(4, db.loadAreaByParentId(0).size());
    }

    private static ChatDetail chat(long msgId, String text) {
        // Target id 2 and user id 1 match the queries above; only the message id and text vary.
        return new ChatDetail(null, 2, 1, null, msgId, "2024-01-01 10:00:00", 0, 1, 0, text, null, null, null, null, null, null);
    }

    /**
     * The title is 玩具 followed by the id, which the history asserts read back; price and thumbnail
     * are fixed.
     */
    private static ToysHistory toy(int id) {
        ToysHistory t = new ToysHistory();
        t.setToy_id(id);
        t.setTitle("玩具" + id);
        t.setPrice(9.9f);
        t.setThumbnail_url("http://img.example/" + id + ".png");
        return t;
    }

    private static List<String> names(List<Area> list) {
        List<String> out = new ArrayList<>();
        for (Area a : list) out.add(a.getName());
        return out;
    }

    private static List<String> texts(List<ChatDetail> list) {
        List<String> out = new ArrayList<>();
        for (ChatDetail c : list) out.add(c.getText());
        return out;
    }
}
