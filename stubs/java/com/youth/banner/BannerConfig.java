// Stand-in for Banner's BannerConfig (com.youth.banner): the values taken by setBannerStyle,
// setIndicatorGravity and setDelayTime.
package com.youth.banner;

public class BannerConfig {

    /** Styles: no indicator, a row of dots, or "current/total" text. */
    public static final int NOT_INDICATOR = 0;
    public static final int CIRCLE_INDICATOR = 1;
    public static final int NUM_INDICATOR = 2;

    /** Where along the bottom edge the indicator sits. */
    public static final int LEFT = 5;
    public static final int CENTER = 6;
    public static final int RIGHT = 7;

    /** Default time (ms) each page shows while playing on its own. */
    public static final int TIME = 2000;
}
