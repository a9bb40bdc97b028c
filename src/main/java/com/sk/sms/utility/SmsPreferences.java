/*
 * Persists app and session settings in a single private `SharedPreferences` file named by
 * `StaticValues.PREFERENCE_NAME`. Each setter opens an editor, writes one or more keys and calls
 * `commit`, which writes synchronously on the calling thread. Getters return a default when a key
 * is absent: an empty string, `false`, an empty set or list, or `true` for the first-launch flag.
 * Several keys are written by more than one setter: `CITY_ID` and `USER_NAME` are also set by
 * `setLoginDetails`. Whichever call commits last decides the stored value.
 */
package com.sk.sms.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.sk.sms.R;
import com.sk.sms.model.LoginDetails;
import com.sk.sms.model.RegionDao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SmsPreferences {
	
	private SharedPreferences preferences;
	/**
	 * Kept only to read string resources in `getFooterText`.
	 */
	private Context activity;
	
	public SmsPreferences(Context activity) {
		this.activity = activity;
		preferences = activity.getSharedPreferences(StaticValues.PREFERENCE_NAME, Context.MODE_PRIVATE);
	}
	
	public void setAppLaunchedFirstTime(boolean isFirst) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(StaticValues.FIRST_LAUNCH, isFirst);
		editor.commit();
	}
	
	public boolean isAppLaunchedFirstTime() {
		// Defaults to `true`, so a fresh install reports a first launch until `false` is stored.
		return preferences.getBoolean(StaticValues.FIRST_LAUNCH, true);
	}
	
	/**
	 * `CITY_ID` is also overwritten by `setLoginDetails`.
	 */
	public void setSelectedCity(String cityId, String cityName) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(StaticValues.CITY_ID, cityId);
		editor.putString(StaticValues.CITY_NAME, cityName);
		editor.commit();
	}
	
	/**
	 * Builds a new `RegionDao` on each call; fields are empty strings if no city was ever stored.
	 */
	public RegionDao getSelectedRegion() {
		RegionDao region = new RegionDao();
		region.setCityCode(preferences.getString(StaticValues.CITY_ID, ""));
		region.setCityName(preferences.getString(StaticValues.CITY_NAME, ""));
		return region;
	}
	
	/**
	 * Stored under its own key, so `setSelectedCity` and `setLoginDetails` leave it untouched.
	 */
	public void setBaseRegionId(String regionId) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(StaticValues.BASE_CITY_ID, regionId);
		editor.commit();
	}
	
	public String getBaseRegionId() {
		return preferences.getString(StaticValues.BASE_CITY_ID, "");
	}
	
	public void setLoginRemember(boolean isRemember) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(StaticValues.REMEMBER_LOGIN, isRemember);
		editor.commit();
	}
	
	public boolean isLoginRemembered() {
		return preferences.getBoolean(StaticValues.REMEMBER_LOGIN, false);
	}
	
	public void setUserName(String username) {
		Log.d("", "USERNAME IN" + username);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(StaticValues.USER_NAME, username);
		editor.commit();
		// Reads the value back through `getUserName`, which logs it a second time.
		Log.d("", "USERNAME OUT" + getUserName());
	}
	
	public String getUserName() {
		Log.d("", "USERNAME OUT ->> " +preferences.getString(StaticValues.USER_NAME, ""));
		return preferences.getString(StaticValues.USER_NAME, "");
	}
	
	public void setPassword(String password) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(StaticValues.PASSWORD, password);
		editor.commit();
	}
	
	public String getPassword() {
		return preferences.getString(StaticValues.PASSWORD, "");
	}
	
	/**
	 * Writes all twelve fields in one commit, replacing any `CITY_ID` or `USER_NAME` stored
	 * earlier by the single-value setters.
	 */
	public void setLoginDetails(LoginDetails loginDetails) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(StaticValues.EMAIL, loginDetails.getEmail());
		editor.putString(StaticValues.FULL_NAME, loginDetails.getFullName());
		editor.putString(StaticValues.ROLE, loginDetails.getRole());
		editor.putString(StaticValues.CITY_ID, loginDetails.getCityId());
		editor.putString(StaticValues.USER_ID, loginDetails.getUserId());
		editor.putString(StaticValues.USER_NAME, loginDetails.getUserName());
		editor.putString(StaticValues.SCREEN_ID, loginDetails.getScreenIds());
		editor.putString(StaticValues.PARTY_ADDRESS, loginDetails.getPartyAddress());
		editor.putString(StaticValues.PARTY_NAME, loginDetails.getPartyName());
		editor.putString(StaticValues.DRUG_LIC_NO, loginDetails.getDrugLicNumber());
		editor.putBoolean(StaticValues.LOGIN_FLAG, loginDetails.getFlag());
		editor.putBoolean(StaticValues.IS_CHANGE, loginDetails.isChange());
		editor.commit();
	}
	
	public LoginDetails getLoginDetails() {
		// The constructor takes party name, then party address, then drug licence number after the
		// two flags, which is not the order they are written in. Absent keys give `""` or `false`.
		LoginDetails loginDetails = new LoginDetails(preferences.getString(StaticValues.EMAIL,""),
				preferences.getString(StaticValues.FULL_NAME,""), 
				preferences.getString(StaticValues.ROLE,""),
				preferences.getString(StaticValues.CITY_ID,""),
				preferences.getString(StaticValues.USER_ID,""),
				preferences.getString(StaticValues.USER_NAME,""),
				preferences.getString(StaticValues.SCREEN_ID,""),
				preferences.getBoolean(StaticValues.LOGIN_FLAG,false),
				preferences.getBoolean(StaticValues.IS_CHANGE,false),
				preferences.getString(StaticValues.PARTY_NAME,""),
				preferences.getString(StaticValues.PARTY_ADDRESS,""),
				preferences.getString(StaticValues.DRUG_LIC_NO, "")
		);
		
		return loginDetails;
	}
	
	public void setSelectedDistributorId(String distributorId) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(StaticValues.SELECTED_DISTRIBUTOR_ID, distributorId);
		editor.commit();
	}
	
	public String getSelectedDistributorId() {
		return preferences.getString(StaticValues.SELECTED_DISTRIBUTOR_ID, "");
	}
	
	public void setAdvertiseUrls(Set<String> testUrl) {
		SharedPreferences.Editor editor = preferences.edit();
		// A null set is stored as an empty set, so the getter returns an empty set rather than its
		// default.
		editor.putStringSet(StaticValues.ADVERTISE_URLS, testUrl == null ? new HashSet<String>() : testUrl);
		editor.commit();
	}

	/**
	 * The caller picks the key, so several URL sets can be kept side by side; null is stored as an
	 * empty set.
	 */
	public void setAdvertiseUrls(Set<String> testUrl, String RefKey) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putStringSet(RefKey, testUrl == null ? new HashSet<String>() : testUrl);
		editor.commit();
	}
	
	public Set<String> getAdvertiseUrls() {
		return 	preferences.getStringSet(StaticValues.ADVERTISE_URLS, new HashSet<String>());
	}

	public Set<String> getAdvertiseUrls(String RefKey) {
		return 	preferences.getStringSet(RefKey, new HashSet<String>());
	}
	
	/**
	 * Same key that `setLoginDetails` writes; there is no separate setter.
	 */
	public String getUserId() {
		return preferences.getString(StaticValues.USER_ID, "");
	}


	public void setLastUpdateDate(String date) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(StaticValues.LAST_UPDATE_DATE, date);
		editor.commit();
	}

	public String getLastUpdateDate() {
		return preferences.getString(StaticValues.LAST_UPDATE_DATE,"");
	}

	public void setFooterText(String sms) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(StaticValues.FOOTER_TEXT, sms);
		editor.commit();
	}

	public String getFooterText() {

		String msg=preferences.getString(StaticValues.FOOTER_TEXT,"");

		// If `Utils.isEmpty` judges the stored text empty, the `message_text` resource is
		// returned; that fallback is not written back.
		if(Utils.isEmpty(msg))
			msg=activity.getResources().getString(R.string.message_text);

		return msg;
	}

	public void setIsLoggedIn(boolean isLogin) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(StaticValues.IS_LOGGED_IN, isLogin);
		editor.commit();
	}

	public boolean isLoggedIn() {
		return preferences.getBoolean(StaticValues.IS_LOGGED_IN,false);
	}


	public void setIsOfflineSyncAllowed(boolean isAllowed) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(StaticValues.IS_OFFLINE_SYNC_ALLOWED, isAllowed);
		editor.commit();
	}

	public boolean isOfflineSyncAllowed() {
		return preferences.getBoolean(StaticValues.IS_OFFLINE_SYNC_ALLOWED, false);
	}
	
	public void setSyncErrorFound(boolean isSyncError) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(StaticValues.SYNC_ERROR, isSyncError);
		editor.commit();
	}

	public boolean isSyncErrorFound() {
		return preferences.getBoolean(StaticValues.SYNC_ERROR, false);
	}
	
	
	public void setSyncErrorTableName(ArrayList<String> nameTable) {
		// A null list leaves the stored set as it was. Duplicate names collapse into one entry,
		// and list order is not kept.
		if(nameTable != null){
			Set<String> setTableName = new HashSet<String>(nameTable);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putStringSet(StaticValues.SYNC_ERROR_IN_TABLE, setTableName);
			editor.commit();
		}
	}

	public ArrayList<String> getSyncErrorTableName() {
		// The `null` default marks an absent key; both branches return a new list, in the set's
		// iteration order.
		Set<String> setTableName = preferences.getStringSet(StaticValues.SYNC_ERROR_IN_TABLE, null);
		ArrayList<String> listTableName;
		if(setTableName == null)
			listTableName = new ArrayList<String>();
		else{
			listTableName = new ArrayList<String>();
			listTableName.addAll(setTableName);
		}
		return listTableName;
	}

}
