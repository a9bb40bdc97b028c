/*
 * Lets the user type a query and search one of four kinds of record: products, drugs, companies or
 * distributors. The kind comes from the SEARCH_TYPE extra. On each non-empty text change,
 * transferData either sends a GetDataTransfer request, whose onSuccess passes the JSON to a
 * per-kind parser, or, with no network, runs an offline search object whose callback fills the
 * results. Both paths refill the same list the adapter was given. Online results are then copied
 * into a local table by an AsyncTask. Tapping a result opens a details or list screen, and
 * changing the region clears the query.
 */
package com.sk.sms.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sk.sms.AppApplication;
import com.sk.sms.R;
import com.sk.sms.adapter.DistributorListAdapter;
import com.sk.sms.customcomponents.ActionBar;
import com.sk.sms.customcomponents.RegionListPopup;
import com.sk.sms.datatransfer.GetDataTransfer;
import com.sk.sms.datatransfer.offline.CompanySearch;
import com.sk.sms.datatransfer.offline.DistributorSearch;
import com.sk.sms.datatransfer.offline.DrugSearch;
import com.sk.sms.datatransfer.offline.ProductSearch;
import com.sk.sms.interfaces.DataTransferProgress;
import com.sk.sms.interfaces.OfflineDataTransferProgress;
import com.sk.sms.interfaces.OnRegionChangedListener;
import com.sk.sms.model.CompanyDao;
import com.sk.sms.model.DistributorDao;
import com.sk.sms.model.DrugsDao;
import com.sk.sms.model.ErrorDao;
import com.sk.sms.model.ProductDao;
import com.sk.sms.model.RegionDao;
import com.sk.sms.orm.CompanyOrm;
import com.sk.sms.orm.DistributorOrm;
import com.sk.sms.orm.DrugOrm;
import com.sk.sms.orm.ProductOrm;
import com.sk.sms.pojoclass.distprodlist.PojoGetDistProduct;
import com.sk.sms.utility.SmsPreferences;
import com.sk.sms.utility.Urls;
import com.sk.sms.utility.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener, text watcher, network callback and region-change
 * listener, so all of these events arrive in the methods below.
 */
public class SearchActivity extends Activity implements View.OnClickListener, TextWatcher, DataTransferProgress, OnRegionChangedListener {
    private EditText etSearch;
    private ActionBar actionBar;
    private ListView lvResult;
    private ProgressBar progress;
    private TextView tvNoResultFound;
    private Button btnSubmit;
    private RelativeLayout rlDistributorName;
    private RegionListPopup regionListPopup;
    /**
     * One online transfer is kept per search kind, so the previous request for that kind can be
     * cancelled before a new one starts.
     */
    private GetDataTransfer productSearchTransfer, drugSearchTransfer, companySearchTransfer, distributorSearchTransfer;
    /**
     * Each table writer is kept so an unfinished save can be cancelled when newer results arrive.
     */
    private CreateOrUpdateProductTable createOrUpdateProductAsync;
    private CreateOrUpdateDistributorTable createOrUpdateDistributorAsync;
    private CreateOrUpdateCompanyTable createOrUpdateCompanyAsync;
    private CreateOrUpdateDrugTable createOrUpdateDrugAsync;
    /**
     * Each offline search is kept so the previous one can be cancelled when the query changes.
     */
    private ProductSearch offlineProductSearch;
    private DistributorSearch offlineDistributorSearch;
    private CompanySearch offlineCompanySearch;
    private DrugSearch offlineDrugSearch;

    private SmsPreferences preferences;
    /**
     * Read from preferences in transferData before any request starts; the JSON parsers later use
     * it for area ids and distributor filtering.
     */
    private RegionDao selectedRegion;
    private DrugsDao selectedDrug;
    private ProductDao selectedProduct;
    private DistributorDao selectedDistributor;
    private CompanyDao selectedCompany;

    /**
     * Built once in init for the active search kind; it stays null if SEARCH_TYPE matches none of
     * the four kinds.
     */
    private DistributorListAdapter listAdapter;
    /**
     * Compared case-insensitively with the SearchType names everywhere; it decides which list,
     * request, parser and click target are used.
     */
    private String searchType = "";

