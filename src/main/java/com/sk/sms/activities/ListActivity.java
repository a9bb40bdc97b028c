/*
 * Shows one list of results handed over by the launching screen and opens a detail screen when a
 * row is tapped. onCreate first copies the intent extras into fields through getIntents. init then
 * hides the search controls and, by the SEARCH_TYPE string, titles the action bar and either binds
 * the matching list to a DistributorListAdapter or shows a no-result message. The activity itself
 * is the click listener for rows and the action bar, so onClick reads a row's tag and forwards the
 * selection, search type and mode to the next activity.
 */
package com.sk.sms.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sk.sms.R;
import com.sk.sms.activities.ProductSearchHomeActivity.SearchType;
import com.sk.sms.adapter.DistributorListAdapter;
import com.sk.sms.customcomponents.ActionBar;
import com.sk.sms.model.CompanyDao;
import com.sk.sms.model.DistributorDao;
import com.sk.sms.model.DrugsDao;
import com.sk.sms.model.ProductDao;
import com.sk.sms.model.RegionDao;
import com.sk.sms.utility.SmsPreferences;
import com.sk.sms.utility.Utils;

import java.util.ArrayList;

public class ListActivity extends Activity implements View.OnClickListener {

	private ListView lvResult;
	private EditText etSearch;
	private Button btnSubmit;
	private TextView tvNoResultFound;
	private SmsPreferences preferences;

	private ProgressBar progress;

	/**
	 * Both start empty and are overwritten by getIntents; searchType is compared
	 * case-insensitively against SearchType names in init and onClick.
	 */
	private String searchType = "";
	private String searchMode = "";

	private DistributorListAdapter listAdapter;
	/**
	 * Only the list matching searchType is displayed; the other three stay empty unless the sender
	 * also supplied them.
	 */
	private ArrayList<DrugsDao> arrDrugDetails;
	private ArrayList<CompanyDao> arrCompanyDetails;
	private ArrayList<ProductDao> arrProductDetails;
	private ArrayList<DistributorDao> arrDistributorDetails;
	/**
	 * Set from a tapped row's tag in onClick just before it is put into the next screen's intent.
	 */
	private DistributorDao selectedDistributor;
	private ProductDao selectedProduct;
	private DrugsDao selectedDrug;
	private RegionDao selectedRegion;

