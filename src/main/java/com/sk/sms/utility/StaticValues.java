/*
 * Holds the name of the app's preferences file and the keys `SmsPreferences` reads and writes in
 * it. Changing a value makes data already stored under the old string unreachable.
 */
package com.sk.sms.utility;

public class StaticValues {
	
	/**
	 * File name passed to `getSharedPreferences`; the other constants are keys inside that file.
	 */
	public static final String PREFERENCE_NAME 			= "SMS_PREFERENCES";
	public static final String FIRST_LAUNCH 			= "FIRST_LAUNCH";
	/**
	 * Written both by `setSelectedCity` and by `setLoginDetails`.
	 */
	public static final String CITY_ID 					= "CITY_ID";
	public static final String CITY_NAME 				= "CITY_NAME";
	public static final String BASE_CITY_ID 			= "BASE_CITY_ID";
	
	public static final String LOGIN_FLAG 				= "LOGIN_FLAG";
	public static final String EMAIL 					= "EMAIL";
	public static final String FULL_NAME 				= "FULL_NAME";
	public static final String ROLE 					= "ROLE";
	public static final String USER_ID 					= "USER_ID";
	public static final String USER_NAME 				= "USER_NAME";
	public static final String SCREEN_ID 				= "SCREEN_ID";
	public static final String PASSWORD 				= "PASSWORD";
	
	public static final String PARTY_ADDRESS			= "PARTY_ADDRESS";
	public static final String PARTY_NAME				= "PARTY_NAME";
	public static final String DRUG_LIC_NO				= "DRUG_LIC_NO";
	public static final String LAST_UPDATE_DATE 		= "LAST_UPDATE_DATE";
	public static final String REMEMBER_LOGIN 			= "REMEMBER_LOGIN";
	public static final String REMEMBER_PASSWORD 		= "REMEMBER_PASSWORD";
	public static final String IS_CHANGE 				= "IS_CHANGE";
	
	public static final String FOOTER_TEXT 				= "FOOTER_TEXT";
	public static final String ADVERTISE_URLS 			= "ADVERTISE_URLS";
	public static final String SELECTED_DISTRIBUTOR_ID 	= "SELECTED_DISTRIBUTOR_ID";


	public static final String IS_LOGGED_IN 				= "IS_LOGGED_IN";
	
	public static final String SYNC_ERROR 				= "SYNC_ERROR";
	public static final String SYNC_ERROR_COUNT 		= "SYNC_ERROR_COUNT";
	/**
	 * Stored as a string set, so duplicate table names are kept once.
	 */
	public static final String SYNC_ERROR_IN_TABLE 		= "SYNC_ERROR_IN_TABLE";
	public static final String IS_OFFLINE_SYNC_ALLOWED 	= "IS_OFFLINE_SYNC_ALLOWED";
	
}
