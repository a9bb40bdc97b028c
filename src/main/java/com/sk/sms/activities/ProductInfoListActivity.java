/*
 * Shows one product's details (name, pack, MRP and rate, stock, scheme) with a quantity editor,
 * and adds the product to a cart stored through CartOrm. onCreate reads the product, the
 * distributor and two search-origin flags from the intent, then init binds views and wires
 * listeners, and 100 ms later, unless opened from company search, loads the distributors carrying
 * the product, online through GetDataTransfer or offline through DistributorSearch, into a list
 * whose rows choose a distributor and add to cart. onResume loads advertisement banner URLs, and
 * setBannerAdapter starts a Timer that auto-swipes the banner pager until onDestroy cancels it.
 * distributorDetails, strMrp, strRate and arrDistributorList are shared state read and replaced
 * across these paths, and online distributor results are also written to the local distributor
 * table on a background task.
 */
package com.sk.sms.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.sk.sms.model.CartDao;
import com.sk.sms.model.DistributorDao;
import com.sk.sms.model.ErrorDao;
import com.sk.sms.model.ProductDao;
import com.sk.sms.model.RegionDao;
import com.sk.sms.orm.CartOrm;
import com.sk.sms.orm.DistributorOrm;
import com.sk.sms.utility.SmsPreferences;
import com.sk.sms.utility.Urls;
import com.sk.sms.utility.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductInfoListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Product being shown; onCreate substitutes an empty ProductDao when the extra is absent.
	 */
	private ProductDao productDetails;
	/**
	 * Distributor the cart entry goes to. onItemClick replaces it with the tapped row, and getRate
	 * and getMRP look the product up in its product list.
	 */
	private DistributorDao distributorDetails;

	private ActionBar actionBar;
	private TextView companyName, tvDistributorName, tvDistributorAddress,
	tvCompanyAddress, ProductName, Pak_no, pak, mrp, tvNoDistributorFound,
	tvTotal, tvStock, tvScheme, tvSch;
	private EditText qtyEditText;
	private Button addToCart;
	private ImageButton minusQtyButton;

	private LinearLayout llDistributor;

	private ImageButton plusQtyButton;

	private ProgressDialog progressDialog;
	private CartDao cartDao;

	private ArrayList<DistributorDao> arrDistributorList;

	private DistributorPromotedListAdapter distributorPromotedListAdapter;

	private ListView lvDistributor;

	/**
	 * selectedQuantity holds "-1" until addToCart stores the quantity it added; the text watcher
	 * sets alreadyAddedInCart whenever the field text equals it.
	 */
	private boolean alreadyAddedInCart = false;
	private String selectedQuantity = "-1";

	/**
	 * One transfer per request kind, so each fetch can cancel the previous one it still holds
	 * before starting another.
	 */
	private GetDataTransfer distributerPromotedTransfer = null,
			distributersTransfer = null;

	/**
	 * Both come from intent extras and choose the cart type, which fields are visible, whether
	 * distributors are loaded and whether list taps do anything.
	 */
	private boolean isFromDistributorSearch, isFromCompanySearch;

	private SmsPreferences preferences;
	private RegionDao selectedRegion;

	/**
	 * Text values returned by getMRP and getRate, never empty because of their "0" fallback;
	 * strRate is written into the cart entry and used for the running total.
	 */
	private String strMrp = "0.0", strRate = "0.0";

	/**
	 * Makes only the first tap on the quantity field clear its prefilled text.
	 */
	private boolean isQuantityClicked = false;


	/**
	 * The timer task posts a swipe only while this is true; setBannerAdapter sets it.
	 */
	boolean isAutoSwipeOn = false;

	private ViewPager vpBanners;

	private LinearLayout llBannerIndicator;

	/**
	 * Banner URLs for the current region. updateIndicator reads its size, so it must be non-null
	 * before the first indicator update.
	 */
	private Set<String> urlSet;

	BannerPagerAdapter adapter;
	/**
	 * swipeTimer runs on its own thread. handler is created with the activity on the main thread,
	 * so Update posted to it runs where the pager may be touched, and currentPage is the page the
	 * next swipe moves on from.
	 */
	Timer swipeTimer;
	Runnable Update;
	int currentPage;
	final Handler handler = new Handler();

	/**
	 * Held so a new offline search can cancel the one still running.
	 */
	private DistributorSearch offlineDistributorSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Slide-in transition; onBackPressed plays the matching slide-out.
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		setContentView(R.layout.activity_product_info_list);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// Hides Keyboard during onCreate method of Activity

		// The launching intent must carry an extras bundle, since it is read without a null check.
		Bundle ext = getIntent().getExtras();

		productDetails = (ProductDao) ext.get("PRODUCT");
		distributorDetails = (DistributorDao) ext.get("DISTRIBUTOR");
		isFromDistributorSearch = ext.getBoolean("IS_FROM_DISTRIBUTOR_SEARCH", false);
		isFromCompanySearch = ext.getBoolean("IS_FROM_COMPANY_SEARCH", false);

		// Empty objects replace missing extras so later code can call their getters without
		// checking the objects for null.
		if (distributorDetails == null) {
			distributorDetails = new DistributorDao();
		}

		if (productDetails == null) {
			productDetails = new ProductDao();
		}

		init();
		// Static flag shared with PlaceOrderActivity: cleared on entry and set by addToCart only
		// after a successful add.
		PlaceOrderActivity.isProductAddedToCart = false;
	}


	@Override
	protected void onResume() {
		super.onResume();

		// Keeps the caret after the last digit when the screen returns.
		int pos = qtyEditText.getText().toString().length();
		qtyEditText.setSelection(pos, pos);

		// When the selected region's city code differs from the stored base region id, the new
		// code is recorded after the banner load starts. Both branches load banners the same way:
		// online when a network is available, otherwise from the stored URLs.
		if (!preferences.getSelectedRegion().getCityCode().equalsIgnoreCase(preferences.getBaseRegionId())) {

			if (Utils.isNetworkAvailable(ProductInfoListActivity.this)) {
				getAdvertiseDataOnline();
			} else {
				getAdvertiseDataOffline();
			}
			preferences.setBaseRegionId(preferences.getSelectedRegion().getCityCode());
		} else {

			if (Utils.isNetworkAvailable(ProductInfoListActivity.this)) {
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the auto-swipe so no further Update posts arrive after the activity is gone.
		if (swipeTimer != null) {
			swipeTimer.cancel();
		}
	}

	private void init() {

		preferences = new SmsPreferences(ProductInfoListActivity.this);
		selectedRegion = preferences.getSelectedRegion();

		// Created before any updateIndicator call, which reads urlSet.size().
		urlSet = new HashSet<String>();
		// Not cancellable by the user; the fetch callbacks dismiss it.
		progressDialog = new ProgressDialog(ProductInfoListActivity.this);
		progressDialog.setMessage("Loading..");
		progressDialog.setCancelable(false);

		// Hidden until a fetch returns at least one distributor.
		lvDistributor = (ListView) findViewById(R.id.product_info_list_fragment_product_list);
		lvDistributor.setVisibility(View.GONE);
		lvDistributor.setOnItemClickListener(this);

		tvNoDistributorFound = (TextView) findViewById(R.id.tvNoDistributorFound);
		tvNoDistributorFound.setVisibility(View.GONE);
		tvTotal = (TextView) findViewById(R.id.tvTotal);

		// The running total is shown only for distributor search, matching the text watcher below.
		if (isFromDistributorSearch) {
			tvTotal.setVisibility(View.VISIBLE);
		}

		llDistributor = (LinearLayout) findViewById(R.id.llDistributor);
		tvDistributorName = (TextView) findViewById(R.id.tvDistributorName);
		tvDistributorAddress = (TextView) findViewById(R.id.tvDistributorAddress);

		arrDistributorList = new ArrayList<DistributorDao>();
		// The adapter wraps arrDistributorList itself, so the online fetch clears and refills that
		// same list and then calls notifyDataSetChanged.
		distributorPromotedListAdapter = new DistributorPromotedListAdapter(ProductInfoListActivity.this, arrDistributorList);

		ProductName = (TextView) findViewById(R.id.product_info_list_item_product_name);
		companyName = (TextView) findViewById(R.id.product_info_list_item_company_name);
		Pak_no = (TextView) findViewById(R.id.product_info_list_item_pak_no);
		pak = (TextView) findViewById(R.id.product_info_list_item_pak);
		mrp = (TextView) findViewById(R.id.product_info_list_item_mrp_text);

		qtyEditText = (EditText) findViewById(R.id.product_info_list_item_product_qty_editText);
		qtyEditText.setOnClickListener(this);

		minusQtyButton = (ImageButton) findViewById(R.id.product_info_list_item_product_qty_minus_button);
		plusQtyButton = (ImageButton) findViewById(R.id.product_info_list_item_product_qty_plus_button);

		addToCart = (Button) findViewById(R.id.product_info_list_item_add_to_cart);

		tvCompanyAddress = (TextView) findViewById(R.id.tvCompanyAddress);

		tvStock = (TextView) findViewById(R.id.tvStock);
		tvScheme = (TextView) findViewById(R.id.tvScheme);
		tvSch = (TextView) findViewById(R.id.tvSch);

		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("Product Detail");
		actionBar.setOnClickListener(this);
		actionBar.backButtonVisibility(true);
		actionBar.viewCartVisibility(true);

		// Double-quote characters in product text are shown as spaces.
		ProductName.setText(productDetails.getProductName().replace('"', ' '));
		tvStock.setText("Stock : " + productDetails.getStock().replace('"', ' '));
		tvScheme.setText(productDetails.getProductScheme().replace('"', ' '));

		// With neither search flag set, scheme, stock, price and the add button are hidden;
		// ordering then happens by tapping a distributor row.
		if (!isFromCompanySearch && !isFromDistributorSearch) {
			tvSch.setVisibility(View.GONE);
			tvScheme.setVisibility(View.GONE);
			addToCart.setVisibility(View.GONE);
			tvStock.setVisibility(View.GONE);
			mrp.setVisibility(View.GONE);

		}

		// With a search origin, the company line and the distributor block are shown. The
		// distributor label prefers the firm name over the person's name, upper-cased, and the
		// block is hidden when both are empty.
		if ((isFromDistributorSearch || isFromCompanySearch) && distributorDetails != null) {

			// The company line is hidden when the name is empty or holds nothing but quotes and
			// spaces: for example, two quote characters become two spaces, then "" after trim.
			if (Utils.isEmpty(productDetails.getCompanyName())) {
				companyName.setVisibility(View.GONE);
			} else if (Utils.isEmpty(productDetails.getCompanyName().replace('"',' ').trim())) {
				companyName.setVisibility(View.GONE);
			} else {
				companyName.setVisibility(View.VISIBLE);
				companyName.setText("Company : " + productDetails.getCompanyName().replace('"',' '));
			}
			if (Utils.isEmpty(distributorDetails.getDistributorName())
					&& Utils.isEmpty(distributorDetails.getFirmName())) {
				llDistributor.setVisibility(View.GONE);
			} else {
				llDistributor.setVisibility(View.VISIBLE);

				if (Utils.isEmpty(distributorDetails.getFirmName())) {
					tvDistributorName.setText("Distributor : " + distributorDetails.getDistributorName().toUpperCase());
				} else {
					tvDistributorName.setText("Distributor : " + distributorDetails.getFirmName().toUpperCase());
				}

				if (!Utils.isEmpty(distributorDetails.getDistributorAddress())) {
					tvDistributorAddress.setVisibility(View.VISIBLE);
					tvDistributorAddress.setText("Distributor address : " + distributorDetails.getDistributorAddress().toUpperCase());
				}
			}
		}else{
			if (Utils.isEmpty(productDetails.getCompanyName())) {
				companyName.setVisibility(View.GONE);
			} else if (Utils.isEmpty(productDetails.getCompanyName().replace('"',' ').trim())) {
				companyName.setVisibility(View.GONE);
			} else {
				companyName.setVisibility(View.VISIBLE);
				companyName.setText("Company : " + productDetails.getCompanyName().replace('"',' '));
			}
		}


		Pak_no.setText("1 x " + productDetails.getPacketCount() + ")");

		// Pack label, e.g. packet "Strip" with count "10" reads "Pack : Strip    Unit : (1 x 10)".
		pak.setText("Pack : " + productDetails.getPacket().replace('"', ' ') + "    Unit : " + "(1 x " + productDetails.getPacketCount().replace('"',' ') + ")");

		// Computed once for the initial display; the text watcher recomputes both on every edit in
		// distributor search. Each call may also rewrite the stock label.
		strMrp = getMRP();
		strRate = getRate();

		mrp.setText("MRP " + strMrp + "\n" + "Rate " + strRate);

		cartDao = new CartDao();

		// Decrements the quantity without going below 1: 5 becomes 4, 1 stays 1, and 0 (or an
		// empty field, read as 0) stays 0. Integer.parseInt throws on text that is not an int.
		minusQtyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (qtyEditText.getText().toString().equalsIgnoreCase("")) {
					qtyEditText.setText("0");
				}

				int qty = Integer.parseInt(qtyEditText.getText().toString());

				if (qty == 1) {
					qtyEditText.setText("" + qty);
				} else if (qty > 0) {
					qty = qty - 1;
					qtyEditText.setText("" + qty);
				}

				// setText moves the caret, so it is put back after the last digit.
				int pos = qtyEditText.getText().toString().length();
				qtyEditText.setSelection(pos, pos);

			}
		});

		// Increments the quantity up to a cap of 9999: 41 becomes 42, 9999 stays 9999. Typed
		// values are not capped here.
		plusQtyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (qtyEditText.getText().toString().equalsIgnoreCase("")) {
					qtyEditText.setText("0");
				}

				int qty = Integer.parseInt(qtyEditText.getText().toString());

				if (qty < 9999) {
					qty = qty + 1;
				}
				qtyEditText.setText("" + qty);

				int pos = qtyEditText.getText().toString().length();
				qtyEditText.setSelection(pos, pos);

			}
		});

		addToCart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addToCart();
			}
		});

		// Recomputes the total on every edit and tracks whether the field still shows the quantity
		// last added to the cart.
		qtyEditText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {

				int qty = 0;
				float rate = 0;
				float total = 0;

				// For distributor search the total is quantity times rate, rounded to two places:
				// quantity "3" at rate "12.5" gives 37.5, shown as "Total 37.5". Text that
				// Integer.valueOf or Float.valueOf rejects hides the total, and an empty field
				// shows "Total 0.00".
				if (isFromDistributorSearch) {

					tvTotal.setVisibility(View.VISIBLE);

					if (s.length() > 0) {
						try {

							qty = Integer.valueOf("" + s);

							// Recomputing here also rewrites the stock label through the getters'
							// side effect.
							strMrp = getMRP();
							strRate = getRate();

							if (!Utils.isEmpty(strMrp)) {
								rate = Float.valueOf(strRate);
								total = qty * rate;
								tvTotal.setText("Total " + round(total, 2));
								tvTotal.setVisibility(View.VISIBLE);

							} else {
								tvTotal.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							tvTotal.setVisibility(View.GONE);
							e.printStackTrace();
						}
					} else {
						tvTotal.setText("Total 0.00");
					}
				}

				if (qtyEditText.getText().toString().equalsIgnoreCase(selectedQuantity)) {
					alreadyAddedInCart = true;
				} else {
					alreadyAddedInCart = false;
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Set after the watcher is attached, so the watcher also produces the initial total and
		// alreadyAddedInCart state.
		qtyEditText.setText("1");

		int pos = qtyEditText.getText().toString().length();
		qtyEditText.setSelection(pos, pos);

		urlSet = new HashSet<String>();

		vpBanners = (ViewPager) findViewById(R.id.vpBanners);


		// Redraws the dots and syncs currentPage, so the auto-swipe continues from the page the
		// user left it on.
		vpBanners.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				updateIndicator(position);
				currentPage = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});

		// Hides the keyboard for any view that already has focus, in addition to the window's
		// soft-input mode.
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}


		// Distributor loading starts 100 ms after init on the main thread and is skipped for
		// company search. The shared adapter is attached right after the request starts; the
		// offline callback later swaps in a new adapter over a new list.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						if (!isFromCompanySearch) {
							if (Utils.isNetworkAvailable(ProductInfoListActivity.this)) {
								getDistributorsList();
							} else {
								Log.d("", "Offline distributor search");
								getOfflineDistributors(productDetails.getProductId());
							}

							lvDistributor.setAdapter(distributorPromotedListAdapter);


						}
					}
				});
			}
		}, 100);




		// Bound last. urlSet is still empty here, so updateIndicator only clears the layout and
		// never reads the not-yet-created adapter.
		llBannerIndicator = (LinearLayout) findViewById(R.id.llBannerIndicator);
		updateIndicator(0);

	}

	/**
	 * Builds the banner pager from the URLs stored for the current region and restarts the
	 * auto-swipe. Both the offline path and a successful online fetch use it.
	 */
	private void setBannerAdapter() {

		// Replaces urlSet, which updateIndicator and the indicator count rely on.
		urlSet = preferences.getAdvertiseUrls(preferences.getSelectedRegion().getCityCode());

		// An empty set gets the placeholder entry "null", so the pager still has one item to show;
		// with one entry no dots are drawn.
		if(urlSet.size() == 0){
			urlSet.add("null");
		}

		adapter = new BannerPagerAdapter(ProductInfoListActivity.this, urlSet, 3);
		vpBanners.setAdapter(adapter);
		updateIndicator(0);

		currentPage = vpBanners.getCurrentItem();

		// Advances the banner pager, wrapping back to the first page
		Update = new Runnable() {
			public void run() {
				// Moves one page on from the page shown and wraps back to page 0 once currentPage
				// reaches the page count. The page-change listener also overwrites currentPage
				// with the page actually shown.
				currentPage++;
				if (adapter.getCount() == currentPage) {
					currentPage = 0;
				}
				vpBanners.setCurrentItem(currentPage, true);
			}
		};

		isAutoSwipeOn = true;

		// Each call replaces the running Timer with a new one. The first swipe comes after 8 s and
		// then every 8 s. The task runs on the timer thread, so it posts Update to the main-thread
		// handler instead of touching the pager directly.
		if (swipeTimer != null) {
			swipeTimer.cancel();
		}
		swipeTimer = new Timer();
		swipeTimer.schedule(new TimerTask() {
			@Override public void run() {
				if(isAutoSwipeOn)
				handler.post(Update);
			}
		}, 8000, 8000);

	}

	/**
	 * Rebuilds the dot row: one 22×22 px dot with a 5 px left margin per adapter page, filled at
	 * the given position. Nothing is drawn when urlSet has one entry or none, which keeps the
	 * adapter unread before setBannerAdapter creates it.
	 */
	private void updateIndicator(int position) {
		llBannerIndicator.removeAllViews();

		if (urlSet.size() > 1) {
			for (int i = 0; i < adapter.getCount(); i++) {
				ImageView iv = new ImageView(ProductInfoListActivity.this);

				LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(22, 22);
				margin.leftMargin = 5;
				iv.setLayoutParams(margin);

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
	 * Returns the product rate. If the distributor has a product list, the rate is
	 * that of the entry whose product id matches productDetails' prod_no, case-insensitively;
	 * with no match it is "0". With no list, the rate is read straight from productDetails. Empty
	 * always becomes "0".
	 */
	private String getRate() {
		String rate = "";
		ArrayList<ProductDao> prodDao = distributorDetails.getProductDetails();

		if (prodDao != null && prodDao.size() > 0) {
			for (int i = 0; i < prodDao.size(); i++) {
				if (!Utils.isEmpty(prodDao.get(i).getProductId())) {
					// The distributor entry is matched on productDetails' prod_no. For example,
					// with entries "P1" and "P2", prod_no "p2" selects "P2"'s rate, while "P9"
					// matches nothing and the method returns "0".
					if (prodDao.get(i).getProductId().equalsIgnoreCase(productDetails.getProd_no())) {
						Log.d("", "MRP :: " + productDetails.getMrp());
						Log.d("", "RATE :: " + productDetails.getProductRate());
						rate = prodDao.get(i).getProductRate();
						if (!Utils.isEmpty(prodDao.get(i).getStock())) {
							tvStock.setText("Stock : " + prodDao.get(i).getStock().replace('"', ' '));
						}
						break;
					}
				}
			}
		} else {
			Log.d("", "MRP :: " + productDetails.getMrp());
			Log.d("", "RATE :: " + productDetails.getProductRate());
			rate = productDetails.getProductRate();
		}

		// Runs after the loop, so when the product has its own non-empty stock it replaces a stock
		// label taken from the distributor entry.
		if (productDetails != null) {
			if (!Utils.isEmpty(productDetails.getStock()))
				tvStock.setText("Stock : " + productDetails.getStock().replace('"', ' '));
		}

		if (Utils.isEmpty(rate)) {
			rate = "0";
		}
		return rate;
	}

	/**
	 * Returns the MRP. It uses the same matching rule as getRate, falls back to "0" and has the
	 * same tvStock side effect, so tvStock must be bound before this is called.
	 */
	private String getMRP() {
		String mrp = "";
		ArrayList<ProductDao> prodDao = distributorDetails.getProductDetails();

		if (prodDao != null && prodDao.size() > 0) {
			for (int i = 0; i < prodDao.size(); i++) {
				if (!Utils.isEmpty(prodDao.get(i).getProductId())) {
					if (prodDao.get(i).getProductId().equalsIgnoreCase(productDetails.getProd_no())) {
						Log.d("", "MRP :: " + productDetails.getMrp());
						Log.d("", "RATE :: " + productDetails.getProductRate());
						// On a match the MRP still comes from productDetails, not from the entry.
						// When a distributor list exists but holds no matching entry, mrp stays
						// empty and the method returns "0".
						mrp = productDetails.getMrp();
						if (!Utils.isEmpty(prodDao.get(i).getStock())) {
							tvStock.setText("Stock : " + prodDao.get(i).getStock().replace('"', ' '));
						}
						break;
					}
				}
			}
		} else {
			Log.d("", "MRP :: " + productDetails.getMrp());
			mrp = productDetails.getMrp();
		}

		if (productDetails != null) {
			if (!Utils.isEmpty(productDetails.getStock()))
				tvStock.setText("Stock : " + productDetails.getStock().replace('"', ' '));
		}
		if (Utils.isEmpty(mrp)) {
			mrp = "0";
		}

		return mrp;

	}

	/**
	 * Requests the promotional distributors for this product and region. Each JSON row becomes a
	 * DistributorDao carrying a single copy of productDetails overlaid with the row's price, rate,
	 * scheme and stock; only the first row gets the PROMOTED header.
	 */
	private void getDistributorPromotedList() {
		if (distributerPromotedTransfer != null) {
			distributerPromotedTransfer.cancel();
		}

		distributerPromotedTransfer = new GetDataTransfer(
				Urls.getDistributorPromotionalList(productDetails.getProductId(), selectedRegion.getCityCode()),
				new DataTransferProgress() {

					@Override
					public void onSuccess(JSONObject result) {
						System.out.println("ProductInfoListActivity on success");
						progressDialog.dismiss();
						// The list is emptied before parsing, so a response without the array
						// leaves it empty and hidden.
						arrDistributorList.clear();
						if (result != null) {

							JSONArray distArray = result.optJSONArray("GetPromotionalDistributorsbyProductResult");

							if (distArray != null) {
								for (int i = 0; i < distArray.length(); i++) {
									JSONObject obj = distArray.optJSONObject(i);
									DistributorDao distributor = new DistributorDao();
									ArrayList<ProductDao> arrProduct = new ArrayList<ProductDao>();

									distributor.setDistributorName(obj.optString("Name"));

									// optString returns "" for a missing key, so the firm name may
									// be empty rather than null.
									if (obj.optString("FirmName") != null) {
										distributor.setFirmName(obj.optString("FirmName"));
									} else {
										distributor.setFirmName(obj.optString("Name"));
									}

									distributor.setDistributorAddress(obj.optString("Address"));
									distributor.setDistributorId(obj.optString("Id"));
									distributor.setLocation(obj.optString("Location"));

									ProductDao product = new ProductDao();
									product.setValues(productDetails);

									product.setMrp(obj.optString("Price"));
									product.setProductRate(obj.optString("Rate"));
									product.setProductScheme(obj.optString("Scheme"));

									if (Utils.isEmpty(obj.optString("Stock"))) {
										product.setStock("");
									} else {
										product.setStock(obj.optString("Stock"));
									}

									if (!Utils.isEmpty(obj.optString("ShowStock"))) {
										product.setShowStock(obj.optString("ShowStock"));
									}

									arrProduct.add(product);
									distributor.setProductDetails(arrProduct);

									if (i == 0) {
										distributor.setHeader(DistributorDao.Header.PROMOTED.toString());
									}

									arrDistributorList.add(distributor);
								}
							} else {
								progressDialog.dismiss();
								lvDistributor.setVisibility(View.GONE);
							}
							if (arrDistributorList.size() > 0) {
								lvDistributor.setVisibility(View.VISIBLE);
								distributorPromotedListAdapter.notifyDataSetChanged();
							} else {
								lvDistributor.setVisibility(View.GONE);
							}
						}
					}

					@Override
					public void onError(ErrorDao error) {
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
		// The dialog is shown before the request starts; onSuccess and onError dismiss it, while
		// onCancel leaves it to the request that replaced the cancelled one.
		progressDialog.show();
		distributerPromotedTransfer.execute();
	}

	/**
	 * Fetches the distributors for this product and region as two arrays, promoted and normal.
	 * Each row becomes a distributor with one product copy priced from that row. The merged list
	 * feeds the on-screen adapter and is then cached locally.
	 */
	private void getDistributorsList() {
		if (distributersTransfer != null) {
			distributersTransfer.cancel();
		}

		distributersTransfer = new GetDataTransfer(Urls.getDistributorByProduct(
				productDetails.getProductId(), selectedRegion.getCityCode()),
				new DataTransferProgress() {

					@Override
					public void onSuccess(JSONObject result) {
						progressDialog.dismiss();
						arrDistributorList.clear();
						ArrayList<DistributorDao> arrDist = new ArrayList<DistributorDao>();
						ArrayList<DistributorDao> arrPromotedDist = new ArrayList<DistributorDao>();

						// result is dereferenced directly, so this callback relies on a non-null
						// response object.
						JSONObject distributorObj = result .optJSONObject("GetDistributorsbyProductResult");
						if (distributorObj != null) {
							JSONArray promotedDistArray = distributorObj .optJSONArray("promotedDistributors");
							JSONArray distArray = distributorObj .optJSONArray("normalDistributors");

							if (promotedDistArray != null) {
								for (int i = 0; i < promotedDistArray.length(); i++) {
									JSONObject obj = promotedDistArray.optJSONObject(i);
									DistributorDao distributor = new DistributorDao();
									ArrayList<ProductDao> arrProduct = new ArrayList<ProductDao>();

									if (obj.optString("FirmName") != null) {
										distributor.setFirmName(obj.optString("FirmName"));
									} else {
										distributor.setFirmName(obj.optString("Name"));
									}

									distributor.setDistributorName(obj.optString("Name"));
									distributor.setDistributorAddress(obj.optString("Address"));
									distributor.setDistributorId(obj.optString("Id"));
									distributor.setLocation(obj.optString("Location"));

									ProductDao product = new ProductDao();
									product.setValues(productDetails);

									product.setMrp(obj.optString("Price"));
									product.setProductRate(obj.optString("Rate"));
									product.setProductScheme(obj.optString("Scheme"));

									if (Utils.isEmpty(obj.optString("Stock"))) {
										product.setStock("");
									} else {
										product.setStock(obj.optString("Stock"));
									}

									if (!Utils.isEmpty(obj.optString("ShowStock"))) {
										product.setShowStock(obj.optString("ShowStock"));
									}

									arrProduct.add(product);
									distributor.setProductDetails(arrProduct);

									// Header marks the first row of the promoted group, and the
									// NON_PROMOTED header below marks the first normal row, so the
									// two groups can be told apart in the list.
									if (i == 0) {
										distributor.setHeader(DistributorDao.Header.PROMOTED.toString());
									}

									arrPromotedDist.add(distributor);
								}
							}

							if (distArray != null) {
								for (int i = 0; i < distArray.length(); i++) {
									JSONObject obj = distArray.optJSONObject(i);
									DistributorDao distributor = new DistributorDao();
									ArrayList<ProductDao> arrProduct = new ArrayList<ProductDao>();

									// Normal rows set no firm name, so their labels and cart
									// entries fall back to the distributor name.
									distributor.setDistributorName(obj.optString("Name"));
									distributor.setDistributorAddress(obj.optString("Address"));
									distributor.setDistributorId(obj.optString("Id"));
									distributor.setLocation(obj.optString("Location"));

									ProductDao product = new ProductDao();
									product.setValues(productDetails);

									product.setMrp(obj.optString("Price"));
									product.setProductRate(obj.optString("Rate"));
									product.setProductScheme(obj.optString("Scheme"));
									product.setStock(obj.optString("Stock"));

									if (!Utils.isEmpty(obj.optString("ShowStock"))) {
										product.setShowStock(obj.optString("ShowStock"));
									}

									arrProduct.add(product);
									distributor.setProductDetails(arrProduct);

									if (i == 0) {
										distributor .setHeader(DistributorDao.Header.NON_PROMOTED.toString());
									}

									arrDist.add(distributor);
								}

							}
						}
						// Normal distributors go in first and the promoted ones are inserted at
						// index 0, so promoted rows lead. For example, 2 promoted and 3 normal
						// give P0(header), P1, N0(header), N1, N2.
						arrDistributorList.addAll(arrDist);
						arrDistributorList.addAll(0, arrPromotedDist);

						if (arrDistributorList.size() > 0) {
							tvNoDistributorFound.setVisibility(View.GONE);
							lvDistributor.setVisibility(View.VISIBLE);

							distributorPromotedListAdapter.notifyDataSetChanged();

							// The displayed list is cached in the local distributor table on a
							// background thread.
							new CreateOrUpdateDistributorTable(arrDistributorList).execute();

						} else {
							lvDistributor.setVisibility(View.GONE);
							// The "no distributor" message appears only for the plain product
							// entry.
							if(!isFromCompanySearch && !isFromDistributorSearch){
								tvNoDistributorFound.setVisibility(View.VISIBLE);
							}
						}

					}

					@Override
					public void onError(ErrorDao error) {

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

		progressDialog.show();
		distributersTransfer.execute();

	}


	/**
	 * Searches locally stored distributors and keeps those offering productId. No progress dialog
	 * is shown for this path, and dismissing it in the callback has no effect when it is not
	 * showing.
	 */
	private void getOfflineDistributors(final String productId) {

		if (offlineDistributorSearch != null) {
			offlineDistributorSearch.cancel();
		}

		offlineDistributorSearch = new DistributorSearch (
				ProductInfoListActivity.this, productId,
				new OfflineDataTransferProgress() {
					@Override
					public void onSuccess(ArrayList<?> result) {
						progressDialog.dismiss();

						// A new list object replaces the one the attached adapter wraps, so a new
						// adapter is created below; onItemClick then indexes this new list,
						// matching the rows shown.
						arrDistributorList = new ArrayList<>();
						arrDistributorList.clear();

						ArrayList<DistributorDao> arrAllDistributors = new ArrayList<DistributorDao>();

						// The result is assumed to hold only DistributorDao elements.
						arrAllDistributors.addAll((Collection<? extends DistributorDao>) result);

						if (arrAllDistributors != null) {
							Log.d("", "Orignal Distributor list size " + arrAllDistributors.size());
							// A distributor is kept when any of its products has productId,
							// compared case-insensitively. break stops the inner loop so a
							// distributor is added once even if it lists the product twice.
							for (DistributorDao dist : arrAllDistributors) {
								for(ProductDao prod : dist.getProductDetails()){
									Log.d(productId, prod.getProductId());
									if (productId.equalsIgnoreCase(prod.getProductId())) {
										arrDistributorList.add(dist);
										break;
									}
								}
							}
						}

						if (arrDistributorList.size() > 0) {
							tvNoDistributorFound.setVisibility(View.GONE);
							lvDistributor.setVisibility(View.VISIBLE);
							Log.d("", "Distributor list full");
							distributorPromotedListAdapter = new DistributorPromotedListAdapter(ProductInfoListActivity.this,
									arrDistributorList);
							lvDistributor.setAdapter(distributorPromotedListAdapter);
						} else {
							Log.d("", "Distributor list empty");
							lvDistributor.setVisibility(View.GONE);
							if(!isFromCompanySearch && !isFromDistributorSearch){
								tvNoDistributorFound.setVisibility(View.VISIBLE);
							}
						}
					}

					@Override
					public void onError(ErrorDao error) {
						runOnUiThread(new Runnable() {
							public void run() {
							}
						});

					}

					@Override
					public void onCancel() {
					}
				}, true);
		offlineDistributorSearch.execute();
	}

	/**
	 * Shows the distributor's upper-cased name in the company line and its address in the company
	 * address line, then recomputes MRP and rate for display.
	 */
	private void updateUI() {

		if (Utils.isEmpty(distributorDetails.getDistributorName())) {
			companyName.setVisibility(View.GONE);
		} else {
			companyName.setVisibility(View.VISIBLE);
			companyName.setText("Distributor : " + distributorDetails.getDistributorName().toUpperCase());
			if (!Utils.isEmpty(distributorDetails.getDistributorAddress())) {
				tvCompanyAddress.setVisibility(View.VISIBLE);
				tvCompanyAddress.setText("Address : " + distributorDetails.getDistributorAddress().toUpperCase());
			}
		}

		strMrp = getMRP();
		strRate = getRate();

		mrp.setText("MRP " + strMrp + "\n" + "Rate " + strRate);

	}

	/**
	 * Validates and writes one cart row for the current product and distributor, then leaves the
	 * screen. It returns early for the user's own distributor id, an empty quantity, or a product
	 * and distributor pair already in the cart.
	 */
	private void addToCart() {

		// A user cannot order from a distributor whose id equals the user's own id.
		if (distributorDetails.getDistributorId().equalsIgnoreCase(preferences.getUserId())) {
			Toast.makeText(ProductInfoListActivity.this, "Please select different distributor.", Toast.LENGTH_LONG).show();
			return;
		}

		String cartType = "";

		// The cart type follows the screen's origin, and duplicates are looked for only among rows
		// of that type for this user.
		if (isFromDistributorSearch) {
			cartType = CartDao.CartType.DISTRIBUTOR.toString();
		} else if (isFromCompanySearch) {
			cartType = CartDao.CartType.COMPANY.toString();
		} else {
			cartType = CartDao.CartType.PRODUCT.toString();
		}

		if (Utils.isEmpty(qtyEditText.getText().toString())) {
			Toast.makeText(ProductInfoListActivity.this, "Quantity should not be empty.", Toast.LENGTH_SHORT).show();
		} else {

			if (!isFromCompanySearch && !isFromDistributorSearch && distributorDetails == null) {
				Toast.makeText(ProductInfoListActivity.this, "Please select distributor.", Toast.LENGTH_LONG).show();
				return;
			}

			boolean productAlreadyPresesnt = false;
			ArrayList<CartDao> arrDuplicateCartValue = new ArrayList<CartDao>();
			// Null prod_no or distributor id in stored rows become "" so equalsIgnoreCase does not
			// throw. Matching on both fields means the same product from a different distributor
			// is still allowed. Any exception during the lookup is printed and the add goes ahead.
			try {
				arrDuplicateCartValue = (ArrayList<CartDao>) new CartOrm(ProductInfoListActivity.this)
						.getCartByType(cartType, preferences.getUserId());
				if (arrDuplicateCartValue != null) {

					for (CartDao dao : arrDuplicateCartValue) {
						if (dao.getProd_no() == null) {
							dao.setProd_no("");
						}
						if (dao.getDistributorId() == null) {
							dao.setDistributorId("");
						}

						if (dao.getProd_no().equalsIgnoreCase(productDetails.getProd_no())
								&& dao.getDistributorId().equalsIgnoreCase(distributorDetails.getDistributorId())) {
							productAlreadyPresesnt = true;
							break;
						}

					}
					if(productAlreadyPresesnt){
						Toast.makeText(ProductInfoListActivity.this, "Product already present in cart. Please change quantity from cart.", Toast.LENGTH_LONG).show();
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			cartDao = new CartDao();
			cartDao.setProd_no(productDetails.getProd_no());
			cartDao.setProd_code(productDetails.getProd_code());
			cartDao.setProductName(productDetails.getProductName().replace('"', ' '));
			cartDao.setCompanyName(productDetails.getCompanyName());
			cartDao.setCompanyCode(productDetails.getCompanyCode());
			// Packet label, e.g. "Strip - (1 x 10)".
			cartDao.setPacket(productDetails.getPacket() + " - " + "(1 x " + productDetails.getPacketCount() + ")");
			cartDao.setCartType(cartType);

			// The firm name is preferred over the person's name, as in the on-screen label.
			if (Utils.isEmpty(distributorDetails.getFirmName())) {
				cartDao.setDistributorName(distributorDetails.getDistributorName());
			} else {
				cartDao.setDistributorName(distributorDetails.getFirmName());
			}

			// Uses the rate last computed for distributorDetails; onItemClick recomputes it for
			// the tapped row before calling here.
			cartDao.setRate(strRate);
			cartDao.setVat(productDetails.getVat());
			cartDao.setDistributorId(distributorDetails.getDistributorId());
			// Recorded so the text watcher can tell whether the field still shows the quantity
			// just added.
			alreadyAddedInCart = true;
			selectedQuantity = qtyEditText.getText().toString();
			cartDao.setQuantity(selectedQuantity);
			cartDao.setUserId(preferences.getUserId());

			try {
				if (distributorDetails.getDistributorId().equalsIgnoreCase(preferences.getUserId())) {
					Toast.makeText(getApplicationContext(), "Please select different distributor.", Toast.LENGTH_LONG).show();
				} else {

					if (cartDao.getDistributorId().equalsIgnoreCase(distributorDetails.getDistributorId())) {
						new CartOrm(ProductInfoListActivity.this).createOrupdate(cartDao);
					} else {
						new CartOrm(ProductInfoListActivity.this).create(cartDao);
					}

					// The flag is set before leaving. The toast uses the application context
					// because the activity is already finishing.
					PlaceOrderActivity.isProductAddedToCart = true;
					ProductInfoListActivity.this.onBackPressed();
					Toast.makeText(getApplicationContext(), "Added to Cart.", Toast.LENGTH_LONG).show();
				}

			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Failed while adding product to cart.", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}

	}

	/**
	 * Rounds half-up through BigDecimal on the float widened to double. 37.5f gives 37.50, which
	 * returns as 37.5, so trailing zeros are lost; 2.675f widens to 2.674999952316284 and rounds
	 * to 2.67.
	 */
	private float round(float d, int decimalPlace) {
		BigDecimal bd = new BigDecimal(Double.toString(d));
		bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
		return bd.floatValue();
	}

	@Override
	public void onClick(View v) {
		// Handles clicks routed to this activity: the cart icon, the quantity field and the back
		// button.
		switch (v.getId()) {
		case R.id.ivCart:
			// The cart screen gets the same origin flags this screen was opened with.
			Intent intent = new Intent(ProductInfoListActivity.this, ViewCartActivity.class);
			intent.putExtra("IS_FROM_COMPANY_SEARCH", isFromCompanySearch);
			intent.putExtra("IS_FROM_DISTRIBUTOR_SEARCH", isFromDistributorSearch);
			startActivity(intent);
			break;

		case R.id.product_info_list_item_product_qty_editText:
			// The first tap clears the prefilled quantity so the user can type a fresh one; later
			// taps keep the text.
			if (!isQuantityClicked) {
				qtyEditText.setText("");
				isQuantityClicked = true;
			}
			break;

		case R.id.rlBackButton:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row taps act only on the plain product entry. The tapped distributor becomes the order
		// target and is added to the cart straight away, at its own rate.
		if (!isFromCompanySearch && !isFromDistributorSearch && arrDistributorList!=null) {

			distributorDetails = arrDistributorList.get(position);
			// Only the rate is recomputed for the tapped distributor; strMrp and the price label
			// are left as they were.
			strRate = getRate();

			if (distributorDetails.getDistributorId().equalsIgnoreCase(preferences.getUserId())) {
				Toast.makeText(ProductInfoListActivity.this, "Please select different distributor.", Toast.LENGTH_LONG).show();
				return;
			} else {

				addToCart();

				if (!Utils.isEmpty(distributorDetails.getDistributorName())) {
				}
			}

		}
	}

	/**
	 * Loads banner URLs and the footer text for the selected region. Success stores the URLs under
	 * the region's city code and rebuilds the pager from them. Errors and cancels are ignored, so
	 * no new banners are set up when the request fails.
	 */
	private void getAdvertiseDataOnline() {
		GetDataTransfer advertiseDataTransfer = new GetDataTransfer(Urls.getAdvertisementUrl(preferences.getSelectedRegion()
				.getCityCode()), new DataTransferProgress() {

					@Override
					public void onSuccess(JSONObject result) {
						urlSet = new HashSet<String>();

						JSONObject advertiseObject = result.optJSONObject("GetAdvertisementResult");

						// advertiseObject is dereferenced directly, so a response without
						// "GetAdvertisementResult" throws here.
						String banner1 = advertiseObject.optString("Banner1");
						String banner2 = advertiseObject.optString("Banner2");
						String banner3 = advertiseObject.optString("Banner3");
						String banner4 = advertiseObject.optString("Banner4");
						String banner5 = advertiseObject.optString("Banner5");
						String banner6 = advertiseObject.optString("Banner6");
						String banner7 = advertiseObject.optString("Banner7");
						String banner8 = advertiseObject.optString("Banner8");
						String banner9 = advertiseObject.optString("Banner9");
						String banner10 = advertiseObject.optString("Banner10");

						String footerText = advertiseObject.optString("FooterMessage");

						// An empty footer message falls back to the app's default message text.
						if (Utils.isEmpty(footerText)) {
							footerText = ProductInfoListActivity.this.getResources().getString(R.string.message_text);
						}
						preferences.setFooterText(footerText);

						// Empty banner fields are skipped and identical URLs collapse into one
						// entry. A HashSet does not keep insertion order, so pages need not follow
						// Banner1 to Banner10.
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

						// Stored first because setBannerAdapter reads the URLs back from
						// preferences rather than using this set.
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
	 * Shows whatever banner URLs were last stored for the selected region, or the single
	 * placeholder page if none were.
	 */
	private void getAdvertiseDataOffline() {
		setBannerAdapter();
	}

	/**
	 * Saves each distributor with its own entry for this product. An existing row gets that entry
	 * in place of any stored one for the product; a new row keeps the fetched list, which holds
	 * only that entry. Exceptions are printed and the remaining distributors are skipped.
	 */
	class CreateOrUpdateDistributorTable extends AsyncTask<Void, Void, Void> {

		ArrayList<DistributorDao> distributors;

		public CreateOrUpdateDistributorTable(ArrayList<DistributorDao> distributors) {
			this.distributors = distributors;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if (distributors != null) {
					for (int i = 0; i < distributors.size(); i++) {
						// The stored record for this distributor id, if any, is loaded fresh for
						// each distributor.
						ArrayList<DistributorDao> distributorList = (ArrayList<DistributorDao>) new DistributorOrm(ProductInfoListActivity.this)
						.getDistributorDetails(distributors.get(i).getDistributorId());

						ArrayList<ProductDao> arrProds = new ArrayList<ProductDao>();

						if (distributorList != null && distributorList.size() > 0) {

							arrProds = distributorList.get(0).getProductDetails();
							// Walks backwards so removals do not shift entries still to be
							// checked. For example, stored [A, B(old), C] for product B becomes
							// [A, C, B(new)].
							for (int j = arrProds.size() - 1; j >= 0; j--) {
								if (productDetails.getProductId().equalsIgnoreCase(arrProds.get(j).getProductId())) {
									arrProds.remove(j);
								}
							}
							arrProds.addAll(distributors.get(i).getProductDetails());

							distributorList.get(0).setProductDetails(arrProds);
							// The merged record is tagged with the current region's city code
							// before it is saved.
							distributorList.get(0).setAreaId(selectedRegion.getCityCode());
							new DistributorOrm(ProductInfoListActivity.this).createOrupdate(distributorList.get(0));
						} else {
							distributors.get(i).setAreaId(selectedRegion.getCityCode());
							new DistributorOrm(ProductInfoListActivity.this).createOrupdate(distributors.get(i));
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
