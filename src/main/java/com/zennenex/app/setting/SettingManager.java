/*
 * Stores app settings as strings in one private SharedPreferences file. Every typed getter and
 * setter turns its value into a string and goes through saveSetting or getSetting, which catch and
 * print any exception instead of throwing it. Booleans are read back with Boolean.parseBoolean and
 * numbers with Integer.parseInt or Long.parseLong, each against a default string passed to
 * getSetting. No state is held between calls, so each accessor opens the preferences file afresh.
 */
package com.zennenex.app.setting;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class SettingManager implements ISettingConstants {

    public static final String TAG = SettingManager.class.getSimpleName();
    /**
     * Every accessor shares this file name, so changing it hides all previously saved settings.
     */
    public static final String DOBAO_SHARPREFS = "dobao_prefs";

    /**
     * commit() writes to disk before returning, so a read right after sees the new value. Its
     * boolean result and any exception are dropped, so callers get no sign that a save failed.
     */
    public static void saveSetting(Context mContext, String mKey, String mValue) {
        try {
            SharedPreferences mSharedPreferences = mContext.getSharedPreferences(DOBAO_SHARPREFS,
                    Context.MODE_PRIVATE);
            if (mSharedPreferences != null) {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString(mKey, mValue);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored string, or mDefValue when the key is absent. mDefValue is also returned
     * when getString throws, for example a ClassCastException because the key holds a non-string
     * value.
     */
    public static String getSetting(Context mContext, String mKey, String mDefValue) {
        try {
            SharedPreferences mSharedPreferences = mContext.getSharedPreferences(DOBAO_SHARPREFS,
                    Context.MODE_PRIVATE);
            if (mSharedPreferences != null) {
                mDefValue = mSharedPreferences.getString(mKey, mDefValue);
                return mDefValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDefValue;
    }

    /**
     * Boolean.parseBoolean gives true only for "true", ignoring case, so a missing key, "false" or
     * any other text all read as false.
     */
    public static boolean getOnline(Context mContext) {
        String result = getSetting(mContext, KEY_ONLINE, "false");
        return Boolean.parseBoolean(result);
    }

    public static void setOnline(Context mContext, boolean mValue) {
        saveSetting(mContext, KEY_ONLINE, String.valueOf(mValue));
    }

    public static boolean getFullPremium(Context mContext) {
        String result = getSetting(mContext, KEY_PREMIUM, "false");
        return Boolean.parseBoolean(result);
    }

    public static void setFullPremium(Context mContext, boolean mValue) {
        saveSetting(mContext, KEY_PREMIUM, String.valueOf(mValue));
    }

    public static void setFBName(Context mContext, String mValue) {
        saveSetting(mContext, KEY_FB_NAME, mValue);
    }

    public static String getFBName(Context mContext) {
        return getSetting(mContext, KEY_FB_NAME, "");
    }

    public static void setFBId(Context mContext, String mValue) {
        saveSetting(mContext, KEY_FB_ID, mValue);
    }

    public static String getFBId(Context mContext) {
        return getSetting(mContext, KEY_FB_ID, "");
    }

    public static void setFBEmail(Context mContext, String mValue) {
        saveSetting(mContext, KEY_FB_EMAIL, mValue);
    }

    public static String getFBEmai(Context mContext) {
        return getSetting(mContext, KEY_FB_EMAIL, "");
    }

    public static boolean getEqualizer(Context mContext) {
        String result = getSetting(mContext, KEY_EQUALIZER_ON, "false");
        return Boolean.parseBoolean(result);
    }

    public static void setEqualizer(Context mContext, boolean isOn) {
        saveSetting(mContext, KEY_EQUALIZER_ON, String.valueOf(isOn));
    }

    public static String getEqualizerPreset(Context mContext) {
        // The preset is kept as text, and "0" is returned until setEqualizerPreset has stored
        // something.
        return getSetting(mContext, KEY_EQUALIZER_PRESET, "0");
    }
    public static void setKeyCountry(Context mContext, String mValue) {
        saveSetting(mContext, KEY_COUNTRY, mValue);
    }
    public static String getKeyCountry(Context mContext) {
        // When no country has been saved, the country code of the device's current default locale
        // is returned. The result can therefore change with system settings until setKeyCountry
        // stores a value.
        return getSetting(mContext, KEY_COUNTRY, Locale.getDefault().getCountry());
    }

    public static void setEqualizerPreset(Context mContext, String preset) {
        saveSetting(mContext, KEY_EQUALIZER_PRESET, preset);
    }

    public static String getEqualizerParams(Context mContext) {
        return getSetting(mContext, KEY_EQUALIZER_PARAMS, "");
    }

    public static void setEqualizerParams(Context mContext, String params) {
        saveSetting(mContext, KEY_EQUALIZER_PARAMS, params);
    }

    public static void setNumberOpenApp(Context mContext, int number) {
        saveSetting(mContext, KEY_OPEN_APP, String.valueOf(number));
    }

    /**
     * For example, setNumberOpenApp(3) stores "3" and this returns 3, while an unset key returns
     * 0. The parse runs outside getSetting's try block, so a non-numeric stored value throws
     * NumberFormatException to the caller.
     */
    public static int getNumberOpenApp(Context mContext) {
        String result = getSetting(mContext, KEY_OPEN_APP, "0");
        return Integer.parseInt(result);
    }

    public static void setAMTypePlayerOpen(Context mContext, int count) {
        saveSetting(mContext, KEY_AM_TYPE_PLAYER, String.valueOf(count));
    }

    public static int getAMTypePlayerOpen(Context mContext) {
        String result = getSetting(mContext, KEY_AM_TYPE_PLAYER, "0");
        return Integer.parseInt(result);
    }

    public static void setAMTypeBannerLoaded(Context mContext, int count) {
        saveSetting(mContext, KEY_AM_TYPE_BANNER_LOADED, String.valueOf(count));
    }

    public static int getAMTypeBannerLoaded(Context mContext) {
        String result = getSetting(mContext, KEY_AM_TYPE_BANNER_LOADED, "0");
        return Integer.parseInt(result);
    }

    public static void setAMTypeButtonClick(Context mContext, int count) {
        saveSetting(mContext, KEY_AM_TYPE_BUTTON_CLICK, String.valueOf(count));
    }

    public static int getAMTypeButtonClick(Context mContext) {
        String result = getSetting(mContext, KEY_AM_TYPE_BUTTON_CLICK, "0");
        return Integer.parseInt(result);
    }

    public static void setRepeat(Context mContext, boolean isRepeat) {
        saveSetting(mContext, KEY_REPEAT, String.valueOf(isRepeat));
    }

    public static boolean getRepeat(Context mContext) {
        String result = getSetting(mContext, KEY_REPEAT, "false");
        return Boolean.parseBoolean(result);
    }

    public static void setRateApp(Context mContext, boolean isRate) {
        saveSetting(mContext, KEY_RATE_APP, String.valueOf(isRate));
    }

    public static boolean getRateApp(Context mContext) {
        String result = getSetting(mContext, KEY_RATE_APP, "false");
        return Boolean.parseBoolean(result);
    }

    public static void setShuffle(Context mContext, boolean isShuffle) {
        saveSetting(mContext, KEY_SHUFFLE, String.valueOf(isShuffle));
    }

    public static boolean getShuffle(Context mContext) {
        // Unlike the other boolean settings, shuffle defaults to "true", so it reads as on until
        // setShuffle(false) is saved.
        String result = getSetting(mContext, KEY_SHUFFLE, "true");
        return Boolean.parseBoolean(result);
    }

    public static void setPivotTime(Context mContext, long pivotTime) {
        saveSetting(mContext, KEY_PIVOT_TIME, String.valueOf(pivotTime));
    }

    /**
     * The long is stored as decimal text and parsed back with Long.parseLong. It reads as 0 until
     * setPivotTime has run, and, like the int getters, throws on a non-numeric value.
     */
    public static long getPivotTime(Context mContext) {
        String result = getSetting(mContext, KEY_PIVOT_TIME, "0");
        return Long.parseLong(result);
    }

    public static void setPivotTimeGiftBox(Context mContext, long pivotTime) {
        saveSetting(mContext, KEY_PIVOT_TIME_GIFT, String.valueOf(pivotTime));
    }

    public static long getPivotTimeGiftBox(Context mContext) {
        String result = getSetting(mContext, KEY_PIVOT_TIME_GIFT, "0");
        return Long.parseLong(result);
    }

}
