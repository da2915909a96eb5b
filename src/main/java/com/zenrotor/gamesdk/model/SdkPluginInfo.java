/*
 * A read-only plugin descriptor whose private field names match the plugin.json keys, since Gson
 * fills private fields by name without setters. Only url can be changed after parsing, through
 * setUrl.
 */
package com.zenrotor.gamesdk.model;

/** One plugin entry of plugin.json, keyed there by its file name. */
public class SdkPluginInfo {
    private String code;
    private int version;
    private String md5;
    private String plugin_name;
    private String url;
    private String update_desc;
    private int type;

    public String getCode() {
        return code;
    }

    public int getVersion() {
        return version;
    }

    public String getMd5() {
        return md5;
    }

    public String getPlugin_name() {
        return plugin_name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUpdate_desc() {
        return update_desc;
    }

    public int getType() {
        return type;
    }
}
