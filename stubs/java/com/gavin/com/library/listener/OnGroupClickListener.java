// Stand-in for StickyDecoration's OnGroupClickListener (com.gavin.com.library.listener): told when
// a group header is tapped.
package com.gavin.com.library.listener;

public interface OnGroupClickListener {

    /**
     * @param groupPosition the group's index, counted from the first group in the list
     * @param position      the adapter position of the group's first item
     */
    void onClick(int groupPosition, int position);
}
