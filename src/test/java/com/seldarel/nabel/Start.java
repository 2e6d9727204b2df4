package com.seldarel.nabel;

import android.app.Activity;

import com.seldarel.nabel.activity.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/**
 * The start: runs the backend replacement, opens the app's launcher activity under Robolectric,
 * prints the texts on its screen and writes target/start.png. Run it with README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        BackendServer server = TestEnv.startBackend();
        try {
            // setup() takes the activity through create, start and resume and makes it visible, so
            // it is laid out for the texts and the screenshot.
            Activity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // Half a second of main-looper time lets backend answers reach the screen.
            TestEnv.idle(500);
            System.out.println("== Backend replacement at " + server.url());
            System.out.println("== " + launcher.getClass().getSimpleName() + " shows:");
            for (String text : TestEnv.texts(launcher.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
            TestEnv.shot(launcher, "target/start.png");
            System.out.println("== Screen written to target/start.png");
        } finally {
            server.stop();
        }
    }
}
