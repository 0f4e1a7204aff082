/*
 * Wraps one named Android SharedPreferences file per instance, opened in private mode, and adds
 * typed getters with fixed defaults plus put methods that share one pending Editor. The static
 * factories pick the file by name, and each call builds a fresh wrapper, so edits queued on one
 * instance are not written by another instance's commit. Writes go through edit(), which creates
 * the Editor on first use and keeps it until commit() writes it and drops it. Several puts with
 * autoCommit false followed by one commit() are therefore saved together. Before API 11, string
 * sets are stored as a JSON string.
 */
package com.dorvaren.asked.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Build;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.type.JavaType;

public class AKPreferences
{
    public static final String STATIC_PREFERENCES_KEY = "STATIC";
    public static final String BASE_PREFERENCES_KEY = "DORVAREN";

    public static final String ACCOUNT_PREFERENCES_KEY = "AK_ACCOUNT";

    public static final String USER_INFO_KEY = "AK_USER";
    public static final String APP_THEME_KEY = "AK_THEME";
    public static final String USER_SELECT_COLOR_KEY = "AK_USER_SELECT";
    public static final String APP_LANGUAGE_KEY = "AK_LANGUAGE";

    public static final String FRIEND_PREFERENCES_KEY = "AK_FREIND";
    public static final String NETWORK_PREFERENCES_KEY = "AK_NETWORK";
    public static final String MEMBER_PREFERENCES_KEY = "AK_MEMBER";

    public static final String NEW_FOLLOWER_KEY = "NEW_FOLLOWER";
    public static final String GCM_PREFERENCES_KEY = "AK_GCM";

    public static AKPreferences getStaticPreferences(Context context) {
        return new AKPreferences(context, STATIC_PREFERENCES_KEY);
    }

    public static AKPreferences getAppPreferences(Context context) {
        return new AKPreferences(context, BASE_PREFERENCES_KEY);
    }

    public static AKPreferences getAccountPreferences(Context context) {
        return new AKPreferences(context, ACCOUNT_PREFERENCES_KEY);
    }

    public static AKPreferences getMemberPreferences(Context context) {
        return new AKPreferences(context, MEMBER_PREFERENCES_KEY);
    }

    public static AKPreferences getNetworkPreferences(Context context) {
        return new AKPreferences(context, NETWORK_PREFERENCES_KEY);
    }

    /**
     * Opens the same file as getNetworkPreferences, so keys written here share one namespace with
     * the network and media post preferences.
     */
    public static AKPreferences getNotificationPreferences(Context context) {
        return new AKPreferences(context, NETWORK_PREFERENCES_KEY);
    }

    /**
     * Also opens the network file, like getNotificationPreferences.
     */
    public static AKPreferences getMediaPostPreferences(Context context) {
        return new AKPreferences(context, NETWORK_PREFERENCES_KEY);
    }

    public static AKPreferences getFriendPreferences(Context context) {
        return new AKPreferences(context, FRIEND_PREFERENCES_KEY);
    }

    public static AKPreferences getNewFriendPreferences(Context context) {
        return new AKPreferences(context, NEW_FOLLOWER_KEY);
    }

    public static AKPreferences getGCMPreferences(Context context) {
        return new AKPreferences(context, GCM_PREFERENCES_KEY);
    }

    public static AKPreferences getUserInfoPreferences(Context context) {
        return new AKPreferences(context, USER_INFO_KEY);
    }

    public static AKPreferences getAppThemePreferences(Context context) {
        return new AKPreferences(context, APP_THEME_KEY);
    }
    
    public static AKPreferences getUserSelectColorPreferences(Context context) {
        return new AKPreferences(context, USER_SELECT_COLOR_KEY);
    }
    

    public static AKPreferences getAppLanguagePreferences(Context context) {
        return new AKPreferences(context, APP_LANGUAGE_KEY);
    }
    
    /**
     * Pending editor shared by every put, remove and clear on this instance; it is null until the
     * first write and again after each commit().
     */
    private SharedPreferences sharedPreferences;
    private Editor edit;

