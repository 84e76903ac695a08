/*
 * Static holder that keeps a Context set by init and two IDs set by their setters, and reads the
 * default locale and the device's ANDROID_ID setting.
 */
package com.solrolix.androidutils;

import android.content.Context;
import android.provider.Settings;

import java.util.Locale;

public class AndroidUtils {
	private static Context mContext = null;
	/**
	 * Stays empty until setAppFlyersID runs, so getAppsFlyerUID returns "" before then.
	 */
	private static String mAppFlyersID = "";
	private static String mIDFA = "";

	private AndroidUtils(){
	}

	public static void init(Context context){
		mContext = context;
	}

	public static void setAppFlyersID(String appFlyersID){
		mAppFlyersID = appFlyersID;
	}

	/**
	 * Read on each call, so a later change to the default locale shows up.
	 */
	public static String getLocaleCountry(){
		Locale loc = Locale.getDefault();
		return loc.getCountry();
	}

	public static String getLocaleLang(){
		Locale loc = Locale.getDefault();
		return loc.getLanguage();
	}

	/**
	 * Uses the Context stored by init, so init must be called first or this throws
	 * NullPointerException.
	 */
	public static String getAndroidID(){
		return Settings.Secure.getString(mContext.getContentResolver(), 
							Settings.Secure.ANDROID_ID);
	}

	public static String getAppsFlyerUID(){
		return mAppFlyersID;
	}

	public static String getIDFA() { return mIDFA; }

	public static void setIDFA(String idfa){
		mIDFA = idfa;
	}
}
