/*
 * Drives the sign-in screen: it pre-fills remembered credentials, asks for device permissions, and
 * offers login, guest, new-user and forgot-password paths. The login button checks that both
 * fields are filled and that a network is available, then transferLogin posts the credentials. On
 * an accepted reply it stores the user's flags, LoginDetails and city in SmsPreferences before
 * opening HomeActivity and closing this screen. The guest path skips the server, picks the first
 * stored region as the city and opens HomeActivity with IS_GUEST_USER set, while the new-user and
 * forgot-password paths clear the saved credentials first.
 */
package com.sk.sms.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sk.sms.R;
import com.sk.sms.datatransfer.PostDataTransfer;
import com.sk.sms.handler.RequestPermissionHandler;
import com.sk.sms.interfaces.DataTransferProgress;
import com.sk.sms.model.ErrorDao;
import com.sk.sms.model.LoginDetails;
import com.sk.sms.model.RegionDao;
import com.sk.sms.orm.RegionOrm;
import com.sk.sms.utility.SmsPreferences;
import com.sk.sms.utility.Urls;
import com.sk.sms.utility.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Login Screen.
 */
public class LoginActivity extends Activity {
	EditText userName;
	EditText password;
	Button loginButton;
	Button newUser;
	TextView forgotPassword;
	CheckBox rememberMe;
	SmsPreferences preferences;
	/**
	 * One dialog is reused by every login attempt; it is shown before the request starts and
	 * dismissed in each of the three callbacks.
	 */
	public ProgressDialog mProgressDialog;
	/**
	 * Holds the request in flight so that a later login tap can cancel it before starting another.
	 */
	PostDataTransfer dataTransfer;
	/**
	 * Filled by getRegionList for the guest path; transferLogin looks up regions into its own
	 * local list instead.
	 */
	private ArrayList<RegionDao> regionList;
	private Button btnGuestUser;
	private RequestPermissionHandler mRequestPermissionHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void init() {
		preferences = new SmsPreferences(LoginActivity.this);
		mProgressDialog = new ProgressDialog(LoginActivity.this);
		mProgressDialog.setMessage("Loading...");
		mProgressDialog.setCancelable(false);
		regionList = new ArrayList<RegionDao>();
		loginButton = (Button) findViewById(R.id.login_screen_login_button);
		newUser = (Button) findViewById(R.id.login_screen_newUser_button);
		userName = (EditText) findViewById(R.id.login_screen_userName_editText);
		password = (EditText) findViewById(R.id.login_screen_password_editText);
		rememberMe = (CheckBox) findViewById(R.id.login_screen_remember_me_check_box);
		forgotPassword = (TextView) findViewById(R.id.login_screen_forgot_password_testView);
		btnGuestUser = (Button) findViewById(R.id.btnGuestUser);
		mRequestPermissionHandler = new RequestPermissionHandler();
		// A remembered login restores both stored fields; otherwise the boxes are cleared.
		if (preferences.isLoginRemembered()) {
			rememberMe.setChecked(true);
			userName.setText(preferences.getUserName());
			password.setText(preferences.getPassword());
		} else {
			rememberMe.setChecked(false);
			userName.setText("");
			password.setText("");
		}
		btnGuestUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guest use wipes the stored user name and password but leaves the remember flag
				// as it was.
				userName.setText("");
				password.setText("");
				preferences.setUserName("");
				preferences.setPassword("");
				rememberMe.setChecked(false);
				getRegionList();
				// With no stored regions the selected city keeps whatever value preferences
				// already held; unlike a normal login, this screen is not finished and stays on
				// the back stack.
				if (regionList.size() > 0) {
					preferences.setSelectedCity(regionList.get(0).getCityCode(), regionList.get(0).getCityName());
				}

				Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
				intent.putExtra("IS_GUEST_USER", true);
				startActivity(intent);
			}
		});
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (userName.getText().toString().equals("")) {
					userName.requestFocus();
					// The font tag renders the error text in black.
					userName.setError(Html.fromHtml("<font color = #000000>" + "Please enter User Name" + "</font>"));
				} else if (password.getText().toString().equals("")) {
					password.requestFocus();
					password.setError(Html.fromHtml("<font color = #000000>" + "Please enter Password" + "</font>"));
				} else {
					if (Utils.isNetworkAvailable(LoginActivity.this))
						transferLogin(userName.getText().toString(), password.getText().toString());
					else
						Toast.makeText(LoginActivity.this, "Please check your internet connection.", Toast.LENGTH_LONG).show();
				}
			}
		});
		newUser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userName.setText("");
				password.setText("");
				preferences.setUserName("");
				preferences.setPassword("");
				// Both this path and the forgot-password path also clear the remember flag, so the
				// next launch starts with empty fields.
				preferences.setLoginRemember(false);
				rememberMe.setChecked(false);
				userName.requestFocus();
				Intent intent = new Intent(LoginActivity.this, NewUserActivity.class);
				startActivity(intent);
			}
		});
		forgotPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userName.setText("");
				password.setText("");
				rememberMe.setChecked(false);
				preferences.setUserName("");
				preferences.setPassword("");
				preferences.setLoginRemember(false);
				Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
				startActivity(intent);
			}
		});
		// Runs at the end of init, after every listener has been set.
		handleDevicePermission();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the results so the handler can deliver them for the request it made in
		// handleDevicePermission under code 123.
		mRequestPermissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private void handleDevicePermission() {
		mRequestPermissionHandler.requestPermission(this, new String[] { Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CALL_PHONE,Manifest.permission.READ_PHONE_STATE}, 123, new RequestPermissionHandler.RequestPermissionListener() {
			@Override
			public void onSuccess() {

			}

			@Override
			public void onFailed() {

			}
		});
	}

	// method to call webservice to transfer data
	public void transferLogin(final String userNamr, final String password) {
		// A previous transfer is cancelled before a new one replaces it in dataTransfer.
		if (dataTransfer != null) {
			dataTransfer.cancel();
		}
		dataTransfer = new PostDataTransfer(Urls.LOGIN_URL, Urls.getLoginParams(userNamr, password), new DataTransferProgress() {
			@Override
			public void onSuccess(JSONObject result) {
				mProgressDialog.dismiss();
				Log.d("", "Login response::  " + result.toString());
				JSONObject resultObj = result.optJSONObject("CheckLoginResult");
				// A missing CheckLoginResult or error_code "2" means bad credentials and "0" an
				// expired account; any other value, including an absent code that optString
				// returns as an empty string, counts as success. For example, {"error_code":"2"}
				// shows the incorrect-login toast.
				if (resultObj == null)
					Toast.makeText(LoginActivity.this, "Incorrect username or password.", Toast.LENGTH_LONG).show();
				else if (resultObj.optString("error_code").equalsIgnoreCase("2"))
					Toast.makeText(LoginActivity.this, "Incorrect username or password.", Toast.LENGTH_LONG).show();
				else if (resultObj.optString("error_code").equalsIgnoreCase("0"))
					Toast.makeText(LoginActivity.this, "Your account is expired. Please contact the administrator.", Toast.LENGTH_LONG).show();
				else {
					preferences.setIsLoggedIn(true);
					// The remember flag follows the checkbox as it stands when the reply arrives,
					// and the credentials are stored either way.
					preferences.setLoginRemember(rememberMe.isChecked());
					preferences.setUserName(userNamr);
					preferences.setPassword(password);
					LoginDetails loginDetails = new LoginDetails();
					loginDetails.setEmail(resultObj.optString("Email"));
					loginDetails.setFullName(resultObj.optString("FullName"));
					loginDetails.setRole(resultObj.optString("Role"));
					loginDetails.setCityId(resultObj.optString("cityId"));
					loginDetails.setFlag(resultObj.optBoolean("flag"));
					loginDetails.setUserId(resultObj.optString("userid"));
					loginDetails.setUserName(resultObj.optString("username"));
					loginDetails.setChange(resultObj.optBoolean("isChange"));
					loginDetails.setPartyName(resultObj.optString("PartyName"));
					loginDetails.setPartyAddress(resultObj.optString("partyadd"));
					loginDetails.setDrugLicNumber(resultObj.optString("druglicno"));
					JSONArray screenArray = resultObj.optJSONArray("screens");
					// Screen names are joined between pipes, so names A and Offline Sync give
					// |A|Offline Sync|, and the offline-sync flag is a substring test on that
					// string. With no screens array, neither that flag nor the screen ids are
					// updated.
					String screens = "|";
					if (screenArray != null) {
						JSONObject screenObj;
						for (int i = 0; i < screenArray.length(); i++) {
							screenObj = screenArray.optJSONObject(i);
							screens += screenObj.optString("ScreenName") + "|";
						}
						Log.d("", "SCREEN names " + screens);
						if (screens.contains("Offline Sync")) {
							preferences.setIsOfflineSyncAllowed(true);
						} else {
							preferences.setIsOfflineSyncAllowed(false);
						}
						loginDetails.setScreenIds(screens);
					}
					preferences.setLoginDetails(loginDetails);
					// The city is set only when the local region store has an entry for the
					// returned cityId; the finally block opens HomeActivity and finishes this
					// screen even if that lookup throws.
					try {
						List<RegionDao> regionList = new RegionOrm(LoginActivity.this).getRegionById(loginDetails.getCityId());
						if (regionList != null && regionList.size() > 0) {
							preferences.setSelectedCity(loginDetails.getCityId(), regionList.get(0).getCityName());
							preferences.setBaseRegionId(loginDetails.getCityId());
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
						startActivity(intent);
						finish();
					}

				}
			}

			@Override
			public void onError(final ErrorDao error) {

				// Only the error callback switches to the UI thread before touching the dialog and
				// the toast.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mProgressDialog.dismiss();
						Toast.makeText(LoginActivity.this, error.getException(), Toast.LENGTH_SHORT).show();
					}
				});

			}

			@Override
			public void onCancel() {
				mProgressDialog.dismiss();
			}
		});
		mProgressDialog.show();
		dataTransfer.execute();
	}

	/**
	 * Falls back to an empty list if the region store throws, so the guest path's size check still
	 * works.
	 */
	private void getRegionList() {
		try {
			regionList = (ArrayList<RegionDao>) new RegionOrm(LoginActivity.this).getAllRegion();
		} catch (Exception ex) {
			regionList = new ArrayList<RegionDao>();
		}
	}

}
