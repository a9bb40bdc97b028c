/*
 * Fetches the current user's orders from the server and shows them in a ListView. onCreate
 * inflates the layout, wires the action bar and a non-cancelable progress dialog, then starts a
 * single Volley GET request. The response listener parses the JSON with Gson into PojoGetOrderList
 * and, if the error code is zero and orders exist, binds them through OrderListAdapter. Both the
 * response and error listeners dismiss the shared progress dialog, and both show a toast when the
 * call fails.
 */
package com.sk.sms.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.sk.sms.AppApplication;
import com.sk.sms.R;
import com.sk.sms.adapter.OrderListAdapter;
import com.sk.sms.customcomponents.ActionBar;
import com.sk.sms.pojoclass.orderlist.PojoGetOrderList;
import com.sk.sms.utility.SmsPreferences;
import com.sk.sms.utility.Urls;

public class NewOrderListActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "OrderListActivty";
    private Activity context;
    private ListView orderLV;
    private ActionBar actionBar;
    /**
     * Shared between the request start and both Volley callbacks; setCancelable(false) keeps the
     * user waiting until one of them dismisses it.
     */
    ProgressDialog progressDialog;
    private SmsPreferences smsPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_order_list);
        init();
    }

    private void init() {
        context = this;
        initViews();
        initValues();
    }

    private void initViews() {
        orderLV = (ListView) findViewById(R.id.activity_order_list_lv_item);
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        smsPreferences = new SmsPreferences(context);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
    }

    private void initValues() {
        actionBar.setVisibility(View.VISIBLE);
        actionBar.setTitle("Order List");
        actionBar.setOnClickListener(this);
        actionBar.backButtonVisibility(true);
        actionBar.viewCartVisibility(false);
        // The request is sent on every creation of this activity; there is no refresh trigger.
        serverOrderListCall();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    private void serverOrderListCall() {
        // Shown before queueing; each callback path dismisses it.
        progressDialog.show();
        // The user id is appended as a query parameter, e.g. user id 42 gives GET_BASE_URL +
        // "getorderlist?userid=42".
        String getOrderListUrl = Urls.GET_BASE_URL + "getorderlist?userid=" + smsPreferences.getUserId();
        Log.e(TAG, "serverOrderListCallUrl: " + getOrderListUrl);
        StringRequest getOrderList = new StringRequest(Request.Method.GET, getOrderListUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "onResponse: " + response);
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                // Starts null so a JsonSyntaxException leaves it null and falls into the failure
                // toast below.
                PojoGetOrderList orderList = null;
                try {
                    orderList = gson.fromJson(response, PojoGetOrderList.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // Dismissed before any early return so the dialog cannot stay on screen.
                progressDialog.dismiss();
                // An empty or unreadable reply is a failed request, not an empty order list.
                if (orderList == null || orderList.getGetorderlistResult() == null) {
                    Toast.makeText(context, "Unable To Process.Please Try Again Later!!", Toast.LENGTH_LONG).show();
                    return;
                }
                // The error code is compared as text after string concatenation, so a code of 1
                // becomes "1" and returns; a non-zero code or an empty order list returns
                // silently, leaving the list empty and showing no toast.
                if (!(orderList.getGetorderlistResult().getErrorCode() + "").equals("0") || orderList.getGetorderlistResult().getOrderdata().size() == 0)
                    return;
                // The adapter receives the whole parsed response rather than just the order list.
                OrderListAdapter adapter = new OrderListAdapter(context, orderList);
                orderLV.setAdapter(adapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e(TAG, "onErrorResponse: " + error);
                Toast.makeText(context, "Unable To Process.Please Try Again Later!!", Toast.LENGTH_LONG).show();
            }
        });
        // Queued on the application-wide Volley queue; Volley delivers both callbacks on the main
        // thread, so touching views and toasts there is allowed.
        AppApplication.getInstance().addToRequestQueue(getOrderList);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled.
        switch (v.getId()) {
            case R.id.rlBackButton:
                onBackPressed();
                break;
        }
    }
}
