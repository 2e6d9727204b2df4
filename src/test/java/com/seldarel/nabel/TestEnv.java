package com.seldarel.nabel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.seldarel.nabel.bean.BaseRespone;
import com.seldarel.nabel.bean.LoginBean;
import com.seldarel.nabel.callback.JsonCallback;
import com.seldarel.nabel.net.ApiManager;
import com.seldarel.nabel.net.ApiServer;
import com.seldarel.nabel.net.LoginManager;
import com.seldarel.nabel.net.OOSManager;
import com.seldarel.nabel.service.DownService;
import com.seldarel.nabel.utils.SpUtils;

import org.robolectric.Robolectric;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** What the start runner and the tests share: the backend replacement and the main looper. */
public final class TestEnv {

    private TestEnv() {
    }

    /** Starts the backend replacement on a free port and points the app's hosts at it. */
    public static BackendServer startBackend() {
        // Port 0 lets the system choose a free port, so runs do not clash.
        BackendServer server = BackendServer.start(0);
        // These hosts are static, so they stay pointed at this server for the rest of the process.
        ApiServer.RELEASE_HOST = server.url();
        ApiManager.IMG_HOST = server.url();
        OOSManager.P_ENDPOINT = server.url();
        return server;
    }

    /** An address on this machine where nothing listens: requests to it fail as with the server out of reach. */
    public static String closedHost() {
        // The socket closes when the try block ends, so nothing listens on the returned port.
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort() + "/";
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs a seeded user in through LoginManager and stores the session as LoginFragment does. */
    public static LoginBean login(String phone, String password) {
        // A one-element array, because the callback may only capture effectively final locals.
        LoginBean[] bean = new LoginBean[1];
        LoginManager.getInstance().login(phone, password, phone + "_", new JsonCallback<BaseRespone<LoginBean>>() {
            @Override
            public void onSuccess(Response<BaseRespone<LoginBean>> response) {
                bean[0] = response.body().data;
                LoginManager.getInstance().setLoginBean(bean[0]);
            }
        });
        // Returns null if no answer arrives within ten seconds.
        idleUntil(() -> bean[0] != null, 10000);
        return bean[0];
    }

    /** Runs the app's data sync (DownService) until products, cases and template images are in. */
    public static boolean sync() {
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(DownService.class).create().startCommand(0, 1);
        SpUtils sp = AppApplication.getInstance().getSpUtils();
        // Each sync step writes "1" under its key when done. All three keys must be set within 30
        // seconds, or this returns false.
        return idleUntil(() -> "1".equals(sp.getString("sp_product_is", ""))
                && "1".equals(sp.getString("sp_case_is", ""))
                && "1".equals(sp.getString("sp_template_img_is", "")), 30000);
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive on other threads). */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Runs what other threads posted to the main looper, so callbacks fire before the
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            // The condition is always checked at least once, even with a zero timeout.
            if (System.currentTimeMillis() > end) return false;
            try {
                // A short pause between passes lets background threads deliver.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
    }

    public static void idle(long millis) {
        // A condition that never holds turns this into a plain wait that always returns false.
        idleUntil(() -> false, millis);
    }

    /** The texts of the shown text views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // isShown also checks ancestors, so a hidden branch is skipped entirely.
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Empty texts are left out. Buttons and edit texts count, since they are TextViews.
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void shot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The window must be laid out, because createBitmap throws on a zero width or height.
        Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bm));
        try (FileOutputStream o = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bm.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
