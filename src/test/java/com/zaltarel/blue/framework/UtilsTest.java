/*
 * Pins the shared helpers of Util, DataUtils and Constant: relative times, code labels, price and
 * size formats, masked phone numbers, ages and star signs. It also checks how letters turn into
 * chat rows and history rows into Toys, and how a BaseRecyclerView and a UniversalImageView lay
 * out. The ago helper builds times back from the current clock, so the expected texts hold on any
 * day the tests run. Letters and users come from small builders with fixed ids and texts.
 */
package com.zaltarel.blue.framework;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.LinearLayout;

import com.zaltarel.bean.DynamicList;
import com.zaltarel.bean.Image;
import com.zaltarel.bean.LetterDetail;
import com.zaltarel.bean.TextImage;
import com.zaltarel.bean.Toys;
import com.zaltarel.bean.User;
import com.zaltarel.blue.BaseTest;
import com.zaltarel.blue.db.ChatDetail;
import com.zaltarel.blue.db.ToysHistory;
import com.zaltarel.blue.framework.adapter.DynamicListAdapter;
import com.zaltarel.blue.view.BaseRecyclerView;
import com.zaltarel.blue.view.UniversalImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The rules of the shared texts and conversions: relative times, code texts, ages, signs, chat rows; list and image views. */
public class UtilsTest extends BaseTest {

    /**
     * Formats a moment the given minutes before now with DataUtils.dateFormat, the format
     * getPeriodStr reads; 5 gives a moment 300000 ms back.
     */
    private static String ago(long minutes) {
        return DataUtils.dateFormat(new Date(System.currentTimeMillis() - minutes * 60000));
    }

    @Test
    public void periodTexts() {
        assertEquals("刚刚", Util.getPeriodStr(ago(0)));
        assertEquals("5分钟前", Util.getPeriodStr(ago(5)));
        // Three hours and five minutes still read 3小时前, so hours are cut down to whole ones;
        // likewise two days and five minutes read 2天前.
        assertEquals("3小时前", Util.getPeriodStr(ago(3 * 60 + 5)));
        assertEquals("2天前", Util.getPeriodStr(ago(2 * 24 * 60 + 5)));
        // Ten days back is past the relative texts, so only the first ten characters, the date
        // part, are shown.
        String old = ago(10 * 24 * 60);
        assertEquals(old.substring(0, 10), Util.getPeriodStr(old));
        // A text that is not a date comes back unchanged.
        assertEquals("昨天", Util.getPeriodStr("昨天"));
        // diffDate counts whole minutes: 6 min 30 s gives 6.
        assertEquals(6, DataUtils.diffDate("2016-05-04 10:00:00", "2016-05-04 10:06:30"));
    }

    @Test
    public void codeTexts() {
        assertEquals("待付款", Constant.OrderStatus.getText(Constant.OrderStatus.NotPaid.getValue()));
        // An unknown code yields an empty text rather than an exception.
        assertEquals("", Constant.OrderStatus.getText(99));
        assertEquals("微信支付", Constant.PAY_METHOD.getText(Constant.PAY_METHOD.WXPAY.getValue()));
        assertEquals("回复了你的评论", Constant.DynamicType.getText(Constant.DynamicType.Reply.getValue()));
    }

    @Test
    public void numbersAndNames() {
        // Prices keep two decimals, 1536 bytes are 1536/1024 = 1.50KB, and single digits get a
        // leading zero.
        assertEquals("12.50", Util.formatPrice(12.5f));
        assertEquals("1.50KB", DataUtils.formatCache(1536));
        assertEquals("07", DataUtils.formatInteger(7));
        // An 11-digit mobile number has its middle four digits masked; another nick stays as it
        // is.
        assertEquals("138****0001", Util.convertNick("13800000001"));
        assertEquals("小蓝", Util.convertNick("小蓝"));
        // A number of the right length that starts with 12 is not taken as a mobile number.
        assertFalse(Util.isMobileNum("12800000001"));
    }

    @Test
    public void ageAndSign() {
        // A birthday twenty years ago plus one day has not come yet this year, so the age is 19.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -20);
        c.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals("19岁", DataUtils.countAge(DataUtils.dateFormat(c.getTime()).substring(0, 10)));
        assertEquals("", DataUtils.countAge(null));
        // 1990-01-19 is still 摩羯座 and 1990-01-20 already 水瓶座; Util.getConstellation takes month
        // and day instead, and 12-22 gives 摩羯座.
        assertEquals("摩羯座", DataUtils.getConstellation("1990-01-19"));
        assertEquals("水瓶座", DataUtils.getConstellation("1990-01-20"));
        assertEquals("摩羯座", Util.getConstellation(12, 22));
    }

