package com.zaltarel.blue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaltarel.bean.User;
import com.zaltarel.blue.cart.CartManager;
import com.zaltarel.blue.db.DBHelper;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.Preference;
import com.zaltarel.blue.volley.VolleyUtils;
import com.android.volley.RequestQueue;
import com.stkj.xtools.JacksonWrapper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.CookieHandler;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Robolectric with the stand-in backend, reset to its seed before each test; TLS is the JDK's on both ends. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class BaseTest {
    protected Backend backend;

    /** Up before the first Application of the run starts, since its onCreate calls the backend. */
    @BeforeClass
    public static void startServer() throws Exception {
        Backend.start();
    }

    @Before
    public void resetBackend() throws Exception {
        backend = Backend.start();
        backend.reset();
        // one class loader serves every test: each test's app starts with no database open and an empty cart
        forget(Application.class, "daoMaster");
        forget(Application.class, "daoSession");
        forget(DBHelper.class, "instance");
        forget(CartManager.class, "instance");
    }

    /** The next test sees only its own requests (its app's start-up ones included), and no answer to this one's lands in its start. */
    @After
    public void forgetRequests() throws Exception {
        RequestQueue queue = (RequestQueue) staticField(VolleyUtils.class, "sQueue").get(null);
        if (queue != null) queue.cancelAll(request -> true);
        backend.requests.clear();
    }

    /** The requests since the first `from`, copied under the list's lock, as the backend may add one meanwhile. */
    protected String requestsSince(int from) {
        List<String> all = new ArrayList<>(backend.requests);
        return all.subList(from, all.size()).toString();
    }

    private static void forget(Class<?> c, String field) throws Exception {
        staticField(c, field).set(null, null);
    }

    private static Field staticField(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        return f;
    }

    /** Idles the main looper until the value is non-null and not false (10 s at most). */
    protected <T> T waitFor(Callable<T> c) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = c.call();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(20);
        }
        fail("timed out");
        return null;
    }

    /** The laid-out row of a list at this layout position. */
    protected View row(RecyclerView rv, int position) throws Exception {
        rv.scrollToPosition(position);
        return waitFor(() -> {
            RecyclerView.ViewHolder h = rv.findViewHolderForLayoutPosition(position);
            return h == null ? null : h.itemView;
        });
    }

    /** A swipe up to the end of the list, as its scroll listeners see it. */
    @SuppressWarnings("unchecked")
    protected void swipeToEnd(RecyclerView rv) throws Exception {
        row(rv, rv.getAdapter().getItemCount() - 1);
        Field f = RecyclerView.class.getDeclaredField("mScrollListeners");
        f.setAccessible(true);
        for (RecyclerView.OnScrollListener l : new ArrayList<>((List<RecyclerView.OnScrollListener>) f.get(rv))) {
            l.onScrolled(rv, 0, 10);
            l.onScrollStateChanged(rv, RecyclerView.SCROLL_STATE_IDLE);
        }
    }

    /** The app holds the session cookie of this user and its stored profile, as after a login. */
    protected void login(int userId) throws Exception {
        String cookie = backend.session(userId);
        CookieHandler.getDefault().put(URI.create("http://api.app.example:6969/user/login"),
                Collections.singletonMap("Set-Cookie", Collections.singletonList(cookie)));
        String json = backend.store.find("users", "user_id", userId).toString();
        Preference.setUser(JacksonWrapper.json2Bean(new JSONObject(json), User.class));
    }

    protected <A extends Activity> A start(Class<A> cls, Intent intent) {
        if (intent == null) intent = new Intent();
        intent.setClass(RuntimeEnvironment.getApplication(), cls);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next activity the app started, or null. */
    protected Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Types a four-digit code into lock_edt1..4, one digit a field, as a user does. */
    protected static void typeCode(Activity a, String code) {
        int[] ids = {R.id.lock_edt1, R.id.lock_edt2, R.id.lock_edt3, R.id.lock_edt4};
        for (int i = 0; i < 4; i++) ((TextView) a.findViewById(ids[i])).setText(code.substring(i, i + 1));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the answers still on their way arrive and their callbacks run. */
    protected static void letAnswersArrive() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the drawer and pager animations run to their end, drawing frames as the screen would. */
    protected static void settle(Activity a) {
        View v = a.getWindow().getDecorView();
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            v.draw(new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888)));
        }
    }

    protected void screenshot(Activity a, String path) throws Exception {
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