    private AKPreferences(Context context, String preferenceName)
    {
        sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    public Map<String,?> getAll(){
        return sharedPreferences.getAll();
    }

    /**
     * A missing key returns an empty string, so an absent key and a stored empty string look the
     * same unless contains() is checked.
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue){
        return sharedPreferences.getString(key, defValue);
    }

    @TargetApi(11)
    public Set<String> getStringSet(String key) {
        Set<String> result;
        // From API 11 the native set is read, with a new empty HashSet returned when the key is
        // absent.
        if (VersionUtil.hasHoneycomb_11()){
            result = sharedPreferences.getStringSet(key, new HashSet<String>());
        }
        else{
            // before API 11 the set is stored as a JSON string
            AKObjectMapper om = new AKObjectMapper();
            String jsonString = getString(key);
            // Stays null if the stored string cannot be read as a HashSet of strings; the error is
            // only logged, so callers on old devices can get null here.
            result = null;
            try {
            	JavaType type = om.getTypeFactory().constructCollectionType( HashSet.class, String.class);
                result = om.<Set<String>>readValue(jsonString, type);
            }
            catch (Exception e) {
                AKLog.w(getClass(), "get StringSet error...", e);
            }
        }
        return result;
    }

    public int getInt(String key) {
        // -1 is the absent default for int, long and float alike, so a stored -1 cannot be told
        // from a missing key without contains().
        return getInt(key, -1);
    }

    public int getInt(String key, int defValue){
        return sharedPreferences.getInt(key, defValue);
    }

    public long getLong(String key) {
        return getLong(key, -1);
    }

    public long getLong(String key, long defValue){
        return sharedPreferences.getLong(key, defValue);
    }

    public float getFloat(String key) {
        return getFloat(key, -1);
    }

    public float getFloat(String key, float defValue){
        return sharedPreferences.getFloat(key, defValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue){
        return sharedPreferences.getBoolean(key, defValue);
    }

    public boolean contains(String key){
        return sharedPreferences.contains(key);
    }
    
    /**
     * Lazily opens the Editor; every queued change lives in it until commit() runs.
     */
    private Editor edit(){
        if (edit == null)
            edit = sharedPreferences.edit();
        return edit;
    }

    public void registerOnSharedPreferenceChangeListener(
            OnSharedPreferenceChangeListener listener) {
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterOnSharedPreferenceChangeListener(
            OnSharedPreferenceChangeListener listener) {
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * With autoCommit true the change is written at once and the commit result is returned. With
     * false it is only queued and true is returned, which says nothing about whether it was saved.
     * Every put, remove and clear wrapper below follows the same rule.
     */
    public boolean putString(boolean autoCommit, String key, String value){
        putString(key, value);
        return (autoCommit) ? commit() : true;
    }
    
    private Editor putString(String key, String value){
        return edit().putString(key, value);
    }

    public boolean putStringSet(boolean autoCommit, String key, Set<String> value){
        putStringSet(key, value);
        return (autoCommit) ? commit() : true;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private Editor putStringSet(String key, Set<String> values){
        Editor result;
        if (VersionUtil.hasHoneycomb_11()){
            result = edit().putStringSet(key, values);
        }
        else{
            // before API 11 the set is stored as a JSON string
            AKObjectMapper om = new AKObjectMapper();
            String stringValue = null;
            try {
                // If serialisation throws, stringValue stays null and that null is still passed to
                // putString.
                stringValue = om.writeValueAsString(values);
            }
            catch (Exception e) {
                AKLog.w(getClass(), "save error stringSet.....", e);
            }
            result = putString(key, stringValue);
        }
        return result;
    }

    public boolean putInt(boolean autoCommit,String key, int value){
        putInt(key, value);
        return (autoCommit) ? commit() : true;
    }
    
    private Editor putInt(String key, int value){
        return edit().putInt(key, value);
    }
    
    public boolean putLong(boolean autoCommit,String key, long value){
        putLong(key, value);
        return (autoCommit) ? commit() : true;
    }

    private Editor putLong(String key, long value){
        return edit().putLong(key, value);
    }

    public boolean putFloat(boolean autoCommit,String key, float value){
        putFloat(key, value);
        return (autoCommit) ? commit() : true;
    }

    private Editor putFloat(String key, float value){
        return edit().putFloat(key, value);
    }
    
    public boolean putBoolean(boolean autoCommit, String key, boolean value){
        putBoolean(key, value);
        return (autoCommit) ? commit() : true;
    }
    
    private Editor putBoolean(String key, boolean value){
        return edit().putBoolean(key, value);
    }

    public boolean remove(boolean autoCommit, String key){
        remove(key);
        return (autoCommit) ? commit() : true;
    }

    private Editor remove(String key){
        return edit().remove(key);
    }

    /**
     * Clears every key in this one file only; with autoCommit false the clear is queued together
     * with any other pending edits.
     */
    public boolean clear(boolean autoCommit){
        clear();
        return (autoCommit) ? commit() : true;
    }

    private Editor clear(){
        return edit().clear();
    }

    /**
     * Commits whatever the pending Editor holds, then resets it so the next write starts a new
     * Editor. With nothing queued it creates and commits an empty Editor. The result is that of
     * Editor.commit(), false when the write fails.
     */
    public boolean commit(){
        boolean result = edit().commit();
        edit = null;
        return result;
    }

    /**
     * Clears and commits the app, member, network, friend, new follower and user info files. The
     * notification and media post calls clear the network file again. The static, account, GCM,
     * theme, selected color and language files are left as they are.
     */
    public static void clearAllPreference(Context context){
        getAppPreferences(context).clear(true);
        getMemberPreferences(context).clear(true);
        getNetworkPreferences(context).clear(true);
        getNotificationPreferences(context).clear(true);
        getMediaPostPreferences(context).clear(true);
        getFriendPreferences(context).clear(true);
        getNewFriendPreferences(context).clear(true);
        getUserInfoPreferences(context).clear(true);
    }

    public static void clearUserInfoPreference(Context context){
        getUserInfoPreferences(context).clear(true);
    }
}
