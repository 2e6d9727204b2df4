package com.seldarel.nabel.witness;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * As on a device, only an address literal is numeric. Robolectric's own answer resolves the name,
 * so the OSS client takes "localhost" for an IP and sends it path-style with a null Host header.
 */
@Implements(InetAddresses.class)
public class NumericAddresses {

    @Implementation
    protected static boolean isNumericAddress(String address) {
        return address.matches("[0-9.]+") || address.contains(":");
    }
}
