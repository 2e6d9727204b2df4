/*
 * Exercises the launcher, sign-in, the agreement links and session expiry under Robolectric
 * against a backend started for each test. launch builds the launcher, page finds one of its
 * fragment pages, and login fills and submits the login page. Tests then follow the intents
 * started and read the stored session from SpUtils. Native graphics mode gives the avatar bitmap
 * real pixels whose colour can be checked. Before each test the session cached inside the
 * LoginManager singleton is cleared through reflection, so one test's sign-in does not carry into
 * the next.
 */
package com.seldarel.nabel.login;

import static com.seldarel.nabel.TestEnv.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldarel.nabel.AppApplication;
import com.seldarel.nabel.R;
import com.seldarel.nabel.TestEnv;
import com.seldarel.nabel.activity.home.MainActivity;
import com.seldarel.nabel.activity.home.WebViewActivity;
import com.seldarel.nabel.activity.login.LoginActivity;
import com.seldarel.nabel.activity.mine.MineActivity;
import com.seldarel.nabel.fragment.LoginFragment;
import com.seldarel.nabel.fragment.RegisterFragment;
import com.seldarel.nabel.net.LoginManager;
import com.seldarel.nabel.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import backend.BackendServer;

/** The launcher, login, the agreement links and session expiry, run from LoginActivity against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startBackend();
        // LoginManager keeps the signed-in user in a private loginBean field of its singleton,
        // which outlives each test; nulling it makes each test start signed out in memory.
        Field cached = LoginManager.class.getDeclaredField("loginBean");
        cached.setAccessible(true);
        cached.set(LoginManager.getInstance(), null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the launcher as a start does and lets its pager lay out the two pages. */
    static LoginActivity launch() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The idle lets the pager attach both fragments, so page can find their views straight
        // after.
        TestEnv.idle(100);
        return activity;
    }

    /** The root view of the launcher's page of the given fragment class. */
    static android.view.View page(Activity activity, Class<?> type) {
        // Searches the fragments the activity's support fragment manager currently holds; the
        // first instance of the class wins.
        for (Fragment f : ((LoginActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        // Fails when the pager has not attached that page yet.
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Types phone and password, sets the two boxes and presses 登录. */
    static void login(Activity activity, String phone, String pw, boolean agree, boolean remember) {
        // Both boxes are set on every call, so a box left ticked by a remembered session does not
        // carry over.
        android.view.View p = page(activity, LoginFragment.class);
        ((EditText) p.findViewById(R.id.edt_account)).setText(phone);
        ((EditText) p.findViewById(R.id.edt_pwd)).setText(pw);
        ((CheckBox) p.findViewById(R.id.checkbox)).setChecked(agree);
        ((CheckBox) p.findViewById(R.id.cb_record_pwd)).setChecked(remember);
        p.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void launcherShowsTabsWithoutTokenAndHomeWithToken() {
        LoginActivity first = launch();
        TabLayout tabs = first.findViewById(R.id.tablayout);
        // Without a stored token the launcher stays open and shows two tabs.
        assertEquals(2, tabs.getTabCount());
        assertEquals("登录", tabs.getTabAt(0).getText().toString());
        assertEquals("注册", tabs.getTabAt(1).getText().toString());
        assertFalse(first.isFinishing());

        // TestEnv.login stores a session, so a second launcher forwards to the home screen and
        // finishes itself.
        TestEnv.login("13800000001", "123456");
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(main.findViewById(R.id.drawer_layout));
        assertEquals("王敏", ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());
    }

    @Test
    public void loginStoresSessionAndOpensHomeWithDrawer() {
        LoginActivity activity = launch();
        login(activity, "13800000001", "123456", true, false);
        // Sign-in finishes the launcher once the server answers, polled for up to ten seconds.
        assertTrue(idleUntil(activity::isFinishing, 10000));

        SpUtils sp = AppApplication.getInstance().getSpUtils();
        assertTrue(sp.getString(LoginManager.SP_CODE_LOGIN_INFO, "").contains("王敏"));
        assertFalse(sp.getString(LoginManager.SP_CODE_USER_TOKEN, "").isEmpty());
        // The alias is the phone number followed by an underscore.
        assertEquals("13800000001_", sp.getString(LoginManager.SP_CODE_USER_ALIAS, ""));
        // With remember unticked, nothing is kept under arg_user_info.
        assertEquals("", sp.getString("arg_user_info", ""));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("王敏", ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("杭州西湖店·店长", ((TextView) main.findViewById(R.id.tv_user_job)).getText().toString());
        ImageView avatar = main.findViewById(R.id.iv_user_phone);
        // user/head1.png is a solid #DE785D square; the placeholder is another colour.
        assertTrue(idleUntil(() -> avatar.getDrawable() instanceof BitmapDrawable
                && centre((BitmapDrawable) avatar.getDrawable()) == 0xFFDE785D, 10000));
    }

    private static int centre(BitmapDrawable d) {
        // Reads the middle pixel, for example (50, 50) in a 100 by 100 bitmap.
        return d.getBitmap().getPixel(d.getBitmap().getWidth() / 2, d.getBitmap().getHeight() / 2);
    }

    @Test
    public void wrongPasswordAndUntickedAgreementLeaveNoSession() {
        LoginActivity activity = launch();
        login(activity, "13800000001", "123456", false, false); // right password: a request would sign in
        // The unticked agreement is refused on the device with a toast.
        assertEquals("请阅读《用户服务协议》和《隐私政策》", ShadowToast.getTextOfLatestToast());
        // If a request had been sent anyway, the idle would let it finish and sign in, which the
        // later asserts would catch.
        TestEnv.idle(300);

        login(activity, "13800000001", "000000", true, false);
        // The server's answer (status 400) comes back through JsonConvert to DialogCallback.onError.
        assertTrue(idleUntil(() -> "服务器消息：账号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // No token is stored after the refusal; the getter gives an empty string, not null.
        assertEquals("", LoginManager.getInstance().getUserToken());
        assertFalse(activity.isFinishing());
        // Nothing was started, so the home screen was never opened.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        LoginActivity activity = launch();
        // Title and file-name ending for each link, indexed like the ids below.
        String[][] expected = {{"用户服务协议", "protocol.html"}, {"隐私政策", "policy.html"}};
        // The login and register pages carry the same two links, four clicks in all.
        for (Class<?> type : new Class<?>[]{LoginFragment.class, RegisterFragment.class}) {
            android.view.View p = page(activity, type);
            int[] ids = {R.id.tv_protocol, R.id.tv_privacy};
            for (int i = 0; i < 2; i++) {
                p.findViewById(ids[i]).performClick();
                Intent web = shadowOf(activity).getNextStartedActivity();
                assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
                WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
                assertEquals(expected[i][0], ((TextView) page.findViewById(R.id.iv_bar_title)).getText().toString());
                String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
                // Only the scheme and the ending are fixed, so the host may differ; on failure the
                // message names the page and the URL.
                assertTrue(type.getSimpleName() + " " + url, url.startsWith("https://") && url.endsWith(expected[i][1]));
            }
        }
    }

    @Test
    public void expiredSessionReturnsToLoginWithRememberedFields() {
        LoginActivity activity = launch();
        login(activity, "13800000001", "123456", true, true);
        assertTrue(idleUntil(activity::isFinishing, 10000));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();

        server.stop();
        server = TestEnv.startBackend(); // a fresh backend knows no token: the stored one has expired
        // Opening Mine is expected to send a request with the token the new backend does not know.
        main.findViewById(R.id.tv_mine).performClick();
        Robolectric.buildActivity(MineActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        assertTrue(idleUntil(() -> "服务器消息：登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()), 10000));
        SpUtils sp = AppApplication.getInstance().getSpUtils();
        // The default "x" tells a removed key from one stored as empty: an empty result means
        // sign-out wrote an empty string over the token.
        assertEquals("", sp.getString(LoginManager.SP_CODE_USER_TOKEN, "x"));
        assertEquals("", sp.getString(LoginManager.SP_CODE_LOGIN_INFO, "x"));
        // The return to login is started from the application context, not from a screen, so its
        // intent is queued on the application's shadow.
        Intent back = shadowOf(AppApplication.getInstance()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());

        LoginActivity later = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        TestEnv.idle(100);
        // No token remains, so this launcher stays open instead of forwarding home.
        assertFalse(later.isFinishing());
        android.view.View p = page(later, LoginFragment.class);
        // Phone and password were remembered because the box was ticked at the first sign-in.
        assertEquals("13800000001", ((EditText) p.findViewById(R.id.edt_account)).getText().toString());
        assertEquals("123456", ((EditText) p.findViewById(R.id.edt_pwd)).getText().toString());
        assertTrue(((CheckBox) p.findViewById(R.id.cb_record_pwd)).isChecked());

        // signing in again with the box unticked forgets the password
        login(later, "13800000001", "123456", true, false);
        // Waits for the second sign-in to finish before checking what was stored.
        assertTrue(idleUntil(later::isFinishing, 10000));
        assertEquals("", sp.getString("arg_user_info", ""));
    }
}