    /** A message from the logged-in user targets its receiver; one to the user targets its sender. */
    @Test
    public void chatRowsAndToys() throws Exception {
        // With user 1 logged in, letter 11 from 1 to 2 becomes action type 1 and letter 12 from 2
        // to 1 action type 2; both rows get target 2 and user 1.
        login(1);
        List<ChatDetail> rows = DataUtils.toChatDetail(Arrays.asList(letter(11, 1, 2, "hi"), letter(12, 2, 1, "yo")));
        assertEquals(Arrays.asList(1, 2), Arrays.asList(rows.get(0).getAction_type(), rows.get(1).getAction_type()));
        assertEquals(Arrays.asList(2, 2), Arrays.asList(rows.get(0).getTarget_id(), rows.get(1).getTarget_id()));
        assertEquals(Arrays.asList(1, 1), Arrays.asList(rows.get(0).getUser_id(), rows.get(1).getUser_id()));
        // The face is the sender's avatar thumbnail, face2 for user 2, and the resource id is the
        // content's id, 12.
        assertEquals("face2", rows.get(1).getFace());
        assertEquals(12L, (long) rows.get(1).getMsg_id());
        assertEquals("yo", rows.get(1).getText());
        assertEquals(12L, (long) rows.get(1).getResource_id());

        // ToysHistory fields map onto Toys, with the thumbnail placed in the logo image.
        Toys toys = DataUtils.toToys(Collections.singletonList(new ToysHistory(3L, 7, "熊", 9.9f, "t.png"))).get(0);
        assertEquals(Arrays.<Object>asList(7, "熊", 9.9f, "t.png"),
                Arrays.<Object>asList(toys.getToy_id(), toys.getTitle(), toys.getPrice(), toys.getLogo().getThumbnail_url()));
    }

    /** A list shows the items its adapter holds when it is set; an image takes the height of its ratio. */
    @Test
    public void listShowsItsAdaptersItemsAndImageTakesItsRatio() throws Exception {
        // A plain Activity hosts a 320x400 list and a 320-wide image, and the looper is idled so
        // both are laid out before the adapter is set.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(a);
        root.setOrientation(LinearLayout.VERTICAL);
        BaseRecyclerView list = new BaseRecyclerView(a);
        list.setLayoutManager(new LinearLayoutManager(a));
        root.addView(list, new LinearLayout.LayoutParams(320, 400));
        UniversalImageView image = new UniversalImageView(a);
        root.addView(image, new LinearLayout.LayoutParams(320, 10));
        a.setContentView(root);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        DynamicListAdapter adapter = new DynamicListAdapter(a);
        DynamicList anonymous = new DynamicList();
        anonymous.setUser_anonymous_status(1);
        // Two anonymous items must become two child views once the adapter is set after the first
        // layout.
        adapter.addAll(Arrays.asList(anonymous, anonymous));
        list.setAdapter(adapter);
        // A 16:9 ratio on a 320 width gives 320*9/16 = 180, replacing the height of 10 from the
        // layout params once the requested layout runs.
        image.setRatioByWidth(16, 9);
        image.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, list.getChildCount());
        assertEquals(180, image.getHeight());
    }

    /**
     * The content's redirect is fixed at 12 and its id equals the message id, so letter 12 yields
     * resource id 12.
     */
    private static LetterDetail letter(long id, int from, int to, String text) {
        LetterDetail l = new LetterDetail();
        l.setMessage_id(id);
        l.setFrom_user(user(from));
        l.setTo_user(user(to));
        l.setSend_date("2016-05-04 10:00:00");
        TextImage content = new TextImage();
        content.setText(text);
        content.setRedirect(12);
        content.setId(id);
        l.setMessage_content(content);
        return l;
    }

    /**
     * The avatar thumbnail is face followed by the id, the value chat rows copy as their face.
     */
    private static User user(int id) {
        User u = new User();
        u.setUser_id(id);
        Image avatar = new Image();
        avatar.setThumbnail_url("face" + id);
        u.setAvatar(avatar);
        return u;
    }
}
