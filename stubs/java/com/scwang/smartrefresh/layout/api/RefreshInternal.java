// Stand-in for SmartRefreshLayout's header/footer contract (com.scwang.smartrefresh.layout.api):
// a view that the layout shows while pulling and tells about each state change.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * Unlike the library's, this has no onFinish, onMoving or three-argument onStateChanged.
 */
public interface RefreshInternal {

    View getView();

    void onStateChanged(RefreshState state);

    /** How long (ms) the finished state stays shown before the view closes. */
    int getFinishDuration();
}
