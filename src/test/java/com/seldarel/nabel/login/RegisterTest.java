/*
 * Drives the registration page end to end under Robolectric, against a backend server that is
 * started before each test and stopped after it. The single test fills the form in the order a
 * user would and checks, at each step, the toasts and view texts the page produces. It advances
 * the main looper's clock so the code countdown runs to its end. The two private helpers walk the
 * view tree of whatever dialog the page opens: pick waits for a picker dialog, turns its visible
 * wheel and confirms it, and find is the depth-first search that pick relies on.
 */
package com.seldarel.nabel.login;

import static com.seldarel.nabel.TestEnv.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.view.WheelView;
import com.seldarel.nabel.R;
import com.seldarel.nabel.TestEnv;
import com.seldarel.nabel.fragment.RegisterFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;

/** The 注册 tab of the launcher: SMS code, job and shop pickers, register. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Set in setUp and stopped in tearDown, so the server lives exactly as long as one test.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestEnv.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registerWithCodeJobAndShop() {
        // Every view below is looked up inside p, the view LoginTest.page returns for
        // RegisterFragment.
        View p = LoginTest.page(LoginTest.launch(), RegisterFragment.class);
        TextView getCode = p.findViewById(R.id.tv_get_code);
        // With both name and phone still empty, asking for a code must only toast and leave the
        // button text as it was.
        getCode.performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertEquals("获取验证码", getCode.getText().toString());

        ((EditText) p.findViewById(R.id.edt_user_name)).setText("陈晨");
        ((EditText) p.findViewById(R.id.edt_phone_num)).setText("13900000009");
        getCode.performClick();
        // The button disables itself once the countdown starts; idleUntil keeps running the looper
        // until that happens or its 10000 limit passes.
        assertTrue(idleUntil(() -> !getCode.isEnabled(), 10000));
        String shown = getCode.getText().toString();
        // The countdown shows digits followed by 秒; the shown text is passed as the failure
        // message so a mismatch prints it.
        assertTrue(shown, shown.matches("\\d+秒"));
        // Advancing the main looper's clock by 3 seconds must let the countdown tick, so the text
        // differs from the one just read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotEquals(shown, getCode.getText().toString());
        // 63 seconds in all must be enough for the countdown to finish, leaving the button reset
        // and clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新获取", getCode.getText().toString());
        assertTrue(getCode.isEnabled());
        ((EditText) p.findViewById(R.id.edt_code)).setText("123456");
        ((EditText) p.findViewById(R.id.edt_pwd)).setText("abc123");

        // The job chosen decides the shop field's hint; picking row 0 and then row 1 shows that
        // the hint follows each new choice, not only the first.
        TextView job = p.findViewById(R.id.edt_job);
        TextView shop = p.findViewById(R.id.edt_shop);
        job.performClick();
        pick(0); // 品牌服务商 asks for a region
        assertEquals("品牌服务商", job.getText().toString());
        assertEquals("所属区域", shop.getHint().toString());
        job.performClick();
        pick(1);
        assertEquals("店长", job.getText().toString());
        assertEquals("所属门店", shop.getHint().toString());
        shop.performClick();
        pick(1);
        assertEquals("上海徐汇店", shop.getText().toString());

        // Registering before the agreement box is ticked must stop at a toast; only after
        // setChecked(true) does the second press reach the success toast.
        p.findViewById(R.id.btn_register).performClick();
        assertEquals("请阅读《用户服务协议》和《隐私政策》", ShadowToast.getTextOfLatestToast());
        ((CheckBox) p.findViewById(R.id.checkbox)).setChecked(true);
        p.findViewById(R.id.btn_register).performClick();
        assertEquals("注册成功等待后台审核", ShadowToast.getTextOfLatestToast());
    }

    /** Waits for the picker dialog, turns its wheel to the row and presses 确定. */
    private static void pick(int row) {
        // Only a visible WheelView counts, so a hidden wheel in the dialog is never waited for or
        // turned.
        java.util.function.Predicate<View> wheel = v -> v instanceof WheelView && v.getVisibility() == View.VISIBLE;
        // Both the showing dialog and its wheel are polled for, so the wheel is never looked up in
        // a dialog that is closed or not yet filled.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), wheel) != null, 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        ((WheelView) find(root, wheel)).setCurrentItem(row);
        // contentEquals compares against the CharSequence itself, so a styled label still matches
        // the plain text 确定.
        find(root, v -> v instanceof TextView && "确定".contentEquals(((TextView) v).getText())).performClick();
        // Confirming must also dismiss the picker.
        assertFalse(dialog.isShowing());
    }

    /**
     * Searches depth-first, the parent before its children and the children in index order, and
     * returns the first view that passes test, or null when none in the tree does; pick's wait
     * relies on that null.
     */
    private static View find(View v, java.util.function.Predicate<View> test) {
        if (test.test(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), test);
                if (found != null) return found;
            }
        }
        return null;
    }
}
