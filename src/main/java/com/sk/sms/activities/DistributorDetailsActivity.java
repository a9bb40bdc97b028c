/*
 * Shows one distributor's profile, taken from the launching Intent, and hides every row whose
 * value is empty. The user can tap a phone number to dial it, tap the email to open an email app,
 * or open the list of companies assigned to this distributor. onCreate reads the extras first
 * through getIntents, because init needs selectedDistributor and searchType. The activity is the
 * click listener for every tappable view and dispatches each tap by view id in onClick. Opening
 * and going back use mirrored slide animations.
 */
package com.sk.sms.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.sk.sms.R;
import com.sk.sms.customcomponents.ActionBar;
import com.sk.sms.model.DistributorDao;
import com.sk.sms.utility.Utils;

public class DistributorDetailsActivity extends Activity implements View.OnClickListener {
    private TextView tvName, tvAddress, tvArea, tvPhone1, tvPhone2, tvPhone3, tvEmail;
    private ActionBar actionBar;
    /**
     * Never null after getIntents, which falls back to an empty DistributorDao so that init can
     * call its getters.
     */
    private DistributorDao selectedDistributor;
    /**
     * Set from the SEARCH_TYPE extra; it decides whether the assigned-companies button is shown.
     */
    private String searchType = "";
    private Button btnAssignedCompanies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the slide-in animation for this screen; onBackPressed plays the reverse pair.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distributor_detail);
        // Must run before init(), which reads both selectedDistributor and searchType.
        getIntents();
        init();
        // Hides the soft keyboard if a view in the window already holds focus when the screen
        // opens.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed(), so the reverse slide applies to the activity that is
        // finishing.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    private void getIntents() {
        Bundle extras = getIntent().getExtras();
        // A missing SEARCH_TYPE extra leaves searchType null, and init later calls
        // equalsIgnoreCase on it.
        searchType = extras.getString("SEARCH_TYPE");
        selectedDistributor = (DistributorDao) extras.getSerializable("DISTRIBUTOR_DETAILS");
        if (selectedDistributor == null) {
            selectedDistributor = new DistributorDao();
        }

    }

    private void init() {
        tvName = (TextView) findViewById(R.id.tvName);
        // Each field follows the same pattern: fill and show the view when the value is non-empty,
        // otherwise set it GONE so no blank row is left.
        if (!Utils.isEmpty(selectedDistributor.getFirmName())) {
            tvName.setText(selectedDistributor.getFirmName().toUpperCase());
            tvName.setVisibility(View.VISIBLE);
        } else {
            tvName.setVisibility(View.GONE);
        }
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        if (!Utils.isEmpty(selectedDistributor.getDistributorAddress())) {
            tvAddress.setText(selectedDistributor.getDistributorAddress());
            tvAddress.setVisibility(View.VISIBLE);
        } else {
            tvAddress.setVisibility(View.GONE);
        }
        tvArea = (TextView) findViewById(R.id.tvArea);
        if (!Utils.isEmpty(selectedDistributor.getDistributorLocation())) {
            tvArea.setText(selectedDistributor.getDistributorLocation());
            tvArea.setVisibility(View.VISIBLE);
        } else {
            tvArea.setVisibility(View.GONE);
        }
        tvPhone1 = (TextView) findViewById(R.id.tvPhone1);
        if (!Utils.isEmpty(selectedDistributor.getPhone1())) {
            // Wraps the number in HTML underline tags so it looks tappable, and stores the raw
            // number in the tag so onClick can dial it without the styling.
            tvPhone1.setText(Html.fromHtml("<U>" + selectedDistributor.getPhone1() + "</U>"));
            tvPhone1.setTag(selectedDistributor.getPhone1());
            tvPhone1.setOnClickListener(this);
            tvPhone1.setVisibility(View.VISIBLE);
        } else {
            tvPhone1.setVisibility(View.GONE);
        }
        tvPhone2 = (TextView) findViewById(R.id.tvPhone2);
        if (!Utils.isEmpty(selectedDistributor.getPhone2())) {
            tvPhone2.setText(Html.fromHtml("<U>" + selectedDistributor.getPhone2() + "</U>"));
            tvPhone2.setTag(selectedDistributor.getPhone2());
            tvPhone2.setOnClickListener(this);
            tvPhone2.setVisibility(View.VISIBLE);
        } else {
            tvPhone2.setVisibility(View.GONE);
        }
        tvPhone3 = (TextView) findViewById(R.id.tvPhone3);
        if (!Utils.isEmpty(selectedDistributor.getPhone3())) {

            tvPhone3.setText(Html.fromHtml("<U>" + selectedDistributor.getPhone3() + "</U>"));
            tvPhone3.setTag(selectedDistributor.getPhone3());
            tvPhone3.setOnClickListener(this);
            tvPhone3.setVisibility(View.VISIBLE);
        } else {
            tvPhone3.setVisibility(View.GONE);
        }
        tvEmail = (TextView) findViewById(R.id.tvEmail);
        if (!Utils.isEmpty(selectedDistributor.getEmailId())) {

            // The address is stored in the tag, but the email branch of onClick reads the view's
            // displayed text instead.
            tvEmail.setText(Html.fromHtml("<U>" + selectedDistributor.getEmailId() + "</U>"));
            tvEmail.setTag(selectedDistributor.getEmailId());
            tvEmail.setOnClickListener(this);
            tvEmail.setVisibility(View.VISIBLE);
        } else {
            tvEmail.setVisibility(View.GONE);
        }
        btnAssignedCompanies = (Button) findViewById(R.id.btnAssignedCompanies);
        // The button appears only when the screen was opened from a distributor-wise company
        // search; any other SEARCH_TYPE hides it.
        if (searchType.equalsIgnoreCase(ProductSearchHomeActivity.SearchType.DISTRIBUTOR_WISE_COMPANY_SEARCH.toString())) {
            btnAssignedCompanies.setVisibility(View.VISIBLE);
            btnAssignedCompanies.setOnClickListener(this);
        } else {
            btnAssignedCompanies.setVisibility(View.GONE);
        }

        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setVisibility(View.VISIBLE);
        actionBar.setTitle("Distributor Profile");
        // Registers this activity as the action bar's click listener; onClick closes the screen
        // for the rlBackButton id.
        actionBar.setOnClickListener(this);
        actionBar.backButtonVisibility(true);
        actionBar.viewCartVisibility(false);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlBackButton:
                this.onBackPressed();
                break;
            case R.id.tvPhone1:
            case R.id.tvPhone2:
            case R.id.tvPhone3:
                // Reads the plain number set as the tag in init, not the underlined display text.
                String phoneNumber = (String) view.getTag();
                if (!Utils.isEmpty(phoneNumber)) {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + phoneNumber));
                    // Starts the call only when CALL_PHONE is already granted; otherwise the tap
                    // falls through to break and nothing happens.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        startActivity(callIntent);
                        return;
                    }
                }
                break;
            case R.id.tvEmail:
                // EXTRA_EMAIL below expects an array, so the single address is wrapped in a
                // one-element String array.
                String email = tvEmail.getText().toString();
                if (!Utils.isEmpty(email)) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                    // Opens the intent only if some app can handle it, since startActivity with no
                    // matching app would throw ActivityNotFoundException.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
                break;
            case R.id.btnAssignedCompanies:
                // Opens ListActivity in company-wise distributor mode and passes this
                // distributor's company details under COMPANY_DETAILS.
                Intent intent = new Intent(this, ListActivity.class);
                intent.putExtra("SEARCH_TYPE", ProductSearchHomeActivity.SearchType.COMPANY_WISE_DISTRIBUTOR_SEARCH.toString());
                intent.putExtra("COMPANY_DETAILS", selectedDistributor.getCompanyDetails());
                startActivity(intent);
                break;
        }

    }


}
