// Stand-in for StickyDecoration's PowerGroupListener (com.gavin.com.library.listener): names the
// group of each adapter position and makes the view drawn as that group's header.
package com.gavin.com.library.listener;

import android.view.View;

public interface PowerGroupListener {

    /** The group of the item at this position; null for an item in no group. */
    String getGroupName(int position);

    /** The header view of the group whose first item is at this position. */
    View getGroupView(int position);
}
