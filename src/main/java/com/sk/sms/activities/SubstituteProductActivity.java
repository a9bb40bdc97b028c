package com.sk.sms.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.sms.R;
import com.sk.sms.adapter.SubstituteProductAdapter;
import com.sk.sms.customcomponents.ActionBar;
import com.sk.sms.datatransfer.GetDataTransfer;
import com.sk.sms.interfaces.DataTransferProgress;
import com.sk.sms.model.DrugsDao;
import com.sk.sms.model.ErrorDao;
import com.sk.sms.model.ProductDao;
import com.sk.sms.utility.Urls;
import com.sk.sms.utility.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This activity shows the substitute products of the product passed in the
 * bundle as PRODUCT_ID and PRODUCT_NAME. Without network the products are
 * taken from the DRUG bundle value.<br>
 * <br>
 * by clicking on any product item it will navigate to {@link ProductDetailsActivity}
 *
 */
public class SubstituteProductActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Log tag for this screen.
	 */
	private static final String TAG = "SubProductActivity";
	private ActionBar actionBar;
	private String productId = "";
	private ProgressDialog progressDialog;
	/**
	 * arraylist used to store product list
	 */
	private ArrayList<ProductDao> arrProductDetails;
	/**
	 * Custom adapter for product list
	 */
	private SubstituteProductAdapter productAdapter;
	/**
	 * Product listview
	 */
	private ListView lvProduct;
	/**
	 * {@link GetDataTransfer} used to get products list
	 */
	private GetDataTransfer productSearchTransfer;
	/**
	 * Extras are kept because the offline path reads the DRUG value from them later.
	 */
	Bundle ext;
	private TextView tvNoResultFound;
	private TextView tvProductName;
	private String productName = "";

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_substitute_product);
		/**
		 * get the requested product
		 */
		ext = getIntent().getExtras();

		// PRODUCT_ID builds the substitute URL. PRODUCT_NAME is only applied after a non-empty
		// online result.
		productId = ext.getString("PRODUCT_ID");
		productName = ext.getString("PRODUCT_NAME");

		// Must run before either loader, since both use the list view and adapter set up in init.
		init();

		// With a network the server list is fetched; without one, the list comes from the DRUG
		// extra.
		if (Utils.isNetworkAvailable(this)) {
			getProductData();
		} else {
			getProductDataOffline();
		}

	}

	private void getProductDataOffline() {
		Log.d(TAG, "getProductDataOffline");
		try {
			// Replaces arrProductDetails with the DRUG product list and binds a fresh adapter to
			// it, so click positions index the list shown. If DRUG is missing or not a DrugsDao,
			// the error is logged and the empty list from init remains.
			DrugsDao dao = (DrugsDao) ext.get("DRUG");
			arrProductDetails = dao.getArrProduct();

			// get the adapter
			productAdapter = new SubstituteProductAdapter(this,
					arrProductDetails);
			// set it to product list

			lvProduct.setAdapter(productAdapter);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	/**
	 * initialize the activity with views
	 */
	private void init() {

		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("Substitute Products");
		actionBar.setOnClickListener(this);
		actionBar.backButtonVisibility(true);
		actionBar.viewCartVisibility(false);
		// initialize progress dialog
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Loading...");
		// initialize array to store product data

		arrProductDetails = new ArrayList<ProductDao>();
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		// find the listview for products
		lvProduct = (ListView) findViewById(R.id.lv_product);
		// get the textview for no result found
		tvNoResultFound = (TextView) findViewById(R.id.tvNoProductFound);
		tvNoResultFound.setText("No Substitute product found");
		// get the textview for selected product

		tvProductName = (TextView) findViewById(R.id.tvProductName);
		tvProductName.setVisibility(View.GONE);

		// initialize the arraylist
		arrProductDetails = new ArrayList<ProductDao>();
		// get the adapter
		productAdapter = new SubstituteProductAdapter(this, arrProductDetails);
		// set it to product list

		lvProduct.setAdapter(productAdapter);

		// add listener
		lvProduct.setOnItemClickListener(this);
	}

	/**
	 * Method to get the product Details
	 */
	private void getProductData() {
		// Cancels any earlier request so only one response fills the shared list.
		if (productSearchTransfer != null) {
			productSearchTransfer.cancel();
		}
		productSearchTransfer = new GetDataTransfer(
				Urls.getSubstituteProductsUrl(productId),
				new DataTransferProgress() {

					@Override
					public void onSuccess(JSONObject result) {
						// A null result leaves the list as it was but still closes the dialog.
						if (result != null) {
							JSONArray productArray = result
									.optJSONArray("GetSubstituteProductsResult");
							// The adapter holds this same list, so it is cleared and refilled in
							// place rather than replaced; a repeat response would otherwise append
							// duplicates.
							arrProductDetails.clear();
							/**
							 * now lets check if we found the products
							 */
							if ((productArray != null)
									&& (productArray.length() > 0)) {
								/**
								 * get the products and create arraylist of it
								 */
								for (int i = 0; i < productArray.length(); i++) {
									ProductDao product = new ProductDao();
									JSONObject objProducts = productArray
											.optJSONObject(i);
									// get the fields and add it to product
									product.setCatCd(objProducts
											.optString("CatCode"));
									product.setCompanyCode(objProducts
											.optString("CompCode"));
									product.setCompanyId(objProducts
											.optString("CompanyId"));
									product.setCompanyName(objProducts
											.optString("CompanyName"));
									product.setDrugCode(objProducts
											.optString("Drug"));
									product.setMrp(objProducts
											.optString("MRP"));
									product.setProductRate(objProducts
											.optString("Rate"));
									product.setProductScheme(objProducts
											.optString("Scheme"));
									product.setPacket(objProducts
											.optString("Pack"));
									product.setPacketCount(objProducts
											.optString("PackNo"));
									product.setProductId(objProducts
											.optString("ProductId"));
									product.setProductName(objProducts
											.optString("ProductName"));
									product.setVat(objProducts.optString("VAT"));
									product.setCatCode(objProducts.optString("Category"));
									arrProductDetails.add(product);
								}
							}

							/**
							 * now check if we have data
							 */
							if (arrProductDetails.size() > 0) {
								tvNoResultFound.setVisibility(View.GONE);
								lvProduct.setVisibility(View.VISIBLE);
								tvProductName.setText(productName);
								// update the product adapter
								if (productAdapter != null) {
									productAdapter.notifyDataSetChanged();
								}
							} else {
								// hide the product list view and show no result
								// found
								lvProduct.setVisibility(View.GONE);
								tvNoResultFound.setVisibility(View.VISIBLE);
							}
						}
						progressDialog.dismiss();
					}

					@Override
					public void onError(ErrorDao error) {
						// On failure the list is hidden and the no-result text shown, the same as
						// an empty response.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progressDialog.dismiss();
								// hide the product list view and show no result
								// found
								lvProduct.setVisibility(View.GONE);
								tvNoResultFound.setVisibility(View.VISIBLE);
							}
						});

					}

					@Override
					public void onCancel() {
					}
				});
		/**
		 * now show the progress and execute the task
		 */
		progressDialog.show();
		productSearchTransfer.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlBackButton:
			onBackPressed();
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// get the product details
		ProductDao selectedProduct = arrProductDetails.get(position);
		// now check if product details exists then call a product activity
		if (selectedProduct != null) {
			/**
			 * now move to the product details activity
			 */
			Intent intent = new Intent(SubstituteProductActivity.this,
					ProductDetailsActivity.class);
			// Opens the details screen for a product-wise search with the chosen product and
			// HIDE_SUBSTITUTE_BUTTON set to true.
			intent.putExtra("SEARCH_TYPE",
					ProductSearchHomeActivity.SearchType.PRODUCT_WISE_SEARCH.toString());
			intent.putExtra("PRODUCT", selectedProduct);
			intent.putExtra("HIDE_SUBSTITUTE_BUTTON", true);
			startActivity(intent);
		}
	}
}
