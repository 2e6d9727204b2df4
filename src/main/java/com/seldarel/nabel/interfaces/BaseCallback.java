/*
 * A one-method callback that hands a position and an untyped payload to its implementer.
 */
package com.seldarel.nabel.interfaces;

public interface BaseCallback {


    public void callback(int position, Object data);
}
