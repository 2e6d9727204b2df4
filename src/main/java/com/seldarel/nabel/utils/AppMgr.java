package com.seldarel.nabel.utils;

import android.app.Activity;

import com.seldarel.nabel.activity.home.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live screens in the order they were created, so the menu can close the others when
 * it switches to a new section.
 */
public class AppMgr {

    private static AppMgr instance;
    /**
     * Holds strong references to screens. closeAct must run in onDestroy, or finished screens stay
     * in memory.
     */
    private final List<Activity> activities = new ArrayList<>();

    /**
     * synchronized so that two threads cannot each create an instance.
     */
    public static synchronized AppMgr getInstance() {
        if (instance == null) {
            instance = new AppMgr();
        }
        return instance;
    }

    public void addAct(Activity activity) {
        // The contains() check keeps each screen in the list only once.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * Called from onDestroy; only forgets the screen, which is already finishing.
     */
    public void closeAct(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every tracked screen except the home screen, which stays at the bottom of the
     * stack. The screen just launched is not created yet, so it is not affected.
     */
    public void closeExceptActivity() {
        // Loops over a copy, so removals from the list cannot break the iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            // isFinishing skips screens already closing, so finish() is not called on them twice.
            if (!(activity instanceof MainActivity) && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
