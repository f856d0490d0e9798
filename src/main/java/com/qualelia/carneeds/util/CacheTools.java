/*
 * Stores the app's small settings and cached text values in one private SharedPreferences file
 * named by APP_ID. Getters read a key and return a fixed fallback when it is absent, and setters
 * write one key and save it with commit(). Nothing is cached in memory: every call reopens the
 * file from the given Context, so any Context of the app sees the same values. Boolean flags fall
 * back to true, except the login flag, which falls back to false. String entries fall back to
 * "{}", "[]", "" or a fixed city name.
 */
package com.qualelia.carneeds.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class CacheTools {
    /**
     * Name of the preference file used by every accessor below; changing it leaves earlier values
     * in the old file, so every getter returns its fallback again.
     */
    private static final String APP_ID = "com.qualelia.carwin";
    /**
     * Keys inside that one file must stay distinct, since two accessors sharing a key would
     * overwrite each other; changing a key's text has the same effect as clearing that value.
     */
    private static final String KEY_USER = "key_user";
    private static final String KEY_LOGIN = "key_login";
    private static final String KEY_GUIDE = "key_guide";
    private static final String KEY_LOCATION = "key_location";
    private static final String KEY_MYCAR_INFO = "key_mycar_info";
    private static final String KEY_USER_INFO = "key_user_info";
    private static final String KEY_CARLIST_STATE = "key_carlist_state";
    private static final String KEY_CARLIST_MIAN = "key_carlist_main";
    private static final String KEY_CITY = "key_city";
    private static final String KEY_CAR_DEFAULT = "key_car_default";
    private static final String KEY_WEATHER = "key_weather";
    private static final String KEY_HEALTH_TABLE = "health_table";
    private static final String KEY_APPOINTMENT = "AppointmentState";
    private static final String KEY_CAR = "CarState";
    private static final String KEY_FAVO = "favoState";
    private static final String KEY_CACHED_CITY = "key_cached_city";


    /**
     * Falls back to "{}" rather than "" or null when nothing has been stored yet.
     */
    public static String getHealthTable(Context context){
        SharedPreferences sp = context.getSharedPreferences(APP_ID, Activity.MODE_PRIVATE);
        return sp.getString(KEY_HEALTH_TABLE,"{}");
    }

    /**
     * commit() writes synchronously and blocks the calling thread until the file is saved, unlike
     * apply(); its boolean result is not used here. Passing null to putString removes the key, so
     * the next read returns "{}" again.
     */
    public static void setHealthTable(Context context, String value){
        SharedPreferences sp = context.getSharedPreferences(APP_ID, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_HEALTH_TABLE,value);
        editor.commit();
    }


    /**
     * Falls back to true, so this flag reads as true until setFavoState(false) has been stored.
     */
    public static boolean getFavoState(Context context){
        SharedPreferences sp = context.getSharedPreferences(APP_ID, Activity.MODE_PRIVATE);
        return sp.getBoolean(KEY_FAVO,true);
    }

    public static void setFavoState(Context context,boolean state){
        SharedPreferences sp = context.getSharedPreferences(APP_ID, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_FAVO,state);
        editor.commit();
    }

    /**
     * Same pattern as the other flags: true until a false value has been committed under KEY_CAR.
     */
    public static boolean getCarState(Context context){
        SharedPreferences sp = context.getSharedPreferences(APP_ID, Activity.MODE_PRIVATE);
        return sp.getBoolean(KEY_CAR,true);
    }

    public static void setCarState(Context context,boolean state){
        SharedPreferences sp = context.getSharedPreferences(APP_ID, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_CAR,state);
        editor.commit();
    }

    /**
     * Falls back to true until setAppointmentState stores a value.
     */
    public static boolean getAppointmentState(Context context){
        SharedPreferences sp = context.getSharedPreferences(APP_ID, Activity.MODE_PRIVATE);
        return sp.getBoolean(KEY_APPOINTMENT,true);
    }

    public static void setAppointmentState(Context context,boolean state){
        SharedPreferences sp = context.getSharedPreferences(APP_ID, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_APPOINTMENT,state);
        editor.commit();
    }

    /**
     * Falls back to "{}" like the health table, so callers never receive an empty string for an
     * unset value.
     */
    public static String getWeahter(Context context){
        SharedPreferences sp = context.getSharedPreferences(APP_ID, Activity.MODE_PRIVATE);
        return sp.getString(KEY_WEATHER,"{}");
    }

    public static void setWeather(Context context, String value){
        SharedPreferences sp = context.getSharedPreferences(APP_ID, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_WEATHER,value);
        editor.commit();
    }

    /**
     * Falls back to "{}" until setDefaultCar runs.
     */
    public static String getDefaultCar(Context context){
        SharedPreferences sp = context.getSharedPreferences(APP_ID, Activity.MODE_PRIVATE);
        return sp.getString(KEY_CAR_DEFAULT,"{}");
    }

    public static void setDefaultCar(Context context, String value){
        SharedPreferences sp = context.getSharedPreferences(APP_ID, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_CAR_DEFAULT,value);
        editor.commit();
    }

    /**
     * Returns a fixed city name until setCityLocation stores one, so this never returns "" unless
     * "" was stored explicitly.
     */
    public static String getCityLocation(Context context){
        SharedPreferences sp = context.getSharedPreferences(APP_ID, Activity.MODE_PRIVATE);
        return sp.getString(KEY_CITY,"昆明市");
    }

    public static void setCityLocation(Context context, String value){
        SharedPreferences sp = context.getSharedPreferences(APP_ID, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_CITY,value);
        editor.commit();
    }

    /**
     * Reads KEY_CARLIST_STATE, a different key from the string stored by setCarListMain; it falls
     * back to true.
     */
    public static boolean getCarListMainState(Context context){
        SharedPreferences sp = context.getSharedPreferences(APP_ID, Activity.MODE_PRIVATE);
        return sp.getBoolean(KEY_CARLIST_STATE,true);
    }

    public static void setCarListMainState(Context context, boolean value){
        SharedPreferences sp = context.getSharedPreferences(APP_ID, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_CARLIST_STATE,value);
        editor.commit();
    }

    /**
     * Falls back to "", unlike the "{}" defaults above, so callers must treat an empty string as
     * "nothing cached".
     */
    public static String getCarListMain(Context context){
        SharedPreferences sp = context.getSharedPreferences(APP_ID, Activity.MODE_PRIVATE);
        return sp.getString(KEY_CARLIST_MIAN,"");
    }

    public static void setCarListMain(Context context, String value){
        SharedPreferences sp = context.getSharedPreferences(APP_ID, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_CARLIST_MIAN,value);
        editor.commit();
    }

    /**
     * Falls back to "" and is kept separately from the KEY_USER value returned by getCachedLogin.
     */
    public static String getUserInfo(Context context){
        SharedPreferences sp = context.getSharedPreferences(APP_ID, Activity.MODE_PRIVATE);
        return sp.getString(KEY_USER_INFO,"");
    }

    public static void setUserInfo(Context context, String value){
        SharedPreferences sp = context.getSharedPreferences(APP_ID, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_USER_INFO,value);
        editor.commit();
    }

    /**
     * Falls back to "[]", the only list-style default in this class.
     */
    public static String getMyCarInfo(Context context){
        SharedPreferences sp = context.getSharedPreferences(APP_ID, Activity.MODE_PRIVATE);
        return sp.getString(KEY_MYCAR_INFO,"[]");
    }

    public static void setMyCarInfo(Context context, String value){
        SharedPreferences sp = context.getSharedPreferences(APP_ID, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_MYCAR_INFO,value);
        editor.commit();
    }

    /**
     * Falls back to "" until setLocation stores a value; this is a different key from the city
     * name under KEY_CITY.
     */
    public static String getLoaction(Context context){
        SharedPreferences sp = context.getSharedPreferences(APP_ID, Activity.MODE_PRIVATE);
        return sp.getString(KEY_LOCATION,"");
    }

    public static void setLocation(Context context,String value){
        SharedPreferences sp = context.getSharedPreferences(APP_ID, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_LOCATION,value);
        editor.commit();
    }

    /**
     * Falls back to true until setAppGuideState(false) has been committed.
     */
    public static boolean getAppGuideState(Context context){
        SharedPreferences sp = context.getSharedPreferences(APP_ID, Activity.MODE_PRIVATE);
        return sp.getBoolean(KEY_GUIDE,true);
    }

    public static void setAppGuideState(Context context,boolean state){
        SharedPreferences sp = context.getSharedPreferences(APP_ID, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_GUIDE,state);
        editor.commit();
    }

    /**
     * The only flag that falls back to false, so it reads false until setLoginState(true) has been
     * committed.
     */
    public static boolean getLoginState(Context context){
        SharedPreferences sp = context.getSharedPreferences(APP_ID, Activity.MODE_PRIVATE);
        return sp.getBoolean(KEY_LOGIN,false);
    }

    public static void setLoginState(Context context,boolean state){
        SharedPreferences sp = context.getSharedPreferences(APP_ID,Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_LOGIN,state);
        editor.commit();
    }

    /**
     * Reads KEY_USER and falls back to "".
     */
    public static String getCachedLogin(Context context) {
        SharedPreferences sp = context.getSharedPreferences(APP_ID, Activity.MODE_PRIVATE);
        return sp.getString(KEY_USER,"");
    }

    public static void setCachedLogin(Context context,String user) {
        SharedPreferences sp = context.getSharedPreferences(APP_ID, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_USER,user);
        editor.commit();
    }

    /**
     * The open cities from the server configuration, joined with ",".
     */
    public static void setCachedCity(Context context, String value){
        // The value is stored exactly as given, with no splitting or checks on the separator.
        SharedPreferences sp = context.getSharedPreferences(APP_ID, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_CACHED_CITY,value);
        editor.commit();
    }
}
