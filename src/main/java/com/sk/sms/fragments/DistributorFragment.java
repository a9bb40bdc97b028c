/*
 * Runs a two-step search: the user types a distributor name, picks a result, then types a product
 * name and opens a product from that distributor's results. A TextWatcher on each field can start
 * a new lookup on each change. The lookup runs online through GetDataTransfer when the network is
 * up, and offline through DistributorSearch or ProductSearch otherwise. Results fill
 * arrDistributor or arrProduct, which back the two list adapters. The chosen distributor is held
 * in selectedDistributor, its id is stored in SmsPreferences, and the host is told through
 * IDistributorSelection. On resume, a pending distributor cart locks the distributor field and
 * restores the stored distributor.
 */
package com.sk.sms.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sk.sms.R;
import com.sk.sms.activities.PlaceOrderActivity;
import com.sk.sms.activities.ProductInfoListActivity;
import com.sk.sms.activities.ViewCartActivity;
import com.sk.sms.adapter.DistributorListAdapter;
import com.sk.sms.adapter.NewFavProductRVAdapter;
import com.sk.sms.database.DatabaseHandler;
import com.sk.sms.datatransfer.GetDataTransfer;
import com.sk.sms.datatransfer.offline.DistributorSearch;
import com.sk.sms.datatransfer.offline.ProductSearch;
import com.sk.sms.interfaces.DataTransferProgress;
import com.sk.sms.interfaces.IDistributorSelection;
import com.sk.sms.interfaces.OfflineDataTransferProgress;
import com.sk.sms.model.CartDao;
import com.sk.sms.model.CompanyDao;
import com.sk.sms.model.DistributorDao;
import com.sk.sms.model.ErrorDao;
import com.sk.sms.model.NewProductSearchModel;
import com.sk.sms.model.ProductDao;
import com.sk.sms.model.RegionDao;
import com.sk.sms.orm.CartOrm;
import com.sk.sms.orm.DistributorOrm;
import com.sk.sms.orm.ProductOrm;
import com.sk.sms.services.DistributorWisePlaceOrderService;
import com.sk.sms.utility.SmsPreferences;
import com.sk.sms.utility.Urls;
import com.sk.sms.utility.Utils;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

