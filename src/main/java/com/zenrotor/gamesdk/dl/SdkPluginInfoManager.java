/*
 * Reads and stores maps from a key to SdkPluginInfo: one bundled as JSON in assets, one persisted
 * as JSON through SPUtils and cached in a static field, and one built from a list keyed as code
 * plus .apk. saveSdkPluginInfo updates the cache and the store together, so callers can mutate the
 * map from getLocalSdkPluginInfo and then save it.
 */
package com.zenrotor.gamesdk.dl;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.zenrotor.gamesdk.inner.InnerSdkManager;
import com.zenrotor.gamesdk.model.SdkPluginInfo;
import com.zenrotor.gamesdk.util.FileIOUtils;
import com.zenrotor.gamesdk.util.Logger;
import com.zenrotor.gamesdk.util.SPUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SdkPluginInfoManager {

    private static final String KEY_PLUGIN_INFO = "key_plugin_info";
    private static final String SP_PLUGIN_INFO = "sp_plugin_info";


    /**
     * Holds the very map passed to saveSdkPluginInfo, so later changes to that map show up here
     * too.
     */
    private static Map<String, SdkPluginInfo> sdkPluginInfoMap;
    public static final String HUOSDKV_8 = "huosdkv8";
    public static final String PLUGIN_FILE_SUFFIX = ".apk";
    public static final String HUOSDKV8_PLUGIN_JSON = HUOSDKV_8+"/plugin.json";

    /**
     * Returns null when the asset cannot be opened or its JSON is malformed.
     */
    public static Map<String, SdkPluginInfo> getAssetsSdkPluginInfo() {
        AssetManager assetManager = InnerSdkManager.getInstance().getAppContext().getAssets();
        try {
            InputStream inputStream = assetManager.open(HUOSDKV8_PLUGIN_JSON);
            String json = FileIOUtils.readFile2String(inputStream,"utf-8");
            Logger.d("assets plugin data=" + json);
            Map<String, SdkPluginInfo> map = null;
            try {
                map =
                        new Gson().fromJson(json, new TypeToken<Map<String, SdkPluginInfo>>() {
                        }.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }

            return map;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Map<String, SdkPluginInfo> getLocalSdkPluginInfo() {
        if (sdkPluginInfoMap != null) {
            return sdkPluginInfoMap;
        } else {
            String pluginInfoJSONStr = SPUtils.getInstance(SP_PLUGIN_INFO).getString(KEY_PLUGIN_INFO);
            // An empty store yields a new empty map that is not cached, so each call returns a
            // different map until something is saved.
            if(TextUtils.isEmpty(pluginInfoJSONStr)){
                return new HashMap<>(10);
            }
            try {
                sdkPluginInfoMap = new Gson().fromJson(pluginInfoJSONStr,
                        new TypeToken<Map<String, SdkPluginInfo>>() {
                        }.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                // Malformed stored JSON is replaced by an empty map, which is cached from then on.
                sdkPluginInfoMap = new HashMap<>(10);
            }

            return sdkPluginInfoMap;
        }
    }

    public static String getLocalSdkPluginInfoJSON() {
        return SPUtils.getInstance(SP_PLUGIN_INFO).getString(KEY_PLUGIN_INFO);
    }




    public static Map<String, SdkPluginInfo> getNetSdkPluginInfo() {
        return transformPluginListToMap(null);
    }


    /**
     * Collects local plugins with type below 100 into a map from type to key, sorted by type; e.g.
     * a.apk type 5 and b.apk type 2 give {2=b.apk, 5=a.apk}, and two plugins sharing a type keep
     * whichever is iterated last.
     */
    public static TreeMap<Integer,String> getPreClassSdks() {
        TreeMap<Integer,String> preClassSdkMap = new TreeMap<Integer,String>();

        Map<String, SdkPluginInfo> localSdkPluginInfoMap = getLocalSdkPluginInfo();
        String key = "";
        for(Iterator<String> iterator = localSdkPluginInfoMap.keySet().iterator();iterator.hasNext();){
            key = iterator.next();
            if(localSdkPluginInfoMap.get(key).getType() < 100){
                preClassSdkMap.put(localSdkPluginInfoMap.get(key).getType(),key);
            }
        }

        return preClassSdkMap;
    }

    public static Map<String, SdkPluginInfo> transformPluginListToMap(List<SdkPluginInfo>
                                                                              pluginList) {
        // A null list gives null rather than an empty map, which PluginUpdater treats as no remote
        // info.
        if (pluginList == null) {
            Logger.e("pluginList is null,not transform map!");
            return null;
        }
        Map<String, SdkPluginInfo> map = new HashMap<>();
        for (SdkPluginInfo sdkPluginInfo : pluginList) {
            // e.g. code 12 gives key "12.apk"; a later entry with the same code replaces an
            // earlier one.
            map.put(sdkPluginInfo.getCode() + PLUGIN_FILE_SUFFIX, sdkPluginInfo);
        }

        return map;
    }

    public static void saveSdkPluginInfo(Map<String, SdkPluginInfo> sdkPluginInfoMap) {
        SdkPluginInfoManager.sdkPluginInfoMap = sdkPluginInfoMap;
        SPUtils.getInstance(SP_PLUGIN_INFO).put(KEY_PLUGIN_INFO,new Gson().toJson(sdkPluginInfoMap), true);

        Logger.e("保存后的："+SPUtils.getInstance(SP_PLUGIN_INFO).getString(KEY_PLUGIN_INFO));
    }
}
