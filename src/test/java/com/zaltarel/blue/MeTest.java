/*
 * Exercises the me tab and the coin, level, coin-shop, order and address screens against the test
 * backend. Tests log in as a seeded user and, where needed, seed level and coins into preferences
 * with wealth. They start a screen, wait until its views or adapters show the backend's data, then
 * click through and check the next started intent, toasts, dialogs and the backend store. The
 * exchange tests separate client and server checks: a level too low stops the flow before any
 * dialog, while stale stored coins get past the client and are refused by the server. The address
 * test drives the add-address and area-wheel screens by hand and passes each result back with
 * receiveResult.
 */
package com.zaltarel.blue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.zaltarel.bean.UserAddress;
import com.zaltarel.blue.db.Area;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.Preference;
import com.zaltarel.blue.framework.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import kankan.wheel.widget.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Me: the me tab, coins and their log, level, the coin shop, exchange, address and exchange orders. */
public class MeTest extends BaseTest {

    /**
     * Reads a TextView's text as a String; a view of another type with that id throws
     * ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Class name of the activity an intent targets, for comparison with expected screens.
     */
    private static String started(Intent i) {
        return i.getComponent().getClassName();
    }

    /** Level and coins as the me tab stores them. */
    private static void wealth(int level, int coin) {
        // These are the keys the me tab writes after loading, so screens that check level or coins
        // locally read these values.
        Preference.setParam("level", level);
        Preference.setParam("coin_count", coin);
    }

