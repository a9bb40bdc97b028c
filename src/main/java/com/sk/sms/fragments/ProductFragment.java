/*
 * Searches products by name as the user types and lists the matches. When the network is up, each
 * change to the product field asks the server, and otherwise a local search runs. Either way the
 * results refill the shared arrProduct list behind the adapter. Online results are also copied and
 * saved to the local product table by an inner background task. Each new search cancels the
 * previous one of its kind, so only the latest query updates the list. Tapping a row opens its
 * product details, and the submit button opens the cart unless an order is still being placed.
 */
package com.sk.sms.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sk.sms.R;
import com.sk.sms.activities.PlaceOrderActivity;
import com.sk.sms.activities.ProductInfoListActivity;
import com.sk.sms.activities.ViewCartActivity;
import com.sk.sms.adapter.DistributorListAdapter;
import com.sk.sms.datatransfer.GetDataTransfer;
import com.sk.sms.datatransfer.offline.ProductSearch;
import com.sk.sms.interfaces.DataTransferProgress;
import com.sk.sms.interfaces.OfflineDataTransferProgress;
import com.sk.sms.model.ErrorDao;
import com.sk.sms.model.ProductDao;
import com.sk.sms.model.RegionDao;
import com.sk.sms.orm.ProductOrm;
import com.sk.sms.services.ProductWisePlaceOrderService;
import com.sk.sms.utility.SmsPreferences;
import com.sk.sms.utility.Urls;
import com.sk.sms.utility.Utils;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as click listener for both the submit button and the result rows, since it is passed to
 * the adapter; onClick tells them apart by view id.
 */
public class ProductFragment extends Fragment implements View.OnClickListener {
    public static boolean flagProcessOrder = true;
    /**
     * Static, so shared by every instance. While addProductTextWatcher is false, the next text
     * change is skipped once and the flag is set back to true, so a programmatic setText can avoid
     * starting a search.
     */
    static boolean addProductTextWatcher = true,addDistributorTextWatcher=true;
    EditText atvDistributorName,atvProductName;
    TextView tvNoResultFound;
    ProgressBar pbDistributorName,pbProduct;
    ListView lvProductResult,lvDistributorResult;

    /**
     * Backs productAdapter; both search paths clear and refill this same list in place and then
     * notify the adapter, so it must never be replaced by a new list.
     */
    ArrayList<ProductDao> arrProduct;
    DistributorListAdapter productAdapter;
    ProductDao selectedProduct;
    /**
     * Hold the running online and offline searches so that the next keystroke can cancel them
     * before starting a new one.
     */
    GetDataTransfer productNameDataTransfer;
    ProductSearch offlineProductSearch;
    SmsPreferences preferences;
    /**
     * Starts as an empty region until onActivityCreated, and later each online search, reads the
     * selected region from preferences.
     */
    RegionDao selectedRegion = new RegionDao();
    /**
     * The latest background save of online results; an older one is cancelled before a new one
     * starts.
     */
    CreateOrUpdateProductTable createOrUpdateProductAsync;
    Button btnSubmit;

    View productFragmentView;
    /**
     * The activity captured in init; the error callbacks use it to post work to the UI thread and
     * to show toasts.
     */
    private Activity context;

    private String TAG="ProductFragment";

    /**
     * Factory that puts msg into the argument bundle under the key "msg".
     */
    public static ProductFragment newInstance(String msg) {
        ProductFragment fragment = new ProductFragment();
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The region's city code is what getProductDataOnline puts into the products URL.
        preferences=new SmsPreferences(getActivity());
        if (preferences != null) {
            selectedRegion = preferences.getSelectedRegion();

        } else {
            selectedRegion = new RegionDao();
        }
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the distributor layout; init hides its distributor field and container so only
        // the product search is shown.
        productFragmentView = inflater.inflate(R.layout.fragment_distributer, container, false);
        init();
        return productFragmentView;
    }

