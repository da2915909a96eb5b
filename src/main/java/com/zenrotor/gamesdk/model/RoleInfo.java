/*
 * Public fields whose names become the JSON keys Gson writes for the role.
 */
package com.zenrotor.gamesdk.model;

/** The game's role, sent to the plugin as Gson JSON. */
public class RoleInfo {
    public String role_id;
    public String role_name;
    public int role_level;
    public String server_id;
}
