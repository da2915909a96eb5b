/*
 * Mutable account fields that stay null until they are assigned.
 */
package com.zenrotor.gamesdk.model;

/** Filled by the plugin when an account has logged in. */
public class LogincallBack {
    public String mem_id;
    public String user_token;
}
