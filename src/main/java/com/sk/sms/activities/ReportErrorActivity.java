/*
 * Shows one text box that either sends a free-text error report to the server or, when started
 * with IS_ADD_MESSAGE true, edits the message stored on the user's distributor cart rows. onCreate
 * reads that flag before init, so init can change the hint, the button label and the prefilled
 * text. onClick then branches on the same flag: it either saves the message through CartOrm, or
 * checks the text and the network and calls submitErrorReport. The report goes out through
 * PostDataTransfer while a non-cancelable progress dialog blocks input until a callback dismisses
 * it.
 */
package com.sk.sms.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sk.sms.R;
import com.sk.sms.adapter.BannerPagerAdapter;
import com.sk.sms.customcomponents.ActionBar;
import com.sk.sms.datatransfer.GetDataTransfer;
import com.sk.sms.datatransfer.PostDataTransfer;
import com.sk.sms.interfaces.DataTransferProgress;
import com.sk.sms.model.CartDao;
import com.sk.sms.model.ErrorDao;
import com.sk.sms.orm.CartOrm;
import com.sk.sms.utility.SmsPreferences;
import com.sk.sms.utility.Urls;
import com.sk.sms.utility.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ReportErrorActivity extends Activity implements
		View.OnClickListener {
	Runnable Update;
	int currentPage;
	Timer swipeTimer;
	final Handler handler = new Handler();
	boolean isAutoSwipeOn = false;
	private EditText etErrorText;
	private Button btnSubmit;
	private SmsPreferences preferences;
	public ProgressDialog mProgressDialog;
	private ViewPager vpBanners;
	/**
	 * Linear layout for banner view indicator
	 */
	private LinearLayout llBannerIndicator;
	/**
	 * adapter for banner view pager
	 */
	private BannerPagerAdapter adapter;
	private ActionBar actionBar;
	private Set<String> urlSet;
	/**
	 * Set once in onCreate from the IS_ADD_MESSAGE extra and false by default; it selects both the
	 * screen setup in init and the branch taken in onClick.
	 */
	private boolean addMessageScreen = false;
	/**
	 * Starts as an empty list, so if the cart load in init fails or finds nothing, a later save
	 * has no rows to update.
	 */
	ArrayList<CartDao> arrCartLit = new ArrayList<CartDao>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_error);
		// Must run before init, because init reads addMessageScreen to adapt the hint, the button
		// and the prefill.
		if (getIntent() != null) {
			addMessageScreen = getIntent().getBooleanExtra("IS_ADD_MESSAGE",
					false);
		}
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables banner auto-swipe; onPause clears it, and the timer task only posts a swipe
		// while it is true.
		isAutoSwipeOn = true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	private void init() {

		preferences = new SmsPreferences(this);

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Loading...");
		// Back cannot close it, so it stays up until onSuccess, onError or onCancel dismisses it.
		mProgressDialog.setCancelable(false);

		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setVisibility(View.VISIBLE);
		actionBar.setTitle("SMS");
		actionBar.setOnClickListener(this);
		actionBar.backButtonVisibility(true);
		actionBar.viewCartVisibility(false);

		etErrorText = (EditText) findViewById(R.id.etErrorText);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);

		if (addMessageScreen) {
			etErrorText.setHint("Add Message");
			btnSubmit.setText("Save");

			try {
				// Only the first row's message is shown, since onClick writes one message to all
				// rows alike.
				arrCartLit = (ArrayList<CartDao>) new CartOrm(this)
						.getCartByType(CartDao.CartType.DISTRIBUTOR.toString(),
								preferences.getUserId(), "", "");

				if (arrCartLit.size() > 0) {
					if (Utils.isEmpty(arrCartLit.get(0).getMessage())) {
						etErrorText.setText("");
					} else {
						etErrorText.setText(arrCartLit.get(0).getMessage());
					}

				}

			} catch (Exception e) {
				// On failure the screen still opens, just without a prefilled message.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Method which submits the entered error report to the server.
	 */
	private void submitErrorReport() {

		// The request parameters are built from the user id and the text as it stands when submit
		// is pressed.
		PostDataTransfer dataTransfer = new PostDataTransfer(
				Urls.REPORT_ERROR_URL, Urls.getReportErrorParams(
						preferences.getUserId(), etErrorText.getText()
								.toString()), new DataTransferProgress() {

			@Override
			public void onSuccess(final JSONObject result) {
				Log.d("", "Error report url:: http://webservice.example/Service1.svc/SaveReportError");
				Log.d("",
						"Error report request:: "
								+ Urls.getReportErrorParams(
										preferences.getUserId(),
										etErrorText.getText().toString()));
				Log.d("", "Error report response:: " + result);
				mProgressDialog.dismiss();

				String msg;
				/**
				 * now lets parse the result
				 */
				if (Utils.isEmpty(result.optString("SaveReportErrorResult"))) {
					msg = "Their was problem while submitting the report. Please try again later.";
				} else {
					if (result.optString("SaveReportErrorResult").equalsIgnoreCase("success")) {
						msg = "Report submitted sucessfully.";
						etErrorText.setText("");
					} else {
						msg = "Their was problem while submitting the report. Please try again later.";
					}
				}

				// Copied into a final local so the anonymous Runnable can capture it.
				final String msg1 = msg;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(ReportErrorActivity.this, msg1,
								Toast.LENGTH_SHORT).show();
					}
				});

			}

			@Override
			public void onError(final ErrorDao error) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mProgressDialog.dismiss();
						Toast.makeText(ReportErrorActivity.this,
								error.getException(), Toast.LENGTH_SHORT)
								.show();
					}
				});

			}

			@Override
			public void onCancel() {
				mProgressDialog.dismiss();
			}
		});
		// then we need to execute the transfer
		mProgressDialog.show();
		// The dialog is shown before the transfer starts, so it is already up when any callback
		// tries to dismiss it.
		dataTransfer.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			// Save mode copies the typed text into every cart row, persists them in one
			// createOrupdate call, and leaves the screen only when that call does not throw.
			if (addMessageScreen == true) {

				String message = etErrorText.getText().toString();
				if (arrCartLit != null) {
					for (int i = 0; i < arrCartLit.size(); i++) {
						arrCartLit.get(i).setMessage(message);
					}
					try {
						new CartOrm(this).createOrupdate(arrCartLit);
						Toast.makeText(this, "Message saved", Toast.LENGTH_SHORT)
								.show();
						// Finishes any activity this one started with request code 199;
						// onBackPressed then closes this screen with the reverse slide animation.
						finishActivity(199);
						onBackPressed();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} else {
				// Only a zero-length string is rejected; text made only of spaces passes on to the
				// network check.
				if (etErrorText.getText().toString().equalsIgnoreCase("")) {
					Toast.makeText(this, "Text should not be empty.",
							Toast.LENGTH_SHORT).show();
				} else {

					if (Utils.isNetworkAvailable(this)) {
						submitErrorReport();
					} else {
						Toast.makeText(this,
								"It seems you are not connected to the internet.",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		// The back button inside the custom ActionBar, which sends its clicks to this activity
		// through setOnClickListener in init.
		case R.id.rlBackButton:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Method which set the {@link BannerPagerAdapter} to view pager and starts
	 * the timer that swipes the banners.
	 */
	private void setBannerAdapter() {
		// An empty stored set gets the single entry null so the adapter shows its default images;
		// with one entry, updateIndicator draws no dots.
		urlSet = preferences.getAdvertiseUrls();
		if (urlSet.size() == 0) {
			// add null tag so that the default images are shown
			urlSet.add("null");
		}
		// set the adapter
		adapter = new BannerPagerAdapter(this, urlSet, 3);
		// set to banner
		vpBanners.setAdapter(adapter);
		updateIndicator(0);
		Update = new Runnable() {

			@Override
			public void run() {
				// Wraps back to the first page once currentPage reaches the page count; with 3
				// pages the pager shows 0, 1, 2, 0, and so on.
				if (adapter.getCount() == currentPage) {
					currentPage = 0;
				}
				vpBanners.setCurrentItem(currentPage++, true);
			}
		};
		isAutoSwipeOn = true;

		swipeTimer = new Timer();
		// The first tick comes after 1 second and then one every 10 seconds on the timer thread;
		// the handler posts Update to the thread that created the activity.
		swipeTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (isAutoSwipeOn) {
					handler.post(Update);
				}
			}
		}, 1000, 10000);

	}

	@Override
	protected void onPause() {
		super.onPause();
		isAutoSwipeOn = false;
	}

	/**
	 * Method which update the indicator
	 *
	 * @param position - current position
	 */
	private void updateIndicator(int position) {
		llBannerIndicator.removeAllViews();
		// Dots are drawn only for two or more banners: each is 22 by 22 pixels with a 5 pixel left
		// margin, and the dot at position is filled.
		if (urlSet.size() > 1) {
			for (int i = 0; i < urlSet.size(); i++) {
				ImageView iv = new ImageView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						22, 22);
				params.leftMargin = 5;
				iv.setLayoutParams(params);
				if (i == position) {

					iv.setBackgroundResource(R.drawable.shape_indicator_fill);
				} else {
					iv.setBackgroundResource(R.drawable.shape_indicator_unfill);
				}
				llBannerIndicator.addView(iv);
			}
		}
	}

	/**
	 * Method which performs task for getting advertisement images from server.
	 */
	private void getAdvertiseData() {

		GetDataTransfer advertiseDataTransfer = new GetDataTransfer(
				Urls.getAdvertisementUrl(preferences.getSelectedRegion()
						.getCityCode()), new DataTransferProgress() {

					@Override
					public void onSuccess(final JSONObject result) {

						// Builds a fresh set from Banner1 to Banner9, skipping empty values;
						// identical URLs collapse into one entry in the HashSet. An empty
						// FooterMessage falls back to the message_text string resource. Both
						// values are saved to preferences before the adapter is rebuilt.
						urlSet = new HashSet<String>();
						JSONObject advertiseObject = result
								.optJSONObject("GetAdvertisementResult");
						String banner1 = advertiseObject.optString("Banner1");
						String banner2 = advertiseObject.optString("Banner2");
						String banner3 = advertiseObject.optString("Banner3");
						String banner4 = advertiseObject.optString("Banner4");
						String banner5 = advertiseObject.optString("Banner5");
						String banner6 = advertiseObject.optString("Banner6");
						String banner7 = advertiseObject.optString("Banner7");
						String banner8 = advertiseObject.optString("Banner8");
						String banner9 = advertiseObject.optString("Banner9");
						String footerText = advertiseObject
								.optString("FooterMessage");
						if (Utils.isEmpty(footerText)) {
							footerText = getResources().getString(
									R.string.message_text);
						}

						preferences.setFooterText(footerText);
						if (!Utils.isEmpty(banner1)) {
							urlSet.add(banner1);
						}
						if (!Utils.isEmpty(banner2)) {
							urlSet.add(banner2);
						}
						if (!Utils.isEmpty(banner3)) {
							urlSet.add(banner3);
						}
						if (!Utils.isEmpty(banner4)) {
							urlSet.add(banner4);
						}
						if (!Utils.isEmpty(banner5)) {
							urlSet.add(banner5);
						}
						if (!Utils.isEmpty(banner6)) {
							urlSet.add(banner6);
						}
						if (!Utils.isEmpty(banner7)) {
							urlSet.add(banner7);
						}
						if (!Utils.isEmpty(banner8)) {
							urlSet.add(banner8);
						}
						if (!Utils.isEmpty(banner9)) {
							urlSet.add(banner9);
						}
						// now save it
						preferences.setAdvertiseUrls(urlSet);
						// set the adapter to the view pager
						setBannerAdapter();
					}

					@Override
					public void onError(final ErrorDao error) {
					}

					@Override
					public void onCancel() {
					}
				});
		// then we need to execute the transfer
		advertiseDataTransfer.execute();
	}
}
