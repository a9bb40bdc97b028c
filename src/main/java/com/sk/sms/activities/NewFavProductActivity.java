/*
 * Lists the favourite products stored locally for one distributor, whose code arrives in the
 * launching intent under "Dist_Code". onCreate sets the slide-in animation, inflates the layout,
 * then init wires views before initValues configures the action bar (with the selected city and
 * cart icon) and loads data through getData. Back presses close the region popup first, then check
 * the cart for pending distributor or product items and ask before deleting them. One
 * AlertDialog.Builder field is reused across warnings.
 */
package com.sk.sms.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sk.sms.R;
import com.sk.sms.adapter.NewFavProductRVAdapter;
import com.sk.sms.customcomponents.ActionBar;
import com.sk.sms.customcomponents.RegionListPopup;
import com.sk.sms.database.DatabaseHandler;
import com.sk.sms.interfaces.OnRegionChangedListener;
import com.sk.sms.model.CartDao;
import com.sk.sms.model.NewProductSearchModel;
import com.sk.sms.orm.CartOrm;
import com.sk.sms.utility.SmsPreferences;

import java.util.ArrayList;

public class NewFavProductActivity extends Activity implements View.OnClickListener, OnRegionChangedListener {

    private NewFavProductRVAdapter adapter;
    private SmsPreferences preferences;
    private Activity context;
    private ActionBar actionBar;
    private RegionListPopup regionListPopup;
    private DatabaseHandler databaseHandler;
    private RecyclerView productRV;
    /**
     * Built lazily on the first warning and reused afterwards; every showDialog call replaces its
     * title, message and both listeners.
     */
    private AlertDialog.Builder dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Called before super.onCreate to set the entry animation, the mirror of the slide-right
        // exit used when leaving.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_fav_product);
        init();
    }

    private void init() {
        context = this;
        // initViews must run before initValues, which reads actionBar, productRV and preferences.
        initViews();
        initValues();
    }


    private void initViews() {
        actionBar = (ActionBar) findViewById(R.id.activity_fav_prod_actionbar);
        productRV = (RecyclerView) findViewById(R.id.activity_fav_prod_rv_prod);
        preferences = new SmsPreferences(context);
        // The popup hangs off the action bar and reports region changes back to this activity.
        regionListPopup = new RegionListPopup(context, actionBar, this);
        databaseHandler = new DatabaseHandler(context);
    }

    private void initValues() {
        actionBar.setVisibility(View.VISIBLE);
        actionBar.setTitle("Favourite Product List");
        actionBar.setOnClickListener(this);
        actionBar.backButtonVisibility(true);
        // Assumes a region is already selected; a null region from preferences would throw here.
        actionBar.showLocation(preferences.getSelectedRegion().getCityName());
        actionBar.viewCartVisibility(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        productRV.setLayoutManager(layoutManager);
        // Starts with an empty list so the RecyclerView has an adapter immediately; getData swaps
        // in the real rows.
        adapter = new NewFavProductRVAdapter(context, new ArrayList<NewProductSearchModel>());
        productRV.setAdapter(adapter);
        getData();
    }

    public void getData() {
        // Requires the intent to carry extras: without any, getExtras returns null and this
        // throws, while a missing key yields a null distId that is passed on.
        String distId = getIntent().getExtras().getString("Dist_Code");
        // The cast needs the returned list to be an ArrayList, otherwise ClassCastException is
        // thrown.
        ArrayList<NewProductSearchModel> data = (ArrayList<NewProductSearchModel>) databaseHandler.getFavProdDataByDist(distId);
        adapter.dataChange(data);
    }

    @Override
    public void onRegionChanged() {

    }

    @Override
    public void onClick(View v) {
        // Only the back button and cart icon are handled; other ids fall through.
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


    @Override
    public void onBackPressed() {
        // An open region popup takes the back press: it closes and the screen stays.
        if (regionListPopup.isShowing()) {
            regionListPopup.dismiss();
        } else {
            try {
                // Distributor items are checked first, so when both cart types hold items the user
                // is only asked about, and only deletes, the DISTRIBUTOR ones.
                if (new CartOrm(context).getCartByType(CartDao.CartType.DISTRIBUTOR.toString(), preferences.getUserId(), "", "").size() > 0) {
                    showDialog("Warning", "Your distributor order is still pending in cart and will be cancelled. Do you still want to continue?", CartDao.CartType.DISTRIBUTOR.toString());
                } else {
                    if (new CartOrm(context).getCartByType(CartDao.CartType.PRODUCT.toString(), preferences.getUserId(), "", "").size() > 0) {
                        showDialog("Warning", "Your Product order is still pending in cart and will be cancelled. Do you still want to continue?", CartDao.CartType.PRODUCT.toString());
                    } else {
                        super.onBackPressed();
                        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                    }
                }
            } catch (Exception e) {
                // Any exception from the cart lookups falls back to normal back navigation.
                super.onBackPressed();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        }
    }

    private void showDialog(String title, String message, final String cartType) {
        if (dialog == null)
            dialog = new AlertDialog.Builder(this);

        dialog.setTitle(title).setMessage(message).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Deletes all cart rows of the chosen type, with an empty string as the second
                    // argument.
                    new CartOrm(context).deleteByType(cartType, "");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Placed in finally so the screen closes whether or not the delete succeeded.
                    dialog.dismiss();
                    finish();
                    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

                }
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        if (dialog != null) {
            AlertDialog alertDialog = dialog.create();
            // The isFinishing check avoids showing a dialog on an activity that is already
            // closing, which would fail when adding the window.
            if (alertDialog != null && !alertDialog.isShowing() && !isFinishing()) {
                alertDialog.show();
            }
        }
    }
}
