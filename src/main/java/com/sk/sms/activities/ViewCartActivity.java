/*
 * Shows and submits an order cart in one of three modes chosen by intent extras: distributor,
 * company or product, where product mode is the case when neither flag is set. In distributor and
 * product modes the rows are loaded from the local cart store for the current user. In company
 * mode the products of the chosen distributor and companies are fetched, online or through a local
 * search, and each product becomes a zero-quantity row that is stored at once under this screen's
 * serial number. Checkout stamps the rows with that serial number and the date, saves them, and
 * then either starts the matching order service or marks the rows offline.
 */
package com.sk.sms.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sk.sms.R;
import com.sk.sms.adapter.ViewCartListAdapter;
import com.sk.sms.customcomponents.ActionBar;
import com.sk.sms.datatransfer.GetDataTransfer;
import com.sk.sms.datatransfer.offline.ProductSearch;
import com.sk.sms.interfaces.DataTransferProgress;
import com.sk.sms.interfaces.IUpdateCart;
import com.sk.sms.interfaces.OfflineDataTransferProgress;
import com.sk.sms.model.CartDao;
import com.sk.sms.model.CompanyDao;
import com.sk.sms.model.DistributorDao;
import com.sk.sms.model.ErrorDao;
import com.sk.sms.model.OrderDao;
import com.sk.sms.model.OrderSerialDao;
import com.sk.sms.model.ProductDao;
import com.sk.sms.model.RegionDao;
import com.sk.sms.orm.CartOrm;
import com.sk.sms.orm.OrderSerialOrm;
import com.sk.sms.orm.ProductOrm;
import com.sk.sms.services.DistributorWisePlaceOrderService;
import com.sk.sms.services.PlaceOrderService;
import com.sk.sms.services.ProductWisePlaceOrderService;
import com.sk.sms.utility.SmsPreferences;
import com.sk.sms.utility.Urls;
import com.sk.sms.utility.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description : View cart activity class.
 * @FileName : ViewCartActivity.java
 */
public class ViewCartActivity extends Activity implements View.OnClickListener, IUpdateCart {

