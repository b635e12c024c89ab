/*
 * Tests the shop's cart, order confirmation, payment and order screens against the test backend,
 * reading stock and order rows from its store to check what each screen caused. buy fills the
 * process-wide CartManager through the toy detail screen, so cart contents carry into the screens
 * started later in a test, and pos maps a toy to its cart row. PayTask.answer and
 * ActivityMyOrder.cancel_order_id are static and changed by some tests, so unpaid resets both
 * after every test. notifyPaid posts a payment notice to the server the app talks to, which the
 * server needs before an order shows as paid.
 */
package com.zaltarel.blue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.zaltarel.blue.cart.CartItem;
import com.zaltarel.blue.cart.CartManager;
import com.zaltarel.blue.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import static com.zaltarel.blue.ToysTest.list;
import static com.zaltarel.blue.ToysTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ShopTest extends BaseTest {

    /**
     * Restores the cancelled-payment answer and clears the cancelled id, both static and so shared
     * across tests.
     */
    @After
    public void unpaid() {
        // With this answer, paying shows the cancelled toast and leaves the order unpaid, as
        // payUnpaidStaysUnpaid checks.
        PayTask.answer = "resultStatus={6001};memo={用户取消};result={}";
        ActivityMyOrder.cancel_order_id = 0;
    }

    /** Puts the toy in the cart from its detail screen, n times. */
    private void buy(int toyId, int n) throws Exception {
        ActivityToysDetail d = start(ActivityToysDetail.class, new Intent().putExtra("toy_id", toyId));
        // Waits for the toy's details to load; each click of tv_buy then adds one to the cart.
        waitFor(() -> d.mDetail != null);
        for (int i = 0; i < n; i++) d.findViewById(R.id.tv_buy).performClick();
    }

    /**
     * Yields null once the order row is deleted, as the delete step checks.
     */
    private ObjectNode order(long id) {
        return backend.store.find("orders", "order_id", id);
    }

    private int stock(int toyId) {
        return backend.store.find("toys", "toy_id", toyId).path("stock").asInt();
    }

    /** The row of the toy in the cart screen, which lists the cart in its order. */
    private static int pos(int toyId) {
        // Cart rows follow CartManager.getAll order; -1 means the toy is not in the cart.
        List<CartItem> all = CartManager.getInstance().getAll();
        for (int i = 0; i < all.size(); i++) if (all.get(i).getToy().getToy_id() == toyId) return i;
        return -1;
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work the button posted runs before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the cart counts, steps and totals the checked toys; checkout checks stock, then confirms the
    // order, which the server makes (stock taken) before ActivityPay opens on it.
    @Test
    public void cartCheckoutConfirmOrder() throws Exception {
        buy(1, 2); // 59 each
        buy(3, 1); // 129, stock 2
        buy(5, 1); // 25.8
        ActivityCart cart = start(ActivityCart.class, null);
        RecyclerView rv = list(cart, R.id.rv_list);
        assertEquals(3, rv.getAdapter().getItemCount());
        // 2 × 59 + 129 + 25.80 = 272.80.
        assertEquals("￥272.80", text(cart, R.id.tv_total_price));
        // A long click asks to remove the row; confirming drops toy 5: 272.80 − 25.80 = 247.00.
        row(rv, pos(5)).performLongClick();
        confirm();
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("￥247.00", text(cart, R.id.tv_total_price));
        int pos3 = pos(3);
        View toy3 = row(rv, pos3);
        toy3.findViewById(R.id.iv_plus).performClick();
        // Plus stops at toy 3's stock of 2, so the total is 2 × 59 + 2 × 129 = 376.00.
        toy3.findViewById(R.id.iv_plus).performClick(); // stock 2: stays 2
        assertEquals("2", ((TextView) row(rv, pos3).findViewById(R.id.tv_count)).getText().toString());
        assertEquals("￥376.00", text(cart, R.id.tv_total_price));
        // With two rows, 1 − pos3 is toy 1's row; unchecking it leaves 2 × 129 = 258.00 and clears
        // check-all.
        row(rv, 1 - pos3).findViewById(R.id.chk).performClick();
        assertEquals("￥258.00", text(cart, R.id.tv_total_price));
        assertEquals(false, ((CheckedTextView) cart.findViewById(R.id.chk_all)).isChecked());

        // Not logged in, checkout opens the login screen.
        cart.findViewById(R.id.tv_ok).performClick();
        assertEquals(ActivityLogin.class.getName(), nextStarted().getComponent().getClassName());

        login(1);
        // With stock cut to 1, checkout is refused for one toy and nothing starts; reducing toy 3
        // to 1 lets it through.
        backend.store.find("toys", "toy_id", 3).put("stock", 1); // sold meanwhile
        cart.findViewById(R.id.tv_ok).performClick();
        waitFor(() -> "有1件商品库存不足，请重新选择".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted());
        row(rv, pos3).findViewById(R.id.iv_reduce).performClick();
        cart.findViewById(R.id.tv_ok).performClick();
        Intent next = waitFor(this::nextStarted);
        assertEquals(ActivityConfirmOrder.class.getName(), next.getComponent().getClassName());

        // Started with the cart's intent, the screen shows user 1's address and 129.00 with no
        // postage.
        ActivityConfirmOrder c = start(ActivityConfirmOrder.class, next);
        waitFor(() -> text(c, R.id.tv_name_phone).equals("小蓝 13800000001"));
        waitFor(() -> text(c, R.id.tv_total_price).equals("实付款：￥129.00"));
        assertEquals("￥0.00", text(c, R.id.tv_postage));
        c.findViewById(R.id.tv_ok).performClick();
        Intent pay = waitFor(this::nextStarted);
        assertEquals(ActivityPay.class.getName(), pay.getComponent().getClassName());
        // The server made the order with status 1, and toy 3's stock fell from 1 to 0.
        ObjectNode o = order(pay.getLongExtra("order_id", 0));
        assertEquals(1, o.path("order_status").asInt());
        assertEquals(129.0f, pay.getFloatExtra("total_price", 0), 0.001);
        assertEquals(0, stock(3));
        assertEquals(1, CartManager.getInstance().getCount()); // the unchecked toy stays
    }

    // with postage under the free line; with no address the order is refused.
    @Test
    public void confirmOrderPostageAndNoAddress() throws Exception {
        buy(5, 1); // 25.8
        // User 10000 has no address, so the no-address view shows.
        login(10000);
        ActivityConfirmOrder c = start(ActivityConfirmOrder.class, null);
        // 35.80 − 25.80 = 10.00 postage below the free line.
        waitFor(() -> text(c, R.id.tv_total_price).equals("实付款：￥35.80"));
        assertEquals(View.VISIBLE, c.findViewById(R.id.tv_no_address).getVisibility());
        c.findViewById(R.id.tv_ok).performClick();
        assertEquals("还没添加配送地址哦！", ShadowToast.getTextOfLatestToast());
        // Tapping the address area opens the add-address screen.
        c.findViewById(R.id.ll_address_container).performClick();
        assertEquals(ActivityAddAddress.class.getName(), nextStarted().getComponent().getClassName());
    }

    // the server checks the stock again when it makes the order.
    @Test
    public void orderRefusedWhenSoldOut() throws Exception {
        buy(13, 1); // stock 0
        login(1);
        ActivityConfirmOrder c = start(ActivityConfirmOrder.class, null);
        waitFor(() -> text(c, R.id.tv_name_phone).length() > 0);
        // The server refuses with the toy's name; nothing starts and the cart keeps the toy.
        c.findViewById(R.id.tv_ok).performClick();
        waitFor(() -> "世界地图拼图库存不足".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted());
        // The store still holds its six orders, so none was made.
        assertEquals(6, backend.store.list("orders").size());
        assertEquals(1, CartManager.getInstance().getCount());
    }

    // the billing stand-ins answer unpaid: the order stays unpaid and the screen says so.
    @Test
    public void payUnpaidStaysUnpaid() throws Exception {
        login(1);
        // The total from the intent is shown to two places.
        ActivityPay pay = start(ActivityPay.class, new Intent().putExtra("order_id", 1L).putExtra("total_price", 69f));
        assertEquals("￥69.00", text(pay, R.id.tv_total_price));
        pay.findViewById(R.id.tv_pay).performClick();
        waitFor(() -> "取消了支付".equals(ShadowToast.getTextOfLatestToast()));
        // Order 1 keeps status 1, and pay_method is 1 after the default method is tried.
        assertEquals(1, order(1).path("order_status").asInt());
        assertEquals(1, order(1).path("pay_method").asInt());

        ShadowToast.reset();
        ((RadioGroup) pay.findViewById(R.id.group_pay)).check(R.id.wx);
        pay.findViewById(R.id.tv_pay).performClick();
        Intent answer = waitFor(this::nextStarted);
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        waitFor(() -> "取消了支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, order(1).path("order_status").asInt());
    }

    // a paid answer (set here, among the tests) reaches the success page; with the payer's notice
    // to the server the order shows paid.
    @Test
    public void paidReachesSuccessAndTheOrder() throws Exception {
        login(1);
        // A 9000 status with success true is the answer the pay screen treats as paid.
        PayTask.answer = "resultStatus={9000};memo={};result={success=\"true\"}";
        ActivityPay pay = start(ActivityPay.class, new Intent().putExtra("order_id", 1L).putExtra("total_price", 69f));
        pay.findViewById(R.id.tv_pay).performClick();
        waitFor(() -> pay.isFinishing());
        // Two screens start in no fixed order, so the success intent is picked by class.
        Intent a = nextStarted(), b = nextStarted(); // ActivityMain and the success page
        Intent success = a.getComponent().getClassName().equals(ActivityPaySuccess.class.getName()) ? a : b;
        assertEquals(ActivityPaySuccess.class.getName(), success.getComponent().getClassName());
        notifyPaid(order(1)); // the payer's server tells ours, with the sign ours issued

        ActivityPaySuccess s = start(ActivityPaySuccess.class, success);
        s.findViewById(R.id.tv_to_order).performClick();
        ActivityMyOrderDetail detail = start(ActivityMyOrderDetail.class, nextStarted());
        // The detail shows the order number, the method tried, and no action buttons now that the
        // order is paid.
        waitFor(() -> text(detail, R.id.tv_order_no).contains(order(1).path("order_num").asText()));
        assertEquals("付款方式：支付宝", text(detail, R.id.tv_pay_method));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_btn_container).getVisibility());
    }

    private static void notifyPaid(ObjectNode order) throws Exception {
        // Sends the order number as out_trade_no and the pay_sign the store holds, as JSON.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.shop.example:6969/order/notify").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"out_trade_no\":\"" + order.path("order_num").asText() + "\",\"sign\":\""
                    + order.path("pay_sign").asText() + "\"}").getBytes("UTF-8"));
        }
        // Reading the response code completes the exchange; anything but 200 fails the test.
        assertEquals(200, c.getResponseCode());
    }

    // my orders list with their buttons; cancel an unpaid one (stock back), delete a finished one;
    // detail and logistics.
    @Test
    public void myOrdersCancelDeleteDetailLogistics() throws Exception {
        login(1);
        ActivityMyOrder my = start(ActivityMyOrder.class, null);
        RecyclerView rv = list(my, R.id.rv_list);
        waitFor(() -> rv.getAdapter().getItemCount() == 5); // user 10000's order not listed
        View unpaid = row(rv, 4); // order 1, newest first
        assertEquals("待付款", ((TextView) unpaid.findViewById(R.id.tv_order_status)).getText().toString());
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.tv_pay).getVisibility());
        // Toy 2 is order 1's item; cancelling must give one back to its stock.
        int stock = stock(2);
        unpaid.findViewById(R.id.tv_cancel).performClick();
        confirm();
        // Cancel sets status 5, and the same row then reads as closed.
        waitFor(() -> order(1).path("order_status").asInt() == 5);
        waitFor(() -> ((TextView) row(rv, 4).findViewById(R.id.tv_order_status)).getText().toString().equals("已关闭"));
        assertEquals(stock + 1, stock(2));

        View finished = row(rv, 1); // order 4
        assertEquals(View.VISIBLE, finished.findViewById(R.id.tv_delete).getVisibility());
        finished.findViewById(R.id.tv_delete).performClick();
        confirm();
        // Deleting removes the row from the list and the order from the store.
        waitFor(() -> rv.getAdapter().getItemCount() == 4);
        assertNull(order(4));

        // After the delete, order 3 moves up to row 1.
        row(rv, 1).performClick(); // order 3, shipped
        ActivityMyOrderDetail detail = start(ActivityMyOrderDetail.class, nextStarted());
        waitFor(() -> text(detail, R.id.tv_logistics_info).equals("派送中"));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_btn_container).getVisibility());
        detail.findViewById(R.id.ll_logistics).performClick();
        ActivityLogisticsDetail logistics = start(ActivityLogisticsDetail.class, nextStarted());
        waitFor(() -> text(logistics, R.id.tv_logistics_company).equals("蓝鸟快递"));
        // The logistics screen lists three entries for order 3.
        assertEquals(3, list(logistics, R.id.rv_list).getAdapter().getItemCount());
    }

    // an unpaid order's detail cancels it; a paid order cannot be cancelled by the server.
    @Test
    public void detailCancelAndServerRefusals() throws Exception {
        login(1);
        ActivityMyOrderDetail detail = start(ActivityMyOrderDetail.class, new Intent().putExtra("order_id", 1L));
        // The action buttons show once the unpaid order loads.
        waitFor(() -> detail.findViewById(R.id.ll_btn_container).getVisibility() == View.VISIBLE);
        // With no logistics yet, tapping starts nothing.
        detail.findViewById(R.id.ll_logistics).performClick(); // no logistics yet
        assertNull(nextStarted());
        detail.findViewById(R.id.tv_cancel).performClick();
        confirm();
        waitFor(() -> detail.findViewById(R.id.ll_btn_container).getVisibility() == View.GONE);
        // Cancelling records the id in the static field that unpaid resets.
        assertEquals(1L, ActivityMyOrder.cancel_order_id);

        // Paying the now cancelled order is refused by the server as not awaiting payment.
        ActivityPay pay = start(ActivityPay.class, new Intent().putExtra("order_id", 1L));
        pay.findViewById(R.id.tv_pay).performClick();
        waitFor(() -> "订单不是待付款状态".equals(ShadowToast.getTextOfLatestToast()));

        ActivityMyOrderDetail other = start(ActivityMyOrderDetail.class, new Intent().putExtra("order_id", 6L));
        // Order 6 belongs to user 10000, so for user 1 the server answers that it does not exist.
        waitFor(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast())); // user 10000's order
    }

    // The cart screen shows the cart as it is when the user comes back to it.
    @Test
    public void cartFollowsTheCartOnResume() throws Exception {
        buy(1, 1);
        ActivityController<ActivityCart> c = Robolectric.buildActivity(ActivityCart.class).setup();
        ActivityCart cart = c.get();
        RecyclerView rv = list(cart, R.id.rv_list);
        assertEquals(1, rv.getAdapter().getItemCount());
        // The cart changes while the screen is paused; on resume the list and the empty view
        // follow it.
        c.pause();
        CartManager.getInstance().clear(); // emptied elsewhere
        c.resume();
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.rl_no_result).getVisibility());
        c.pause();
        // buy starts another screen; the added toy shows as one row after resume.
        buy(5, 1);
        c.resume();
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, cart.findViewById(R.id.rl_no_result).getVisibility());
    }
}
