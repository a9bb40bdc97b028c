/*
 * Runs a live product search. Each edit of the search box cancels the previous Volley request and,
 * for non-empty text, sends a GET built from the text and the selected region's city code. The
 * JSON answer is parsed with Gson, and every product of every distributor is flattened into one
 * NewProductSearchModel row for the adapter. A progress bar shows while a request is pending. A
 * no-result label appears on error or when the flattened list is empty. The cart icon opens
 * ViewCartActivity.
 */
package com.sk.sms.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.sk.sms.AppApplication;
import com.sk.sms.R;
import com.sk.sms.adapter.NewProductSearchRVAdapter;
import com.sk.sms.customcomponents.ActionBar;
import com.sk.sms.model.NewProductSearchModel;
import com.sk.sms.pojoclass.distprodlist.Distdatum;
import com.sk.sms.pojoclass.distprodlist.GetdistprodlistResult;
import com.sk.sms.pojoclass.distprodlist.PojoGetDistProduct;
import com.sk.sms.pojoclass.distprodlist.Proddatum;
import com.sk.sms.utility.SmsPreferences;
import com.sk.sms.utility.Urls;
import com.sk.sms.utility.Utils;

import java.util.ArrayList;

/**
 * Searches a product across the selected area's distributors (getdistprodlist); each row can be
 * made a favourite or added to the PRODUCT cart.
 */
public class NewProductSearchActivity extends Activity implements View.OnClickListener, TextWatcher {

    private NewProductSearchRVAdapter adapter;
    private SmsPreferences preferences;
    private ProgressBar pbSearch;
    private TextView tvNoResultFound;
    /**
     * Holds the request in flight so the next keystroke can cancel it; a cancelled Volley request
     * delivers no callback, so an older answer cannot overwrite the rows of newer text.
     */
    private StringRequest searchRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_product_search);
        preferences = new SmsPreferences(this);
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("Product Search");
        actionBar.setOnClickListener(this);
        actionBar.backButtonVisibility(true);
        // The stored selected region supplies both the name shown here and the city code that
        // scopes every search request.
        actionBar.showLocation(preferences.getSelectedRegion().getCityName());
        actionBar.viewCartVisibility(true);
        pbSearch = (ProgressBar) findViewById(R.id.pbSearch);
        tvNoResultFound = (TextView) findViewById(R.id.tvNoResultFound);
        ((EditText) findViewById(R.id.etSearch)).addTextChangedListener(this);
        RecyclerView rvProducts = (RecyclerView) findViewById(R.id.rvProducts);
        rvProducts.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Starts empty; rows arrive only through dataChange after a search answer.
        adapter = new NewProductSearchRVAdapter(this, new ArrayList<NewProductSearchModel>());
        rvProducts.setAdapter(adapter);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Cancelling first means only the latest text's request can update the list; typing "par"
        // then "para" quickly drops the answer for "par".
        if (searchRequest != null) {
            searchRequest.cancel();
        }
        // An empty box empties the list without sending any request.
        if (Utils.isEmpty(s.toString())) {
            adapter.dataChange(new ArrayList<NewProductSearchModel>());
            return;
        }
        pbSearch.setVisibility(View.VISIBLE);
        String url = Urls.getDistributorProductList(s.toString(), preferences.getSelectedRegion().getCityCode());
        searchRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pbSearch.setVisibility(View.GONE);
                ArrayList<NewProductSearchModel> products = new ArrayList<NewProductSearchModel>();
                GetdistprodlistResult result = new Gson().fromJson(response, PojoGetDistProduct.class).getGetdistprodlistResult();
                // Rows are built only when the body parsed, error_code is "0" and distdata is
                // present; any other answer leaves the list empty, which then shows the no-result
                // label.
                if (result != null && "0".equals(result.getErrorCode()) && result.getDistdata() != null) {
                    for (Distdatum dist : result.getDistdata()) {
                        // Each distributor's products become separate rows carrying that
                        // distributor's name, code and id, so two distributors with 3 and 1
                        // products give 4 rows, and a product sold by both appears twice.
                        for (Proddatum prod : dist.getProddata()) {
                            products.add(new NewProductSearchModel(prod.getProductName(), dist.getDistname(), dist.getDistcode(),
                                    dist.getDistid(), prod.getCompCode(), prod.getMRP(), prod.getRate(), prod.getGST(),
                                    prod.getScheme(), prod.getStock(), prod.getProductCode(), prod.getPack()));
                        }
                    }
                }
                tvNoResultFound.setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.dataChange(products);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pbSearch.setVisibility(View.GONE);
                tvNoResultFound.setVisibility(View.VISIBLE);
            }
        });
        // Volley delivers responses on the main thread, which is why the listeners above touch the
        // views directly.
        AppApplication.getInstance().addToRequestQueue(searchRequest);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the reverse slide animation applies to this screen closing.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlBackButton:
                onBackPressed();
                break;
            case R.id.ivCart:
                Intent intent = new Intent(this, ViewCartActivity.class);
                intent.putExtra("IS_FROM_COMPANY_SEARCH", false);
                intent.putExtra("IS_FROM_DISTRIBUTOR_SEARCH", false);
                startActivity(intent);
                break;
        }
    }
}
