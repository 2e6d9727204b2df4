package com.seldarel.nabel.widget.loopview;

/**
 * Told by {@link LoopView} which item sits in the centre once a scroll comes to rest.
 */
public interface OnItemSelectedListener {
    /**
     * index is the position of the item left in the centre when scrolling stops.
     */
    void onItemSelected(int index);
}
