/*
 * An immutable payment failure: a code, a message and the activity rate, all fixed at construction
 * time.
 */
package com.zenrotor.gamesdk.model;

public class PaymentErrorMsg {
    public final int code;
    public final String msg;
    public final float activityRate;

    public PaymentErrorMsg(int code, String msg, float activityRate) {
        this.code = code;
        this.msg = msg;
        this.activityRate = activityRate;
    }
}
