/*
 * Plain public fields that Gson serialises by name, so renaming one changes its JSON key.
 */
package com.zenrotor.gamesdk.model;

/** The game's order, sent to the plugin as Gson JSON. */
public class CustomPayParam {
    public String cp_order_id;
    public String product_id;
    public String product_name;
    public float product_price;
}
