// Stand-in for SmartRefreshLayout's SpinnerStyle (com.scwang.smartrefresh.layout.constant): how a
// header/footer moves; Translate means it slides in together with the content.
package com.scwang.smartrefresh.layout.constant;

/**
 * The library also has Scale, FixedBehind and others.
 */
public enum SpinnerStyle {
    Translate
}