	private ActionBar actionBar;
	public ListView myCartList;
	public Button checkout;
	/**
	 * Rows currently shown and submitted. updateListItems and createCart replace the list, and
	 * checkout, the footer totals and the back-press check all read it.
	 */
	private ArrayList<CartDao> cartList = new ArrayList<CartDao>();
	private ViewCartListAdapter cartListAdapter;
	/**
	 * date is set once in init and stamped on every row at checkout. The other strings are filled
	 * by the loop in init and end up holding the last row's values.
	 */
	private String comp, prodName, prodQty, compName, pName, productID, date;
	private SmsPreferences preferences;
	private TextView tvNoItems, tvTotalAmount, tvTotalCount;
	/**
	 * The city code of this region is the first argument of the products URL in
	 * getProductDataOnline.
	 */
	private RegionDao selectedRegion = new RegionDao();
	private GetDataTransfer productNameDataTransfer;
	private ProgressDialog dialog;
	/**
	 * Products fetched in company mode. createCart turns them into rows, and
	 * CreateOrUpdateProductTable stores them.
	 */
	private ArrayList<ProductDao> arrProduct;
	/**
	 * Shared by getCompanyIds and getCompanyCodes, which each clear it and refill it from
	 * arrSelectedCompany before a fetch.
	 */
	private ArrayList<String> arrCompanyIds;
	private AlertDialog.Builder alertDialog, pendingOrderDialog;
	private CreateOrUpdateProductTable createOrUpdateProductAsync;
	private DistributorDao selectedDistributor;
	private ArrayList<CompanyDao> arrSelectedCompany;
	/**
	 * Both flags are read from the extras, and when both are false the screen runs in product
	 * mode.
	 */
	private boolean isFromDistributorSearch, isFromCompanySearch;
	private String distributorId = "";
	private ProductSearch offlineProductSearch;
	private RelativeLayout rlCartView;
	/**
	 * Set by updateListItems to the mode's cart type. The pending-order dialog uses it to choose a
	 * service and to limit which offline rows get deleted.
	 */
	private String cartType = "";
	/**
	 * Taken from System.currentTimeMillis() in onCreate. It groups this screen's rows in the cart
	 * store, goes to the order services as a string, and identifies the rows to delete when the
	 * user leaves a company cart.
	 */
	private long SERIAL_NUMBER = 0;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		setContentView(R.layout.activity_view_cart);
		// Taken once per activity instance, so every row created or checked out from this screen
		// shares it. A recreated activity gets a new value.
		SERIAL_NUMBER = System.currentTimeMillis();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			isFromDistributorSearch = extras.getBoolean("IS_FROM_DISTRIBUTOR_SEARCH", false);
			isFromCompanySearch = extras.getBoolean("IS_FROM_COMPANY_SEARCH", false);
			distributorId = extras.getString("DISTRIBUTOR_ID");
			if (isFromCompanySearch) {
				selectedDistributor = (DistributorDao) getIntent().getSerializableExtra("SELECTED_DISTRIBUTOR");
				arrSelectedCompany = (ArrayList<CompanyDao>) getIntent().getSerializableExtra("SELECTED_COMPANIES");
			}
		}
		// These defaults stop later calls from failing: createCart reads selectedDistributor's
		// name, and getCompanyIds walks arrSelectedCompany.
		if (selectedDistributor == null) {
			selectedDistributor = new DistributorDao();
		}
		if (arrSelectedCompany == null) {
			arrSelectedCompany = new ArrayList<CompanyDao>();
		}
		// The default above makes this condition true on every run, so the DISTRIBUTOR_ID extra
		// read earlier is replaced by the distributor object's id.
		if (selectedDistributor != null) {
			distributorId = selectedDistributor.getDistributorId();
		}
		// init must run before the fetch below, because it creates the progress dialog, the
		// company id list and the views the callbacks use.
		init();
		// In company mode the empty-cart label is hidden while products load. The network check
		// decides between the server request and the local product search.
		if (isFromCompanySearch) {
			tvNoItems.setVisibility(View.GONE);
			if (Utils.isNetworkAvailable(ViewCartActivity.this)) {
				getProductDataOnline(selectedDistributor.getDistributorId());
			} else {
				getProductDataOffline(selectedDistributor.getDistributorId());
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Only a company cart that has rows asks for confirmation, since createCart has already
		// stored those rows. Choosing Yes deletes them by serial number and finishes; choosing No
		// keeps the screen open.
		if (isFromCompanySearch && cartList.size() > 0) {
			showDialog("Warning",
					"Your order is pending in cart and will be cancelled. Do you still want to continue?");
		} else {
			super.onBackPressed();
			// These animations are the reverse of the pair used in onCreate.
			overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
		}
	}

	/**
	 * @Description :Update list items.
	 */
	private void updateListItems() {
		try {
			// Distributor and product modes load the stored rows of their type for the current
			// user. Company mode starts empty because its rows come from the product fetch.
			cartList = new ArrayList<CartDao>();
			if (isFromDistributorSearch) {
				cartList = (ArrayList<CartDao>) new CartOrm(ViewCartActivity.this).getCartByType(
						CartDao.CartType.DISTRIBUTOR.toString(), preferences.getUserId(), "", "");
				cartType = CartDao.CartType.DISTRIBUTOR.toString();
			} else if (isFromCompanySearch) {
				cartList = new ArrayList<CartDao>();
				cartType = CartDao.CartType.COMPANY.toString();
			} else {
				cartList = (ArrayList<CartDao>) new CartOrm(ViewCartActivity.this).getCartByType(
						CartDao.CartType.PRODUCT.toString(), preferences.getUserId(), "", "");
				cartType = CartDao.CartType.PRODUCT.toString();
			}
		} catch (Exception e1) {
			// An exception leaves cartList as the empty list assigned at the start of the try, so
			// the empty state below is shown.
			e1.printStackTrace();
		}
		// A null result from storage becomes an empty list, so the footer sums and the checkout
		// loop can iterate without a null check.
		if (cartList == null || cartList.size() == 0) {
			cartList = new ArrayList<CartDao>();
			rlCartView.setVisibility(View.GONE);
			tvNoItems.setVisibility(View.VISIBLE);
		} else {
			rlCartView.setVisibility(View.VISIBLE);
			tvNoItems.setVisibility(View.GONE);
			// The last two adapter flags are (true, false) for company, (false, false) for
			// distributor and (false, true) for product mode. The fetch callbacks use the company
			// pair.
			if (isFromCompanySearch) {
				cartListAdapter = new ViewCartListAdapter(ViewCartActivity.this, cartList,
						myCartList, rlCartView, tvNoItems, this, true, false);
			} else if (isFromDistributorSearch) {
				cartListAdapter = new ViewCartListAdapter(ViewCartActivity.this, cartList,
						myCartList, rlCartView, tvNoItems, this, false, false);
			} else {
				cartListAdapter = new ViewCartListAdapter(ViewCartActivity.this, cartList,
						myCartList, rlCartView, tvNoItems, this, false, true);
			}

			myCartList.setAdapter(cartListAdapter);
		}
	}

	/**
	 * @Description :Initialization.
	 */
	private void init() {
		// preferences has to exist before updateListItems, which reads the user id from it.
		preferences = new SmsPreferences(ViewCartActivity.this);
		selectedRegion = preferences.getSelectedRegion();
		arrCompanyIds = new ArrayList<String>();
		arrProduct = new ArrayList<ProductDao>();
		// One non-cancelable progress dialog is reused: the fetch methods set its message to
		// Loading... before showing it.
		dialog = new ProgressDialog(ViewCartActivity.this);
		dialog.setCancelable(false);
		dialog.setMessage("Placing your order..");
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("Cart");
		actionBar.backButtonVisibility(true);
		actionBar.setOnClickListener(this);
		// The message icon appears only in distributor mode. Its click opens ReportErrorActivity
		// in onClick.
		if (isFromDistributorSearch) {
			actionBar.messageIconVisibility(true);
		} else {
			actionBar.messageIconVisibility(false);
		}
		myCartList = (ListView) findViewById(R.id.my_cart_cart_list_view);
		checkout = (Button) findViewById(R.id.my_cart_proceed_to_check_button);
		tvNoItems = (TextView) findViewById(R.id.tvNoItems);
		rlCartView = (RelativeLayout) findViewById(R.id.rlCartView);
		tvTotalAmount = (TextView) findViewById(R.id.tvTotalAmount);
		tvTotalCount = (TextView) findViewById(R.id.tvTotalCount);
		// Pattern parts are day-month-year, hour of day from 1 to 24, minute without zero padding
		// and an AM/PM marker. For example, five past two in the afternoon formats as 14:5 PM.
		date = new SimpleDateFormat("dd-MM-yyyy k:m a").format(new Date());
		updateListItems();
		double total = 0;
		// After this loop the fields hold the last row's values. With an empty cart they keep
		// their earlier values.
		for (int i = 0; i < cartList.size(); i++) {
			CartDao cartDetails = cartList.get(i);
			productID = cartDetails.getProd_no();
			prodName = cartDetails.getProductName();
			prodQty = cartDetails.getQuantity();
			compName = cartDetails.getCompanyName();
			comp = cartDetails.getCompanyCode();
		}
		checkout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				try {
					// Each distinct distributor id of the cart is collected once, in the order it
					// is first seen.
					ArrayList<String> arrDistId = new ArrayList<String>();
					Log.e("ViewCart", "onClick: " + cartList.size());
					for (int i = 0; i < cartList.size(); i++) {
						Log.e("ViewCart", "onClick: Serial " + SERIAL_NUMBER);
						// Every row first gets the plain serial number and the screen's date.
						cartList.get(i).setSerialNumber(SERIAL_NUMBER + "");
						cartList.get(i).setDate(date);
						if (!arrDistId.contains(cartList.get(i).getDistributorId())) {
							arrDistId.add(cartList.get(i).getDistributorId());
						}
						if (!isFromCompanySearch && !isFromDistributorSearch) {
							// In product mode the serial number is the screen serial followed by
							// the row's distributor id, so rows for different distributors form
							// separate orders. For example, serial 1234 and distributor 12 give
							// 123412. A serial record is written per row, and rows that share a
							// distributor write the same value again.
							cartList.get(i).setSerialNumber(SERIAL_NUMBER + cartList.get(i).getDistributorId());
							cartList.get(i).setProductWiseOrder(true);
							/**
							 * Assigning serial number to serial table.
							 */
							OrderSerialDao orderSerialDao = new OrderSerialDao();
							orderSerialDao.setSerialNumber(cartList.get(i).getSerialNumber() + "");
							OrderSerialOrm orderSerialOrm = new OrderSerialOrm(ViewCartActivity.this);
							try {
								orderSerialOrm.createOrupdate(orderSerialDao);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// The stamped rows are saved in one call. An exception in the loop or in this
					// save is printed, and sending still goes ahead.
					new CartOrm(ViewCartActivity.this).createOrupdate(cartList);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Company and distributor modes use one serial for the whole cart, so they need
				// only one serial record.
				if (isFromCompanySearch || isFromDistributorSearch) {
					/**
					 * Assigning serial number to serial table.
					 */
					OrderSerialDao orderSerialDao = new OrderSerialDao();
					orderSerialDao.setSerialNumber(SERIAL_NUMBER + "");
					OrderSerialOrm orderSerialOrm = new OrderSerialOrm(ViewCartActivity.this);
					try {
						orderSerialOrm.createOrupdate(orderSerialDao);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// With network, the service for the current mode starts only if it is not already
				// running; otherwise a toast reports the order in progress. Either way the screen
				// then closes. Product mode also sends IS_FROM_ONLINE_PRODUCT_ORDER.
				if (Utils.isNetworkAvailable(ViewCartActivity.this)) {
					if (isFromCompanySearch) {
						if (!Utils.isServiceRunning(ViewCartActivity.this, PlaceOrderService.class)) {
							Intent intent = new Intent(ViewCartActivity.this, PlaceOrderService.class);
							intent.putExtra("IS_FROM_COMPANY_SEARCH", isFromCompanySearch);
							intent.putExtra("IS_FROM_DISTRIBUTOR_SEARCH", isFromDistributorSearch);
							intent.putExtra("SERIAL_NUMBER", SERIAL_NUMBER + "");
							intent.putExtra("IS_FROM_OFFLINE_MODE", false);
							startService(intent);
						} else {
							Toast.makeText(ViewCartActivity.this, "Your order is already in progress.",
									Toast.LENGTH_SHORT).show();
						}
					} else if (isFromDistributorSearch) {
						if (!Utils.isServiceRunning(ViewCartActivity.this, DistributorWisePlaceOrderService.class)) {
							Intent intent = new Intent(ViewCartActivity.this, DistributorWisePlaceOrderService.class);
							intent.putExtra("IS_FROM_COMPANY_SEARCH", isFromCompanySearch);
							intent.putExtra("IS_FROM_DISTRIBUTOR_SEARCH", isFromDistributorSearch);
							intent.putExtra("SERIAL_NUMBER", SERIAL_NUMBER + "");
							intent.putExtra("IS_FROM_OFFLINE_MODE", false);
							startService(intent);
						} else {
							Toast.makeText(ViewCartActivity.this, "Your order is already in progress.",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						if (!Utils.isServiceRunning(ViewCartActivity.this, ProductWisePlaceOrderService.class)) {
							Intent intent = new Intent(ViewCartActivity.this, ProductWisePlaceOrderService.class);
							intent.putExtra("IS_FROM_COMPANY_SEARCH", isFromCompanySearch);
							intent.putExtra("IS_FROM_DISTRIBUTOR_SEARCH", isFromDistributorSearch);
							intent.putExtra("IS_FROM_OFFLINE_MODE", false);
							intent.putExtra("IS_FROM_ONLINE_PRODUCT_ORDER", true);
							intent.putExtra("SERIAL_NUMBER", SERIAL_NUMBER + "");
							startService(intent);
						} else {
							Toast.makeText(ViewCartActivity.this, "Your order is already in progress.",
									Toast.LENGTH_SHORT).show();
						}
					}
					finish();
				} else {
					try {
						// Without network, each row is marked OFFLINE and saved on its own, so a
						// failure on one row does not stop the rest. The Resend and Cancel Order
						// dialog later finds these rows by that status.
						for (CartDao cartDao : cartList) {
							cartDao.setOrderStatus(OrderDao.Field.OFFLINE.toString());
							try {
								new CartOrm(ViewCartActivity.this).createOrupdate(cartDao);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					Toast.makeText(ViewCartActivity.this, 
									"It seems you are not connected to the internet. Your order is saved. Once you are connected to the internet, you can resend the order.", Toast.LENGTH_LONG).show();
					finish();
				}
			}
		});
	}

	/**
	 * Click handler for the action bar. The back area goes through onBackPressed, so the
	 * company-cart warning still applies.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlBackButton:
			onBackPressed();
			break;
		case R.id.ivAddMessage:
			Intent intent = new Intent(this, ReportErrorActivity.class);
			intent.putExtra("IS_ADD_MESSAGE", true);
			// Request code 199 is matched in onActivityResult, which reloads the cart when this
			// activity returns.
			startActivityForResult(intent, 199);
			break;
		}
	}

	/**
	 * @description : Get grand total.
	 * @return total amount.
	 */
	private float getGrandTotal() {
		// Adds Utils.updateAmount(quantity, rate) for each row as a float. An empty cart gives
		// 0.0, shown as Total Amount : 0.0.
		float grandTotal = 0;
		for (CartDao cart : cartList) {
			grandTotal += Utils.updateAmount(cart.getQuantity(), cart.getRate());
		}
		return grandTotal;
	}

	/**
	 * @description : Get product count.
	 * @return product count.
	 */
	private int getProductCount() {
		// Counts rows whose quantity parses to a positive integer. A quantity that fails to parse,
		// such as an empty string, is printed and skipped, so quantities 3, 0 and an empty string
		// count as 1.
		int productCount = 0;
		for (CartDao cart : cartList) {
			try {
				if (Integer.valueOf(cart.getQuantity()) > 0) {
					++productCount;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return productCount;
	}

	/**
	 * @description : Update footer value.
	 */
	private void updateFooter() {
		// Both totals are recomputed from the whole cartList on every call.
		tvTotalAmount.setText("Total Amount : " + getGrandTotal());
		tvTotalCount.setText("Total Products : " + getProductCount());
	}

	/*
	 * (non-Javadoc)
	 * @see com.sk.sms.interfaces.IUpdateCart#onQuantityUpdated()
	 */
	public void onQuantityUpdated() {
		// The footer is refreshed through the IUpdateCart callback. The adapter is given this
		// activity in that role.
		updateFooter();
	}

	/**
	 * Saves the fetched products to the product table.
	 */
	class CreateOrUpdateProductTable extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Reads the outer arrProduct when the task runs, so it stores whatever list the
				// field holds at that moment. Errors are printed and the task still returns null.
				new ProductOrm(ViewCartActivity.this).createOrupdate(arrProduct);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * @description : Online call to fetch products.
	 * @param dist_code
	 *            : Pass distributor code through parameter.
	 */
	private void getProductDataOnline(String dist_code) {
		// Shows the loading dialog and rebuilds the company id list. Any earlier request is
		// cancelled, so only the newest response fills the cart.
		dialog.setMessage("Loading...");
		dialog.show();
		getCompanyIds();
		if (productNameDataTransfer != null) {
			productNameDataTransfer.cancel();
		}
		productNameDataTransfer = new GetDataTransfer(
				Urls.getProductsByCompany(selectedRegion.getCityCode(), "", dist_code, arrCompanyIds),
				new DataTransferProgress() {

					public void onSuccess(JSONObject result) {
                        if (result != null) {
                            // Missing keys become empty strings through optString, so every
                            // product field is non-null.
                            JSONArray companyResultArray = result
                                    .optJSONArray("GetProductsResult");
							// Each response starts a new list, discarding earlier results. A
							// missing GetProductsResult array leaves the list empty and leads to
							// the empty state.
							arrProduct = new ArrayList<ProductDao>();
							arrProduct.clear();
							Log.d("", "PERFROMANCE- 1 got response");
							if (companyResultArray != null) {
								for (int i = 0; i < companyResultArray.length(); i++) {
									JSONObject objProducts = companyResultArray.optJSONObject(i);
									ProductDao product = new ProductDao();
									product.setCatCd(objProducts.optString("CatCode"));
									product.setCompanyCode(objProducts.optString("CompCode"));
									product.setCompanyId(objProducts.optString("CompanyId"));
									product.setCompanyName(objProducts.optString("CompanyName"));
									product.setDrugCode(objProducts.optString("DrugCode"));
									product.setMrp(objProducts.optString("MRP"));
									product.setProductRate(objProducts.optString("Rate"));
									product.setProductScheme(objProducts.optString("Scheme"));
									product.setPacket(objProducts.optString("Pack"));
									product.setPacketCount(objProducts.optString("PackNo"));
									product.setProductId(objProducts.optString("ProductId"));
									product.setProductName(objProducts.optString("ProductName"));
									product.setVat(objProducts.optString("VAT"));
									arrProduct.add(product);
								}
							}
							Log.d("", "PERFROMANCE- 2");
						}
						// When result is null the block above is skipped, and arrProduct keeps the
						// list it held before.
						if (arrProduct.size() > 0) {
							rlCartView.setVisibility(View.VISIBLE);
							tvNoItems.setVisibility(View.GONE);
							// createCart builds and stores the zero-quantity rows before the
							// adapter shows them.
							createCart();
							dialog.dismiss();
							// The first load creates the adapter with the company flags. Later
							// loads only call notifyDataSetChanged on the existing adapter.
							if (cartListAdapter == null) {
								cartListAdapter = new ViewCartListAdapter(
										ViewCartActivity.this, cartList,
										myCartList, rlCartView, tvNoItems, ViewCartActivity.this, true, false);
								myCartList.setAdapter(cartListAdapter);
							} else {
								cartListAdapter.notifyDataSetChanged();
							}
						} else {
							dialog.dismiss();
							rlCartView.setVisibility(View.GONE);
							tvNoItems.setVisibility(View.VISIBLE);
						}
					}

					public void onError(ErrorDao error) {
						// The error path runs on the UI thread, hides the cart panel and shows a
						// timeout toast.
						runOnUiThread(new Runnable() {

							public void run() {
								dialog.dismiss();
								rlCartView.setVisibility(View.GONE);
								tvNoItems.setVisibility(View.VISIBLE);
								Toast.makeText(ViewCartActivity.this,
										"Connection timed out.\nPlease try again later.", Toast.LENGTH_LONG).show();
							}
						});
					}

					public void onCancel() {
						// Also reached when a newer fetch cancels this one, in which case only the
						// dialog is hidden.
						dialog.dismiss();
					}
				});
		productNameDataTransfer.execute();
	}

	/**
	 * @description : Offline call to fetch products.
	 * @param distributor_id
	 *            : Pass distributor id through parameter.
	 */
	private void getProductDataOffline(String distributor_id) {
		// Follows the same flow as getProductDataOnline, but reads products through the local
		// ProductSearch, which is cancelled and replaced on each call.
		dialog.setMessage("Loading...");
		dialog.show();
		getCompanyIds();
		if (offlineProductSearch != null) {
			offlineProductSearch.cancel();
		}
		offlineProductSearch = new ProductSearch(this, "", distributor_id, arrCompanyIds, new OfflineDataTransferProgress() {

			public void onSuccess(ArrayList<?> result) {
				// The old products are cleared first. A null or empty result leads to the empty
				// state without creating any cart rows.
				arrProduct.clear();
				if (result != null && result.size() > 0) {
						// The result elements are treated as ProductDao through an unchecked cast.
						arrProduct.addAll((Collection<? extends ProductDao>) result);
					if (arrProduct.size() > 0) {
						rlCartView.setVisibility(View.VISIBLE);
						tvNoItems.setVisibility(View.GONE);
						createCart();
						dialog.dismiss();
						if (cartListAdapter == null) {
							cartListAdapter = new ViewCartListAdapter(ViewCartActivity.this, cartList, myCartList, rlCartView, tvNoItems, ViewCartActivity.this, true, false);
							myCartList.setAdapter(cartListAdapter);
						} else {
							cartListAdapter.notifyDataSetChanged();
						}
					} else {
						dialog.dismiss();
						rlCartView.setVisibility(View.GONE);
						tvNoItems.setVisibility(View.VISIBLE);
					}
				} else {
					dialog.dismiss();
					rlCartView.setVisibility(View.GONE);
					tvNoItems.setVisibility(View.VISIBLE);
				}
			}

			public void onError(ErrorDao error) {
				// Unlike the online path, a local search error hides the cart without showing a
				// toast.
				runOnUiThread(new Runnable() {
					
					public void run() {
						dialog.dismiss();
						rlCartView.setVisibility(View.GONE);
						tvNoItems.setVisibility(View.VISIBLE);
					}
				});
			}

			public void onCancel() {
				dialog.dismiss();
			}
		});
		offlineProductSearch.execute();
	}

	/**
	 * @description : Get company ids from selected companies by user.
	 */
	private void getCompanyIds() {
		// Clearing first stops repeated fetches from piling up ids. A null selection leaves the
		// list empty.
		arrCompanyIds.clear();
		if (arrSelectedCompany != null)
		for (int i = 0; i < arrSelectedCompany.size(); i++) {
			arrCompanyIds.add(arrSelectedCompany.get(i).getCompanyId());
		}
	}
	/**
	 * Get company codes from selected companies by user.
	 */
	private void getCompanyCodes() {
		// Fills the same list with company codes instead, replacing any ids it held.
		arrCompanyIds.clear();
		if (arrSelectedCompany != null)
		for (int i = 0; i < arrSelectedCompany.size(); i++) {
			arrCompanyIds.add(arrSelectedCompany.get(i).getCompanyCode());
		}
	}

	/**
	 * @description : Create cart for all fetched products.
	 */
	private void createCart() {
		Log.d("", "PERFROMANCE- 3 creating cart");
		// Builds one COMPANY row per product with quantity 0 and the screen's serial and
		// distributor. The rate comes from the product's MRP, and the packet text joins pack and
		// count, so 10 TAB and 5 give 10 TAB - 5.
		cartList = new ArrayList<CartDao>();
		for (int i = 0; i < arrProduct.size(); i++) {
			ProductDao product = arrProduct.get(i);
			CartDao cartDao = new CartDao();
			cartDao.setCartType(CartDao.CartType.COMPANY.toString());
			cartDao.setCompanyCode(product.getCompanyCode());
			cartDao.setProd_no(product.getProd_no());
			cartDao.setProd_code(product.getProd_code());
			cartDao.setProductName(product.getProductName());
			cartDao.setCompanyId(product.getCompanyId());
			cartDao.setCompanyName(product.getCompanyName());
			cartDao.setDistributorId(distributorId);
			cartDao.setDistributorName(selectedDistributor.getDistributorName());
			cartDao.setPacket(product.getPacket() + " - " + product.getPacketCount());
			cartDao.setRate(product.getMrp());
			cartDao.setVat(product.getVat());
			cartDao.setQuantity("0");
			cartDao.setUserId(preferences.getUserId());
			cartDao.setSerialNumber(SERIAL_NUMBER + "");
			cartList.add(cartDao);
		}
		try {
			// The rows are stored right away, which is why leaving through the warning dialog has
			// rows to delete by serial. Failures here are ignored.
			new CartOrm(ViewCartActivity.this).create(cartList);
		} catch (Exception e) {}
		Log.d("", "PERFROMANCE- 4 finished creating cart");
	}

	/**
	 * @Description:Asks whether to cancel the pending cart and leave.
	 * @param title
	 * @param message
	 */
	private void showDialog(String title, String message) {
		// The builder is created once and reused. Each call sets the title, message and both
		// buttons again before a new dialog is created.
		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(this);
		}
		alertDialog.setTitle(title).setMessage(message)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int arg1) {
						try {
							// The finally block closes the screen even if the delete fails.
							new CartOrm(ViewCartActivity.this).deleteBySerialNumber(SERIAL_NUMBER + "");
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							dialog.dismiss();
							finish();
							overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
						}
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}
				});
		if (alertDialog != null) {
			AlertDialog alert = alertDialog.create();
			// The dialog is shown only while the activity is not finishing, so no dialog is
			// attached to a closing window.
			if (alert != null && !alert.isShowing() && !isFinishing()) {
				alert.show();
			}
		}
	}

	/**
	 * @Description :If orders are pending.
	 * @param cartType
	 */
	private boolean isOrdersPending(String cartType) {
		// This local list hides the field of the same name. The method returns true only when the
		// store has OFFLINE rows for the current user and the given type; any exception, including
		// a null list, gives false.
		ArrayList<CartDao> cartList;
		boolean pending = false;
		try {
			cartList = new ArrayList<CartDao>();
			cartList = (ArrayList<CartDao>) new CartOrm(ViewCartActivity.this).getPendingCartDetails(
					preferences.getUserId(), OrderDao.Field.OFFLINE.toString(), cartType);
			if (cartList.size() > 0) {
				pending = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pending;
	}

	/**
	 * @Description:This is Delete order from Queue or re-send order.
	 * @param title
	 * @param message
	 */
	private void showPendingOrderDialog(String title, String message) {
		if (pendingOrderDialog == null) {
			pendingOrderDialog = new AlertDialog.Builder(this);
		}
		// Resend with network starts the service for the current cartType, but only if rows of
		// that type are pending, and passes IS_FROM_OFFLINE_MODE so the service works on stored
		// offline rows. Without network it only shows a toast.
		pendingOrderDialog.setTitle(title).setMessage(message)
				.setPositiveButton("Resend", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int arg1) {
						try {
							if (Utils.isNetworkAvailable(ViewCartActivity.this)) {
								if (cartType.equalsIgnoreCase(CartDao.CartType.DISTRIBUTOR.toString()) && isOrdersPending(CartDao.CartType.DISTRIBUTOR.toString())) {
									Intent intent = new Intent(ViewCartActivity.this, DistributorWisePlaceOrderService.class);
									intent.putExtra("IS_FROM_OFFLINE_MODE", true);
									startService(intent);
								} else if (cartType.equalsIgnoreCase(CartDao.CartType.PRODUCT.toString()) && isOrdersPending(CartDao.CartType.PRODUCT.toString())) {
									Intent intent = new Intent(ViewCartActivity.this, ProductWisePlaceOrderService.class);
									intent.putExtra("IS_FROM_OFFLINE_MODE", true);
									startService(intent);
								} else if (cartType.equalsIgnoreCase(CartDao.CartType.COMPANY.toString()) && isOrdersPending(CartDao.CartType.COMPANY.toString())) {
									Intent intent = new Intent(ViewCartActivity.this, PlaceOrderService.class);
									intent.putExtra("IS_FROM_OFFLINE_MODE", true);
									startService(intent);
								}
								Toast.makeText(ViewCartActivity.this, "Your order is processed.", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(ViewCartActivity.this, 
								"It seems you are not connected to the internet. Please check your internet connection and try again later.", Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							dialog.dismiss();
						}
					}
				}).setNegativeButton("Cancel Order", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int arg1) {
						try {
							Log.d("", "Deleting offline data");
							// Cancel Order deletes the current user's OFFLINE rows of the current
							// cartType. Other types are left in place.
							new CartOrm(ViewCartActivity.this).deleteOffline(OrderDao.Field.OFFLINE.toString(), preferences.getUserId(), cartType);
							Log.d("", "Deleted offline data");
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							dialog.dismiss();
						}
					}
				});
		if (pendingOrderDialog != null) {
			AlertDialog alert = pendingOrderDialog.create();
			if (alert != null && !alert.isShowing() && !isFinishing()) {
				alert.show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 199 is the request code used when opening ReportErrorActivity from the message icon. The
		// distributor cart is reloaded from storage and shown through a new adapter.
		if (requestCode == 199) {
			// resultCode and data are not checked, so the cart reloads whether or not a message
			// was sent.
			updateListItems();
		}
	}
}
