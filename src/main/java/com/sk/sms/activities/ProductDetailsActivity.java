/*
 * Shows one product passed in the launching intent, lists the distributors that carry it, and runs
 * a rotating advertisement banner. onCreate reads the extras and fills the header views. It then
 * loads distributors from the server when a network is available, or from the local database
 * otherwise. Online results are split into promoted rows followed by normal rows, then merged into
 * the database on a background task. Each resume reloads banner URLs, online into preferences per
 * city or offline from preferences, and rebuilds the pager; a timer swipes it every 8 seconds
 * while resumed. Clicks open substitutes, drug information or the chosen distributor.
 */
package com.sk.sms.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sk.sms.R;
import com.sk.sms.adapter.BannerPagerAdapter;
import com.sk.sms.adapter.DistributorPromotedListAdapter;
import com.sk.sms.customcomponents.ActionBar;
import com.sk.sms.datatransfer.GetDataTransfer;
import com.sk.sms.datatransfer.offline.DistributorSearch;
import com.sk.sms.interfaces.DataTransferProgress;
import com.sk.sms.interfaces.OfflineDataTransferProgress;
import com.sk.sms.model.DistributorDao;
import com.sk.sms.model.DrugsDao;
import com.sk.sms.model.ErrorDao;
import com.sk.sms.model.ProductDao;
import com.sk.sms.model.RegionDao;
import com.sk.sms.orm.DistributorOrm;
import com.sk.sms.orm.DrugOrm;
import com.sk.sms.utility.SmsPreferences;
import com.sk.sms.utility.Urls;
import com.sk.sms.utility.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own listener: onClick serves the action bar and the two buttons, onItemClick serves
 * distributor rows.
 */
