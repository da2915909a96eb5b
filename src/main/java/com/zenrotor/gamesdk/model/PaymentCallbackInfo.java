/*
 * An immutable payment success: a message and a float activity rate, fixed at construction.
 */
package com.zenrotor.gamesdk.model;

public class PaymentCallbackInfo {
    public final String msg;
    public final float activityRate;

    public PaymentCallbackInfo(String msg, float activityRate) {
        this.msg = msg;
        this.activityRate = activityRate;
    }
}