	private RelativeLayout rlDistributorName;
	private RelativeLayout rlProductName;
	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the entering screen slides in from the right;
		// onBackPressed plays the mirror pair on exit.
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_distributer);
		// getIntents must run before init, since init reads searchType and the lists that
		// getIntents fills in.
		getIntents();
		init();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set after super.onBackPressed so the exit uses the left-in, right-out animation instead
		// of the default one.
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	private void init() {
		preferences = new SmsPreferences(this);
		rlDistributorName = (RelativeLayout) findViewById(R.id.rlDistributorName);
		// The shared layout also carries name fields, a search box and a submit button; this
		// screen only lists results, so all of them are hidden.
		rlDistributorName.setVisibility(View.GONE);
		rlProductName = (RelativeLayout) findViewById(R.id.rlProductName);
		rlProductName.setVisibility(View.GONE);
		etSearch = (EditText) findViewById(R.id.atvProductName);
		etSearch.setVisibility(View.GONE);
		progress = (ProgressBar) findViewById(R.id.pbProduct);
		lvResult = (ListView) findViewById(R.id.lvProductResult);
		tvNoResultFound = (TextView) findViewById(R.id.tvNoResultFound);
		btnSubmit = (Button) findViewById(R.id.Distributer_fragment_submit_button);
		btnSubmit.setVisibility(View.GONE);
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setVisibility(View.VISIBLE);
		actionBar.setTitle("SMS");
		// Action bar clicks land in onClick, where rlBackButton is handled like the system back
		// key.
		actionBar.setOnClickListener(this);
		actionBar.backButtonVisibility(true);
		actionBar.viewCartVisibility(false);
		// Four SearchType values are recognised; any other value leaves the title as SMS and the
		// list without an adapter.
		if (searchType.equalsIgnoreCase(SearchType.PRODUCT_WISE_SEARCH
				.toString())) {
			actionBar.setTitle("Product List");
			// An empty list, including one that was missing from the extras and replaced in
			// getIntents, shows the no-result text instead of the list.
			if (arrProductDetails.size() < 1) {
				tvNoResultFound.setVisibility(View.VISIBLE);
				lvResult.setVisibility(View.GONE);
				tvNoResultFound.setText("No Product details available.");
			} else {
				tvNoResultFound.setVisibility(View.GONE);
				lvResult.setVisibility(View.VISIBLE);
				// Each search type uses a different DistributorListAdapter constructor, selected
				// by its argument list; the activity is passed in as the row click listener.
				listAdapter = new DistributorListAdapter(this,
						arrProductDetails, this, false);
				lvResult.setAdapter(listAdapter);
			}
		} else if (searchType.equalsIgnoreCase(SearchType.DRUG_WISE_SEARCH
				.toString())) {
			actionBar.setTitle("Drug List");
			if (arrDrugDetails.size() < 1) {
				tvNoResultFound.setVisibility(View.VISIBLE);
				lvResult.setVisibility(View.GONE);
				tvNoResultFound.setText("No Drug details available.");
			} else {
				tvNoResultFound.setVisibility(View.GONE);
				lvResult.setVisibility(View.VISIBLE);
				listAdapter = new DistributorListAdapter(this, arrDrugDetails,
						this, "", "");
				lvResult.setAdapter(listAdapter);
			}
		} else if (searchType
				.equalsIgnoreCase(SearchType.COMPANY_WISE_DISTRIBUTOR_SEARCH
						.toString())) {
			actionBar.setTitle("Company List");
			if (arrCompanyDetails.size() < 1) {
				tvNoResultFound.setVisibility(View.VISIBLE);
				lvResult.setVisibility(View.GONE);
				tvNoResultFound.setText("No Company details available.");
			} else {
				tvNoResultFound.setVisibility(View.GONE);
				lvResult.setVisibility(View.VISIBLE);
				listAdapter = new DistributorListAdapter(this,
						arrCompanyDetails, this, "", "", "");
				lvResult.setAdapter(listAdapter);
			}
		} else
			if (searchType
					.equalsIgnoreCase(SearchType.DISTRIBUTOR_WISE_COMPANY_SEARCH
							.toString())) {
				actionBar.setTitle("Distributor List");
				if (arrDistributorDetails.size() < 1) {
					tvNoResultFound.setVisibility(View.VISIBLE);
					lvResult.setVisibility(View.GONE);
					tvNoResultFound
							.setText("No Distributor details available.");
				} else {
					tvNoResultFound.setVisibility(View.GONE);
					lvResult.setVisibility(View.VISIBLE);
					listAdapter = new DistributorListAdapter(this,
							arrDistributorDetails, this);
					lvResult.setAdapter(listAdapter);
				}
			}

	}
	/**
	 * Reads SEARCH_TYPE, SEARCH_MODE, the four result lists and SELECTED_DRUG from the launching
	 * intent's extras.
	 */
	private void getIntents() {
		Bundle bundle = getIntent().getExtras();
		searchType = bundle.getString("SEARCH_TYPE");
		searchMode = bundle.getString("SEARCH_MODE");
		arrDrugDetails = (ArrayList<DrugsDao>) bundle
				.getSerializable("DRUG_DETAILS");
		arrCompanyDetails = (ArrayList<CompanyDao>) bundle
				.getSerializable("COMPANY_DETAILS");
		arrProductDetails = (ArrayList<ProductDao>) bundle
				.getSerializable("PRODUCT_DETAILS");
		arrDistributorDetails = (ArrayList<DistributorDao>) bundle
				.getSerializable("DISTRIBUTOR_DETAILS");
		selectedDrug = (DrugsDao) bundle.getSerializable("SELECTED_DRUG");	

		// A missing mode becomes an empty string, and missing lists and drug become empty objects,
		// so init's size checks and the extras put in onClick never see null.
		if (Utils.isEmpty(searchMode))
			searchMode = "";
		if (arrDrugDetails == null)
			arrDrugDetails = new ArrayList<DrugsDao>();
		if (arrProductDetails == null)
			arrProductDetails = new ArrayList<ProductDao>();
		if (arrDistributorDetails == null)
			arrDistributorDetails = new ArrayList<DistributorDao>();
		if (arrCompanyDetails == null)
			arrCompanyDetails = new ArrayList<CompanyDao>();
		if(selectedDrug == null)
			selectedDrug= new DrugsDao();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Rows of either layout carry their data object as the view tag; a tap on a row with a
		// null tag is ignored.
		case R.id.product_list_item:
		case R.id.distributor_list_item:
			if (v.getTag() != null) {
				// Only product searches and distributor-wise company searches open a detail
				// screen; taps on drug or company rows take no action here.
				if (searchType.equalsIgnoreCase(SearchType.PRODUCT_WISE_SEARCH
						.toString())) {
					selectedProduct = (ProductDao) v.getTag();
					if (null != selectedProduct) {
						Intent intent = new Intent(ListActivity.this,
								ProductDetailsActivity.class);
						intent.putExtra("SEARCH_TYPE",
								searchType);
						intent.putExtra("PRODUCT", selectedProduct);
						intent.putExtra("SEARCH_MODE", searchMode);
						intent.putExtra("DRUG_DETAILS", selectedDrug);
						startActivity(intent);

					}

				} else if (searchType
						.equalsIgnoreCase(SearchType.DISTRIBUTOR_WISE_COMPANY_SEARCH
								.toString())) {
					selectedDistributor = (DistributorDao) v.getTag();
					if (null != selectedDistributor) {
						Intent intent = new Intent(ListActivity.this,
								DistributorDetailsActivity.class);
						// The detail screen is told COMPANY_WISE_DISTRIBUTOR_SEARCH rather than
						// this screen's own search type.
						intent.putExtra("SEARCH_TYPE",
								SearchType.COMPANY_WISE_DISTRIBUTOR_SEARCH
										.toString());
						intent.putExtra("DISTRIBUTOR_DETAILS",
								selectedDistributor);
						startActivity(intent);
					}
				}
			}
			break;
		case R.id.rlBackButton:
			onBackPressed();
			break;

		default:
			break;
		}
	}
}
