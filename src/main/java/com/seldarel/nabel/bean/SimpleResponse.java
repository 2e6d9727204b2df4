package com.seldarel.nabel.bean;

import java.io.Serializable;

/**
 * Envelope without a payload, used for BaseRespone<Void> requests and as the base of the answers
 * that come at top level (witnessGiveUp, witnessFav).
 */
public class SimpleResponse implements Serializable {

    public String status;
    public String msg;

    /**
     * The same status and message as a BaseRespone with no data.
     */
    public BaseRespone<Void> toLzyResponse() {
        // Only status and msg are copied. data stays unset, which fits the Void type argument.
        BaseRespone<Void> respone = new BaseRespone<>();
        respone.status = status;
        respone.msg = msg;
        return respone;
    }
}