    @Test
    public void meTabShowsProfileLevelAndCoinsAndOpensEntries() throws Exception {
        login(1);
        // Position 4 opens the me tab, and the wait ends only once both the nick and the coin
        // count have arrived from the backend.
        ActivityMain a = start(ActivityMain.class, new Intent().putExtra("position", 4));
        waitFor(() -> "小蓝".equals(text(a, R.id.tv_my_nick)) && "500".equals(text(a, R.id.tv_coin)));
        assertEquals("LV3", text(a, R.id.tv_my_level));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_login).getVisibility());
        // Loading the tab also stores the coin count and level in preferences.
        assertEquals(500, (int) Preference.getParam("coin_count", 0));
        assertEquals(3, (int) Preference.getParam("level", 0));
        a.findViewById(R.id.tv_coin_shop).performClick();
        assertEquals(ActivityCoinShop.class.getName(), started(nextStarted()));
        a.findViewById(R.id.tv_coin).performClick();
        assertEquals(ActivityMyCoin.class.getName(), started(nextStarted()));
        a.findViewById(R.id.tv_my_level).performClick();
        assertEquals(ActivityMyLevel.class.getName(), started(nextStarted()));
    }

    @Test
    public void meTabLoggedOutShowsLoginSendsShopToLoginAndOpensCoins() throws Exception {
        ActivityMain a = start(ActivityMain.class, new Intent().putExtra("position", 4));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_un_login).getVisibility());
        // the header keeps its layout's height, the login button in its middle
        View login = a.findViewById(R.id.ll_un_login), header = (View) login.getParent();
        // 200 dp in pixels; the login block's vertical centre may be off the header's centre by at
        // most one pixel of rounding.
        assertEquals(Util.dip2px(a, 200), header.getHeight());
        assertEquals(header.getHeight() / 2, login.getTop() + login.getHeight() / 2, 1);
        a.findViewById(R.id.tv_coin_shop).performClick();
        // Logged out, the shop sends the user to login, while the coin entry opens directly.
        assertEquals(ActivityLogin.class.getName(), started(nextStarted()));
        // 狼币 opens without a login: the new-hand tasks, none finished
        a.findViewById(R.id.tv_coin).performClick();
        ActivityMyCoin coin = start(ActivityMyCoin.class, nextStarted());
        // Four new-hand tasks; row 0 is built straight from the adapter to read its button label,
        // which shows the task as not done.
        waitFor(() -> coin.mNewHandAdapter.getCount() == 4);
        View task = coin.mNewHandAdapter.getView(0, null, coin.mNewHandListView);
        assertEquals("去完成", ((TextView) task.findViewById(R.id.tv_finish)).getText().toString());
    }

    @Test
    public void myCoinShowsWealthTasksAndRules() throws Exception {
        login(10000);
        ActivityMyCoin a = start(ActivityMyCoin.class, null);
        // The experience figure and both task lists load separately, so all three are awaited.
        waitFor(() -> "20".equals(text(a, R.id.tv_exp)) && a.mDailyAdapter.getCount() == 6 && a.mNewHandAdapter.getCount() == 4);
        assertEquals("发私信", a.mDailyAdapter.getItem(4).getAction_title());
        // 小红 has no signature yet: that task is still to do and leads to the profile
        View task = a.mNewHandAdapter.getView(1, null, a.mNewHandListView);
        TextView finish = (TextView) task.findViewById(R.id.tv_finish);
        assertEquals("去完成", finish.getText().toString());
        // The unfinished task's button opens the profile editor.
        finish.performClick();
        assertEquals(ActivityUpdatePersonInfo.class.getName(), started(nextStarted()));
        a.findViewById(R.id.tv_rules).performClick();
        assertEquals("http://www.service.example/wealth_coin.html", nextStarted().getStringExtra("url"));
        // The menu item opens the coin log.
        shadowOf(a).clickMenuItem(R.id.action_settings);
        assertEquals(ActivityMyCoinDetail.class.getName(), started(nextStarted()));
    }

    @Test
    public void coinLogPages() throws Exception {
        login(1);
        ActivityMyCoinDetail a = start(ActivityMyCoinDetail.class, null);
        // The first page gives 11 rows, and the fling to the end loads the rest, for 14 in all.
        waitFor(() -> a.mAdapter.getItemCount() == 11);
        MessagesTest.fling(a.mRecyclerView, true);
        waitFor(() -> a.mAdapter.getItemCount() == 14);
    }

    @Test
    public void myLevelDrawsTheBarAroundTheUsersLevel() throws Exception {
        login(1);
        ActivityMyLevel a = start(ActivityMyLevel.class, null);
        // Both conditions are awaited before the bar's labels are read.
        waitFor(() -> a.mIsUpdated && a.mAdapter.getCount() == 6);
        // With 420 experience at LV3, whose threshold is 300, the bar shows LV2 at its left, LV3
        // with 300 in the middle and LV4 at its right, and the cursor shows level and experience
        // on two lines.
        assertEquals("LV3", text(a, R.id.tv_level));
        assertEquals("420", text(a, R.id.tv_exp));
        assertEquals("LV2", text(a, R.id.tv_min_level));
        assertEquals("LV3", text(a, R.id.tv_middle_level));
        assertEquals("300", text(a, R.id.tv_middle_exp));
        assertEquals("LV4", text(a, R.id.tv_max_level));
        assertEquals("LV3\n420", text(a, R.id.tv_level_cursor));
    }

    @Test
    public void myLevelCursorCountsFromTheSecondLevelsStart() throws Exception {
        // LV1 runs from 50 to 99: 小红's 75 is half way along it, in the bar's first third
        backend.store.find("levels", "rank", 0).put("max_quantity", 49);
        backend.store.find("levels", "rank", 1).put("min_quantity", 50);
        backend.store.find("wealth", "user_id", 10000).put("experience", 75);
        login(10000);
        ActivityMyLevel a = start(ActivityMyLevel.class, null);
        waitFor(() -> a.mIsUpdated);
        View cursor = a.findViewById(R.id.tv_level_cursor);
        int left = ((ViewGroup.MarginLayoutParams) cursor.getLayoutParams()).leftMargin;
        // The cursor's centre, its left margin plus half its width, must lie left of one third of
        // mTotalWidth.
        assertTrue(left + cursor.getWidth() / 2 < a.mTotalWidth / 3);
    }

    @Test
    public void coinShopExchangesGoodsIntoAnOrder() throws Exception {
        login(1);
        // Level 3 and 500 coins are seeded so the product page's local checks pass.
        wealth(3, 500);
        ActivityCoinShop shop = start(ActivityCoinShop.class, null);
        // Ten goods on the first page, and twelve after the fling loads the next one.
        waitFor(() -> shop.mAdapter.getItemCount() == 10);
        MessagesTest.fling(shop.mRecyclerView, true);
        waitFor(() -> shop.mAdapter.getItemCount() == 12);
        // Scrolling back gives row 0 a view holder, and clicking it opens the detail for goods id
        // 1.
        shop.mRecyclerView.scrollToPosition(0);
        waitFor(() -> shop.mRecyclerView.findViewHolderForAdapterPosition(0) != null);
        shop.mRecyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = nextStarted();
        assertEquals(1, detail.getIntExtra("id", 0));
        ActivityProductDetail p = start(ActivityProductDetail.class, detail);
        // The title and the address line are both awaited, because the exchange uses the address.
        waitFor(() -> "恐龙积木".equals(text(p, R.id.tv_title)) && "小蓝  13800000001".equals(text(p, R.id.tv_name_phone)));
        // Exchange opens a dialog whose own tv_exchange confirms. An AlertDialog then follows, and
        // its positive button starts the order detail.
        p.findViewById(R.id.tv_exchange).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_exchange).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent order = nextStarted();
        assertEquals(ActivityOrderDetail.class.getName(), started(order));
        // The server balance reads 400 after starting at 500, the stored count follows it, and the
        // goods' stock reads 4.
        assertEquals(400, backend.store.find("users", "user_id", 1).path("coin").asInt());
        assertEquals(400, (int) Preference.getParam("coin_count", 0));
        assertEquals(4, backend.store.find("goods", "toy_exchange_id", 1).path("stock").asInt());
        ActivityOrderDetail o = start(ActivityOrderDetail.class, order);
        waitFor(() -> "付款方式：狼币".equals(text(o, R.id.tv_pay_method)));
        assertEquals("小蓝  13800000001", text(o, R.id.tv_name_phone));
        assertEquals("暂无物流信息", text(o, R.id.tv_logistics_info));
    }

    @Test
    public void exchangeOrderOpensItsLogistics() throws Exception {
        login(1);
        // The order id is passed as a long, and the logistics row must forward the same id.
        ActivityOrderDetail o = start(ActivityOrderDetail.class, new Intent().putExtra("order_id", 1001L));
        waitFor(() -> "已签收".equals(text(o, R.id.tv_logistics_info)));
        o.findViewById(R.id.ll_logistics).performClick();
        Intent l = nextStarted();
        assertEquals(ActivityLogisticsDetail.class.getName(), started(l));
        assertEquals(1001L, l.getLongExtra("order_id", 0));
    }

    @Test
    public void goodsAboveTheUsersLevelCannotBeExchanged() throws Exception {
        login(1);
        wealth(3, 500);
        ActivityProductDetail p = start(ActivityProductDetail.class, new Intent().putExtra("id", 2));
        waitFor(() -> "遥控赛车".equals(text(p, R.id.tv_title)));
        p.findViewById(R.id.tv_exchange).performClick();
        // At level 3 this goods item cannot be exchanged, so the click opens no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theServerRefusesWhenTheStoredCoinsAreStale() throws Exception {
        login(1);
        // 5000 coins in preferences get past the client check, but the server still holds 500. It
        // refuses with a toast, keeps the balance and leaves the order list at three.
        wealth(3, 5000);
        ActivityProductDetail p = start(ActivityProductDetail.class, new Intent().putExtra("id", 3));
        waitFor(() -> "拼装机器人".equals(text(p, R.id.tv_title)) && "小蓝  13800000001".equals(text(p, R.id.tv_name_phone)));
        p.findViewById(R.id.tv_exchange).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_exchange).performClick();
        waitFor(() -> "狼币不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(500, backend.store.find("users", "user_id", 1).path("coin").asInt());
        assertEquals(3, backend.store.list("exchange_orders").size());
    }

    @Test
    public void exchangeWithoutAnAddressAsksForOneFirst() throws Exception {
        // User 3 has no stored address.
        login(3);
        wealth(2, 100);
        ActivityProductDetail p = start(ActivityProductDetail.class, new Intent().putExtra("id", 1));
        waitFor(() -> "恐龙积木".equals(text(p, R.id.tv_title)) && backend.requests.toString().contains("GET /user/address"));
        // After the address request, 300 ms more lets its reply be shown as the no-address notice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, p.findViewById(R.id.tv_no_address).getVisibility());
        p.findViewById(R.id.tv_exchange).performClick();
        // The exchange click toasts, and a second later starts the add-address screen for a result
        // with request code 1234.
        assertEquals("还没添加配送地址哦！", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowActivity.IntentForResult add = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(1234, add.requestCode);
        ActivityAddAddress ad = start(ActivityAddAddress.class, add.intent);
        ((EditText) ad.findViewById(R.id.et_name)).setText("小明");
        ((EditText) ad.findViewById(R.id.et_phone)).setText("13800000003");
        ((EditText) ad.findViewById(R.id.et_address)).setText("人民路1号");
        // Saving with name, phone and street but no area is refused with a toast.
        ad.findViewById(R.id.tv_save).performClick();
        assertEquals("请填写完整的收货信息", ShadowToast.getTextOfLatestToast());
        // The area field opens the wheel picker for a result. Accepting its starting rows returns
        // an area beginning with the first province, which receiveResult hands back, and no
        // address has been posted yet.
        ad.findViewById(R.id.tv_area).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(ad).getNextStartedActivityForResult();
        WheelActivity w = start(WheelActivity.class, pick.intent);
        w.findViewById(R.id.tv_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
        shadowOf(ad).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(w).getResultIntent());
        assertTrue(text(ad, R.id.tv_area).startsWith("北京市"));
        assertFalse(backend.requests.toString().contains("POST /user/address"));
        // With the area set, save posts the address and finishes. Its result goes to the product
        // page, which then shows the new name and phone, and the stored province is 110000.
        ad.findViewById(R.id.tv_save).performClick();
        waitFor(ad::isFinishing);
        shadowOf(p).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(ad).getResultIntent());
        assertEquals("小明  13800000003", text(p, R.id.tv_name_phone));
        JsonNode saved = backend.store.where("addresses", "user_id", 3).get(0);
        assertEquals(110000, saved.path("province").asInt());
    }

    // Wheels turned past their first row, then a city without districts, then a province without cities.
    @Test
    public void areaWheelsTakeACityWithoutDistrictsAndAProvinceWithoutCities() throws Exception {
        // Adds a city under province 440000 and a province with parent 0 and no cities to the
        // local area table.
        Application.getDaoSession().getAreaDao().insert(new Area(null, 440400, "珠海市", 440000));
        Application.getDaoSession().getAreaDao().insert(new Area(null, 710000, "台湾省", 0));
        WheelActivity w = start(WheelActivity.class, null);
        WheelView prov = (WheelView) w.findViewById(R.id.wheel_prov), city = (WheelView) w.findViewById(R.id.wheel_city),
                area = (WheelView) w.findViewById(R.id.wheel_area);
        // The area wheel is moved off row 0 before the city changes to one without districts, and
        // the result must still name that city.
        prov.setCurrentItem(2); // 广东省: 广州市
        area.setCurrentItem(1);
        city.setCurrentItem(2); // 珠海市
        w.findViewById(R.id.tv_ok).performClick();
        UserAddress a = (UserAddress) shadowOf(w).getResultIntent().getSerializableExtra("address");
        assertEquals("珠海市", a.getCityName());

        // A fresh picker: the city is moved to row 1, then the province to one without cities, and
        // the result must name that province with -1 as city.
        w = start(WheelActivity.class, null);
        prov = (WheelView) w.findViewById(R.id.wheel_prov);
        prov.setCurrentItem(2);
        ((WheelView) w.findViewById(R.id.wheel_city)).setCurrentItem(1); // 深圳市
        prov.setCurrentItem(4); // 台湾省
        w.findViewById(R.id.tv_ok).performClick();
        a = (UserAddress) shadowOf(w).getResultIntent().getSerializableExtra("address");
        assertEquals("台湾省", a.getProvinceName());
        assertEquals(-1, a.getCity());
    }
}
