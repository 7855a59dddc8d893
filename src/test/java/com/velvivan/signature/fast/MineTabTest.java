/*
 * Exercises the fourth tab of MainActivity and the screens its list opens, checking shown texts,
 * started Intents and dialogs under Robolectric. Every test starts logged out. mineTab first
 * advances the main looper two seconds and then selects the tab. clickItem and open click a row of
 * rvMine by adapter position and build the started activity from the captured Intent. texts
 * gathers visible strings from a whole view tree so assertions can search a window or dialog. The
 * nested App subclass swaps in its own Resources so the channel string can be changed while a test
 * runs.
 */
package com.velvivan.signature.fast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.qqface.QMUIQQFaceView;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.velvivan.signature.fast.activity.AboutUsActivity;
import com.velvivan.signature.fast.activity.FeedbackActivity;
import com.velvivan.signature.fast.activity.MainActivity;
import com.velvivan.signature.fast.activity.PrivacyActivity;
import com.velvivan.signature.fast.ad.TTAdManagerHolder;
import com.velvivan.signature.fast.adapter.LoginMineAdapter;
import com.velvivan.signature.fast.loginAndVip.UserManager;
import com.velvivan.signature.fast.loginAndVip.model.ChannelIdConfig;
import com.velvivan.signature.fast.loginAndVip.model.User;
import com.velvivan.signature.fast.loginAndVip.ui.LoginIndexActivity;
import com.velvivan.signature.fast.loginAndVip.ui.UserActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The Mine tab, About, the policy pages, feedback and the personalised-ads switch. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MineTabTest {
    /**
     * Adapter positions of the Mine list rows as the tests click them; they must match the
     * adapter's item order.
     */
    private static final int SERVICE = 0, FEEDBACK = 1, ABOUT = 2, PRIVACY = 3, AGREEMENT = 4;

    @BeforeClass
    public static void startBackend() throws Exception {
        TestBackend.start();
    }

    @Before
    public void loggedOut() {
        // Keeps user state from leaking between tests, so the header always starts in its
        // logged-out form.
        UserManager.getInstance().logOut();
    }

    @Test
    public void headerOpensLoginWhenLoggedOutAndUserPageWithTheNameWhenLoggedIn() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mineTab(controller);
        assertEquals("点击登录", text(main, R.id.tvMineName));
        main.findViewById(R.id.llMineUser).performClick();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginIndexActivity.class.getName(), toLogin.getComponent().getClassName());
        // The default of true makes the check strict: it passes only if the extra is present and
        // false.
        assertFalse(toLogin.getBooleanExtra("isBuy", true));

        User user = new User();
        user.setId("7");
        user.setUsername("alice");
        user.setNickName("Alice N");
        user.setLoginType("1");
        UserManager.getInstance().saveUser(user);
        // Pausing and resuming the same activity lets the tab refresh from the saved user without
        // rebuilding MainActivity.
        controller.pause().resume();
        idle();
        // With login type 1 the username is shown, and the header now opens UserActivity instead
        // of login.
        assertEquals("alice", text(main, R.id.tvMineName));
        assertEquals("开通会员", text(main, R.id.tvMineVip));
        main.findViewById(R.id.llMineUser).performClick();
        assertEquals(UserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Same user with login type 2: the name shown switches from the username to the nickname.
        user.setLoginType("2");
        UserManager.getInstance().saveUser(user);
        controller.pause().resume();
        idle();
        assertEquals("Alice N", text(main, R.id.tvMineName));
    }

    @Test
    public void aboutShowsTheAppVersion() {
        MainActivity main = mineTab(Robolectric.buildActivity(MainActivity.class).setup());
        Activity about = open(main, ABOUT, AboutUsActivity.class);
        assertEquals("V2.2.2", text(about, R.id.tv_app_version));
        assertTrue(texts(about.getWindow().getDecorView()).contains("关于我们"));
    }

    @Test
    public void eachPolicyTypeLoadsItsBundledPageAndFillsIt() throws Exception {
        MainActivity main = mineTab(Robolectric.buildActivity(MainActivity.class).setup());
        // The privacy and agreement rows start PrivacyActivity with type set to the ShowPolicy and
        // ShowUserAgreement constants.
        assertEquals(PrivacyActivity.ShowPolicy, clickItem(main, PRIVACY).getIntExtra("type", -1));
        assertEquals(PrivacyActivity.ShowUserAgreement, clickItem(main, AGREEMENT).getIntExtra("type", -1));
        // Under the default App the channel has no mapped id, unlike the subclass used in
        // channelNameMapsToItsChannelId.
        assertNull(ChannelIdConfig.getValue());
        // The array index is the type extra: 0, 1 and 2 each pair a title expected in the window
        // with the bundled page expected to load.
        String[][] pages = {{"隐私政策", "privacy_policy.html"}, {"用户协议", "user_agreement.html"},
                {"购买协议", "vip.html"}};
        for (int type = 0; type < 3; type++) {
            Intent intent = new Intent(main, PrivacyActivity.class).putExtra("type", type);
            PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
            WebView web = page.findViewById(R.id.webView);
            // Polls for up to ten seconds but does not fail on timeout; a URL that is still null
            // then fails the equality check below.
            long end = System.currentTimeMillis() + 10_000;
            while (shadowOf(web).getLastLoadedUrl() == null && System.currentTimeMillis() < end) {
                idle();
                Thread.sleep(20);
            }
            String url = shadowOf(web).getLastLoadedUrl();
            assertEquals("file:///android_asset/" + pages[type][1], url);
            // Opening the asset proves the page is bundled, since open throws when the asset is
            // absent.
            page.getAssets().open(pages[type][1]).close();
            assertTrue(texts(page.getWindow().getDecorView()).contains(pages[type][0]));
            // The shadow WebView does not run pages, so onPageFinished is called by hand; the
            // client is then expected to evaluate a setVipContent call.
            shadowOf(web).getWebViewClient().onPageFinished(web, url);
            assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("setVipContent("));
        }
    }

    @Test
    public void feedbackRefusesNineCharactersAndAcceptsTen() {
        MainActivity main = mineTab(Robolectric.buildActivity(MainActivity.class).setup());
        Activity feedback = open(main, FEEDBACK, FeedbackActivity.class);
        EditText content = feedback.findViewById(R.id.et_content);
        // Nine characters is one short of the minimum: the screen stays open and shows a warning
        // dialog. Ten characters submits, finishes the screen and shows a success dialog.
        content.setText("123456789");
        feedback.findViewById(R.id.btn_submit).performClick();
        idle();
        assertFalse(feedback.isFinishing());
        assertTrue(texts(latestDialog()).contains("请输入不少于10个字的描述"));

        content.setText("1234567890");
        feedback.findViewById(R.id.btn_submit).performClick();
        idle();
        assertTrue(feedback.isFinishing());
        assertTrue(texts(latestDialog()).contains("提交成功！"));
    }

    @Test
    public void personalisedAdsSwitchKeepsItsStateAcrossAFreshMineTab() {
        MainActivity main = mineTab(Robolectric.buildActivity(MainActivity.class).setup());
        Switch notice = main.findViewById(R.id.swMineNotice);
        // The switch starts checked, and one click turns the stored notice state off.
        assertTrue(notice.isChecked());
        notice.performClick();
        idle();
        assertFalse(TTAdManagerHolder.getNoticeState());

        // A new MainActivity reads the stored state, so its switch starts unchecked; clicking
        // again restores true, leaving the state as later tests expect it.
        MainActivity again = mineTab(Robolectric.buildActivity(MainActivity.class).setup());
        Switch noticeAgain = again.findViewById(R.id.swMineNotice);
        assertFalse(noticeAgain.isChecked());
        noticeAgain.performClick();
        idle();
        assertTrue(TTAdManagerHolder.getNoticeState());
    }

    @Test
    public void unreadBadgeShowsOnlyOnTheServiceItemAndCapsAt99() {
        MainActivity main = mineTab(Robolectric.buildActivity(MainActivity.class).setup());
        RecyclerView rv = main.findViewById(R.id.rvMine);
        LoginMineAdapter adapter = (LoginMineAdapter) rv.getAdapter();
        // tv_item in each row carries the unread count; only the SERVICE row may show it.
        TextView badge = rv.findViewHolderForAdapterPosition(SERVICE).itemView.findViewById(R.id.tv_item);
        assertEquals(View.GONE, badge.getVisibility());
        // Pairs each count with its expected label: 5 and 99 appear as is, 100 is capped to 99+,
        // and 0 hides the badge (null).
        int[] counts = {5, 99, 100, 0};
        String[] shown = {"5", "99", "99+", null};
        for (int i = 0; i < counts.length; i++) {
            adapter.updateMsgNum(counts[i]);
            idle();
            // The holder is looked up again after each update, because the adapter may bind a
            // different view for the row.
            badge = rv.findViewHolderForAdapterPosition(SERVICE).itemView.findViewById(R.id.tv_item);
            assertEquals(shown[i] == null ? View.GONE : View.VISIBLE, badge.getVisibility());
            if (shown[i] != null) {
                assertEquals(shown[i], badge.getText().toString());
            }
            TextView other = rv.findViewHolderForAdapterPosition(FEEDBACK).itemView.findViewById(R.id.tv_item);
            assertEquals(View.GONE, other.getVisibility());
        }
    }

    @Test
    @Config(application = XiaomiApp.class)
    public void channelNameMapsToItsChannelId() {
        // Each channel string maps to a fixed id: the subclass's initial channel gives 11, the
        // second value gives 8, and official has no id.
        assertEquals(Integer.valueOf(11), ChannelIdConfig.getValue());
        XiaomiApp.channel = "huawei";
        assertEquals(Integer.valueOf(8), ChannelIdConfig.getValue());
        XiaomiApp.channel = "official";
        assertNull(ChannelIdConfig.getValue());
    }

    /** The app with another build channel: only R.string.channel differs. */
    public static class XiaomiApp extends App {
        /**
         * Static so a test can change the channel after the app exists; the value stays set for
         * the rest of the JVM unless a test resets it.
         */
        static String channel = "xiaomi";
        /**
         * Created on the first getResources call and reused afterwards.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            if (resources == null) {
                // Reuses the base assets, metrics and configuration; only getString(int) is
                // overridden, so only lookups through that method see the changed channel.
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // channel is read on every call, so a new value takes effect at the next
                        // lookup.
                        return id == R.string.channel ? channel : super.getString(id);
                    }
                };
            }
            return resources;
        }
    }

    private static MainActivity mineTab(ActivityController<MainActivity> controller) {
        // Runs any work posted with a delay of up to two seconds before the tab is chosen.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        MainActivity main = controller.get();
        ((QMUITabSegment) main.findViewById(R.id.tabs)).selectTab(3);
        idle();
        return main;
    }

    /**
     * Returns the Intent started by the row click, or null if the click started nothing.
     */
    private static Intent clickItem(MainActivity main, int position) {
        RecyclerView rv = main.findViewById(R.id.rvMine);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Asserts that the started Intent targets type before building and setting up that activity
     * from it.
     */
    private static <T extends Activity> T open(MainActivity main, int position, Class<T> type) {
        Intent intent = clickItem(main, position);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Advances the looper 100 ms, so tasks posted slightly ahead also run, not only those due
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fails unless the most recent dialog is showing, then returns its root view for text search.
     */
    private static View latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    /**
     * Depth-first: TextViews add their text, a QMUIQQFaceView is read through its own getText,
     * ViewGroups recurse into their children, and any other view adds nothing.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof QMUIQQFaceView) {
            out.add(String.valueOf(((QMUIQQFaceView) view).getText()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
