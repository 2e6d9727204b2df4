package com.seldarel.nabel.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Keeps screens at the default text scale, so layouts sized in sp look as designed whatever
 * font size the system is set to.
 */
public class DensityUtils {

    @SuppressWarnings("deprecation")
    public static void setDefault(Activity activity) {
        Resources res = activity.getResources();
        Configuration config = res.getConfiguration();
        // updateConfiguration is deprecated, hence the suppression. It is called only when the
        // scale differs.
        if (config.fontScale != 1.0f) {
            config.fontScale = 1.0f;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        // sp sizes use scaledDensity. Making it equal to density makes 1sp equal 1dp.
        res.getDisplayMetrics().scaledDensity = res.getDisplayMetrics().density;
    }
}
