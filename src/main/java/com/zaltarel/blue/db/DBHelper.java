/*
 * Single access point for the local greenDAO tables holding chat messages, toy browsing history
 * and areas. getInstance binds the three DAOs from the application DaoSession once, so that
 * session must exist before the first call. Chat rows arrive either one at a time through addChat
 * or in bulk from initData, which fetches messages over HTTP, converts them and inserts only those
 * not already stored. findChatList pages a conversation backwards by msg_id and hands the page
 * back in ascending order.
 */
package com.zaltarel.blue.db;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zaltarel.bean.JsonResult;
import com.zaltarel.bean.LetterDetail;
import com.zaltarel.bean.ListBean;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.DataUtils;
import com.zaltarel.blue.volley.RequestCallback;
import com.zaltarel.blue.volley.VolleyUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class DBHelper {

    private static DBHelper instance;

    private ChatDetailDao chatDetailDao;
    private ToysHistoryDao toysHistoryDao;
    private AreaDao areaDao;

    private DBHelper() {

    }

    /**
     * Synchronized on the class, so concurrent first calls create and wire only one instance.
     */
    public static synchronized DBHelper getInstance() {
        if (instance == null) {
            instance = new DBHelper();
            DaoSession daoSession = Application.getDaoSession();
            instance.chatDetailDao = daoSession.getChatDetailDao();
            instance.toysHistoryDao = daoSession.getToysHistoryDao();
            instance.areaDao = daoSession.getAreaDao();
        }
        return instance;
    }

    /**
     * Null or empty input is a no-op; each message is inserted only when no send_status 0 row with
     * its msg_id exists.
     */
    public void addChatList(List<ChatDetail> list) {
        if (list == null || list.size() == 0)
            return;
        for (ChatDetail item : list) {
            if (!isChatExists(item.getMsg_id())) {
                addChat(item);
            }
        }
    }

    public ChatDetail findChatByPrimaryKey(long id) {
        return chatDetailDao.load(id);
    }

    /**
     * Counts rather than loads rows, so no entities are built just to test existence.
     */
    public boolean isChatExists(long id) {
        QueryBuilder<ChatDetail> qb = chatDetailDao.queryBuilder();
        return qb.where(qb.and(ChatDetailDao.Properties.Msg_id.eq(id), ChatDetailDao.Properties.Send_status.eq(0))).buildCount().count() > 0;
    }

    public ChatDetail findChatById(long id, int send_status) {
        QueryBuilder<ChatDetail> qb = chatDetailDao.queryBuilder();
        List<ChatDetail> list = qb.where(qb.and(ChatDetailDao.Properties.Msg_id.eq(id), ChatDetailDao.Properties.Send_status.eq(send_status)))
                .limit(1)
                .list();

        // Returns null when nothing matches, so callers must check before use.
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    public void addChat(ChatDetail item) {
        chatDetailDao.insert(item);
    }

    public void updateChat(ChatDetail item) {
        chatDetailDao.update(item);
    }

    /**
     * Both where calls are combined with AND, so only rows matching both ids are deleted; entities
     * already cached in the session are left attached.
     */
    public void deleteChatList(int target_id, int user_id) {
        QueryBuilder<ChatDetail> qb = chatDetailDao.queryBuilder();
        qb.where(ChatDetailDao.Properties.Target_id.eq(target_id));
        qb.where(ChatDetailDao.Properties.User_id.eq(user_id));
        qb.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    // Messages older than the given msg id (all when id <= 0), in ascending order
    public List<ChatDetail> findChatList(long target_id, long user_id, long id, int limit) {
        QueryBuilder<ChatDetail> qb = chatDetailDao.queryBuilder();
        qb.where(ChatDetailDao.Properties.Target_id.eq(target_id));
        qb.where(ChatDetailDao.Properties.User_id.eq(user_id));
        if (id > 0) {
            qb.where(ChatDetailDao.Properties.Msg_id.lt(id));
        }
        // Sorting descending with a limit takes the newest rows below the cursor, and reversing
        // turns them ascending, e.g. msg_ids 1 to 10 with cursor 8 and limit 3 give 7, 6, 5,
        // returned as 5, 6, 7.
        List<ChatDetail> list = qb.orderDesc(ChatDetailDao.Properties.Msg_id)
                .orderDesc(ChatDetailDao.Properties.Id)
                .limit(limit).list();
        if (list != null) {
            Collections.reverse(list);
        }
        return list;
    }

    /**
     * Runs asynchronously; results are stored only when the response code is 0 and the item list
     * is non-empty, and failures are not handled here.
     */
    public void initData() {
        VolleyUtils http = new VolleyUtils();
        http.get("http://api.app.example:6969/user/allmessage", null, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                JsonResult<ListBean<LetterDetail>> jsonBean = JSON.parseObject(result.toString(), new TypeReference<JsonResult<ListBean<LetterDetail>>>() {
                });
                if (jsonBean.getCode() == 0 && DataUtils.listIsNotEmpty(jsonBean)) {
                    addChatList(DataUtils.toChatDetail(jsonBean.getExtra().getItems()));
                }
            }
        });
    }

    /**
     * Deletes any earlier entry for the same toy before inserting, so each toy appears once and
     * the new row gets the highest id, putting it first in loadToysHistory.
     */
    public void addToysHistory(ToysHistory toys) {
        toysHistoryDao.queryBuilder().where(ToysHistoryDao.Properties.Toy_id.eq(toys.getToy_id())).buildDelete().executeDeleteWithoutDetachingEntities();
        toysHistoryDao.insert(toys);
    }

    public void clearToysHistory() {
        toysHistoryDao.deleteAll();
    }

    /**
     * Newest first, because rows are ordered by descending id.
     */
    public List<ToysHistory> loadToysHistory() {
        QueryBuilder<ToysHistory> qb = toysHistoryDao.queryBuilder();
        return qb.orderDesc(ToysHistoryDao.Properties.Id).list();
    }

    /**
     * Returns the direct children of the given area; an unknown parent id gives an empty list.
     */
    public List<Area> loadAreaByParentId(int parent_id) {

        return areaDao.queryBuilder().where(AreaDao.Properties.Parent_id.eq(parent_id)).list();
    }
}
