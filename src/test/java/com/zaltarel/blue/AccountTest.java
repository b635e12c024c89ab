/*
 * Drives the login, registration, password, phone binding, profile and settings screens under
 * Robolectric. Each result is checked twice: in the app's own state through Application and
 * Preference, and in what the backend helper stored or recorded (store rows, SMS codes, requests,
 * images). A screen opened by a tap is reached by passing nextStarted(), the intent the last
 * screen launched, to start. waitFor is used both to wait for a condition and to wait for a value
 * and return it. Results between screens are handed back by hand with receiveResult.
 */
package com.zaltarel.blue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.zaltarel.blue.framework.Application;
import com.zaltarel.blue.framework.Preference;
import com.zaltarel.blue.framework.Util;
import com.zaltarel.blue.view.switchbutton.SwitchButton;
import com.zaltarel.blue.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account and settings: login, third-party login, register, password, phone, profile, settings. */
public class AccountTest extends BaseTest {

    @Test
    public void passwordLoginStoresUserAndPushSettings() throws Exception {
        // The server-side row has letters off and everything else on. The checks below pass
        // defaults opposite to those values, so a setting that login failed to store makes them
        // fail.
        backend.store.list("push_settings").addObject().put("user_id", 1).put("system_message", 1)
                .put("comment_message", 1).put("like_message", 1).put("follow_message", 1).put("letter_message", 0);
        ActivityLogin a = start(ActivityLogin.class, null);
        // Lets half a second of main-looper time pass so the dialog the login screen shows is up,
        // then closes it before typing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Dialog tip = ShadowDialog.getLatestDialog();
        tip.findViewById(R.id.tv_ok).performClick();
        assertFalse(tip.isShowing());
        text(a, R.id.phone, "13800000001");
        text(a, R.id.password, "123456");
        // Counting requests first lets requestsSince see only what this login sends.
        int before = backend.requests.size();
        a.findViewById(R.id.btnLogin).performClick();
        waitFor(a::isFinishing);
        assertTrue(Application.isLogin());
        assertEquals("小蓝", Preference.getUser().getNickname());
        // backend.secure records the login path, as it does below for register, reset and bind.
        assertTrue(backend.secure.contains("/user/login"));
        // Push settings and the device registration arrive after the screen closes, hence waitFor
        // rather than plain asserts.
        waitFor(() -> Boolean.FALSE.equals(Preference.getParam("push_setting_letter", true)));
        assertEquals(true, Preference.getParam("push_setting_system", false));
        waitFor(() -> requestsSince(before).contains("POST /device"));
    }