public class DistributorFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String TAG = DistributorFragment.class.getSimpleName();
    /**
     * Static, so one field reference is shared by every instance of this fragment and is
     * overwritten by whichever instance ran init last. clearFields looks it up again only when it
     * is null.
     */
    public static EditText atvDistributorName;
    public static boolean flagProcessOrder = true;
    /**
     * One-shot switch for the distributor watcher. Code sets it to false right before writing the
     * field itself. The watcher then skips that change and sets the switch back to true. Being
     * static, the switch is shared by all instances.
     */
    static boolean addDistributorTextWatcher = true;
    /**
     * Same one-shot switch as addDistributorTextWatcher, read by the product watcher instead.
     */
    static boolean addProductTextWatcher = true;
    EditText atvProductName;
    ProgressBar pbDistributorName, pbProduct;
    ListView lvDistributorResult, lvProductResult;
    DistributorListAdapter distributorAdapter;
    DistributorListAdapter productAdapter;
    /**
     * Each new online search calls cancel on the transfer stored here before replacing it with a
     * new one.
     */
    GetDataTransfer distributorNameDataTransfer, productNameDataTransfer;
    /**
     * Null until a distributor is picked from a list or restored in onResume. The distributor
     * watcher resets it to null when the typed text no longer matches it.
     */
    DistributorDao selectedDistributor;
    ProductDao selectedProduct;
    /**
     * Starts as an empty region so it is non-null before onActivityCreated loads the saved one.
     * The online searches reload it from preferences before each request.
     */
    RegionDao selectedRegion = new RegionDao();
    /**
     * Backing list of distributorAdapter. Searches clear and refill this same object and then
     * notify the adapter, so the adapter is never rebuilt for distributors.
     */
    ArrayList<DistributorDao> arrDistributor;
    /**
     * Backing list of productAdapter. The online product search refills it and notifies; the
     * offline one refills it and wraps it in a new adapter.
     */
    ArrayList<ProductDao> arrProduct;
    Button btnSubmit;
    TextView tvNoResultFound;
    DistributorSearch offlineDistributorSearch;
    ProductSearch offlineProductSearch;
    SmsPreferences preferences;
    View distributerFragmentView;
    /**
     * Host callback for selection changes. It is set by the constructor or, if that left it null,
     * taken from the activity in onActivityCreated.
     */
    IDistributorSelection iDistributorSelection;
    /**
     * Background writers that save arrDistributor or arrProduct to the local tables. The online
     * product search cancels a running product writer before it shows new results.
     */
    CreateOrUpdateDistributorTable createOrUpdateDistributorAsync;
    CreateOrUpdateProductTable createOrUpdateProductAsync;
    private RecyclerView favProductRV;
    private NewFavProductRVAdapter adapter;
    /**
     * The activity captured in init. The error callbacks use it for runOnUiThread and for their
     * toasts.
     */
    private Activity context;
    private DatabaseHandler databaseHandler;

    public DistributorFragment() {

    }

    /**
     * The listener is set through this constructor. A fragment that the system recreates comes
     * back through the empty one and takes the listener from its activity in onActivityCreated.
     */
    @SuppressLint("ValidFragment")
    public DistributorFragment(IDistributorSelection iDistributorSelection) {
        this.iDistributorSelection = iDistributorSelection;
    }

    /**
     * Passes the listener through the one-argument constructor. Nothing is put in the arguments
     * Bundle, so after recreation only the activity fallback in onActivityCreated supplies it.
     */
    public static DistributorFragment newInstance(IDistributorSelection iDistributorSelection) {
        return new DistributorFragment(iDistributorSelection);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        distributerFragmentView = inflater.inflate(R.layout.fragment_distributer, container, false);
        // init must run after inflation, because every view lookup in it goes through
        // distributerFragmentView.
        init();
        return distributerFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Created here, after onCreateView has already run init. onResume, the searches and the
        // click handlers all read the stored region, user id and distributor id through this
        // object.
        preferences = new SmsPreferences(getActivity());
        if (preferences != null) {
            selectedRegion = preferences.getSelectedRegion();
        } else {
            selectedRegion = new RegionDao();
        }
        // When no listener came through the constructor, the host activity is cast to
        // IDistributorSelection. Any host must therefore implement it, or this cast throws
        // ClassCastException.
        if (iDistributorSelection == null) {
            iDistributorSelection = (IDistributorSelection) getActivity();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Tells the host the current selection state first. This relies on onActivityCreated
        // having set iDistributorSelection, since a null listener here would throw.
        if (selectedDistributor == null) {
            iDistributorSelection.onDistributorEdited();
        } else {
            iDistributorSelection.onDistributorSelected();
        }
        // With no activity attached, the cart is not checked. The field is unlocked and given a
        // fresh watcher, as in the no-pending case.
        if (getActivity() != null) {
            /*Check if distributor order is pending in cart*/
            if (isDistributorOrderPending()) {
                /*Disable distributor name editing*/
                if (Utils.isEmpty(atvDistributorName.getText().toString())) {
                    // The field is empty, so the distributor saved in preferences is restored into
                    // it. The switch is turned off first, so a watcher already on the field does
                    // not take the setText below as typing.
                    addDistributorTextWatcher = false;
                    /*If not already selected distributor then select*/
                    try {
                        String distId = preferences.getSelectedDistributorId();
                        if (!Utils.isEmpty(distId)) {
                            DistributorOrm distributorOrm = new DistributorOrm(getActivity());
                            // Looks the distributor up by the id saved when it was last picked.
                            // Only the first match is used, and an empty id or no match leaves the
                            // field empty.
                            ArrayList<DistributorDao> distributor = (ArrayList<DistributorDao>) distributorOrm.getDistributorDetails(preferences.getSelectedDistributorId());
                            if (distributor != null && distributor.size() > 0) {
                                if (selectedDistributor == null) {
                                    selectedDistributor = new DistributorDao();
                                }
                                selectedDistributor = distributor.get(0);
                                // Shows the firm name in upper case when present, otherwise the
                                // distributor name. Both list-click handlers use the same rule.
                                if (Utils.isEmpty(selectedDistributor.getFirmName())) {
                                    /*Set distributor name*/
                                    atvDistributorName.setText(selectedDistributor.getDistributorName().toUpperCase());
                                } else {
                                    /*Set distributor name*/
                                    atvDistributorName.setText(selectedDistributor.getFirmName().toUpperCase());
                                }
                                iDistributorSelection.onDistributorSelected();
                            }
                        }
                    } catch (Exception e) {
                        // A failure while restoring leaves the field as it was. Execution falls
                        // through, so the field is still locked below.
                        e.printStackTrace();
                    }
                }


                // Locked while the cart holds a distributor order: the field is disabled and a
                // touch shows a toast. Returning false leaves the touch event unconsumed.
                atvDistributorName.setEnabled(false);
                atvDistributorName.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        Toast.makeText(getActivity(), "Your order is still pending in cart.", Toast.LENGTH_LONG).show();
                        return false;
                    }
                });
            } else {
                // No pending order, so the field is unlocked, the toast listener removed and the
                // watcher attached again. addOnTextChangeListener drops the previous watcher
                // first.
                addDistributorTextWatcher = true;
                /*If distributor order is not pending then allow editing the distributor name*/
                atvDistributorName.setEnabled(true);
                atvDistributorName.setOnTouchListener(null);
                addOnTextChangeListener(atvDistributorName);
                // Focus goes to the next step: the distributor field until a distributor is
                // selected, then the product field.
                if (selectedDistributor == null) {
                    atvDistributorName.requestFocus();
                } else {
                    atvProductName.requestFocus();
                }
            }
        } else {
            addDistributorTextWatcher = true;
            atvDistributorName.setEnabled(true);
            atvDistributorName.setOnTouchListener(null);
            addOnTextChangeListener(atvDistributorName);
            if (selectedDistributor == null) {
                atvDistributorName.requestFocus();
            } else {
                atvProductName.requestFocus();
            }
        }
        // A product just added to the cart takes precedence. Emptying the product field runs the
        // product watcher's clearing branch, which hides and clears the results. The result list
        // is then made visible again, empty, for the next entry.
        if (PlaceOrderActivity.isProductAddedToCart) {
            /*Request focus to product name if product added so that user can add product soon*/
            atvProductName.setText("");
            atvProductName.requestFocus();
            lvProductResult.setVisibility(View.VISIBLE);
            if (getActivity() != null) {
                // SHOW_IMPLICIT asks for the soft keyboard only as an implicit request, so the
                // system may not show it.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(atvProductName, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            if (selectedDistributor != null) {
                /*Request focus to product name if distributor is selected*/
                atvProductName.requestFocus();
                lvProductResult.setVisibility(View.VISIBLE);
                if (getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(atvProductName, InputMethodManager.SHOW_IMPLICIT);
                }
            } else {
                /*If distributor not selected, select distributor*/
                atvDistributorName.requestFocus();
                if (getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(atvDistributorName, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }
        super.onResume();
    }

    private void init() {
        // Runs inside onCreateView, so the fragment is already attached and this activity
        // reference is non-null from here on.
        context = getActivity();
        arrDistributor = new ArrayList<>();
        pbDistributorName = (ProgressBar) distributerFragmentView.findViewById(R.id.pbDistributorName);
        atvDistributorName = (EditText) distributerFragmentView.findViewById(R.id.atvDistributorName);
        lvDistributorResult = (ListView) distributerFragmentView.findViewById(R.id.lvDistributorResult);
        lvDistributorResult.setOnItemClickListener(this);
        arrProduct = new ArrayList<>();
        pbProduct = (ProgressBar) distributerFragmentView.findViewById(R.id.pbProduct);
        atvProductName = (EditText) distributerFragmentView.findViewById(R.id.atvProductName);
        // Only the product field gets its watcher here. The distributor field gets its watcher in
        // onResume, after the pending-cart check decides whether it may be edited.
        addOnTextChangeListener(atvProductName);
        lvProductResult = (ListView) distributerFragmentView.findViewById(R.id.lvProductResult);
        lvProductResult.setOnItemClickListener(this);
        btnSubmit = (Button) distributerFragmentView.findViewById(R.id.Distributer_fragment_submit_button);
        btnSubmit.setOnClickListener(this);
        tvNoResultFound = (TextView) distributerFragmentView.findViewById(R.id.tvNoResultFound);

        // Both adapters are given this fragment, which implements View.OnClickListener. onClick
        // handles views with the distributor or product row id and reads the row's object from the
        // view's tag.
        distributorAdapter = new DistributorListAdapter(getActivity(), arrDistributor, this);
        lvDistributorResult.setAdapter(distributorAdapter);
        productAdapter = new DistributorListAdapter(getActivity(), arrProduct, this, true);
        lvProductResult.setAdapter(productAdapter);

        databaseHandler = new DatabaseHandler(getActivity());
        // The favourites list is laid out vertically and starts hidden. It becomes visible only
        // after a distributor is picked through onClick, and the product watcher hides it again on
        // any product text change it handles.
        favProductRV = (RecyclerView) distributerFragmentView.findViewById(R.id.fragment_dist_rv_hist_prod);
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        favProductRV.setLayoutManager(manager);
        adapter = new NewFavProductRVAdapter(context, new ArrayList<NewProductSearchModel>(), 1);
        favProductRV.setAdapter(adapter);
        favProductRV.setVisibility(View.GONE);

    }

    /**
     * Loads the favourite products saved for this distributor id into the horizontal list and
     * makes the list visible.
     */
    public void getFavProdData(String distId) {
        // dataChange swaps the adapter's rows for this query result. An empty result still makes
        // the list visible, just with no rows.
        ArrayList<NewProductSearchModel> list = (ArrayList<NewProductSearchModel>) databaseHandler.getFavProdDataByDist(distId);
        adapter.dataChange(list);

        Log.e(TAG, "getFavProdData: " + distId + " Size-" + list.size());
        favProductRV.setVisibility(View.VISIBLE);

    }

    /*Treated as pending when the cart cannot be read*/
    private boolean isDistributorOrderPending() {
        boolean pending = true;
        try {
            CartOrm cartOrm = new CartOrm(getActivity());
            // Counts cart entries of type DISTRIBUTOR for the logged-in user, passing empty
            // strings for the other two filters. One or more entries means an order is pending.
            if (cartOrm.getCartByType(CartDao.CartType.DISTRIBUTOR.toString(), preferences.getUserId(), "", "").size() <= 0) {
                pending = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pending;
    }

    private void addOnTextChangeListener(final EditText textView) {
        // Each field keeps one watcher: the one added before, held in the field's tag, is removed
        // first, so adding it again on every resume does not run each change more than once.
        textView.removeTextChangedListener((TextWatcher) textView.getTag());
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // One watcher class serves both fields and chooses its branch by the id of the
                // field it was created for.
                switch (textView.getId()) {
                    case R.id.atvDistributorName:

                        // With the switch off, this change came from code and is skipped, and the
                        // else branch turns the switch back on for the next change.
                        if (addDistributorTextWatcher) {
                            // Text that still equals the selected distributor's name or firm name,
                            // ignoring case, keeps the selection and starts no search. Example:
                            // with firm name ABC PHARMA selected, deleting the last letter gives
                            // ABC PHARM. That matches neither name, so the selection is dropped
                            // and ABC PHARM is searched.
                            if (!(selectedDistributor != null && (selectedDistributor.getDistributorName().equalsIgnoreCase(s.toString()) || selectedDistributor.getFirmName().equalsIgnoreCase(s.toString())))) {
                                if (s.length() > 0) {
                                    selectedDistributor = null;
                                    tvNoResultFound.setVisibility(View.GONE);
                                    // Product state belongs to the old distributor, so it is
                                    // cleared. The setText below also runs the product watcher's
                                    // clearing branch.
                                    arrProduct.clear();
                                    selectedProduct = null;
                                    atvProductName.setText("");
                                    // Network state is checked on every change, so one session can
                                    // move between server and local search as connectivity
                                    // changes.
                                    if (Utils.isNetworkAvailable(getActivity())) {
                                        getDistributorDataOnline("" + s);
                                    } else {
                                        getDistributorDataOffline("" + s);
                                    }
                                } else {
                                    // An emptied field resets everything. The host is told, the
                                    // pending online lookup is cancelled, both result lists are
                                    // cleared and the distributor result list is hidden.
                                    iDistributorSelection.onDistributorEdited();
                                    if (distributorNameDataTransfer != null)
                                        distributorNameDataTransfer.cancel();
                                    pbDistributorName.setVisibility(View.GONE);
                                    tvNoResultFound.setVisibility(View.GONE);
                                    lvDistributorResult.setVisibility(View.GONE);
                                    arrDistributor.clear();
                                    distributorAdapter.notifyDataSetChanged();

                                    selectedDistributor = null;
                                    arrProduct.clear();
                                    selectedProduct = null;
                                    atvProductName.setText("");

                                }
                            }
                        } else {
                            addDistributorTextWatcher = true;
                        }
                        break;
                    case R.id.atvProductName:
                        if (addProductTextWatcher) {
                            // The favourites list is hidden on every handled product change,
                            // including clearing the field.
                            favProductRV.setVisibility(View.GONE);
                            if (s.length() > 0) {
                                if (selectedDistributor != null) {
                                    tvNoResultFound.setVisibility(View.GONE);
                                    if (Utils.isNetworkAvailable(getActivity())) {
                                        getProductDataOnline("" + s, selectedDistributor.getDistributorId());
                                    } else {
                                        getProductDataOffline("" + s, selectedDistributor.getDistributorId());
                                    }
                                } else {
                                    // Without a selected distributor the product text is wiped at
                                    // once. That setText re-enters this watcher with empty text
                                    // and takes the clearing branch.
                                    atvProductName.setText("");
                                }
                            } else {
                                // Empty text cancels only the online lookup. An offline
                                // ProductSearch still in flight discards its results in onSuccess,
                                // because the field is then blank.
                                if (productNameDataTransfer != null)
                                    productNameDataTransfer.cancel();
                                lvProductResult.setVisibility(View.GONE);
                                pbProduct.setVisibility(View.GONE);
                                tvNoResultFound.setVisibility(View.GONE);
                                arrProduct.clear();
                                productAdapter.notifyDataSetChanged();
                            }
                        } else {
                            addProductTextWatcher = true;
                        }
                        break;
                }
            }
        };
        // The watcher is kept in the view's tag so the next call can find and remove it.
        textView.setTag(watcher);
        textView.addTextChangedListener(watcher);

    }

    private void getDistributorDataOnline(String searchString) {
        // Each call replaces the previous request. The old transfer is cancelled, and the region
        // is reloaded so the city code in the URL follows the current preference.
        if (distributorNameDataTransfer != null)
            distributorNameDataTransfer.cancel();
        if (preferences != null) {
            selectedRegion = preferences.getSelectedRegion();
        } else {
            selectedRegion = new RegionDao();
        }
        distributorNameDataTransfer = new GetDataTransfer(Urls.getDistributorUrl(selectedRegion.getCityCode(), searchString), new DataTransferProgress() {
            @Override
            public void onSuccess(JSONObject result) {
                pbDistributorName.setVisibility(View.GONE);
                tvNoResultFound.setVisibility(View.GONE);
                Log.e(TAG, "onSuccess: " + result);
                // A null reply, an unsuccessful reply and a successful reply with no distributors
                // all end the same way: the no-result text is shown and the list is hidden.
                if (result != null) {
                    JSONObject obj = result.optJSONObject("GetDistributorResult");

                    // The success flag is compared as the string "true", ignoring case. Any other
                    // value, or a reply without this object, shows "no result".
                    if (obj != null && obj.optString("bln_Success").equalsIgnoreCase("true")) {
                        JSONArray distributorArray = obj.optJSONArray("distributors");
                        // Old results are cleared only after a successful reply. A failed reply
                        // leaves them in arrDistributor, with the list hidden.
                        arrDistributor.clear();
                        if (distributorArray != null && distributorArray.length() > 0) {
                            /*Add every distributor in arrDistributor arraylist*/
                            for (int i = 0; i < distributorArray.length(); i++) {
                                // One DistributorDao is built per array entry from the string
                                // fields Id, Name, FirmName and Address. optString yields an empty
                                // string for a missing key.
                                DistributorDao distributor = new DistributorDao();
                                JSONObject objDistributor = distributorArray.optJSONObject(i);
                                distributor.setDistributorId(objDistributor.optString("Id"));
                                distributor.setDistributorName(objDistributor.optString("Name"));
                                Log.d("", "Adding Firm name:: " + objDistributor.optString("FirmName"));

                                if (objDistributor.optString("FirmName") != null) {
                                    distributor.setFirmName(objDistributor.optString("FirmName"));
                                } else {
                                    distributor.setFirmName(objDistributor.optString("Name"));
                                }
                                distributor.setDistributorAddress(objDistributor.optString("Address"));
                                // The area id comes from the region used for this request, not
                                // from the reply.
                                distributor.setAreaId(selectedRegion.getCityCode());
                                // Nested products and companies are copied onto the distributor
                                // only when their arrays are present and non-empty. Otherwise
                                // those details stay unset.
                                JSONArray productArray = objDistributor.optJSONArray("products");
                                if (productArray != null && productArray.length() > 0) {
                                    ArrayList<ProductDao> productList = new ArrayList<>();
                                    for (int j = 0; j < productArray.length(); j++) {
                                        ProductDao product = new ProductDao();
                                        JSONObject objProduct = productArray.optJSONObject(j);
                                        product.setProductId(objProduct.optString("Id"));
                                        product.setProductName(objProduct.optString("Name"));
                                        product.setProductRate(objProduct.optString("Rate"));
                                        product.setProd_code(objProduct.optString("ProdCode"));
                                        product.setProductScheme(objProduct.optString("Scheme"));
                                        productList.add(product);
                                    }
                                    distributor.setProductDetails(productList);
                                }
                                JSONArray companyArray = objDistributor.optJSONArray("companies");
                                if (companyArray != null && companyArray.length() > 0) {
                                    ArrayList<CompanyDao> companyList = new ArrayList<>();
                                    for (int j = 0; j < companyArray.length(); j++) {
                                        CompanyDao company = new CompanyDao();
                                        JSONObject objCompany = companyArray.optJSONObject(j);
                                        company.setCompanyCode(objCompany.optString("CompCode"));
                                        // The company id is read as an int and turned into a
                                        // string. A missing or non-numeric Id therefore becomes 0.
                                        company.setCompanyId("" + objCompany.optInt("Id"));
                                        company.setCompanyName(objCompany.optString("Name"));
                                        companyList.add(company);
                                    }
                                    distributor.setCompanyDetails(companyList);
                                }
                                arrDistributor.add(distributor);

                            }
                        }
                        if (arrDistributor.size() > 0) {
                            tvNoResultFound.setVisibility(View.GONE);
                            lvDistributorResult.setVisibility(View.VISIBLE);
                            distributorAdapter.notifyDataSetChanged();
                        } else {
                            tvNoResultFound.setVisibility(View.VISIBLE);
                            lvDistributorResult.setVisibility(View.GONE);
                        }

                    } else {
                        tvNoResultFound.setVisibility(View.VISIBLE);
                        lvDistributorResult.setVisibility(View.GONE);
                    }
                } else {
                    tvNoResultFound.setVisibility(View.VISIBLE);
                    lvDistributorResult.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(final ErrorDao error) {
                // The error path posts its UI work through the activity kept in context, which is
                // still there when the error arrives after the fragment was detached.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pbDistributorName.setVisibility(View.GONE);
                        tvNoResultFound.setVisibility(View.VISIBLE);
                        lvDistributorResult.setVisibility(View.GONE);
                        Toast.makeText(context, "Error: " + error.getException(), Toast.LENGTH_LONG).show();
                    }
                });

            }

            @Override
            public void onCancel() {
                tvNoResultFound.setVisibility(View.VISIBLE);
                pbDistributorName.setVisibility(View.GONE);
            }
        });
        distributorNameDataTransfer.execute();
        // The spinner is shown right after the request starts. Each callback hides it again.
        pbDistributorName.setVisibility(View.VISIBLE);
    }

    private void getDistributorDataOffline(String searchString) {
        // Same flow as the online search, but against the local data. A running offline search is
        // cancelled first.
        if (offlineDistributorSearch != null) {
            offlineDistributorSearch.cancel();
        }
        offlineDistributorSearch = new DistributorSearch(getActivity(), searchString, new OfflineDataTransferProgress() {
            @Override
            public void onSuccess(ArrayList<?> result) {
                pbDistributorName.setVisibility(View.GONE);

                arrDistributor.clear();
                // Results are dropped if the field was emptied while the search ran, so a late
                // reply cannot refill the list for cleared text. The cast relies on
                // DistributorSearch delivering DistributorDao items.
                if (atvDistributorName.getText().toString().trim().length() > 0) {
                    arrDistributor.addAll((Collection<? extends DistributorDao>) result);

                    if (arrDistributor.size() > 0) {
                        tvNoResultFound.setVisibility(View.GONE);
                        lvDistributorResult.setVisibility(View.VISIBLE);
                    } else {
                        tvNoResultFound.setVisibility(View.VISIBLE);
                        lvDistributorResult.setVisibility(View.GONE);
                    }
                } else {
                    tvNoResultFound.setVisibility(View.VISIBLE);
                    lvDistributorResult.setVisibility(View.GONE);
                }

                // The adapter is notified on every success path here, including when the list was
                // emptied.
                distributorAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(ErrorDao error) {
                // Same reset as the online error path, without the toast.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvNoResultFound.setVisibility(View.VISIBLE);
                        pbDistributorName.setVisibility(View.GONE);
                        lvDistributorResult.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onCancel() {
                tvNoResultFound.setVisibility(View.VISIBLE);
                pbDistributorName.setVisibility(View.GONE);
            }
        }, false);
        // Here the spinner is shown before execute, the reverse of the online order.
        pbDistributorName.setVisibility(View.VISIBLE);
        offlineDistributorSearch.execute();

    }

    private void getProductDataOnline(String searchString, String dist_code) {

        // dist_code is the selected distributor's id, passed in by the product watcher. The
        // previous product request is cancelled first.
        if (productNameDataTransfer != null) {
            productNameDataTransfer.cancel();
        }

        if (preferences != null) {
            selectedRegion = preferences.getSelectedRegion();
        } else {
            selectedRegion = new RegionDao();
        }
        productNameDataTransfer = new GetDataTransfer(Urls.getProductsUrl(searchString, dist_code), new DataTransferProgress() {
            @Override
            public void onSuccess(JSONObject result) {
                pbProduct.setVisibility(View.GONE);
                if (result != null) {
                    // The entries of the "GetWhProductsResult" array replace the previous contents
                    // of arrProduct. A reply without that array leaves it empty.
                    JSONArray productArray = result.optJSONArray("GetWhProductsResult");
                    arrProduct.clear();
                    for (int i = 0; productArray != null && i < productArray.length(); i++) {
                        ProductDao product = new ProductDao();
                        JSONObject objProducts = productArray.optJSONObject(i);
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
                        // ProductId fills both the product id and prod_no. Every product from this
                        // reply is flagged as belonging to a distributor, and its distributor id
                        // comes from wholesalerid.
                        product.setProductId(objProducts.optString("ProductId"));
                        product.setProd_no(objProducts.optString("ProductId"));
                        product.setProductName(objProducts.optString("ProductName"));
                        product.setProductForDistributor(true);
                        Log.d("DFrag", objProducts.optString("ProdCode"));

                        product.setProd_code(objProducts.optString("ProdCode"));
                        product.setVat(objProducts.optString("VAT"));
                        product.setProductForDistributor(true);
                        product.setDistributorId(objProducts.optString("wholesalerid"));
                        // A missing or empty Stock is stored as an empty string.
                        if (Utils.isEmpty(objProducts.optString("Stock"))) {
                            product.setStock("");
                        } else {
                            product.setStock(objProducts.optString("Stock"));
                        }
                        arrProduct.add(product);
                    }

                    /**
                     * Update distributor product list
                     */
                    selectedDistributor.setProductDetails(arrProduct);
                    selectedDistributor.getProductDetails();
                    // A product writer that is still running is cancelled, with interruption
                    // allowed, before the new list is shown.
                    if (createOrUpdateProductAsync != null) {
                        if (!createOrUpdateProductAsync.isCancelled()) {
                            createOrUpdateProductAsync.cancel(true);
                        }
                    }
                    if (arrProduct.size() > 0) {
                        Log.d(TAG, "size : " + arrProduct.size());
                        tvNoResultFound.setVisibility(View.GONE);
                        lvProductResult.setVisibility(View.VISIBLE);
                        productAdapter.notifyDataSetChanged();
                    } else {
                        Log.d(TAG, "size : " + arrProduct.size());
                        tvNoResultFound.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(final ErrorDao error) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pbProduct.setVisibility(View.GONE);
                        tvNoResultFound.setVisibility(View.VISIBLE);
                        lvProductResult.setVisibility(View.GONE);
                        Toast.makeText(context, "Error: " + error.getException(), Toast.LENGTH_LONG).show();
                    }
                });

            }

            @Override
            public void onCancel() {
                pbProduct.setVisibility(View.GONE);
                tvNoResultFound.setVisibility(View.VISIBLE);
            }
        });
        // The spinner is shown and the no-result text hidden right after the request starts.
        // onSuccess hides the spinner when the reply arrives.
        productNameDataTransfer.execute();
        pbProduct.setVisibility(View.VISIBLE);
        tvNoResultFound.setVisibility(View.GONE);
    }

    private void getProductDataOffline(String searchString, String distributorId) {
        Log.d(TAG, "dis id: " + distributorId + " str: " + searchString);
        // A running offline product search is cancelled before the next one starts for the same
        // distributor id.
        if (offlineProductSearch != null) {
            offlineProductSearch.cancel();
        }
        offlineProductSearch = new ProductSearch(getActivity(), searchString, distributorId, new OfflineDataTransferProgress() {
            @Override
            public void onSuccess(ArrayList<?> result) {
                arrProduct.clear();
                pbProduct.setVisibility(View.GONE);
                // As in the distributor search, results for a field that was emptied meanwhile are
                // dropped. The cast relies on ProductSearch delivering ProductDao items.
                if (atvProductName.getText().toString().trim().length() > 0) {
                    arrProduct.addAll((Collection<? extends ProductDao>) result);

                    if (arrProduct.size() > 0) {
                        lvProductResult.setVisibility(View.VISIBLE);
                        tvNoResultFound.setVisibility(View.GONE);
                    } else {
                        lvProductResult.setVisibility(View.GONE);
                        tvNoResultFound.setVisibility(View.VISIBLE);
                    }
                } else {
                    lvProductResult.setVisibility(View.GONE);
                }
                // A new adapter is built around arrProduct on each reply and replaces
                // productAdapter. Later notifyDataSetChanged calls in the watcher therefore reach
                // this new adapter.
                productAdapter = new DistributorListAdapter(getActivity(), arrProduct, DistributorFragment.this, true);
                lvProductResult.setAdapter(productAdapter);
            }

            @Override
            public void onError(ErrorDao error) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pbProduct.setVisibility(View.GONE);
                        tvNoResultFound.setVisibility(View.VISIBLE);
                        lvProductResult.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
        pbProduct.setVisibility(View.VISIBLE);
        tvNoResultFound.setVisibility(View.GONE);
        offlineProductSearch.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Both lists share this listener, so rows are told apart by the clicked row view's id, not
        // by which ListView fired.
        switch (v.getId()) {
            case R.id.distributor_list_item:
                // Picking a distributor saves its id for onResume to restore. The switch is turned
                // off so the setText below starts no search, and the result list is then cleared
                // and hidden.
                selectedDistributor = arrDistributor.get(position);
                preferences.setSelectedDistributorId(selectedDistributor.getDistributorId());
                addDistributorTextWatcher = false;
                if (Utils.isEmpty(selectedDistributor.getFirmName())) {
                    /*Set distributor name*/
                    atvDistributorName.setText(selectedDistributor.getDistributorName().toUpperCase());
                } else {
                    /*Set distributor name*/
                    atvDistributorName.setText(selectedDistributor.getFirmName().toUpperCase());
                }
                arrDistributor.clear();
                distributorAdapter.notifyDataSetChanged();
                lvDistributorResult.setVisibility(View.GONE);
                atvProductName.requestFocus();
                iDistributorSelection.onDistributorSelected();
                break;
            case R.id.product_list_item:
                // The product and the current distributor travel to ProductInfoListActivity as
                // Intent extras, so both types must be Serializable or Parcelable for putExtra to
                // accept them.
                selectedProduct = arrProduct.get(position);
                /*go to product info activity*/
                Intent productIntent = new Intent(getActivity(), ProductInfoListActivity.class);
                productIntent.putExtra("PRODUCT", selectedProduct);
                productIntent.putExtra("DISTRIBUTOR", selectedDistributor);
                productIntent.putExtra("IS_FROM_DISTRIBUTOR_SEARCH", true);
                startActivity(productIntent);
                break;
            default:
                Toast.makeText(getActivity(), "ID not matched", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Distributer_fragment_submit_button:
                // The cart opens only while DistributorWisePlaceOrderService is not running. While
                // it runs, a toast asks the user to wait.
                if (!Utils.isServiceRunning(getActivity(), DistributorWisePlaceOrderService.class)) {
                    Intent intent = new Intent(getActivity(), ViewCartActivity.class);
                    intent.putExtra("IS_FROM_DISTRIBUTOR_SEARCH", true);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "Please wait.\nYour order is being placed.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.distributor_list_item:
                // Same selection steps as onItemClick, but the distributor comes from the view's
                // tag and its favourite products are loaded as well. A view without a tag is
                // ignored.
                if (v.getTag() != null) {
                    selectedDistributor = (DistributorDao) v.getTag();
                    preferences.setSelectedDistributorId(selectedDistributor.getDistributorId());
                    addDistributorTextWatcher = false;
                    if (Utils.isEmpty(selectedDistributor.getFirmName())) {
                        /*Set distributor name*/
                        atvDistributorName.setText(selectedDistributor.getDistributorName().toUpperCase());
                    } else {
                        /*Set distributor name*/
                        atvDistributorName.setText(selectedDistributor.getFirmName().toUpperCase());
                    }
                    arrDistributor.clear();
                    distributorAdapter.notifyDataSetChanged();
                    lvDistributorResult.setVisibility(View.GONE);
                    atvProductName.requestFocus();
                    iDistributorSelection.onDistributorSelected();

                    //get history List FOR Distributor
                    getFavProdData("" + selectedDistributor.getDistributorId());
                }
                break;
            case R.id.product_list_item:
                // Unlike the distributor branch, a view with no tag here shows a toast instead of
                // being ignored.
                if (v.getTag() != null) {
                    selectedProduct = (ProductDao) v.getTag();
                    /*add all product of filter to selected distributor*/
                    selectedDistributor.setProductDetails(arrProduct);
                    /*go to product info activity*/
                    Intent productIntent = new Intent(getActivity(), ProductInfoListActivity.class);
                    productIntent.putExtra("PRODUCT", selectedProduct);
                    productIntent.putExtra("DISTRIBUTOR", selectedDistributor);
                    productIntent.putExtra("IS_FROM_DISTRIBUTOR_SEARCH", true);
                    startActivity(productIntent);
                } else {
                    Toast.makeText(getActivity(), "tag is null", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                Toast.makeText(getActivity(), "onclick ID not matched", Toast.LENGTH_SHORT).show();
                break;
        }

    }

    public void clearFields() {
        /*Check if edittext are initialized, if not then initialize*/
        if (atvDistributorName == null) {
            atvDistributorName = (EditText) distributerFragmentView.findViewById(R.id.atvDistributorName);
            addOnTextChangeListener(atvDistributorName);
        }
        if (atvProductName == null) {
            atvProductName = (EditText) distributerFragmentView.findViewById(R.id.atvProductName);
            addOnTextChangeListener(atvProductName);
        }

        atvDistributorName.setText("");
        atvProductName.setText("");
    }

    /**
     * Saves the current arrDistributor into the local distributor table on a background thread.
     * Failures are printed and otherwise ignored.
     */
    class CreateOrUpdateDistributorTable extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                DistributorOrm distributorOrm = new DistributorOrm(getActivity());
                distributorOrm.createOrupdate(arrDistributor);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Saves arrProduct into the product table. It then attaches the same list to the stored record
     * of the selected distributor and saves that record too. Failures are printed and ignored.
     */
    class CreateOrUpdateProductTable extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            try {
                ProductOrm productOrm = new ProductOrm(getActivity());
                productOrm.createOrupdate(arrProduct);

                // The distributor step is skipped when no distributor is selected or none is
                // stored under its id.
                if (selectedDistributor != null) {
                    DistributorOrm distributorOrm = new DistributorOrm(getActivity());
                    ArrayList<DistributorDao> distributorList = (ArrayList<DistributorDao>) distributorOrm.getDistributorDetails(selectedDistributor.getDistributorId());
                    if (distributorList != null && distributorList.size() > 0) {
                        distributorList.get(0).setProductDetails(arrProduct);
                        distributorOrm.createOrupdate(distributorList);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }
    }
}