    /**
     * These four lists are created once and afterwards only cleared and refilled in place,
     * followed by notifyDataSetChanged, because the adapter was handed these exact objects in
     * init.
     */
    private ArrayList<DrugsDao> arrDrugDetails;
    private ArrayList<ProductDao> arrProductDetails;
    private ArrayList<DistributorDao> arrDistributorDetails;
    private ArrayList<CompanyDao> arrCompanyDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The enter transition is set before super.onCreate; onBackPressed plays the mirror-image
        // pair when leaving.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_distributer);
        // The launching intent must carry extras with SEARCH_TYPE: getExtras() returning null
        // throws here, and a null string throws at the first equalsIgnoreCase in init.
        searchType = getIntent().getExtras().getString("SEARCH_TYPE");
        init();
        // On startup Hide Soft Keyboard
        View view = this.getCurrentFocus();
        // getCurrentFocus is null when no view has focus yet, in which case there is no window
        // token to hide the keyboard from.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        // An open region popup takes the back press first, so the activity closes only on a second
        // press.
        if (regionListPopup.isShowing())
            regionListPopup.dismiss();
        else {
            super.onBackPressed();
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        }
    }

    @Override
    protected void onPause() {
        // The popup is dismissed before pausing so it is not left attached to a window that is
        // leaving the screen.
        if (regionListPopup.isShowing())
            regionListPopup.dismiss();
        super.onPause();
    }

    private void init() {
        preferences = new SmsPreferences(this);

        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setVisibility(View.VISIBLE);
        actionBar.setTitle("SMS");
        actionBar.setOnClickListener(this);
        actionBar.backButtonVisibility(true);
        // Shows the city of the region saved in preferences; a different pick from the popup comes
        // back through onRegionChanged.
        actionBar.showLocation(preferences.getSelectedRegion().getCityName());
        actionBar.viewCartVisibility(false);
        // The popup receives this activity as its OnRegionChangedListener, which is how
        // onRegionChanged gets called.
        regionListPopup = new RegionListPopup(this, actionBar, this);
        rlDistributorName = (RelativeLayout) findViewById(R.id.rlDistributorName);
        // The distributor-name row and submit button share this layout with another screen and are
        // hidden because this search does not use them.
        rlDistributorName.setVisibility(View.GONE);
        etSearch = (EditText) findViewById(R.id.atvProductName);
        etSearch.addTextChangedListener(this);
        progress = (ProgressBar) findViewById(R.id.pbProduct);
        lvResult = (ListView) findViewById(R.id.lvProductResult);
        tvNoResultFound = (TextView) findViewById(R.id.tvNoResultFound);

        btnSubmit = (Button) findViewById(R.id.Distributer_fragment_submit_button);
        btnSubmit.setVisibility(View.GONE);


        arrDrugDetails = new ArrayList<DrugsDao>();
        arrProductDetails = new ArrayList<ProductDao>();
        arrDistributorDetails = new ArrayList<DistributorDao>();
        arrCompanyDetails = new ArrayList<CompanyDao>();
        // Each branch passes a different argument list, so a different DistributorListAdapter
        // constructor is chosen for the item type of that search kind.
        if (searchType.equalsIgnoreCase(ProductSearchHomeActivity.SearchType.PRODUCT_WISE_SEARCH.toString())) {
            etSearch.setHint("Search Product Name");
            listAdapter = new DistributorListAdapter(this, arrProductDetails, this, false);
            lvResult.setAdapter(listAdapter);

        } else if (searchType.equalsIgnoreCase(ProductSearchHomeActivity.SearchType.DRUG_WISE_SEARCH.toString())) {
            etSearch.setHint("Search Drug Name");
            listAdapter = new DistributorListAdapter(this, arrDrugDetails, this, "", "");
            lvResult.setAdapter(listAdapter);

        } else if (searchType.equalsIgnoreCase(ProductSearchHomeActivity.SearchType.COMPANY_WISE_DISTRIBUTOR_SEARCH.toString())) {
            etSearch.setHint("Search Company Name");
            listAdapter = new DistributorListAdapter(this, arrCompanyDetails, this, "", "", "");
            lvResult.setAdapter(listAdapter);

        } else if (searchType.equalsIgnoreCase(ProductSearchHomeActivity.SearchType.DISTRIBUTOR_WISE_COMPANY_SEARCH.toString())) {
            etSearch.setHint("Search Firm Name");
            listAdapter = new DistributorListAdapter(this, arrDistributorDetails, this);
            lvResult.setAdapter(listAdapter);

        }
    }

    @Override
    public void onClick(View v) {
        // List rows from the adapter and the action bar's back and location views all report here,
        // told apart by view id.
        switch (v.getId()) {
            case R.id.distributor_list_item:
            case R.id.product_list_item:
                // The row's tag holds the DAO shown in it, and its type follows searchType, which
                // is why the cast in each branch matches the list filled for that kind.
                if (v.getTag() != null) {
                    if (searchType.equalsIgnoreCase(ProductSearchHomeActivity.SearchType.PRODUCT_WISE_SEARCH.toString())) {
                        selectedProduct = (ProductDao) v.getTag();
                        if (selectedProduct != null) {
                            Intent intent = new Intent(this, ProductDetailsActivity.class);
                            intent.putExtra("SEARCH_TYPE", searchType);
                            intent.putExtra("PRODUCT", selectedProduct);
                            startActivity(intent);
                        }
                    } else if (searchType.equalsIgnoreCase(ProductSearchHomeActivity.SearchType.DRUG_WISE_SEARCH.toString())) {
                        // A drug row opens ListActivity in product-wise mode with SEARCH_MODE set
                        // to drug search, handing over the drug's product list and the drug
                        // itself.
                        selectedDrug = (DrugsDao) v.getTag();
                        if (selectedDrug != null) {
                            Intent intent = new Intent(SearchActivity.this, ListActivity.class);
                            intent.putExtra("SEARCH_TYPE", ProductSearchHomeActivity.SearchType.PRODUCT_WISE_SEARCH.toString());
                            intent.putExtra("SEARCH_MODE", ProductSearchHomeActivity.SearchType.DRUG_WISE_SEARCH.toString());
                            intent.putExtra("PRODUCT_DETAILS", selectedDrug.getArrProduct());
                            intent.putExtra("SELECTED_DRUG", selectedDrug);
                            startActivity(intent);
                        }
                    } else if (searchType.equalsIgnoreCase(ProductSearchHomeActivity.SearchType.COMPANY_WISE_DISTRIBUTOR_SEARCH.toString())) {
                        selectedCompany = (CompanyDao) v.getTag();
                        if (selectedCompany != null) {
                            // A company row opens the distributor list for that company, using the
                            // distributors kept during parsing, which are already filtered by
                            // region.
                            Intent intent = new Intent(this, ListActivity.class);
                            intent.putExtra("SEARCH_TYPE", ProductSearchHomeActivity.SearchType.DISTRIBUTOR_WISE_COMPANY_SEARCH.toString());
                            intent.putExtra("DISTRIBUTOR_DETAILS", selectedCompany.getDistributor());
                            startActivity(intent);
                        }

                    } else if (searchType.equalsIgnoreCase(ProductSearchHomeActivity.SearchType.DISTRIBUTOR_WISE_COMPANY_SEARCH.toString())) {
                        selectedDistributor = (DistributorDao) v.getTag();
                        if (selectedDistributor != null) {
                            // A distributor row goes straight to the distributor details screen
                            // with the whole DAO, including its nested products and companies.
                            Intent intent = new Intent(this, DistributorDetailsActivity.class);
                            intent.putExtra("SEARCH_TYPE", ProductSearchHomeActivity.SearchType.DISTRIBUTOR_WISE_COMPANY_SEARCH.toString());
                            intent.putExtra("DISTRIBUTOR_DETAILS", selectedDistributor);
                            startActivity(intent);
                        }
                    }
                }
                break;

            case R.id.rlBackButton:
                onBackPressed();
                break;
            case R.id.tvLocation:
                // Tapping the location toggles the region popup; before showing it, the soft
                // keyboard is toggled as well.
                if (regionListPopup.isShowing()) {
                    regionListPopup.dismiss();
                } else {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    regionListPopup.show();
                }
                break;

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any non-empty text starts a search, so each typed character issues a new request that
        // replaces the previous one of the same kind.
        if (s.toString().length() > 0) {
            transferData(s.toString());
        } else {
            // With empty text, pending work is cancelled so a late reply cannot fill the list
            // again. Any exception from a cancel is printed, and the views below are still reset.
            try {
                if (offlineProductSearch != null)
                    offlineProductSearch.cancel();
                if (productSearchTransfer != null)
                    productSearchTransfer.cancel();
                if (drugSearchTransfer != null)
                    drugSearchTransfer.cancel();
                if (companySearchTransfer != null)
                    companySearchTransfer.cancel();
                if (distributorSearchTransfer != null)
                    distributorSearchTransfer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Hiding the no-result label as well leaves a blank screen for an empty query rather
            // than a "no results" message.
            progress.setVisibility(View.GONE);
            lvResult.setVisibility(View.GONE);
            tvNoResultFound.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        //do nothing
    }

    private void transferData(String searchString) {
        // The region is read fresh on every search, so a region changed through the popup is used
        // by the next request.
        if (preferences != null)
            selectedRegion = preferences.getSelectedRegion();
        else
            selectedRegion = new RegionDao();
        if (searchType.equalsIgnoreCase(ProductSearchHomeActivity.SearchType.PRODUCT_WISE_SEARCH.toString())) {
            // The network check chooses between a server request and the offline search object;
            // the same result list is filled either way.
            if (Utils.isNetworkAvailable(this)) {
                // Cancelling the earlier request keeps a slower reply for an older query from
                // overwriting newer results.
                if (productSearchTransfer != null)
                    productSearchTransfer.cancel();
                productSearchTransfer = new GetDataTransfer(Urls.getProductsUrl(selectedRegion.getCityCode(), searchString, ""), this);
                productSearchTransfer.execute();
            } else
                getProductDataOffline(searchString);
        } else if (searchType.equalsIgnoreCase(ProductSearchHomeActivity.SearchType.DRUG_WISE_SEARCH.toString())) {
            if (Utils.isNetworkAvailable(this)) {
                if (drugSearchTransfer != null)
                    drugSearchTransfer.cancel();
                drugSearchTransfer = new GetDataTransfer(Urls.getDrugSearchUrl(selectedRegion.getCityCode(), searchString), this);
                drugSearchTransfer.execute();
            } else
                getDrugDataOffline(searchString);
        } else if (searchType.equalsIgnoreCase(ProductSearchHomeActivity.SearchType.COMPANY_WISE_DISTRIBUTOR_SEARCH.toString())) {
            if (Utils.isNetworkAvailable(this)) {
                if (companySearchTransfer != null)
                    companySearchTransfer.cancel();
                companySearchTransfer = new GetDataTransfer(Urls.getCompanySearchUrl(selectedRegion.getCityCode(), searchString), this);
                companySearchTransfer.execute();
            } else
                getCompanyDataOffline(searchString);
        } else if (searchType.equalsIgnoreCase(ProductSearchHomeActivity.SearchType.DISTRIBUTOR_WISE_COMPANY_SEARCH.toString())) {
            if (Utils.isNetworkAvailable(this)) {
                if (distributorSearchTransfer != null)
                    distributorSearchTransfer.cancel();
                distributorSearchTransfer = new GetDataTransfer(Urls.getAllDistributorUrl(selectedRegion.getCityCode(), searchString), this);
                distributorSearchTransfer.execute();
            } else
                getDistributorDataOffline(searchString);
        }


        // The spinner is shown after dispatch on both paths; the parsers and offline callbacks
        // hide it when results arrive.
        progress.setVisibility(View.VISIBLE);
    }

    /**
     * Parses GetProductsResult into ProductDao items. For example, a reply whose array holds two
     * objects yields two products and starts a table save. A reply with a missing or empty array
     * shows the no-result label.
     */
    private void getProductData(JSONObject result) {
        if (result != null) {
            JSONObject objProducts;
            JSONArray productArray = result.optJSONArray("GetProductsResult");
            // The list is cleared only when a response object arrived; with a null result, the
            // earlier contents stay and decide what is shown below.
            arrProductDetails.clear();

            if (productArray != null && productArray.length() > 0) {
                ProductDao product;
                for (int i = 0; i < productArray.length(); i++) {
                    product = new ProductDao();
                    objProducts = productArray.optJSONObject(i);
                    // CatCode is written both here and through setCatCode below; the drug parser
                    // instead fills them with "-" and the Category value.
                    product.setCatCd(objProducts.optString("CatCode"));
                    product.setCompanyCode(objProducts.optString("CompCode"));
                    product.setCompanyId(objProducts.optString("CompanyId"));
                    product.setCompanyName(objProducts.optString("CompanyName"));
                    product.setDrugCode(objProducts.optString("Drug"));
                    product.setMrp(objProducts.optString("MRP"));
                    product.setProductRate(objProducts.optString("Rate"));
                    product.setProductScheme(objProducts.optString("Scheme"));
                    product.setPacket(objProducts.optString("Pack"));
                    product.setPacketCount(objProducts.optString("PackNo"));
                    product.setProductId(objProducts.optString("ProductId"));
                    product.setProductName(objProducts.optString("ProductName"));
                    product.setVat(objProducts.optString("VAT"));
                    product.setCatCode(objProducts.optString("CatCode"));

                    arrProductDetails.add(product);
                }
            }
        }
        // Only a non-empty result is saved and shown. The save task copies the list when it is
        // constructed, before this method returns.
        if (arrProductDetails.size() > 0) {

            // An unfinished earlier save is cancelled so two writers do not run for overlapping
            // results.
            if (createOrUpdateProductAsync != null && !createOrUpdateProductAsync.isCancelled())
                createOrUpdateProductAsync.cancel(true);
            // The finally block makes the list visible and refreshes the adapter even if starting
            // the task throws.
            try {
                createOrUpdateProductAsync = new CreateOrUpdateProductTable();
                createOrUpdateProductAsync.execute();
            } finally {
                tvNoResultFound.setVisibility(View.GONE);
                lvResult.setVisibility(View.VISIBLE);
                if (listAdapter != null)
                    listAdapter.notifyDataSetChanged();
            }
        } else {
            lvResult.setVisibility(View.GONE);
            tvNoResultFound.setVisibility(View.VISIBLE);
        }
        // The spinner is hidden on every path, whether results were found or not.
        progress.setVisibility(View.GONE);

    }

    /**
     * Parses GetSearchedDrugResult: each drug object carries its own productslist, which becomes
     * that drug's product array and is passed on when a drug row is tapped.
     */
    private void getDrugData(JSONObject result) {

        // Unlike the product parser, this clears first, so a null result always leads to the
        // no-result label.
        arrDrugDetails.clear();
        if (result != null) {
            JSONArray resultArray = result.optJSONArray("GetSearchedDrugResult");
            if (resultArray != null) {
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject mainObj = resultArray.optJSONObject(i);
                    DrugsDao drugs = new DrugsDao();
                    drugs.setDrugId(mainObj.optString("DrugId"));
                    drugs.setDrugName(mainObj.optString("DrugName"));
                    drugs.setDrugDescription(mainObj.optString("DrugDescription"));

                    // A drug without a productslist array is still added, with no product list
                    // set.
                    JSONArray productArray = mainObj.optJSONArray("productslist");
                    if (productArray != null) {
                        ArrayList<ProductDao> arrProducts = new ArrayList<ProductDao>();
                        for (int j = 0; j < productArray.length(); j++) {
                            JSONObject objProducts = productArray.optJSONObject(j);
                            ProductDao product = new ProductDao();
                            // This reply has no category or drug code for each product, so "-" is
                            // stored and VAT is fixed to "0"; pack count is read from PackQty
                            // rather than PackNo.
                            product.setCatCd("-");
                            product.setCompanyCode(objProducts.optString("CompanyCode"));
                            product.setCompanyId(objProducts.optString("CompanyId"));
                            product.setCompanyName(objProducts.optString("CompanyName"));
                            product.setDrugCode("-");
                            product.setMrp(objProducts.optString("MRP"));
                            product.setProductRate(objProducts.optString("Rate"));
                            product.setProductScheme(objProducts.optString("Scheme"));
                            product.setPacket(objProducts.optString("Pack"));
                            product.setPacketCount(objProducts.optString("PackQty"));
                            product.setProductId(objProducts.optString("ProductId"));
                            product.setProductName(objProducts.optString("ProductName"));
                            product.setVat("0");
                            product.setCatCode(objProducts.optString("Category"));

                            arrProducts.add(product);
                        }

                        drugs.setArrProduct(arrProducts);
                    }
                    arrDrugDetails.add(drugs);
                }

            }
        }
        // Same save-then-show sequence as for products, using the drug table writer.
        if (arrDrugDetails.size() > 0) {

            if (createOrUpdateDrugAsync != null && !createOrUpdateDrugAsync.isCancelled())
                createOrUpdateDrugAsync.cancel(true);
            try {
                createOrUpdateDrugAsync = new CreateOrUpdateDrugTable();
                createOrUpdateDrugAsync.execute();
            } finally {
                tvNoResultFound.setVisibility(View.GONE);
                lvResult.setVisibility(View.VISIBLE);
                if (listAdapter != null)
                    listAdapter.notifyDataSetChanged();
            }
        } else {
            lvResult.setVisibility(View.GONE);
            tvNoResultFound.setVisibility(View.VISIBLE);
        }
        progress.setVisibility(View.GONE);
    }

    /**
     * Parses GetSearchedCompanyResult into companies, each with its nested distributors reduced to
     * those in the selected region.
     */
    private void getCompanyWiseProductData(JSONObject result) {
        if (result != null) {
            JSONObject objCompany;
            JSONArray companyArray = result.optJSONArray("GetSearchedCompanyResult");
            arrCompanyDetails.clear();
            if (companyArray != null && companyArray.length() > 0) {
                CompanyDao company;
                for (int i = 0; i < companyArray.length(); i++) {
                    company = new CompanyDao();
                    objCompany = companyArray.optJSONObject(i);
                    company.setCompanyCode(objCompany.optString("Company_Code"));
                    // Company_ID is read as an int and turned into text; a missing or non-numeric
                    // value becomes "0".
                    company.setCompanyId(objCompany.optInt("Company_ID") + "");
                    company.setCompanyName(objCompany.optString("Company_Name"));
                    // selectedRegion was set in transferData before the request was sent, so it is
                    // available by the time this response is parsed.
                    company.setAreaId(selectedRegion.getCityCode());
                    JSONArray distArray = objCompany.optJSONArray("Distributors");
                    // A company with no Distributors array is still listed, but setDistributor is
                    // not called for it.
                    if (distArray != null && distArray.length() > 0) {
                        DistributorDao distributor;
                        JSONObject objDist;
                        ArrayList<DistributorDao> distributorList = new ArrayList<>();
                        for (int j = 0; j < distArray.length(); j++) {
                            distributor = new DistributorDao();
                            objDist = distArray.optJSONObject(j);
                            if (objDist.optString("FirmName") != null)
                                distributor.setFirmName(objDist.optString("FirmName"));
                            else
                                distributor.setFirmName(objDist.optString("Name"));
                            distributor.setDistributorName(objDist.optString("Distributor_Name"));
                            distributor.setDistributorAddress(objDist.optString("Distributor_Full_Address"));
                            distributor.setDistributorId(objDist.optString("Distributor_Id"));
                            distributor.setEmailId(objDist.optString("Distributor_Email"));
                            distributor.setPhone1(objDist.optString("Distributor_Contact1"));
                            distributor.setPhone2(objDist.optString("Distributor_Contact2"));
                            distributor.setPhone3(objDist.optString("Distributor_Contact3"));
                            distributor.setDistributorLocation(objDist.optString("Distributor_Location"));

                            // A distributor is kept when its Distributor_Location equals the
                            // region's city name, ignoring case; for example, a location of "Pune"
                            // matches the city "PUNE".
                            if (objDist.optString("Distributor_Location").equalsIgnoreCase(selectedRegion.getCityName())) {
                                distributorList.add(distributor);
                            }
                            // In addition, when the region is the "all area" choice or has city
                            // code "20", each distributor is added regardless of location.
                            if (selectedRegion.getCityName().equalsIgnoreCase("all area") || selectedRegion.getCityCode().equalsIgnoreCase("20"))
                                distributorList.add(distributor);
                        }
                        company.setDistributor(distributorList);
                    }
                    arrCompanyDetails.add(company);
                }
            }
        }
        if (arrCompanyDetails.size() > 0) {
            if (createOrUpdateCompanyAsync != null && !createOrUpdateCompanyAsync.isCancelled())
                createOrUpdateCompanyAsync.cancel(true);
            try {
                createOrUpdateCompanyAsync = new CreateOrUpdateCompanyTable();
                createOrUpdateCompanyAsync.execute();
            } finally {
                tvNoResultFound.setVisibility(View.GONE);
                lvResult.setVisibility(View.VISIBLE);
                if (listAdapter != null)
                    listAdapter.notifyDataSetChanged();
            }
        } else {
            lvResult.setVisibility(View.GONE);
            tvNoResultFound.setVisibility(View.VISIBLE);
        }
        progress.setVisibility(View.GONE);

    }

    /**
     * Parses GetAllDistributorResult, which wraps a success flag and a distributors array; each
     * distributor carries nested products and companies.
     */
    private void getDistributorData(JSONObject result) {

        arrDistributorDetails.clear();
        if (result != null) {
            // Results are read only when the wrapper object exists and its bln_Success value
            // equals "true" ignoring case; otherwise the list stays empty and the no-result label
            // is shown.
            JSONObject obj = result.optJSONObject("GetAllDistributorResult");
            if (obj.optString("bln_Success").equalsIgnoreCase("true")) {
                JSONArray distributorArray = obj.optJSONArray("distributors");
                for (int i = 0; i < distributorArray.length(); i++) {
                    DistributorDao distributor = new DistributorDao();
                    JSONObject objDistributor = distributorArray.optJSONObject(i);
                    // Each distributor is tagged with the searched region's city code as its area
                    // id before being saved.
                    distributor.setAreaId(selectedRegion.getCityCode());
                    distributor.setDistributorId(objDistributor.optString("Id"));
                    if (objDistributor.optString("FirmName") != null)
                        distributor.setFirmName(objDistributor.optString("FirmName"));
                    else
                        distributor.setFirmName(objDistributor.optString("Name"));
                    distributor.setDistributorName(objDistributor.optString("Name"));
                    distributor.setDistributorAddress(objDistributor.optString("Address"));
                    distributor.setPhone1(objDistributor.optString("Contact1"));
                    distributor.setPhone2(objDistributor.optString("Contact2"));
                    distributor.setPhone3(objDistributor.optString("Contact3"));
                    distributor.setEmailId(objDistributor.optString("Email"));
                    distributor.setDistributorLocation(objDistributor.optString("Location"));

                    // Products here carry only an id, a name and a product code; other product
                    // fields are left unset.
                    JSONArray productArray = objDistributor.optJSONArray("products");
                    if (productArray != null && productArray.length() > 0) {
                        ProductDao product;
                        JSONObject objProduct;
                        ArrayList<ProductDao> productList = new ArrayList<>();
                        for (int j = 0; j < productArray.length(); j++) {
                            product = new ProductDao();
                            objProduct = productArray.optJSONObject(j);
                            product.setProductId(objProduct.optString("Id"));
                            product.setProductName(objProduct.optString("Name"));
                            if (objProduct.optString("ProdCode") != null) {
                                product.setProd_code(objProduct.optString("ProdCode"));
                            }
                            productList.add(product);
                        }
                        distributor.setProductDetails(productList);
                    }

                    // Companies nested in a distributor hold a code, a numeric id turned into
                    // text, and a name.
                    JSONArray companyArray = objDistributor.optJSONArray("companies");
                    if (companyArray != null && companyArray.length() > 0) {
                        CompanyDao company;
                        JSONObject objCompany;
                        ArrayList<CompanyDao> companyList = new ArrayList<>();
                        for (int j = 0; j < companyArray.length(); j++) {
                            company = new CompanyDao();
                            objCompany = companyArray.optJSONObject(j);
                            company.setCompanyCode(objCompany.optString("CompCode"));
                            company.setCompanyId(objCompany.optInt("Id") + "");
                            company.setCompanyName(objCompany.optString("Name"));
                            companyList.add(company);
                        }
                        distributor.setCompanyDetails(companyList);
                    }
                    arrDistributorDetails.add(distributor);
                }
            }
        }
        // Same save-then-show sequence, using the distributor table writer.
        if (arrDistributorDetails.size() > 0) {
            if (createOrUpdateDistributorAsync != null && !createOrUpdateDistributorAsync.isCancelled())
                createOrUpdateDistributorAsync.cancel(true);
            try {
                createOrUpdateDistributorAsync = new CreateOrUpdateDistributorTable();
                createOrUpdateDistributorAsync.execute();
            } finally {
                tvNoResultFound.setVisibility(View.GONE);
                lvResult.setVisibility(View.VISIBLE);
                if (listAdapter != null)
                    listAdapter.notifyDataSetChanged();
            }
        } else {
            lvResult.setVisibility(View.GONE);
            tvNoResultFound.setVisibility(View.VISIBLE);
        }
        progress.setVisibility(View.GONE);
    }

    /**
     * Callback from GetDataTransfer; searchType picks the parser, and it matches the kind of
     * request transferData sent.
     */
    @Override
    public void onSuccess(JSONObject result) {
        if (searchType.equalsIgnoreCase(ProductSearchHomeActivity.SearchType.PRODUCT_WISE_SEARCH.toString())) {
            getProductData(result);
        } else if (searchType.equalsIgnoreCase(ProductSearchHomeActivity.SearchType.DRUG_WISE_SEARCH.toString())) {
            getDrugData(result);
        } else if (searchType.equalsIgnoreCase(ProductSearchHomeActivity.SearchType.COMPANY_WISE_DISTRIBUTOR_SEARCH.toString())) {
            getCompanyWiseProductData(result);
        } else if (searchType.equalsIgnoreCase(ProductSearchHomeActivity.SearchType.DISTRIBUTOR_WISE_COMPANY_SEARCH.toString())) {
            getDistributorData(result);
        }
    }

    /**
     * Errors are posted to the UI thread before touching views; only the spinner is hidden, so the
     * previous results stay on screen.
     */
    @Override
    public void onError(final ErrorDao error) {
       runOnUiThread(new Runnable() {
           @Override
           public void run() {
               progress.setVisibility(View.GONE);
               Toast.makeText(SearchActivity.this, error.getException(), 2000).show();
           }
       });
    }

    /**
     * Cancelled online transfers leave the views unchanged; the caller that cancelled already
     * resets or replaces them.
     */
    @Override
    public void onCancel() {
        //do nothing
    }

    /*
     getProductData -- OFFLINE
     */
    private void getProductDataOffline(final String searchString) {
        // Cancels the previous offline product search so only the latest query reports back.
        if (offlineProductSearch != null)
            offlineProductSearch.cancel();
        // The callback fills the shared product list and decides whether the list or the no-result
        // label is shown.
        offlineProductSearch = new ProductSearch(this, searchString, new OfflineDataTransferProgress() {
            @Override
            public void onSuccess(ArrayList<?> result) {

                progress.setVisibility(View.GONE);
                arrProductDetails.clear();
                // The field is checked again when the result arrives; if the text has been cleared
                // meanwhile, the result is dropped and the list stays empty.
                if (etSearch.getText().toString().trim().length() > 0) {
                    // The result is cast to the product type without a check; ProductSearch is
                    // relied on to return ProductDao items.
                    arrProductDetails.addAll((ArrayList<ProductDao>) result);
                    if (arrProductDetails.size() > 0) {
                        lvResult.setVisibility(View.VISIBLE);
                        tvNoResultFound.setVisibility(View.GONE);
                    } else {
                        lvResult.setVisibility(View.GONE);
                        tvNoResultFound.setVisibility(View.VISIBLE);
                    }
                } else {
                    lvResult.setVisibility(View.GONE);
                    tvNoResultFound.setVisibility(View.VISIBLE);
                }
                // The adapter is refreshed on every path, including after the list was cleared, so
                // old rows disappear.
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(final ErrorDao error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                        tvNoResultFound.setVisibility(View.VISIBLE);
                        lvResult.setVisibility(View.GONE);
                        // Only the offline product error shows a toast; the other offline searches
                        // just switch to the no-result label.
                        Toast.makeText(SearchActivity.this, "Error: " + error.getException(), 5000).show();
                    }
                });
            }

            @Override
            public void onCancel() {
                //do nothing
            }
        });
        progress.setVisibility(View.VISIBLE);
        offlineProductSearch.execute();
    }
    /*
     getDistributorList -- OFFLINE
     */
    private void getDistributorDataOffline(final String searchString) {
        // Offline distributor search follows the product pattern; the extra false argument is
        // passed to DistributorSearch unchanged.
        if (offlineDistributorSearch != null)
            offlineDistributorSearch.cancel();
        offlineDistributorSearch = new DistributorSearch(this, searchString, new OfflineDataTransferProgress() {
            @Override
            public void onSuccess(ArrayList<?> result) {

                progress.setVisibility(View.GONE);
                arrDistributorDetails.clear();
                // A late result for text that has since been cleared is dropped, as in the product
                // search.
                if (etSearch.getText().toString().trim().length() > 0) {
                    arrDistributorDetails.addAll((ArrayList<DistributorDao>) result);
                    if (arrDistributorDetails.size() > 0) {
                        lvResult.setVisibility(View.VISIBLE);
                        tvNoResultFound.setVisibility(View.GONE);
                    } else {
                        lvResult.setVisibility(View.GONE);
                        tvNoResultFound.setVisibility(View.VISIBLE);
                    }
                } else {
                    lvResult.setVisibility(View.GONE);
                    tvNoResultFound.setVisibility(View.VISIBLE);
                }
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(ErrorDao error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                        tvNoResultFound.setVisibility(View.VISIBLE);
                        lvResult.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onCancel() {
                progress.setVisibility(View.GONE);
                tvNoResultFound.setVisibility(View.VISIBLE);
                lvResult.setVisibility(View.GONE);
            }
        }, false);
        // The label is hidden while searching so a previous "no results" message does not stay on
        // screen next to the spinner.
        progress.setVisibility(View.VISIBLE);
        tvNoResultFound.setVisibility(View.GONE);
        offlineDistributorSearch.execute();
    }
    /*
     getCompanyData -- OFFLINE
     */
    private void getCompanyDataOffline(final String searchString) {
        if (offlineCompanySearch != null)
            offlineCompanySearch.cancel();
        // Offline company search, with the same callback shape as the distributor search.
        offlineCompanySearch = new CompanySearch(this, searchString, new OfflineDataTransferProgress() {
            @Override
            public void onSuccess(ArrayList<?> result) {
                progress.setVisibility(View.GONE);
                arrCompanyDetails.clear();
                // The result is kept only while the field still has text, and is cast to
                // CompanyDao without a check.
                if (etSearch.getText().toString().trim().length() > 0) {
                    arrCompanyDetails.addAll((ArrayList<CompanyDao>) result);
                    if (arrCompanyDetails.size() > 0) {
                        lvResult.setVisibility(View.VISIBLE);
                        tvNoResultFound.setVisibility(View.GONE);
                    } else {
                        lvResult.setVisibility(View.GONE);
                        tvNoResultFound.setVisibility(View.VISIBLE);
                    }
                } else {
                    lvResult.setVisibility(View.GONE);
                    tvNoResultFound.setVisibility(View.VISIBLE);
                }
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(ErrorDao error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                        tvNoResultFound.setVisibility(View.VISIBLE);
                        lvResult.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onCancel() {
                progress.setVisibility(View.GONE);
                tvNoResultFound.setVisibility(View.VISIBLE);
                lvResult.setVisibility(View.GONE);
            }
        });
        progress.setVisibility(View.VISIBLE);
        tvNoResultFound.setVisibility(View.GONE);
        offlineCompanySearch.execute();
    }
    /*
     getDrugData -- OFFLINE
     */
    private void getDrugDataOffline(final String searchString) {
        // Offline drug search, with the same callback shape; drug rows found here are opened
        // through the same onClick branch as online ones.
        if (offlineDrugSearch != null)
            offlineDrugSearch.cancel();
        offlineDrugSearch = new DrugSearch(this, searchString, new OfflineDataTransferProgress() {
            @Override
            public void onSuccess(ArrayList<?> result) {

                progress.setVisibility(View.GONE);
                arrDrugDetails.clear();
                // The result is kept only while the field still has text, and is cast to DrugsDao
                // without a check.
                if (etSearch.getText().toString().trim().length() > 0) {
                    arrDrugDetails.addAll((ArrayList<DrugsDao>) result);
                    if (arrDrugDetails.size() > 0) {
                        lvResult.setVisibility(View.VISIBLE);
                        tvNoResultFound.setVisibility(View.GONE);
                    } else {
                        lvResult.setVisibility(View.GONE);
                        tvNoResultFound.setVisibility(View.VISIBLE);
                    }
                } else {
                    lvResult.setVisibility(View.GONE);
                    tvNoResultFound.setVisibility(View.VISIBLE);
                }
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(ErrorDao error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                        tvNoResultFound.setVisibility(View.VISIBLE);
                        lvResult.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onCancel() {
                progress.setVisibility(View.GONE);
                tvNoResultFound.setVisibility(View.VISIBLE);
                lvResult.setVisibility(View.GONE);
            }
        });
        progress.setVisibility(View.VISIBLE);
        tvNoResultFound.setVisibility(View.GONE);
        offlineDrugSearch.execute();
    }

    /**
     * Writes the product results from the latest online search into the local table in the
     * background.
     */
    class CreateOrUpdateProductTable extends AsyncTask<Void, Void, Void> {
        // Copied on the UI thread, so a new search refilling arrProductDetails cannot change it.
        ArrayList<ProductDao> products = new ArrayList<ProductDao>(arrProductDetails);

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A new ORM is created per run, and any exception is printed instead of reaching
                // the UI.
                new ProductOrm(SearchActivity.this).createOrupdate(products);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Saves the latest distributor results, nested products and companies included.
     */
    class CreateOrUpdateDistributorTable extends AsyncTask<Void, Void, Void> {
        /**
         * This field is filled when the task is constructed on the UI thread, so refilling
         * arrDistributorDetails later leaves this task's data as it was.
         */
        ArrayList<DistributorDao> distributors = new ArrayList<DistributorDao>(arrDistributorDetails);

        @Override
        protected Void doInBackground(Void... params) {
            try {
                new DistributorOrm(SearchActivity.this).createOrupdate(distributors);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Saves the company results and then reads the company table back to log how many distributors
     * each company holds.
     */
    class CreateOrUpdateCompanyTable extends AsyncTask<Void, Void, Void> {
        /**
         * The snapshot is taken when getCompanyWiseProductData constructs the task.
         */
        ArrayList<CompanyDao> companies = new ArrayList<CompanyDao>(arrCompanyDetails);

        @Override
        protected Void doInBackground(Void... params) {
            try {
                for (int i = 0; i < companies.size(); i++) {
                    // Logs each company's distributor count before saving. A company without a
                    // distributor list throws here, which is caught below, and then nothing is
                    // saved.
                    Log.d(companies.get(i).getCompanyName() + "", "Distributors size before: " + companies.get(i).getDistributor().size());
                }
                new CompanyOrm(SearchActivity.this).createOrupdate(companies);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * onPostExecute runs on the UI thread, so the read-back query below runs there too.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // Any exception from the read-back is swallowed, since the results are only
                // logged.
                ArrayList<CompanyDao> company = (ArrayList) new CompanyOrm(SearchActivity.this).getCompanyDetails();
                for (int i = 0; i < company.size(); i++) {
                    Log.d(company.get(i).getCompanyName() + "", "Distributors size: " + company.get(i).getDistributor().size());
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Saves the drug results, each with the product list parsed for it.
     */
    class CreateOrUpdateDrugTable extends AsyncTask<Void, Void, Void> {
        /**
         * The drug list is copied when the task is constructed, so later searches do not change
         * what this task saves.
         */
        ArrayList<DrugsDao> drugs = new ArrayList<DrugsDao>(arrDrugDetails);

        @Override
        protected Void doInBackground(Void... params) {
            try {
                new DrugOrm(SearchActivity.this).createOrupdate(drugs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Fetches a distributor's product list through Volley rather than GetDataTransfer, and parses
     * it with Gson into PojoGetDistProduct.
     */
    private void getDistProdList(String distributorId) {

        String url = Urls.getDistributorProductList(distributorId);
        // The response listener receives the raw body as a String; Volley delivers it on the main
        // thread.
        StringRequest getDistProd = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Get Dist", "onResponse: " + response);

                // The whole body is mapped onto PojoGetDistProduct; a body that is not JSON makes
                // fromJson throw inside this listener.
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                PojoGetDistProduct result = gson.fromJson(response, PojoGetDistProduct.class);

                if (result.getGetdistprodlistResult().getErrorCode().equals("0") && result.getGetdistprodlistResult().getDistdata().size() != 0) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // The request goes into the application-wide queue held by AppApplication rather than a
        // queue owned by this activity.
        AppApplication.getInstance().addToRequestQueue(getDistProd);
    }

    /**
     * Called by RegionListPopup after a new region is picked.
     */
    @Override
    public void onRegionChanged() {
        // Clearing the text triggers onTextChanged with an empty string, which cancels pending
        // work and hides the results; the next typed query uses the new region.
        etSearch.setText("");
    }
}