    @Test
    public void loginRefusesShortAndWrongPasswords() throws Exception {
        ActivityLogin a = start(ActivityLogin.class, null);
        text(a, R.id.phone, "13800000001");
        // Five characters: the login is refused on the phone, so no login request reaches the
        // backend.
        text(a, R.id.password, "12345");
        int before = backend.requests.size();
        a.findViewById(R.id.btnLogin).performClick();
        assertFalse(requestsSince(before).contains("/user/login"));
        // Six characters but wrong: the server refuses, the error toast shows and the screen stays
        // open.
        text(a, R.id.password, "654321");
        a.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> ShadowToast.showedToast("手机号或密码错误"));
        assertFalse(a.isFinishing());
        assertFalse(Application.isLogin());
    }

    @Test
    public void qqLoginMakesAPartnerUserAndFindsItAgainAfterLogout() throws Exception {
        ActivityLogin a = start(ActivityLogin.class, null);
        a.findViewById(R.id.qq_btn).performClick();
        waitFor(a::isFinishing);
        assertTrue(Application.isLogin());
        // register_type 2 and partner platform 2 mean QQ here; the WeChat and Weibo tests expect 1
        // and 3.
        assertEquals(2, Preference.getParam("register_type", 0));
        ObjectNode partner = (ObjectNode) backend.store.list("partners").get(0);
        assertEquals(2, partner.path("platform").asInt());
        // The logged-in user is the one the partner row points to.
        int userId = Preference.getUser().getUser_id();
        assertEquals(partner.path("user_id").asInt(), userId);
        assertTrue(Preference.getUser().getNickname().startsWith("QQ用户"));

        // A second QQ login after logout must find the existing partner row: the same user id, and
        // still only one partner.
        logout();
        ActivityLogin again = start(ActivityLogin.class, null);
        again.findViewById(R.id.qq_btn).performClick();
        waitFor(again::isFinishing);
        assertEquals(userId, Preference.getUser().getUser_id());
        assertEquals(1, backend.store.list("partners").size());
    }

    /** A QQ session still valid from before: the tap signs in to QQ again and logs in. */
    @Test
    public void qqLoginWithAQQSessionStillValidLogsIn() throws Exception {
        ActivityLogin a = start(ActivityLogin.class, null);
        // This login call ignores its answer; it only leaves a QQ session in place before the
        // button is tapped.
        Application.getInstance().mTencent.login(a, "all", new IUiListener() {
            @Override public void onComplete(Object response) { }
            @Override public void onError(UiError error) { }
            @Override public void onCancel() { }
        });
        a.findViewById(R.id.qq_btn).performClick();
        waitFor(a::isFinishing);
        assertTrue(Application.isLogin());
        assertEquals(2, Preference.getParam("register_type", 0));
    }

    @Test
    public void weiboLoginMakesAPartnerUser() throws Exception {
        ActivityLogin a = start(ActivityLogin.class, null);
        a.findViewById(R.id.weibo_btn).performClick();
        waitFor(a::isFinishing);
        assertTrue(Application.isLogin());
        assertEquals(3, Preference.getParam("register_type", 0));
        assertTrue(Preference.getUser().getNickname().startsWith("微博用户"));
        assertEquals(1, Preference.getUser().getGender());
    }

    @Test
    public void wechatLoginAnswersThroughTheEntryActivity() throws Exception {
        ActivityLogin a = start(ActivityLogin.class, null);
        a.findViewById(R.id.wechat_btn).performClick();
        // Creates WXEntryActivity with the intent the login screen started, so its wx_login
        // broadcast reaches the waiting login screen.
        Robolectric.buildActivity(WXEntryActivity.class, nextStarted()).create();
        waitFor(a::isFinishing);
        // register_type 1 marks a WeChat login.
        assertEquals(1, Preference.getParam("register_type", 0));
        assertEquals(1, backend.store.where("partners", "platform", 1).size());
        assertTrue(Preference.getUser().getNickname().startsWith("微信用户"));
    }

    @Test
    public void registerInTwoStepsThenLoggedIn() throws Exception {
        ActivityLogin login = start(ActivityLogin.class, null);
        // The login screen's menu item opens the first registration step.
        shadowOf(login).clickMenuItem(R.id.action_settings);
        ActivityReg reg = start(ActivityReg.class, nextStarted());
        text(reg, R.id.et_mobile, "13800000009");
        reg.findViewById(R.id.reg_get_btn).performClick();
        // The code is read from what the backend recorded as sent by SMS to that number.
        String code = waitFor(() -> backend.sms.get("13800000009"));
        text(reg, R.id.et_code, code);
        // Next verifies the typed code and opens step two.
        reg.findViewById(R.id.nextButton).performClick();
        Intent step2 = waitFor(this::nextStarted);
        assertEquals("13800000009", step2.getStringExtra("mobile"));
        // The code check went through the /security path.
        assertTrue(backend.secure.contains("/security"));

        ActivityReg1 reg1 = start(ActivityReg1.class, step2);
        text(reg1, R.id.nick_edit, "新人");
        text(reg1, R.id.password, "abcdef");
        // The female button is stored as gender 0, as checked below.
        reg1.findViewById(R.id.female_radiobutton).performClick();
        reg1.findViewById(R.id.btnReg).performClick();
        Intent main = waitFor(this::nextStarted);
        assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
        ObjectNode u = backend.store.where("users", "mobile", "13800000009").get(0);
        assertEquals("新人", u.path("nickname").asText());
        assertEquals(0, u.path("gender").asInt());
        assertTrue(Application.isLogin());
        assertEquals(u.path("user_id").asInt(), Preference.getUser().getUser_id());
        // Registering also logs in, so both paths appear in backend.secure.
        assertTrue(backend.secure.containsAll(Arrays.asList("/user/reg", "/user/login")));
    }

    @Test
    public void registerRefusesAKnownMobileAndAWrongCode() throws Exception {
        ActivityReg reg = start(ActivityReg.class, null);
        text(reg, R.id.et_mobile, "13800000001");
        reg.findViewById(R.id.reg_get_btn).performClick();
        // 13800000001 already has an account, so no code is sent to it.
        waitFor(() -> ShadowToast.showedToast("该手机号已注册"));
        assertNull(backend.sms.get("13800000001"));
        text(reg, R.id.et_mobile, "13800000009");
        reg.findViewById(R.id.reg_get_btn).performClick();
        waitFor(() -> backend.sms.get("13800000009"));
        // The typed code is chosen to differ from the real one. If the sent code is 000000 the
        // test types 111111, otherwise 000000, so it can never match by chance.
        text(reg, R.id.et_code, "000000".equals(backend.sms.get("13800000009")) ? "111111" : "000000");
        reg.findViewById(R.id.nextButton).performClick();
        waitFor(() -> ShadowToast.showedToast("验证码错误"));
        // A refused code opens no second step.
        assertNull(nextStarted());
    }

    @Test
    public void sendCodeButtonRestsThroughItsCountdown() throws Exception {
        ActivityReg reg = start(ActivityReg.class, null);
        text(reg, R.id.et_mobile, "13800000009");
        reg.findViewById(R.id.reg_get_btn).performClick();
        // Changing the number during the countdown does not make the button clickable again.
        text(reg, R.id.et_mobile, "13800000019");
        assertFalse(reg.findViewById(R.id.reg_get_btn).isClickable());
        // The find-password screen's send button follows the same rule.
        ActivityFindPass find = start(ActivityFindPass.class, null);
        text(find, R.id.phone, "13800000002");
        find.findViewById(R.id.getSecurityCode).performClick();
        assertFalse(find.findViewById(R.id.getSecurityCode).isClickable());
    }

    @Test
    public void refusedRegisterKeepsThePickedPhotoForTheRetry() throws Exception {
        ActivityReg1 reg1 = start(ActivityReg1.class, new Intent().putExtra("mobile", "13800000009"));
        reg1.findViewById(R.id.iv_header).performClick();
        shadowOf(reg1).receiveResult(nextStarted(), Activity.RESULT_OK, picked(File.createTempFile("head", ".png")));
        text(reg1, R.id.nick_edit, "新人");
        text(reg1, R.id.password, "abcdef");
        reg1.findViewById(R.id.btnReg).performClick();
        // The mobile has no code recorded, so the server refuses the register.
        waitFor(() -> ShadowToast.showedToast("请先验证手机号"));
        // Recording a code lets the retry pass.
        backend.sms.put("13800000009", "123456");
        reg1.findViewById(R.id.btnReg).performClick();
        // Success shows as the next screen starting.
        waitFor(this::nextStarted);
        // the retry uploads the picked picture, not an empty one
        assertTrue(backend.images.values().iterator().next().length > 0);
    }

    @Test
    public void userAgreementOpensInTheWebView() throws Exception {
        ActivityReg reg = start(ActivityReg.class, null);
        reg.findViewById(R.id.user_agreement_text2).performClick();
        ActivityWebView web = start(ActivityWebView.class, nextStarted());
        assertEquals("http://www.site.example/eula.html",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("用户协议", ((TextView) web.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void forgotPasswordResetsIt() throws Exception {
        ActivityLogin login = start(ActivityLogin.class, null);
        login.findViewById(R.id.forgetpassword).performClick();
        ActivityFindPass a = start(ActivityFindPass.class, nextStarted());
        text(a, R.id.phone, "13800000002");
        a.findViewById(R.id.getSecurityCode).performClick();
        String code = waitFor(() -> backend.sms.get("13800000002"));
        text(a, R.id.SecurityCode, code);
        text(a, R.id.password, "654321");
        a.findViewById(R.id.btn_ok).performClick();
        waitFor(a::isFinishing);
        // User 10000 is the account of 13800000002, and the backend stores the new password as
        // typed.
        assertEquals("654321", backend.store.find("users", "user_id", 10000).path("password").asText());
        assertTrue(backend.secure.contains("/user/resetpassword"));
    }

    @Test
    public void bindPhoneFromTheProfile() throws Exception {
        login(2);
        ActivityUpdatePersonInfo info = start(ActivityUpdatePersonInfo.class, null);
        // User 2 starts with no mobile.
        assertEquals("未绑定", ((TextView) info.findViewById(R.id.tv_mobile)).getText().toString());
        info.findViewById(R.id.mobile_parent_view).performClick();
        Intent bindIntent = nextStarted();
        ActivityBindPhone bind = start(ActivityBindPhone.class, bindIntent);
        text(bind, R.id.phone, "13800000010");
        bind.findViewById(R.id.getSecurityCode).performClick();
        String code = waitFor(() -> backend.sms.get("13800000010"));
        text(bind, R.id.SecurityCode, code);
        text(bind, R.id.password, "abcdef");
        bind.findViewById(R.id.btn_ok).performClick();
        waitFor(bind::isFinishing);
        // The new mobile is stored on the server as well as in the local user.
        assertEquals("13800000010", backend.store.find("users", "user_id", 2).path("mobile").asText());
        assertEquals("13800000010", Preference.getUser().getMobile());
        assertTrue(backend.secure.contains("/user/bound/mobile"));
        // The bind screen's result is delivered to the profile by hand, and the profile then shows
        // the new number.
        shadowOf(info).receiveResult(bindIntent, Activity.RESULT_OK, shadowOf(bind).getResultIntent());
        assertEquals("13800000010", ((TextView) info.findViewById(R.id.tv_mobile)).getText().toString());
    }

    @Test
    public void editProfileNicknameBirthdayAndMarriage() throws Exception {
        login(1);
        ActivityUpdatePersonInfo info = start(ActivityUpdatePersonInfo.class, null);
        assertEquals("小蓝", ((TextView) info.findViewById(R.id.name)).getText().toString());
        info.findViewById(R.id.nick_parent_view).performClick();
        Intent editIntent = nextStarted();
        ActivityUpdatePersonInfo2 editor = start(ActivityUpdatePersonInfo2.class, editIntent);
        assertEquals("小蓝", ((EditText) editor.findViewById(R.id.content)).getText().toString());
        text(editor, R.id.content, "小蓝蓝");
        // The editor saves from its menu item; the profile screen sends the change when it
        // receives the editor's result.
        shadowOf(editor).clickMenuItem(R.id.action_settings);
        shadowOf(info).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        ObjectNode u = backend.store.find("users", "user_id", 1);
        // Waits until both the server row and the local user carry the new nickname, since the
        // update is asynchronous.
        waitFor(() -> "小蓝蓝".equals(u.path("nickname").asText()) && "小蓝蓝".equals(Preference.getUser().getNickname()));

        info.findViewById(R.id.age_parent_view).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 2000, 0, 2 is stored as 2000-01-02.
        date.updateDate(2000, 0, 2);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "2000-01-02".equals(u.path("birthday").asText()));

        info.findViewById(R.id.marriage_parent_view).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "已婚");
        // Choosing 已婚 in the list dialog stores marriage 3.
        waitFor(() -> u.path("marriage").asInt() == 3);
        assertEquals("已婚", ((TextView) info.findViewById(R.id.tv_marriage)).getText().toString());
    }

    @Test
    public void failedAvatarUploadHidesTheLoading() throws Exception {
        login(1);
        ActivityUpdatePersonInfo info = start(ActivityUpdatePersonInfo.class, null);
        info.findViewById(R.id.updatePhoto).performClick();
        File photo = File.createTempFile("head", ".png");
        // Makes the profile upload POST fail, so the error path must still close the loading
        // dialog.
        backend.failing.add("POST /user");
        shadowOf(info).receiveResult(nextStarted(), Activity.RESULT_OK, picked(photo));
        // Waits for the network error toast of the default RequestCallback and for the loading
        // dialog to close.
        waitFor(() -> ShadowToast.showedToast("网络连接失败，请稍后重试") && !ShadowDialog.getLatestDialog().isShowing());
        // The picked photo's file is removed even though the upload failed.
        assertFalse(photo.exists());
    }

    @Test
    public void editorWithoutAMaximumKeepsTheText() throws Exception {
        ActivityUpdatePersonInfo2 editor = start(ActivityUpdatePersonInfo2.class,
                new Intent().putExtra("title", "备注").putExtra("content", "小蓝"));
        text(editor, R.id.content, "小蓝的朋友");
        // With no max extra, the editor keeps all 5 characters.
        assertEquals("小蓝的朋友", ((EditText) editor.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void editorCutsTextAtItsMaximum() throws Exception {
        ActivityUpdatePersonInfo2 editor = start(ActivityUpdatePersonInfo2.class,
                new Intent().putExtra("title", "昵称").putExtra("content", "abc").putExtra("max", 16));
        // The counter shows length over maximum: abc gives 3/16.
        assertEquals("3/16", ((TextView) editor.findViewById(R.id.tv_count)).getText().toString());
        text(editor, R.id.content, "abcdefghijklmnopqrst");
        // A 20-letter text is cut to its first 16 letters, and the counter reads 16/16.
        assertEquals("abcdefghijklmnop", ((EditText) editor.findViewById(R.id.content)).getText().toString());
        assertEquals("16/16", ((TextView) editor.findViewById(R.id.tv_count)).getText().toString());
    }

    @Test
    public void pushSettingsAreSentAsOnesAndZerosAndStored() throws Exception {
        login(1);
        ActivitySetting setting = start(ActivitySetting.class, null);
        setting.findViewById(R.id.tv_push).performClick();
        Intent pushIntent = nextStarted();
        ActivityPushSetting push = start(ActivityPushSetting.class, pushIntent);
        ((SwitchButton) push.findViewById(R.id.sb_letter_push)).setChecked(false);
        // Finishing the push screen sets its result, which is handed to the settings screen to
        // send.
        push.finish();
        shadowOf(setting).receiveResult(pushIntent, Activity.RESULT_OK, shadowOf(push).getResultIntent());
        waitFor(() -> Boolean.FALSE.equals(Preference.getParam("push_setting_letter", true)));
        // The server row keeps system messages on; only letters change.
        ObjectNode stored = backend.store.where("push_settings", "user_id", 1).get(0);
        assertEquals(0, stored.path("letter_message").asInt());
        assertEquals(1, stored.path("system_message").asInt());
        // The raw request shows the switch sent as the number 0, not as a boolean.
        assertTrue(backend.requests.toString().contains("\"letter_message\":0"));
    }

    @Test
    public void appLockIsSetAndRemovedFromSettings() throws Exception {
        // Built with a controller so the settings screen can be paused and resumed, which makes it
        // re-read the lock state.
        ActivityController<ActivitySetting> c = Robolectric.buildActivity(ActivitySetting.class).setup();
        SwitchButton sw = c.get().findViewById(R.id.lock_switch);
        assertFalse(sw.isChecked());
        sw.performClick();
        ActivityLockSetting set = start(ActivityLockSetting.class, nextStarted());
        // Two different codes (1234, then 5678) show the error hint; the matching pair 1234, 1234
        // that follows sets the lock and closes the screen.
        typeCode(set, "1234");
        typeCode(set, "5678");
        assertTrue(set.findViewById(R.id.lock_error_hint).isShown());
        typeCode(set, "1234");
        typeCode(set, "1234");
        assertTrue(set.isFinishing());
        c.pause().resume();
        assertTrue(sw.isChecked());

        // Opened without an intent, the lock screen asks for the current code: a wrong one keeps
        // the lock, and 1234 removes it.
        ActivityLockSetting off = start(ActivityLockSetting.class, null);
        typeCode(off, "9999");
        assertTrue(off.findViewById(R.id.lock_error_hint).isShown());
        assertTrue(Util.isLock());
        typeCode(off, "1234");
        assertTrue(off.isFinishing());
        assertFalse(Util.isLock());
    }

    @Test
    public void aboutShowsNameAndVersion() throws Exception {
        ActivitySetting setting = start(ActivitySetting.class, null);
        // Nobody is logged in here, so the logout entry is hidden.
        assertFalse(setting.findViewById(R.id.tv_exit).isShown());
        setting.findViewById(R.id.tv_about).performClick();
        ActivityAbout about = start(ActivityAbout.class, nextStarted());
        assertEquals("Blue", ((TextView) about.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("V3.1", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void clearCacheAfterConfirming() throws Exception {
        // The cache is filled before the screen opens, so its size label counts this file.
        File images = new File(StorageUtils.getCacheDirectory(Application.getInstance()), "images");
        images.mkdirs();
        // A 2048-byte file shows as 2.00KB, that is 2048 / 1024.
        Files.write(new File(images, "cached.cnt").toPath(), new byte[2048]);
        ActivitySetting setting = start(ActivitySetting.class, null);
        assertEquals("2.00KB", ((TextView) setting.findViewById(R.id.tv_cache_size)).getText().toString());
        setting.findViewById(R.id.rl_clear_cache).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming clears the cache. A freshly opened settings screen also showing 0KB proves
        // the files are gone, not just the label.
        assertEquals("0KB", ((TextView) setting.findViewById(R.id.tv_cache_size)).getText().toString());
        ActivitySetting reopened = start(ActivitySetting.class, null);
        assertEquals("0KB", ((TextView) reopened.findViewById(R.id.tv_cache_size)).getText().toString());
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        login(1);
        // The token is taken while the session is still live, for the raw request made after
        // logout.
        String token = Application.getToken();
        logout();
        assertNull(Preference.getUser());
        // the server has ended the session too: the old cookie no longer logs in
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.app.example:6969/user/push/setting").openConnection();
        c.setRequestProperty("Cookie", "token=" + token);
        assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"code\":10001"));
    }

    /** Logs out through the settings screen, as a user does. */
    private void logout() throws Exception {
        // Asserts that the exit entry is visible, so the caller must already be logged in; the
        // confirm dialog's positive button then logs out.
        ActivitySetting setting = start(ActivitySetting.class, null);
        assertTrue(setting.findViewById(R.id.tv_exit).isShown());
        setting.findViewById(R.id.tv_exit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout counts as done once the settings screen finishes.
        waitFor(setting::isFinishing);
        assertFalse(Application.isLogin());
    }

    /** The photo picker's answer: this file, written as a small picture. */
    private static Intent picked(File f) throws Exception {
        // Writes a real 8 by 8 PNG so the screens can decode the file; the returned answer carries
        // its path in the list extra.
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent().putStringArrayListExtra("list", new ArrayList<>(Collections.singletonList(f.getPath())));
    }

    /**
     * Sets the text directly, which runs text watchers as typing would but sends no key events.
     */
    private static void text(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /**
     * Searches the view tree depth first for a TextView with exactly this text and clicks the
     * first match. A match with no click listener gets false from performClick, so the search goes
     * on to the next views.
     */
    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v.performClick();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