    @Override
    public void onResume() {
        // Puts the cursor after the last character of whatever is already typed, e.g. position 4
        // for "para".
        int pos=atvProductName.getText().toString().length();
        atvProductName.setSelection(pos, pos);
        // After a product was added to the cart, clearing the field fires the watcher with empty
        // text. With the flag on, that cancels any online request and empties and hides the list.
        // The list is then made visible again, still empty, and the keyboard is requested for a
        // new search.
        if (PlaceOrderActivity.isProductAddedToCart) {
            atvProductName.setText("");
            lvProductResult.setVisibility(View.VISIBLE);
            if(getActivity()!=null) {
                InputMethodManager imm =(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(atvProductName,InputMethodManager.SHOW_IMPLICIT);
            }

        }
        super.onResume();
    }
    /**
     * This method will initilized all the controls
     */
    private void init() {
        // Runs from onCreateView, so context is set before any search callback can use it.
        context = getActivity();
        pbDistributorName = (ProgressBar)productFragmentView.findViewById(R.id.pbDistributorName);
        atvDistributorName = (EditText)productFragmentView.findViewById(R.id.atvDistributorName);
        atvDistributorName.setVisibility(View.GONE);
        lvDistributorResult = (ListView)productFragmentView.findViewById(R.id.lvDistributorResult);
        RelativeLayout rlDistributorName = (RelativeLayout)productFragmentView.findViewById(R.id.rlDistributorName);
        rlDistributorName.setVisibility(View.GONE);

        arrProduct = new ArrayList<ProductDao>();

        pbProduct = (ProgressBar)productFragmentView.findViewById(R.id.pbProduct);
        atvProductName = (EditText)productFragmentView.findViewById(R.id.atvProductName);
        addOnTextChangeListener(atvProductName);

        lvProductResult = (ListView)productFragmentView.findViewById(R.id.lvProductResult);
        btnSubmit = ((Button)productFragmentView.findViewById(R.id.Distributer_fragment_submit_button));
        btnSubmit.setOnClickListener(this);
        tvNoResultFound=(TextView)productFragmentView.findViewById(R.id.tvNoResultFound);
        // The fragment is passed as listener; onClick expects rows with id product_list_item whose
        // tag is their ProductDao.
        productAdapter = new DistributorListAdapter(getActivity(),arrProduct, this, false);
        lvProductResult.setAdapter(productAdapter);
    }

    /**
     * This function add the on text change listener to the Edit text.
     * @param textView
     */
    private void addOnTextChangeListener(final EditText textView) {
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keyed on the view id so one watcher method could serve several fields; only the
                // product field has a case.
                switch (textView.getId()) {
                    case R.id.atvProductName:
                        if(addProductTextWatcher) {
                            // Each non-empty change searches with the whole current text. Typing
                            // "p" then "pa" starts two searches, and the second cancels the first.
                            if (s.length() > 0) {
                                if (Utils.isNetworkAvailable(getActivity()))
                                    getProductDataOnline(s + "");
                                else
                                    getProductDataOffline(s + "");
                            } else {
                                // Empty text cancels only the online request. It also hides the
                                // list, the no-result message and the progress bar, and clears the
                                // results.
                                if(productNameDataTransfer!=null)
                                    productNameDataTransfer.cancel();
                                lvProductResult.setVisibility(View.GONE);
                                tvNoResultFound.setVisibility(View.GONE);
                                pbProduct.setVisibility(View.GONE);
                                arrProduct.clear();
                                productAdapter.notifyDataSetChanged();
                            }
                        }
                        else
                            addProductTextWatcher=true;
                        break;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * This method will get the Product name list from the online server on keypress in the Edit text
     * @param searchString
     */
    private void getProductDataOnline(String searchString) {
        Log.d(TAG,"getProductDataOnline");
        // Cancelling first keeps a slower, older response from overwriting the results for the
        // newer text.
        if(productNameDataTransfer!=null)
            productNameDataTransfer.cancel();
        // The region is read again on every search, so a region change takes effect on the next
        // keystroke.
        if (preferences != null) {
            selectedRegion = preferences.getSelectedRegion();

        } else {
            selectedRegion = new RegionDao();
        }
        productNameDataTransfer = new GetDataTransfer(Urls.getProductsUrl(selectedRegion.getCityCode(),searchString,""),
                new DataTransferProgress() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        pbProduct.setVisibility(View.GONE);
                        // For a null response only the progress bar is hidden; the previous
                        // results stay on screen.
                        if(jsonObject!=null) {
                            // Results are read from the "GetProductsResult" array. Each element's
                            // fields are copied with optString, so a missing key does not throw.
                            JSONArray productArray = jsonObject.optJSONArray("GetProductsResult");
                            arrProduct.clear();
                            if (productArray != null && productArray.length() > 0) {
                                for (int i = 0; i < productArray.length(); i++) {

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
                                    product.setProductId(objProducts.optString("ProductId"));
                                    product.setProductName(objProducts.optString("ProductName"));
                                    product.setVat(objProducts.optString("VAT"));
                                    arrProduct.add(product);
                                }
                            }
                            //insert and update into database in background
                            if (createOrUpdateProductAsync != null && !createOrUpdateProductAsync.isCancelled())
                                createOrUpdateProductAsync.cancel(true);
                            // The finally block updates the list even if creating or starting the
                            // save task throws; such an exception still propagates after the views
                            // are set.
                            try {
                                // The new task copies arrProduct when it is constructed, so it
                                // saves exactly the results just parsed, even an empty list.
                                createOrUpdateProductAsync = new CreateOrUpdateProductTable();
                                createOrUpdateProductAsync.execute();
                            } finally {
                                // Zero results show the no-result message instead of the list.
                                if (arrProduct.size() > 0) {
                                    tvNoResultFound.setVisibility(View.GONE);
                                    lvProductResult.setVisibility(View.VISIBLE);
                                    productAdapter.notifyDataSetChanged();
                                } else {
                                    lvProductResult.setVisibility(View.GONE);
                                    tvNoResultFound.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(final ErrorDao ex) {
                        // View updates on error are posted to the UI thread through the activity
                        // kept in context, which is still there after the fragment is detached.
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pbProduct.setVisibility(View.GONE);
                                tvNoResultFound.setVisibility(View.VISIBLE);
                                lvProductResult.setVisibility(View.GONE);
                                Toast.makeText(context, "Error: " + ex.getException(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled request only hides the progress bar; the list keeps its
                        // previous contents.
                        pbProduct.setVisibility(View.GONE);
                    }
                });
        // Started before the progress bar is shown; success and error both hide it again.
        productNameDataTransfer.execute();
        pbProduct.setVisibility(View.VISIBLE);
    }

    private void getProductDataOffline(String searchString) {
        if(offlineProductSearch!=null)
            offlineProductSearch.cancel();
        // Runs the same text against local data through ProductSearch, with callbacks that mirror
        // the online ones.
        offlineProductSearch= new ProductSearch(getActivity(), searchString, new OfflineDataTransferProgress() {
            @Override
            public void onSuccess(ArrayList<?> arrayList) {
                pbProduct.setVisibility(View.GONE);
                // Cleared before the text check, so stale results are dropped even when the new
                // ones are discarded.
                arrProduct.clear();
                // The field may have been emptied while the search ran; then the results are
                // ignored and the no-result message is shown.
                if(atvProductName.getText().toString().trim().length()>0) {
                    // The cast assumes every element returned by the offline search is a
                    // ProductDao; generics are erased, so nothing checks this here.
                    arrProduct.addAll((Collection<? extends ProductDao>) arrayList);
                    if (arrProduct.size() > 0) {
                        lvProductResult.setVisibility(View.VISIBLE);
                        tvNoResultFound.setVisibility(View.GONE);
                    } else {
                        lvProductResult.setVisibility(View.GONE);
                        tvNoResultFound.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    lvProductResult.setVisibility(View.GONE);
                    tvNoResultFound.setVisibility(View.VISIBLE);
                }
                productAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(final ErrorDao ex) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pbProduct.setVisibility(View.GONE);
                        tvNoResultFound.setVisibility(View.VISIBLE);
                        lvProductResult.setVisibility(View.GONE);
                        Toast.makeText(context, "Error: " + ex.getException(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
        pbProduct.setVisibility(View.VISIBLE);
        offlineProductSearch.execute();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.Distributer_fragment_submit_button:
                // The cart opens only while ProductWisePlaceOrderService is not running; during an
                // order a long toast asks the user to wait.
                if(!Utils.isServiceRunning(getActivity(), ProductWisePlaceOrderService.class)) {
                    // Keeps the keyboard hidden when this activity's window regains focus after
                    // the next screen.
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    Intent intent = new Intent(getActivity(), ViewCartActivity.class);
                    startActivity(intent);
                }else{
                    Toast.makeText(getActivity(),"Please wait.\nYour order is being placed.",Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.product_list_item:
                // Rows without a tag are ignored. The tag is the chosen ProductDao, passed under
                // the key "PRODUCT"; putExtra accepts it, so ProductDao is Serializable or
                // Parcelable.
                if(view.getTag()!=null) {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    selectedProduct = (ProductDao) view.getTag();
                    Intent intent = new Intent(getActivity(), ProductInfoListActivity.class);
                    intent.putExtra("PRODUCT", selectedProduct);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Writes the search results, as they are when the task is created, into the local product
     * table through ProductOrm. Any failure is only printed and never reaches the UI.
     */
    class CreateOrUpdateProductTable extends AsyncTask<Void,Void,Void>
    {
        /**
         * Copied when the task is created on the UI thread. Later clearing or refilling of
         * arrProduct by a new search cannot change what this task writes.
         */
        ArrayList<ProductDao> products = new ArrayList<ProductDao>(arrProduct);

        @Override
        protected Void doInBackground(Void... params) {

            ProductOrm productOrm;
            try {
                productOrm = new ProductOrm(getActivity());
                // Writes the whole snapshot in one call.
                productOrm.createOrupdate(products);
            } catch (Exception ioe) {
                ioe.printStackTrace();
            }
            return null;
        }
    }
}
