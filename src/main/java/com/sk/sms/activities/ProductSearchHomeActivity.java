/*
 * Shows a home screen of search tiles above a rotating advertisement banner. onCreate sets the
 * layout and init wires the tiles and the pager. onResume loads banner URLs for the selected
 * region's city code, from the network when it is available or from stored preferences otherwise.
 * Both routes end in setBannerAdapter, which builds the pager adapter, redraws the indicator dots
 * and starts a Timer whose ticks move the pager through the main-thread handler. isAutoSwipeOn and
 * currentPage are the state shared between lifecycle callbacks, the timer thread and page-change
 * events.
 */
package com.sk.sms.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sk.sms.R;
import com.sk.sms.adapter.BannerPagerAdapter;
import com.sk.sms.customcomponents.AdvertiseBannerScroller;
import com.sk.sms.datatransfer.GetDataTransfer;
import com.sk.sms.interfaces.DataTransferProgress;
import com.sk.sms.model.ErrorDao;
import com.sk.sms.utility.SmsPreferences;
import com.sk.sms.utility.Urls;
import com.sk.sms.utility.Utils;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ProductSearchHomeActivity extends Activity implements View.OnClickListener {
	private SmsPreferences preferences;

	private TextView tvProductWiseSearch, tvDrugWiseSearch, tvCompanyDistributorSearch, tvDistributorCompanySearch;

	private ImageView ivProductWiseSearch, ivDrugWiseSearch, ivCompanyDistributorSearch, ivDistributorCompanySearch;

	private RelativeLayout rlProductWiseSearch, rlDrugWiseSearch, rlCompanyDistributorSearch,
	        rlDistributorCompanySearch;
	private View distributorWiseCompanySearchLine;
	private ViewPager vpBanners;
	private AdvertiseBannerScroller bannerScroller;
	private ImageButton iBtnLogout;

	private TextView messageTextview;
	/**
	 * Replaced by the stored set or by a freshly parsed one; its size decides whether
	 * updateIndicator draws any dots.
	 */
	private Set<String> urlSet;
	private LinearLayout llBannerIndicator;
	Timer swipeTimer; // Timer for control viewPager
	/**
	 * Created when the activity is constructed on the main thread, so Update posted from the timer
	 * thread runs on the UI thread.
	 */
	final Handler handler = new Handler();
	/**
	 * Index of the shown banner, written both by Update and by onPageSelected, so a manual swipe
	 * sets where the next auto-swipe starts.
	 */
	int currentPage;
	Runnable Update;
	BannerPagerAdapter adapter;
	boolean isAutoSwipeOn = false;

	/**
	 * Each constant's toString returns its text, which is sent to the search screens as the
	 * "SEARCH_TYPE" extra; every text equals the constant's own name.
	 */
	public enum SearchType {

		PRODUCT_WISE_SEARCH("PRODUCT_WISE_SEARCH"), DRUG_WISE_SEARCH("DRUG_WISE_SEARCH"), COMPANY_WISE_DISTRIBUTOR_SEARCH(
		        "COMPANY_WISE_DISTRIBUTOR_SEARCH"), DISTRIBUTOR_WISE_COMPANY_SEARCH("DISTRIBUTOR_WISE_COMPANY_SEARCH");

		private final String type;

		private SearchType(String text) {
			this.type = text;
		}

		@Override
		public String toString() {
			return this.type;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		setContentView(R.layout.activity_home);
		/** Calling method which initialize all elements */
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-enables timer ticks that onPause switched off.
		isAutoSwipeOn = true;
		// Both branches load banners the same way; when the selected city code differs from the
		// stored base region, the new city code is also saved as the base.
		if (!preferences.getSelectedRegion().getCityCode().equalsIgnoreCase(preferences.getBaseRegionId())) {

			if (Utils.isNetworkAvailable(ProductSearchHomeActivity.this))
				getAdvertiseDataOnline();
			else
				getAdvertiseDataOffline();
			preferences.setBaseRegionId(preferences.getSelectedRegion().getCityCode());
		} else {
			if (Utils.isNetworkAvailable(ProductSearchHomeActivity.this))
				getAdvertiseDataOnline();
			else
				getAdvertiseDataOffline();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	private void init() {

		// Must be created here, because onResume and setBannerAdapter read preferences and
		// onResume always runs after onCreate.
		preferences = new SmsPreferences(this);
		messageTextview = (TextView) findViewById(R.id.home_activity_bottom_text_message_textView);
		// Being selected lets a marquee-ellipsized TextView scroll, so the footer message can run
		// across the screen.
		messageTextview.setSelected(true);
		messageTextview.setText(preferences.getFooterText());

		ivProductWiseSearch = (ImageView) findViewById(R.id.home_activity_place_order_imageView);
		ivProductWiseSearch.setImageResource(R.drawable.ic_product_search);

		ivDrugWiseSearch = (ImageView) findViewById(R.id.home_activity_product_search_imageView);
		ivDrugWiseSearch.setImageResource(R.drawable.ic_drug);

		ivCompanyDistributorSearch = (ImageView) findViewById(R.id.home_activity_place_expire_imageView);
		ivCompanyDistributorSearch.setImageResource(R.drawable.ic_company);

		ivDistributorCompanySearch = (ImageView) findViewById(R.id.ivDistributorWiseCompanySearch);
		ivDistributorCompanySearch.setImageResource(R.drawable.ic_distributor);

		iBtnLogout = (ImageButton) findViewById(R.id.iBtnLogout);
		// The logout button is hidden on this screen.
		iBtnLogout.setVisibility(View.GONE);

		rlProductWiseSearch = (RelativeLayout) findViewById(R.id.home_activity_place_order_layout);
		rlProductWiseSearch.setOnClickListener(this);

		rlDrugWiseSearch = (RelativeLayout) findViewById(R.id.home_activity_product_search_layout);
		rlDrugWiseSearch.setOnClickListener(this);
		// The drug tile still has a click listener, but while it is GONE its onClick case cannot
		// be reached by a tap.
		rlDrugWiseSearch.setVisibility(View.GONE);

		rlCompanyDistributorSearch = (RelativeLayout) findViewById(R.id.home_activity_place_expire_layout);
		rlCompanyDistributorSearch.setOnClickListener(this);

		rlDistributorCompanySearch = (RelativeLayout) findViewById(R.id.rlDistributorWiseCompanySearch);
		rlDistributorCompanySearch.setOnClickListener(this);
		rlDistributorCompanySearch.setVisibility(View.VISIBLE);

		tvProductWiseSearch = (TextView) findViewById(R.id.home_activity_place_order_textView);
		tvProductWiseSearch.setText("Product Search");

		tvDrugWiseSearch = (TextView) findViewById(R.id.home_activity_product_search_textView);
		tvDrugWiseSearch.setText("Drugwise Search");

		tvCompanyDistributorSearch = (TextView) findViewById(R.id.tvReportError);
		tvCompanyDistributorSearch.setText("Companywise Distributor Search");

		tvDistributorCompanySearch = (TextView) findViewById(R.id.tvDistributorWiseCompanySearch);
		tvDistributorCompanySearch.setText("Distributorwise Company Search");
		distributorWiseCompanySearchLine = findViewById(R.id.distributorWiseCompanySearchLine);
		distributorWiseCompanySearchLine.setVisibility(View.VISIBLE);

		urlSet = new HashSet<String>();
		vpBanners = (ViewPager) findViewById(R.id.vpBanners);
		vpBanners.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the dots and currentPage in step with both manual swipes and timer-driven
				// moves.
				updateIndicator(position);
				currentPage = position;

			}

			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		llBannerIndicator = (LinearLayout) findViewById(R.id.llBannerIndicator);
		bannerScroller = new AdvertiseBannerScroller(ProductSearchHomeActivity.this);

	}

	@Override
	public void onClick(View v) {
		// Each visible tile opens a search screen and passes its SearchType text; only the product
		// tile opens NewProductSearchActivity, and it first logs the screen size.
		switch (v.getId()) {

		case R.id.rlDistributorWiseCompanySearch:
			Intent intentDCS = new Intent(ProductSearchHomeActivity.this, SearchActivity.class);
			intentDCS.putExtra("SEARCH_TYPE", SearchType.DISTRIBUTOR_WISE_COMPANY_SEARCH.toString());
			startActivity(intentDCS);
			break;

		case R.id.home_activity_place_order_layout:
			getScreenSize();
			Intent intentPOS = new Intent(ProductSearchHomeActivity.this, NewProductSearchActivity.class);
			intentPOS.putExtra("SEARCH_TYPE", SearchType.PRODUCT_WISE_SEARCH.toString());
			startActivity(intentPOS);
			break;

		case R.id.home_activity_product_search_layout:
			Intent intentDWS = new Intent(ProductSearchHomeActivity.this, SearchActivity.class);
			intentDWS.putExtra("SEARCH_TYPE", SearchType.DRUG_WISE_SEARCH.toString());
			startActivity(intentDWS);
			break;

		case R.id.home_activity_place_expire_layout:
			Intent intent = new Intent(ProductSearchHomeActivity.this, SearchActivity.class);
			intent.putExtra("SEARCH_TYPE", SearchType.COMPANY_WISE_DISTRIBUTOR_SEARCH.toString());
			startActivity(intent);
			break;
		}
	}

	// Screen Size Calculation
	@SuppressLint("NewApi")
	private void getScreenSize() {
		try {
			int currentApiVersion = Build.VERSION.SDK_INT;
			int width = 0;
			int height = 0;

			WindowManager wm = getWindowManager();
			// Display.getSize exists from API 13, so older devices use getWidth and getHeight; the
			// version check is why the lint warning is suppressed.
			if (currentApiVersion >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				Point size = new Point();
				wm.getDefaultDisplay().getSize(size);
				width = size.x;
				height = size.y;
			} else {
				Display d = wm.getDefaultDisplay();
				width = d.getWidth();
				height = d.getHeight();
			}

			Log.d("", "*****Screen Height " + height);

			Log.d("", "*****Screen Width " + width);
		} catch (Exception es) {
			es.printStackTrace();
		}
	}

	private void setBannerAdapter() {
		messageTextview.setText(preferences.getFooterText());
		// Loads the URLs stored for the selected city, which the online path has just saved or
		// earlier runs left behind.
		urlSet = preferences.getAdvertiseUrls(preferences.getSelectedRegion().getCityCode());
		if (urlSet.size() == 0) {
			// Keeps the set non-empty so the adapter always gets one entry; with a size of 1,
			// updateIndicator then draws no dots.
			urlSet.add("null");
		}
		adapter = new BannerPagerAdapter(ProductSearchHomeActivity.this, urlSet, 2);
		vpBanners.setAdapter(adapter);
		// Draws the dots for the first page of the new adapter before the timer is started.
		updateIndicator(0);
		// Resets currentPage from the pager after the adapter swap, so the first tick counts on
		// from there.
		currentPage = vpBanners.getCurrentItem();

		/*
		 * After setting the adapter use the timer
		 */
		Update = new Runnable() {

			@Override
			public void run() {

				// Moves the auto-swipe one page on and wraps it back to the first page once
				// currentPage reaches the adapter count.
				currentPage++;
				// With 3 banners and currentPage at 2, the increment gives 3, which equals the
				// count, so the pager returns to page 0.
				if (adapter.getCount() == currentPage) {
					currentPage = 0;
				}
				vpBanners.setCurrentItem(currentPage, true);

			}
		};

		isAutoSwipeOn = true;
		// Only one swipe timer may run at a time
		if (swipeTimer != null) {
			swipeTimer.cancel();
		}
		// Starts the first tick after 8000 ms and repeats every 8000 ms.
		swipeTimer = new Timer();
		swipeTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// The timer thread ticks every 8 seconds even while paused. isAutoSwipeOn only decides
				// whether a tick reaches the UI, and it is true between onResume and onPause.
				if (isAutoSwipeOn) {
					handler.post(Update);
				}

			}
		}, 8000, 8000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops ticks from reaching the UI while the screen is hidden; the timer itself keeps
		// running until onDestroy.
		isAutoSwipeOn = false;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the timer thread so it stops posting Update after the activity is gone.
		if (swipeTimer != null) {
			swipeTimer.cancel();
		}
	}

	/**
	 * Rebuilds all dots on each call instead of updating only the one that changed.
	 */
	private void updateIndicator(int i) {
		llBannerIndicator.removeAllViews();
		// Draws dots only when there is more than one URL. With 3 URLs and i = 1, it adds three 22
		// by 22 pixel views with a 5 pixel left margin, and only the second is filled.
		if (urlSet.size() > 1) {
			for (int j = 0; j < adapter.getCount(); j++) {
				ImageView img = new ImageView(ProductSearchHomeActivity.this);
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(22, 22);
				p.leftMargin = 5;
				img.setLayoutParams(p);
				if (j == i) {
					img.setBackgroundResource(R.drawable.shape_indicator_fill);
				} else {

					img.setBackgroundResource(R.drawable.shape_indicator_unfill);
				}
				llBannerIndicator.addView(img);
			}
		}
	}

	private void getAdvertiseDataOnline() {
		GetDataTransfer advertiseDataTransfer = new GetDataTransfer(
		        Urls.getAdvertisementUrl(preferences.getSelectedRegion().getCityCode()), new DataTransferProgress() {

			        @Override
			        public void onSuccess(JSONObject result) {
				        // A fresh set, so banners missing from this response do not linger;
				        // identical URLs are kept only once.
				        urlSet = new HashSet<String>();
				        JSONObject object = result.optJSONObject("GetAdvertisementResult");
				        String url1, url2, url3, url4, url5, url6, url7, url8, url9, url10, footerText;
				        url1 = object.optString("Banner1");
				        url2 = object.optString("Banner2");
				        url3 = object.optString("Banner3");
				        url4 = object.optString("Banner4");
				        url5 = object.optString("Banner5");
				        url6 = object.optString("Banner6");
				        url7 = object.optString("Banner7");
				        url8 = object.optString("Banner8");
				        url9 = object.optString("Banner9");
				        url10 = object.optString("Banner10");
				        footerText = object.optString("FooterMessage");
				        // Falls back to the app's message_text string when the response has no
				        // footer, so the footer is never left blank.
				        if (Utils.isEmpty(footerText))
					        footerText = getResources().getString(R.string.message_text);
				        preferences.setFooterText(footerText);
				        // Only the non-empty fields Banner1 to Banner10 become banner URLs.
				        if (!Utils.isEmpty(url1))
					        urlSet.add(url1);
				        if (!Utils.isEmpty(url2))
					        urlSet.add(url2);
				        if (!Utils.isEmpty(url3))
					        urlSet.add(url3);
				        if (!Utils.isEmpty(url4))
					        urlSet.add(url4);
				        if (!Utils.isEmpty(url5))
					        urlSet.add(url5);
				        if (!Utils.isEmpty(url6))
					        urlSet.add(url6);
				        if (!Utils.isEmpty(url7))
					        urlSet.add(url7);
				        if (!Utils.isEmpty(url8))
					        urlSet.add(url8);
				        if (!Utils.isEmpty(url9))
					        urlSet.add(url9);
				        if (!Utils.isEmpty(url10))
					        urlSet.add(url10);
				        // Stores the URLs under the city code, so getAdvertiseDataOffline and
				        // later setBannerAdapter calls can read them back.
				        preferences.setAdvertiseUrls(urlSet, preferences.getSelectedRegion().getCityCode());
				        // The banners are rebuilt only on success; onError and onCancel leave the
				        // pager as it was.
				        setBannerAdapter();
			        }

			        @Override
			        public void onError(ErrorDao errorDao) {

			        }

			        @Override
			        public void onCancel() {

			        }
		        });

		// Starts the request; the banners change only when onSuccess is called.
		advertiseDataTransfer.execute();
	}

	private void getAdvertiseDataOffline() {
		// Without a network, the banners come from the URLs last stored for the selected city, or
		// from the "null" placeholder if none are stored.
		setBannerAdapter();
	}

}