public class ProductDetailsActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private final String TAG = "ProductDetailsActivity";
	private ActionBar actionBar;
	private TextView tvProductName, tvCompanyName, tvPack, tvDrug, tvMrp,
			tvCategory, tvNoDistributorFound;
	private ListView lvDistributor;
	private Button btnSubstitute;
	private DistributorPromotedListAdapter distributorListAdapter;
	/**
	 * Drug handed to the substitute and drug-info screens. It comes from the intent, or is looked
	 * up by the product's drug code in getIntents.
	 */
	private DrugsDao selectedDrug;
	private Button btnDrugInfo;
	/**
	 * Latest network request for distributors, kept so that a new request cancels the one before
	 * it.
	 */
	private GetDataTransfer distributersTransfer;
	/**
	 * Latest background database save of the online list; a running one is cancelled before a new
	 * one starts.
	 */
	private CreateOrUpdateDistributorTable createOrUpdateDistributorAsync;
	private ProgressDialog progressDialog;
	private SmsPreferences preferences;
	private RegionDao selectedRegion;
	private ProductDao productDetails;
	private String searchType = "";
	/**
	 * Rows shown in lvDistributor, promoted ones first. onItemClick indexes into it by row
	 * position, so it must be the same list the current adapter was built on.
	 */
	private ArrayList<DistributorDao> arrDistributorList;
	private DistributorSearch offlineDistributorSearch;

	/**
	 * Banner image URLs for the pager. Its size also decides whether updateIndicator draws any
	 * dots.
	 */
	private Set<String> urlSet;
	private BannerPagerAdapter adapter;
	private ViewPager vpBanners;
	private LinearLayout llBannerIndicator;
	private boolean hideSubstituteButton = false;
	/**
	 * Advances the pager one page; created in setBannerAdapter and posted from the timer.
	 */
	Runnable Update;
	Timer swipeTimer;
	/**
	 * Page last shown, kept current both by manual swipes through the page listener and by the
	 * Update runnable.
	 */
	int currentPage;
	private String searchMode = "";
	/**
	 * Built on the main thread as a field, so runnables posted from the timer's background thread
	 * run on the UI thread.
	 */
	final Handler handler = new Handler();
	/**
	 * Gate read on every timer tick; the lifecycle methods switch it on and off.
	 */
	boolean isAutoSwipeOn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Slide-in pair for entering; onBackPressed plays the mirrored pair.
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_details);
		// getIntents must run before init, because init reads productDetails, searchMode and
		// hideSubstituteButton.
		getIntents();
		init();

		if (Utils.isNetworkAvailable(this)) {
			getDistributorsList();
		} else {
			// Without network, distributors come from the local database by product id.
			getDistributorDataOffline(productDetails.getProductId());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Turns back on the banner auto-swipe that onPause stopped.
		isAutoSwipeOn= true;
		// Both branches load banners the same way. When the selected city differs from the stored
		// base region, the base region is then set to the selected city.
		if (!preferences.getSelectedRegion().getCityCode()
				.equalsIgnoreCase(preferences.getBaseRegionId())) {
			if (Utils.isNetworkAvailable(this)) {
				getAdvertiseDataOnline();
			} else {
				getAdvertiseDataOffline();
			}
			preferences.setBaseRegionId(preferences.getSelectedRegion().getCityCode());
		} else {
			if (Utils.isNetworkAvailable(this)) {
				getAdvertiseDataOnline();
			} else {
				getAdvertiseDataOffline();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	@SuppressWarnings("unchecked")
	private void getIntents() {
		// The launching intent must carry extras with a PRODUCT entry, since productDetails is
		// dereferenced without checks here and in init.
		Bundle ext = getIntent().getExtras();
		searchType = ext.getString("SEARCH_TYPE");
		searchMode = ext.getString("SEARCH_MODE");
		productDetails = (ProductDao) ext.getSerializable("PRODUCT");
		hideSubstituteButton = ext.getBoolean("HIDE_SUBSTITUTE_BUTTON", false);
		selectedDrug = (DrugsDao) ext.getSerializable("DRUG_DETAILS");
		// Without passed drug details, the drug is looked up by the product's drug code and the
		// first match is kept; no match or an exception leaves a new, empty DrugsDao.
		if (selectedDrug == null) {
			selectedDrug = new DrugsDao();
			// Fetch complete drug details from database
			try {
				ArrayList<DrugsDao> arrDrugsDao = (ArrayList<DrugsDao>) new DrugOrm(
						this).getDrugDetailsByName(productDetails.getDrugCode());
				if (arrDrugsDao != null && arrDrugsDao.size() > 0) {
					selectedDrug = arrDrugsDao.get(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Normalised to an empty string so the equalsIgnoreCase calls in init can run on it
		// directly.
		if (Utils.isEmpty(searchMode)) {
			searchMode = "";
		}
	}

	/**
	 * Method to init component
	 */
	private void init() {
		System.out.println("ProductDetailsActivity");
		preferences = new SmsPreferences(this);
		// Region captured once: the distributor request and the database save use this city code,
		// while the banner code rereads the selected region from preferences each time.
		selectedRegion = preferences.getSelectedRegion();

		// Starts empty so the updateIndicator call at the end of init draws nothing and does not
		// touch adapter, which is still null then.
		urlSet = new HashSet<String>();

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading..");
		// Not cancelable by the user; only the distributor load callbacks dismiss it.
		progressDialog.setCancelable(false);

		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("Product Details");
		actionBar.setOnClickListener(this);
		actionBar.backButtonVisibility(true);
		actionBar.viewCartVisibility(false);

		tvProductName = (TextView) findViewById(R.id.tv_product_name);
		tvProductName.setText(productDetails.getProductName());

		tvCompanyName = (TextView) findViewById(R.id.tv_company_name);
		tvCompanyName
				.setText(Html.fromHtml("<B>Company : </B>"
						+ productDetails.getCompanyName()));

		tvPack = (TextView) findViewById(R.id.tv_pack);
		// Renders as bold labels, e.g. "Pack : <packet>   Unit : (1 x <count>)", with the three
		// non-breaking spaces keeping the gap.
		tvPack.setText(Html.fromHtml("<B>Pack : </B>"
				+ productDetails.getPacket()
				+ "&nbsp;&nbsp;&nbsp; <B>Unit : </B>(1 x "
				+ productDetails.getPacketCount() + ")"));

		tvDrug = (TextView) findViewById(R.id.tv_drug);

		// A drug-wise search already names the drug, so the drug line is hidden and the Drug Info
		// button is shown instead.
		if (searchMode.equalsIgnoreCase(ProductSearchHomeActivity.SearchType.DRUG_WISE_SEARCH.toString())) {
			tvDrug.setVisibility(View.GONE);
		} else {
			tvDrug.setVisibility(View.VISIBLE);
			tvDrug.setText(Html.fromHtml("<B>Drug : </B>"
					+ productDetails.getDrugCode()));
		}

		tvMrp = (TextView) findViewById(R.id.tv_mrp);
		tvMrp.setVisibility(View.GONE);

		tvCategory = (TextView) findViewById(R.id.tv_category);
		tvCategory.setText(Html.fromHtml("<B>Category : </B>"
				+ productDetails.getCatCode()));

		tvNoDistributorFound = (TextView) findViewById(R.id.tvNoDistributorFound);

		lvDistributor = (ListView) findViewById(R.id.lv_distributor);

		// substitute button
		btnSubstitute = (Button) findViewById(R.id.btn_substitute);
		btnSubstitute.setOnClickListener(this);
		// if the search is from distributor page then substitute button should
		// be hidden.
		if (hideSubstituteButton) {
			btnSubstitute.setVisibility(View.GONE);
		}

		// drug info button
		btnDrugInfo = (Button) findViewById(R.id.btn_DrugInfo);

		// Margin values are raw pixels, since LayoutParams margins are not scaled to density.
		if (searchMode.equalsIgnoreCase(ProductSearchHomeActivity.SearchType.DRUG_WISE_SEARCH.toString())) {
			btnDrugInfo.setVisibility(View.VISIBLE);
			btnDrugInfo.setOnClickListener(this);

			// setting margins of the buttons
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnDrugInfo
					.getLayoutParams();
			params.leftMargin = 5;
			params.rightMargin = 10;
			params.bottomMargin = 10;

			btnDrugInfo.setLayoutParams(params);

			// setting margins of the buttons
			LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) btnSubstitute
					.getLayoutParams();
			params1.leftMargin = 10;
			params1.rightMargin = 5;
			params1.bottomMargin = 10;

			btnSubstitute.setLayoutParams(params1);

		} else {
			btnDrugInfo.setVisibility(View.GONE);
		}

		// The adapter is bound to this list object, so the online path refills it in place and
		// then calls notifyDataSetChanged.
		arrDistributorList = new ArrayList<>();
		Log.d(TAG, "size of distrib list: " + arrDistributorList.size());

		distributorListAdapter = new DistributorPromotedListAdapter(this,
				arrDistributorList, true);

		lvDistributor.setAdapter(distributorListAdapter);
		lvDistributor.setOnItemClickListener(this);

		vpBanners = (ViewPager) findViewById(R.id.vpBanners);
		// Keeps currentPage in step with manual swipes, so the next auto-swipe continues from the
		// page the user left.
		vpBanners.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				updateIndicator(position);
				currentPage = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		llBannerIndicator = (LinearLayout) findViewById(R.id.llBannerIndicator);
		updateIndicator(0);
	}

	/**
	 * Rebuilds the pager from the URLs stored in preferences for the selected city and restarts
	 * the swipe timer. With no stored URLs a single "null" entry is added, giving one page and no
	 * indicator dots, because dots need more than one URL.
	 */
	private void setBannerAdapter() {

		urlSet = preferences.getAdvertiseUrls(preferences.getSelectedRegion()
				.getCityCode());

		if (urlSet.size() == 0) {
			urlSet.add("null");
		}
		adapter = new BannerPagerAdapter(this, urlSet, 3);
		vpBanners.setAdapter(adapter);
		updateIndicator(0);
		currentPage = vpBanners.getCurrentItem();

		 // Replaced on every call; it reads the adapter and vpBanners fields, so it always moves
		 // the newest pager.
		 Update = new Runnable() {
			public void run() {
				// Moves one page on from the page shown and wraps back to the first page. With 3
				// pages it shows 1, 2, then currentPage reaches 3 and is reset to 0.
				currentPage++;
				if (adapter.getCount() == currentPage) {
					currentPage = 0;
				}
				vpBanners.setCurrentItem(currentPage, true);
			}
		};
		 isAutoSwipeOn = true;
		// Each banner load reaches here, so the old timer is cancelled to keep two timers from
		// posting swipes at once.
		if (swipeTimer != null) {
			swipeTimer.cancel();
		}
		swipeTimer = new Timer();
		// TimerTask runs on a background thread, so the swipe is posted through the main-thread
		// handler. The first swipe comes after 8 s and then every 8 s. While isAutoSwipeOn is false,
		// ticks still fire but change nothing.
		swipeTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (isAutoSwipeOn) {
					handler.post(Update);
				}				
			}
		}, 8000, 8000);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The timer keeps ticking while paused; only this flag stops the swipes.
		isAutoSwipeOn = false;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		isAutoSwipeOn = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling ends the timer's background thread, which otherwise keeps ticking after the
		// activity is gone.
		if (swipeTimer != null) {
			swipeTimer.cancel();
		}
	}

	/**
	 * Redraws the dot row, one 22x22 px dot per pager page with the one at position filled; e.g. 3
	 * pages at position 1 gives empty, filled, empty. The urlSet size check comes first, so
	 * adapter is read only after banners have been set.
	 */
	private void updateIndicator(int position) {
		llBannerIndicator.removeAllViews();
		if (urlSet.size() > 1) {
			for (int i = 0; i < adapter.getCount(); i++) {
				ImageView view = new ImageView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						22, 22);
				params.leftMargin = 5;
				view.setLayoutParams(params);
				if (i == position) {
					view.setBackgroundResource(R.drawable.shape_indicator_fill);
				} else {
					view.setBackgroundResource(R.drawable.shape_indicator_unfill);
				}
				llBannerIndicator.addView(view);
			}
		}
	}

	/**
	 * get data from server for the distributor list for particular product ID.
	 */
	private void getDistributorsList() {
		System.out.println("getDistributorsList().");
		// Only one distributor request runs at a time.
		if (distributersTransfer != null) {
			distributersTransfer.cancel();
		}

		distributersTransfer = new GetDataTransfer(
				Urls.getDistributorByProduct(productDetails.getProductId(),
						selectedRegion.getCityCode()),
				new DataTransferProgress() {

					@Override
					public void onSuccess(JSONObject result) {

						System.out.println("on success product details.");

						progressDialog.dismiss();
						// Refills the list the adapter holds rather than replacing it.
						arrDistributorList.clear();

						// distributors list with promoted and non promoted
						// flag sets.
						ArrayList<DistributorDao> arrDist = new ArrayList<DistributorDao>();
						ArrayList<DistributorDao> arrPromotedDist = new ArrayList<DistributorDao>();

						// Expects a GetDistributorsbyProductResult object holding
						// promotedDistributors and normalDistributors arrays; a missing object or
						// array adds no rows.
						JSONObject distributorObj = result
								.optJSONObject("GetDistributorsbyProductResult");
						if (distributorObj != null) {

							// promoted distributors array
							JSONArray promotedDistArray = distributorObj
									.optJSONArray("promotedDistributors");

							// normalDistributors
							JSONArray distArray = distributorObj
									.optJSONArray("normalDistributors");

							// for promoted distributors.
							if (promotedDistArray != null) {
								System.out.println("promotedDistArray: "
										+ promotedDistArray.length());
								for (int i = 0; i < promotedDistArray.length(); i++) {
									JSONObject obj = promotedDistArray
											.optJSONObject(i);
									DistributorDao distributor = new DistributorDao();
									ArrayList<ProductDao> arrProduct = new ArrayList<ProductDao>();

									// Promoted rows fall back to Name when FirmName is empty;
									// normal rows below always use Name as the firm name.
									if (!Utils.isEmpty(obj.optString("FirmName"))) {
										distributor.setFirmName(obj
												.optString("FirmName"));
									} else {
										distributor.setFirmName(obj
												.optString("Name"));
									}

									distributor.setDistributorName(obj
											.optString("Name"));
									distributor.setDistributorAddress(obj
											.optString("Address"));
									distributor.setDistributorId(obj
											.optString("Id"));
									distributor.setDistributorLocation(obj
											.optString("Location"));
									distributor.setLocation(obj
											.optString("Location"));
									distributor.setEmailId(obj.optString("Email"));
									distributor.setPhone1(obj
											.optString("Contact1"));
									distributor.setPhone2(obj
											.optString("Contact2"));
									distributor.setPhone3(obj
											.optString("Contact3"));									

									// setting product info also
									ProductDao product = new ProductDao();
									// Each distributor gets a new ProductDao seeded from
									// productDetails via setValues, then overlaid with that
									// distributor's scheme, rate, price and stock.
									product.setValues(productDetails);
									product.setProductScheme(obj
											.optString("Scheme"));
									product.setProductRate(obj
											.optString("Rate"));
									
									System.out.println("Rate: " + obj.optString("Rate") + "   MRP: " + obj.optString("Price"));
									
									product.setMrp(obj.optString("Price"));

									if (Utils.isEmpty(obj.optString("Stock"))) {
										product.setStock("");
									} else {
										product.setStock(obj.optString("Stock"));
									}
									
									// ShowStock is set only when present, otherwise ProductDao
									// keeps its own value.
									if (!Utils.isEmpty(obj.optString("ShowStock"))) {
										product.setShowStock(obj.optString("ShowStock"));
									}
									

									arrProduct.add(product);
									distributor.setProductDetails(arrProduct);

									// Only the first promoted row carries the PROMOTED header,
									// marking where that section starts.
									if (i == 0) {
										distributor
												.setHeader(DistributorDao.Header.PROMOTED
														.toString());
									}

									arrPromotedDist.add(distributor);
								}
								System.out.println("promotedDistArray : "
										+ promotedDistArray.length());
							}

							// for normal distributors.
							if (distArray != null) {
								for (int i = 0; i < distArray.length(); i++) {
									JSONObject obj = distArray
											.optJSONObject(i);
									DistributorDao distributor = new DistributorDao();
									ArrayList<ProductDao> arrProduct = new ArrayList<ProductDao>();

									distributor.setDistributorName(obj
											.optString("Name"));
									distributor
											.setFirmName(obj.optString("Name"));
									distributor.setDistributorAddress(obj
											.optString("Address"));
									distributor.setDistributorId(obj
											.optString("Id"));
									distributor.setDistributorLocation(obj
											.optString("Location"));
									distributor.setLocation(obj
											.optString("Location"));
									Log.d("","Dist loc:: " + obj.optString("Location") + "/ " + distributor.getDistributorLocation());
									distributor.setEmailId(obj.optString("Email"));
									distributor.setPhone1(obj
											.optString("Contact1"));
									distributor.setPhone2(obj
											.optString("Contact2"));
									distributor.setPhone3(obj
											.optString("Contact3"));									

									// setting product info also
									ProductDao product = new ProductDao();
									product.setValues(productDetails);
									product.setProductScheme(obj
											.optString("Scheme"));
									product.setProductRate(obj
											.optString("Rate"));
									product.setMrp(obj.optString("Price"));
									product.setStock(obj.optString("Stock"));

									if (!Utils.isEmpty(obj.optString("ShowStock"))) {
										product.setShowStock(obj.optString("ShowStock"));
									}

									arrProduct.add(product);
									distributor.setProductDetails(arrProduct);

									// Likewise, only the first normal row carries the NON_PROMOTED
									// header.
									if (i == 0) {
										distributor
												.setHeader(DistributorDao.Header.NON_PROMOTED
														.toString());
									}

									arrDist.add(distributor);
								}
							}

						}

						// Normal rows go in first, then promoted rows are inserted at index 0;
						// e.g. 2 promoted and 3 normal give P0, P1, N0, N1, N2.
						arrDistributorList.addAll(arrDist);
						arrDistributorList.addAll(0, arrPromotedDist);

						System.out.println("arrDistributorList : "
								+ arrDistributorList.size());

						// distributor list.
						if (arrDistributorList.size() > 0) {
							tvNoDistributorFound.setVisibility(View.GONE);
							lvDistributor.setVisibility(View.VISIBLE);
							distributorListAdapter.notifyDataSetChanged();
							// Save distributor to database.
							if (createOrUpdateDistributorAsync == null
									|| createOrUpdateDistributorAsync
											.isCancelled()) {

							} else {
								createOrUpdateDistributorAsync
										.cancel(true);
							}
							try {
								// The task is given the same list object the adapter shows; its
								// constructor keeps the reference.
								createOrUpdateDistributorAsync = new CreateOrUpdateDistributorTable(
										arrDistributorList);
								createOrUpdateDistributorAsync.execute();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							lvDistributor.setVisibility(View.GONE);
							tvNoDistributorFound.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onError(ErrorDao error) {
						// Hides the list but leaves the "no distributor" text as it was.
						runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								lvDistributor.setVisibility(View.GONE);
							}
						});

					}

					@Override
					public void onCancel() {

					}
				});

		// Shown before the request starts; onSuccess and onError dismiss it.
		progressDialog.show();
		distributersTransfer.execute();
	}

	/** get distributors from database **/
	private void getDistributorDataOffline(String productId) {
		// Only one offline search runs at a time.
		if (offlineDistributorSearch != null) {
			offlineDistributorSearch.cancel();
		}

		offlineDistributorSearch = new DistributorSearch(this, productId,
				new OfflineDataTransferProgress() {

					@Override
					public void onSuccess(ArrayList<?> result) {
						progressDialog.dismiss();
						arrDistributorList.clear();
						// The result replaces the field and a new adapter is built on it, so
						// onItemClick reads the list the rows come from. The unchecked cast
						// expects DistributorDao items.
						arrDistributorList = (ArrayList<DistributorDao>) result;

						if (arrDistributorList.size() > 0) {
							tvNoDistributorFound.setVisibility(View.GONE);
							lvDistributor.setVisibility(View.VISIBLE);
							distributorListAdapter = new DistributorPromotedListAdapter(
									ProductDetailsActivity.this,
									arrDistributorList, true);
							lvDistributor.setAdapter(distributorListAdapter);
						} else {
							tvNoDistributorFound.setVisibility(View.VISIBLE);
							lvDistributor.setVisibility(View.GONE);
						}
						distributorListAdapter.notifyDataSetChanged();
					}

					@Override
					public void onError(ErrorDao error) {
						runOnUiThread(new Runnable() {
							public void run() {
								tvNoDistributorFound.setVisibility(View.VISIBLE);
								progressDialog.dismiss();
								lvDistributor.setVisibility(View.GONE);
							}
						});

					}

					@Override
					public void onCancel() {
						// Shows the "no distributor" text and dismisses the dialog, leaving the
						// list's visibility unchanged.
						tvNoDistributorFound.setVisibility(View.VISIBLE);
						progressDialog.dismiss();
					}
				}, true);

		progressDialog.show();
		offlineDistributorSearch.execute();
	}

	@Override
	public void onClick(View v) {
		// Handles the substitute button, the drug-info button and the back button id.
		switch (v.getId()) {
		case R.id.btn_substitute:
			Intent intent = new Intent(this, SubstituteProductActivity.class);
			intent.putExtra("PRODUCT_ID", productDetails.getProductId());
			intent.putExtra("PRODUCT_NAME", productDetails.getProductName());
			intent.putExtra("DRUG", selectedDrug);
			startActivity(intent);
			break;
		case R.id.btn_DrugInfo:
			System.out.println("drug info button is pressed.");
			// Drug info opens only for a non-null description that is neither empty nor "-";
			// anything else shows a toast instead.
			if (selectedDrug.getDrugDescription() != null
					&& !selectedDrug.getDrugDescription().isEmpty()
					&& !selectedDrug.getDrugDescription().equalsIgnoreCase("")
					&& !selectedDrug.getDrugDescription()
							.equalsIgnoreCase("-")) {
				Intent intent1 = new Intent(this, DrugDetailActivity.class);
				intent1.putExtra("DRUG_DETAILS", selectedDrug);
				startActivity(intent1);
			} else {
				Toast.makeText(ProductDetailsActivity.this,
						"No drug information available.", Toast.LENGTH_SHORT)
						.show();
			}

			break;
		case R.id.rlBackButton:
			onBackPressed();
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// position indexes straight into arrDistributorList. Details always open with
		// PRODUCT_WISE_SEARCH, however this screen was reached.
		DistributorDao selectedDistributor = arrDistributorList.get(position);
		if (selectedDistributor != null) {
			Intent intent = new Intent(this, DistributorDetailsActivity.class);
			intent.putExtra("SEARCH_TYPE",
					ProductSearchHomeActivity.SearchType.PRODUCT_WISE_SEARCH.toString());
			intent.putExtra("DISTRIBUTOR_DETAILS", selectedDistributor);
			startActivity(intent);
		}
	}

	/**
	 * Reads up to ten banner URLs for the selected city, stores them and the footer message in
	 * preferences, then rebuilds the pager from preferences. Empty banners are skipped and
	 * duplicates collapse in the set; e.g. only Banner1 and Banner3 filled give two pages and two
	 * dots. Errors and cancels change nothing, so the current banners stay.
	 */
	private void getAdvertiseDataOnline() {

		GetDataTransfer advertiseDataTransfer = new GetDataTransfer(
				Urls.getAdvertisementUrl(preferences.getSelectedRegion()
						.getCityCode()), new DataTransferProgress() {
					@Override
					public void onSuccess(JSONObject result) {
						urlSet = new HashSet<String>();

						JSONObject advertiseObject = result
								.optJSONObject("GetAdvertisementResult");
						String banner1 = advertiseObject
								.optString("Banner1");
						String banner2 = advertiseObject
								.optString("Banner2");
						String banner3 = advertiseObject
								.optString("Banner3");
						String banner4 = advertiseObject
								.optString("Banner4");
						String banner5 = advertiseObject
								.optString("Banner5");
						String banner6 = advertiseObject
								.optString("Banner6");
						String banner7 = advertiseObject
								.optString("Banner7");
						String banner8 = advertiseObject
								.optString("Banner8");
						String banner9 = advertiseObject
								.optString("Banner9");
						String banner10 = advertiseObject
								.optString("Banner10");

						String footerText = advertiseObject
								.optString("FooterMessage");
						// An empty footer falls back to the message_text string resource.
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
						if (!Utils.isEmpty(banner10)) {
							urlSet.add(banner10);
						}
						// Saved under the city code, so setBannerAdapter reads back exactly what
						// was just stored.
						preferences.setAdvertiseUrls(urlSet, preferences.getSelectedRegion().getCityCode());
						setBannerAdapter();
					}

					@Override
					public void onError(ErrorDao error) {

					}

					@Override
					public void onCancel() {

					}
				});

		advertiseDataTransfer.execute();
	}

	/**
	 * Without network, the pager uses whatever URLs an earlier online load stored for this city.
	 */
	private void getAdvertiseDataOffline() {

		setBannerAdapter();
	}
	
	/**
	 * Merges each fetched distributor into the local database on a background thread.
	 */
	class CreateOrUpdateDistributorTable extends AsyncTask<Void, Void, Void> {
		ArrayList<DistributorDao> distributors;

		public CreateOrUpdateDistributorTable(
				ArrayList<DistributorDao> distributors) {
			this.distributors = distributors;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if (distributors != null) {
					for (int i = 0; i < distributors.size(); i++) {
						// Looks the distributor up by id to decide between merging and inserting.
						ArrayList<DistributorDao> distributorList = (ArrayList<DistributorDao>) new DistributorOrm(
								ProductDetailsActivity.this)
								.getDistributorDetails(distributors.get(i)
										.getDistributorId());

						ArrayList<ProductDao> arrProds = new ArrayList<ProductDao>();
						// A distributor already in the database gets its own entry for this
						// product (its rate, scheme and stock) in place of any stored one.
						// Otherwise the fetched distributor is stored with that entry.
						if (distributorList != null && distributorList.size() > 0) {
							arrProds = distributorList.get(0)
									.getProductDetails();
							// Walks backwards so that removing an index does not skip the next
							// entry; e.g. [A, B, C] with B and C for this product removes index 2,
							// then 1, leaving [A].
							for (int j = arrProds.size() - 1; j >= 0; j--) {
								if (productDetails.getProductId().equalsIgnoreCase(
										arrProds.get(j).getProductId())) {
									arrProds.remove(j);
								}
							}
							arrProds.addAll(distributors.get(i).getProductDetails());
							distributorList.get(0).setProductDetails(arrProds);
							// The stored area is the city code captured in init.
							distributorList.get(0).setAreaId(
									selectedRegion.getCityCode());
							new DistributorOrm(ProductDetailsActivity.this)
									.createOrupdate(distributorList.get(0));
						} else {
							distributors.get(i).setAreaId(
									selectedRegion.getCityCode());
							new DistributorOrm(ProductDetailsActivity.this)
									.createOrupdate(distributors.get(i));
						}
					}
				}
			} catch (Exception e) {
				// An exception ends the loop, so the remaining distributors are not written.
				e.printStackTrace();
			}
			return null;
		}
	}
}
