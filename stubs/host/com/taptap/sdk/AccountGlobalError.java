/*
 * An error that carries only a message.
 */
package com.taptap.sdk;

/** Stand-in for the TapTap login SDK's error (a sign-in service, not rebuilt). */
public class AccountGlobalError {
    private final String message;

    public AccountGlobalError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
