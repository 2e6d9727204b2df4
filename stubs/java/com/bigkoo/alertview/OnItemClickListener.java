// Stand-in for Android-AlertView's OnItemClickListener (com.bigkoo.alertview): told which button
// of an AlertView was clicked.
package com.bigkoo.alertview;

public interface OnItemClickListener {

    /**
     * @param o        the AlertView
     * @param position index among the destructive then the other buttons; AlertView.CANCELPOSITION
     *                 for the cancel button
     */
    void onItemClick(Object o, int position);
}
