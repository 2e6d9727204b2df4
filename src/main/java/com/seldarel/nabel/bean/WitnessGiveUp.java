/*
 * Response type that adds a single is_giveup String to the fields inherited from SimpleResponse.
 */
package com.seldarel.nabel.bean;

public class WitnessGiveUp extends SimpleResponse {
    private String is_giveup;

    public WitnessGiveUp() {
    }

    public String getIs_giveup() {
        return is_giveup;
    }

    public void setIs_giveup(String is_giveup) {
        this.is_giveup = is_giveup;
    }
}
