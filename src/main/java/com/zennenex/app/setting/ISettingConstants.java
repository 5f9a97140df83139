/*
 * Names the preference keys that SettingManager reads and writes. SettingManager stores every
 * value as a string in one private preferences file, and it implements this interface so it can
 * use these constants without a prefix.
 */
package com.zennenex.app.setting;

/**
 * Consist all key contannts using in setting.
 *
 */
public interface ISettingConstants {

    /**
     * Each value is the key stored on disk. Changing one leaves the saved entry behind under the
     * old key, so reads fall back to the caller's default. Two constants with the same value would
     * overwrite each other.
     */
    public static final String KEY_ONLINE = "online";
    public static final String KEY_FB_NAME = "name";
    public static final String KEY_FB_EMAIL = "email";
    public static final String KEY_FB_ID = "fb_id";
    public static final String KEY_PREMIUM = "premium";
    public static final String KEY_SEARCH_TYPE="type";
    public static final String KEY_OPEN_APP="open_app";
    public static final String KEY_AM_TYPE_PLAYER="am_type_player";
    public static final String KEY_AM_TYPE_BUTTON_CLICK="am_type_button_click";
    public static final String KEY_AM_TYPE_BANNER_LOADED="am_type_banner_load";
    public static final String KEY_EQUALIZER_ON="equalizer";
    public static final String KEY_EQUALIZER_PARAMS="equalizer_param";
    public static final String KEY_EQUALIZER_PRESET="equalizer_preset";
    public static final String KEY_FIRST_TIME="first_time";
    public static final String KEY_SHUFFLE = "shuffle";
    public static final String KEY_REPEAT = "repeat";

    public static final String KEY_RATE_APP = "rate_app";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_PIVOT_TIME = "pivotTime";
    public static final String KEY_PIVOT_TIME_GIFT = "pivotTime_gift";

}
