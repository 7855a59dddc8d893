/*
 * Robolectric tests that drive the login, account and VIP screens through real activities.
 * TestBackend is started once for the class, and before each test BackendStandIn is reset and
 * UserManager logged out, so each test starts signed out and creates its own account. The helpers
 * click and type, then pump the main looper. waitFor polls a condition while idling, because
 * answers arrive off the main thread. Dialog and toast text is read by joining every TextView
 * under their views.
 */
package com.velvivan.signature.fast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.velvivan.signature.fast.activity.MainActivity;
import com.velvivan.signature.fast.adapter.VipConfigAdapter;
import com.velvivan.signature.fast.backend.BackendStandIn;
import com.velvivan.signature.fast.loginAndVip.MD5Util;
import com.velvivan.signature.fast.loginAndVip.UserManager;
import com.velvivan.signature.fast.loginAndVip.model.*;
import com.velvivan.signature.fast.loginAndVip.ui.*;
import com.velvivan.signature.fast.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import rxhttp.wrapper.param.RxHttp;

/** Log in / register, the account screen, the VIP purchase screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountVipTest {
    /**
     * Used as both the account name and the first password throughout.
     */
    private static final String PHONE = "13800138000";
    /**
     * Request path of the promotion card config; the interceptor tests check whether it was
     * requested.
     */
    private static final String CARD = "/m/api/vip/queryVipCardConfig";

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
    }

    @Before
    public void clean() {
        BackendStandIn.reset();
        UserManager.getInstance().logOut();
    }

    @Test
    public void buyerRegistersByCodeThenLogsInByPasswordAndStaysLoggedIn() throws Exception {
        // isBuy sends the flow on to VipCenterActivity after login, as the assertions below check.
        LoginIndexActivity index = open(LoginIndexActivity.class, new Intent().putExtra("isBuy", true));
        click(index, R.id.login_other);
        Intent toCode = shadowOf(index).getNextStartedActivity();
        LoginCodeActivity code = registerByCode(toCode);
        assertEquals(PHONE, UserManager.getInstance().getCurUser().getUsername());
        assertEquals(VipCenterActivity.class.getName(), shadowOf(code).getNextStartedActivity().getComponent().getClassName());
        // Delivers the code screen's result to the index screen as if it had returned, after which
        // the index finishes.
        shadowOf(index).receiveResult(toCode, shadowOf(code).getResultCode(), null);
        assertTrue(index.isFinishing());

        UserManager.getInstance().logOut();
        LoginIndexActivity index2 = open(LoginIndexActivity.class, new Intent().putExtra("isBuy", true));
        click(index2, R.id.login_pass);
        Intent toPass = shadowOf(index2).getNextStartedActivity();
        LoginPasswordActivity pass = loginByPassword(toPass, PHONE, PHONE);
        assertTrue(pass.isFinishing());
        assertEquals(VipCenterActivity.class.getName(), shadowOf(pass).getNextStartedActivity().getComponent().getClassName());
        shadowOf(index2).receiveResult(toPass, shadowOf(pass).getResultCode(), null);
        assertTrue(index2.isFinishing());

        // Clearing the singleton makes getInstance build a new UserManager, so the checks that
        // follow show the login and the MD5 password outlive the old instance.
        Field instance = UserManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertTrue(UserManager.getInstance().isLogin());
        assertEquals(PHONE, UserManager.getInstance().getCurUser().getUsername());
        assertEquals(MD5Util.getPasswordMd5(PHONE), UserManager.getInstance().getCurUser().getPassword());
        assertFalse(UserManager.getInstance().isVip());
    }

    @Test
    public void loginRefusesEmptyFieldsAndAnUncheckedAgreement() {
        LoginPasswordActivity pass = open(LoginPasswordActivity.class, new Intent());
        // The checks run in order (account, then password, then agreement), and each click shows
        // the tip of the first check that fails.
        click(pass, R.id.login);
        assertEquals("请输入账号", tip());
        type(pass, R.id.login_account, PHONE);
        click(pass, R.id.login);
        assertEquals("请输入密码", tip());
        type(pass, R.id.login_password, PHONE);
        click(pass, R.id.login);
        assertEquals("请阅读并同意隐私政策和用户协议", tip());
        LoginCodeActivity code = open(LoginCodeActivity.class, new Intent());
        // On the code screen the agreement is checked before the mobile number.
        click(code, R.id.login);
        assertEquals("请阅读并同意隐私政策和用户协议", tip());
        click(code, R.id.login_policy);
        click(code, R.id.login);
        assertEquals("请输入手机号码", tip());
        // Ten digits, one short of PHONE's eleven, so it is refused as a wrong number before any
        // code is requested.
        type(code, R.id.login_mobile, "1380013800");
        click(code, R.id.login_code_get);
        assertEquals("手机号码有误", tip());
        assertFalse(UserManager.getInstance().isLogin());
    }

    @Test
    public void digestsOfKnownInput() {
        // Pins exact digest outputs, so any change to how the inputs are joined or encoded breaks
        // these asserts.
        assertEquals("e14fcd72fc01736928c70c08a0328de5", MD5Util.getPasswordMd5("123456"));
        assertEquals("df1bde0da225f8ccde2072d32f8268951a5187ca", MD5Util.getCheckSum("appSecret", "123456", "1700000000"));
        // With the reverseOrder comparator the map iterates "b" before "a".
        TreeMap<String, String> params = new TreeMap<>(Collections.reverseOrder());
        params.put("a", "1");
        params.put("b", "2");
        assertEquals("c5a47bab03810e857ee630e2e29efaf3", MD5Util.genSignature("key", params));
    }

    @Test
    public void changePasswordLogOutAndDeleteAccount() throws Exception {
        registerByCode(new Intent());
        UserActivity user = open(UserActivity.class, new Intent());
        assertEquals(PHONE, text(user, R.id.username));
        assertEquals("未开通会员", text(user, R.id.vipState));
        // The row is shown only for loginType "1"; the stand-in keeps the code login's type "6", so open the screen it starts.
        ChangePasswordActivity change = open(ChangePasswordActivity.class, new Intent());
        type(change, R.id.login_password, PHONE);
        type(change, R.id.login_password1, "newpass1");
        type(change, R.id.login_password2, "newpass1");
        click(change, R.id.change);
        // The change is answered asynchronously, so the test waits for the screen to close.
        waitFor(change::isFinishing);
        assertEquals(MD5Util.getPasswordMd5("newpass1"), UserManager.getInstance().getCurUser().getPassword());

        click(user, R.id.loginOut);
        assertTrue(user.isFinishing());
        assertFalse(UserManager.getInstance().isLogin());
        // The old password is now refused with the wrong-password tip.
        assertFalse(loginByPassword(new Intent(), PHONE, PHONE).isFinishing());
        assertEquals("密码错误", tip());
        assertTrue(loginByPassword(new Intent(), PHONE, "newpass1").isFinishing());

        UserActivity user2 = open(UserActivity.class, new Intent());
        click(user2, R.id.delAccount);
        // The confirm dialog's button is found by its text, "注销", and clicked.
        textViews(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>()).stream()
                .filter(t -> "注销".contentEquals(t.getText())).findFirst().get().performClick();
        waitFor(user2::isFinishing);
        assertFalse(UserManager.getInstance().isLogin());
        assertFalse(loginByPassword(new Intent(), PHONE, "newpass1").isFinishing());
        // After deletion a login reports that the user does not exist.
        assertEquals("用户不存在", tip());
    }

    @Test
    public void vipCenterPaymentIsAnsweredUnpaidAndBackOffersTheRetentionDialog() throws Exception {
        registerByCode(new Intent());
        VipCenterActivity vip = open(VipCenterActivity.class, new Intent());
        RecyclerView list = loadedPrices(vip);
        VipConfigAdapter adapter = (VipConfigAdapter) list.getAdapter();
        assertEquals("永久会员", adapter.getItem(0).getAccName());
        // The first of the four items is selected at 98; choosing item 1 changes the total to 68.
        assertEquals("98", text(vip, R.id.tvTotalPrice));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals("68", text(vip, R.id.tvTotalPrice));
        click(vip, R.id.rbAlipay);
        click(vip, R.id.openVip);
        // The purchase notice must be agreed before payment starts.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvBuyTipAgree).performClick();
        idle();
        assertEquals("支付失败：支付宝支付不可用", toast());
        assertFalse(UserManager.getInstance().isVip());

        // For a non-VIP user, back opens the retention screen with goods at 58 instead of
        // finishing.
        vip.onBackPressed();
        idle();
        Intent retention = shadowOf(vip).getNextStartedActivity();
        assertEquals(VipRetentionDialogActivity.class.getName(), retention.getComponent().getClassName());
        VipGoodsModel offered = (VipGoodsModel) retention.getSerializableExtra(VipRetentionDialogActivity.PARAM_VIP_MODEL);
        assertEquals("58", offered.getZPrice());
        assertFalse(vip.isFinishing());
    }

    @Test
    public void couponPriceRemainderTimeAndCountdownExpiry() {
        CouponModel coupon = new CouponModel();
        coupon.setPrice("30");
        coupon.setCDown(5);
        // 5 minutes × 60 000 ms = 300 000 ms.
        assertEquals(300_000L, coupon.getDownTimeMills());
        ActivityConfigModel config = new ActivityConfigModel();
        config.setSaleCycle(30);
        // 30 × 60 000 = 1 800 000 ms; a set newUserTime is then returned as it is.
        assertEquals(1_800_000L, config.getDownTimeMills());
        config.setNewUserTime(1234);
        assertEquals(1234L, config.getDownTimeMills());

        // Anonymous subclass that supplies the coupon; only the pricing methods are exercised.
        BasePayActivity pay = new BasePayActivity() {
            @Override protected int getContentViewId() { return 0; }
            @Override public CouponModel getCurrentCouponModel() { return coupon; }
        };
        pay.setHasCoupon(true);
        // With no coupon start time the coupon is not applied and the price stays 98.
        assertEquals("98", pay.getCurrentPrice("98"));
        coupon.setCouponStartTime(System.currentTimeMillis());
        // 98 − 30 = 68; 98.50 − 30 gives "68.5" without the trailing zero; 20 − 30 stops at "0".
        assertEquals("68", pay.getCurrentPrice("98"));
        assertEquals("68.5", pay.getCurrentPrice("98.50"));
        assertEquals("0", pay.getCurrentPrice("20"));
        pay.setHasCoupon(false);
        assertEquals("98", pay.getCurrentPrice("98"));

        VipCenterActivity vip = open(VipCenterActivity.class, new Intent());
        long now = System.currentTimeMillis();
        // A start time of 0 gives the whole 300 000 ms.
        assertEquals(300_000L, vip.getRemainderTime(300_000L, 2, 0L));
        // 60 s elapsed leaves about 240 000 ms.
        assertNear(240_000L, vip.getRemainderTime(300_000L, 2, now - 60_000L));
        // 400 s is past the 300 s period, so mode 2 gives 0.
        assertEquals(0L, vip.getRemainderTime(300_000L, 2, now - 400_000L));
        // Mode 1 wraps instead: 420 − 300 = 120 s into a new period leaves 180 000 ms, and the
        // saved start moves to now − 120 000.
        assertNear(180_000L, vip.getRemainderTime(300_000L, 1, now - 420_000L));
        assertNear(now - 120_000L, new SharedPreferencesUtils(vip, SharedPreferencesUtils.SP_NAME_CONSTANT)
                .getValue(SharedPreferencesUtils.KEY_ACTIVITY_START_TIME, 0L));

        VipGoodsModel goods = new Gson().fromJson("{\"accName\":\"年度会员\",\"zPrice\":\"58\"}", VipGoodsModel.class);
        Intent toRetention = new Intent().putExtra(VipRetentionDialogActivity.PARAM_VIP_MODEL, goods);
        VipRetentionDialogActivity idleUser = open(VipRetentionDialogActivity.class, toRetention);
        // The button text is built from zPrice and accName.
        assertEquals("立即58元购买年度会员", text(idleUser, R.id.openVip));
        VipRetentionDialogActivity chooser = open(VipRetentionDialogActivity.class, toRetention);
        click(chooser, R.id.rbAlipay);
        // Advancing the looper clock 61 s closes the untouched dialog, while the one where a
        // payment option was tapped stays open.
        shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
        assertTrue(idleUser.isFinishing());
        assertFalse(chooser.isFinishing());
    }

    @Test
    public void vipUserIsNotChargedAndGetsNoPromotionCard() throws Exception {
        // The list is synchronized because OkHttp threads add to it while the test thread reads.
        List<String> paths = Collections.synchronizedList(new ArrayList<>());
        // Records each request path and lets the request through.
        RxHttp.init(new OkHttpClient.Builder().addInterceptor(chain -> {
            paths.add(chain.request().url().encodedPath());
            return chain.proceed(chain.request());
        }).build());
        registerByCode(new Intent());
        open(MainActivity.class, new Intent());
        waitFor(() -> paths.contains(CARD));

        // The account is made VIP in BackendStandIn and logged in again so the app picks up the
        // status.
        BackendStandIn.setVip(PHONE);
        UserManager.getInstance().logOut();
        loginByPassword(new Intent(), PHONE, PHONE);
        assertTrue(UserManager.getInstance().isVip());
        // Cleared so only requests made after the VIP login count.
        paths.clear();
        open(MainActivity.class, new Intent());
        VipCenterActivity vip = open(VipCenterActivity.class, new Intent());
        VipConfigAdapter adapter = (VipConfigAdapter) loadedPrices(vip).getAdapter();
        assertFalse(paths.contains(CARD));
        // A direct pay call for a VIP answers with the already-a-member toast and does not charge.
        vip.doPay("98", true, adapter.getItem(0));
        idle();
        assertEquals("您已经是会员了", toast());
        // A VIP's back press finishes the screen with no retention screen.
        vip.onBackPressed();
        assertTrue(vip.isFinishing());
        assertNull(shadowOf(vip).getNextStartedActivity());
    }

    /** Offline, the promotion card's request fails: no card, and the failure reaches no crash handler. */
    @Test
    public void promotionCardRequestFailingOfflineIsIgnored() throws Exception {
        List<String> paths = Collections.synchronizedList(new ArrayList<>());
        RxHttp.init(new OkHttpClient.Builder().addInterceptor(chain -> {
            paths.add(chain.request().url().encodedPath());
            // Every request fails as if the device were offline.
            throw new IOException("offline");
        }).build());
        List<Throwable> crashes = new ArrayList<>();
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler handler = main.getUncaughtExceptionHandler();
        // Captures exceptions that would otherwise reach the thread's handler; the finally block
        // restores the original.
        main.setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            MainActivity activity = open(MainActivity.class, new Intent());
            waitFor(() -> paths.contains(CARD));
            // Gives the failed request's callback time to be posted, then runs it before checking.
            Thread.sleep(200);
            idle();
            assertEquals(Collections.emptyList(), crashes);
            assertFalse(activity.isFinishing());
        } finally {
            main.setUncaughtExceptionHandler(handler);
        }
    }

    /** Registers PHONE (password PHONE) on the SMS-code screen; the code is stored as the SMS step would store it. */
    private static LoginCodeActivity registerByCode(Intent intent) throws Exception {
        LoginCodeActivity code = open(LoginCodeActivity.class, intent);
        click(code, R.id.login_policy);
        type(code, R.id.login_mobile, PHONE);
        click(code, R.id.login_code_get);
        // Waits until the code-sent tip replaces the sending state.
        waitFor(() -> tip().equals("验证码已发送"));
        // The get-code button stays disabled during its cooldown.
        assertFalse(code.findViewById(R.id.login_code_get).isEnabled());
        // Reads the code that BackendStandIn issued for PHONE.
        type(code, R.id.login_code, BackendStandIn.lastCode(PHONE));
        click(code, R.id.login);
        waitFor(code::isFinishing);
        return code;
    }

    private static LoginPasswordActivity loginByPassword(Intent intent, String account, String password) throws Exception {
        LoginPasswordActivity pass = open(LoginPasswordActivity.class, intent);
        type(pass, R.id.login_account, account);
        type(pass, R.id.login_password, password);
        click(pass, R.id.login_policy);
        click(pass, R.id.login);
        // Returns once the login either succeeds and finishes the screen or replaces the
        // logging-in tip with a result tip.
        waitFor(() -> pass.isFinishing() || !tip().equals("正在登录"));
        return pass;
    }

    private static RecyclerView loadedPrices(VipCenterActivity vip) throws Exception {
        RecyclerView list = vip.findViewById(R.id.rvVipConfig);
        // The price list holds four entries once loaded.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        return list;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass changes the caller's intent; setup brings the activity through to resumed and
        // visible.
        T activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        idle();
        return activity;
    }

    private static void click(Activity activity, int id) {
        // Idling afterwards lets posted work and dialogs appear before the next step.
        activity.findViewById(id).performClick();
        idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns "" when no dialog has been shown; otherwise the texts of all its TextViews, joined
     * with no separator.
     */
    private static String tip() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? "" : texts(dialog.getWindow().getDecorView());
    }

    private static String toast() {
        return texts(ShadowToast.getLatestToast().getView());
    }

    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        for (TextView t : textViews(view, new ArrayList<>())) {
            sb.append(t.getText());
        }
        return sb.toString();
    }

    /**
     * Depth-first, each parent before its children in child order; the given list is filled and
     * returned.
     */
    private static List<TextView> textViews(View view, List<TextView> found) {
        if (view instanceof TextView) {
            found.add((TextView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            textViews(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    private static void assertNear(long expected, long actual) {
        // Allows 5 s for the time between the call and the test's own clock reading.
        assertTrue("expected about " + expected + " but was " + actual, Math.abs(expected - actual) < 5_000L);
    }

    /**
     * Runs every main-looper task due now, without advancing the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 polls 20 ms apart, about 10 s plus idle time, before failing with "timed out".
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            idle();
            Thread.sleep(20);
        }
    }
}
