/*
 * Displays the name and description of one drug, passed as a serialized DrugsDao in the
 * DRUG_DETAILS extra, under an action bar whose back button closes the screen. getIntents runs
 * before init so that drugDetails is set; it falls back to an empty DrugsDao when the extra is
 * absent. Opening and going back use mirrored slide animations.
 */
package com.sk.sms.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sk.sms.R;
import com.sk.sms.customcomponents.ActionBar;
import com.sk.sms.model.DrugsDao;

public class DrugDetailActivity extends Activity implements View.OnClickListener {
    private TextView tvDrugName, tvDescription;
    private ActionBar actionBar;
    /**
     * Never null after getIntents, so init can call its getters safely.
     */
    private DrugsDao drugDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_info);
        getIntents();
        init();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the slide used in onCreate while the activity finishes.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    private void init() {
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setVisibility(View.VISIBLE);
        actionBar.setTitle("DRUG INFO");
        actionBar.setOnClickListener(this);
        actionBar.backButtonVisibility(true);
        actionBar.viewCartVisibility(false);
        tvDrugName = (TextView) findViewById(R.id.tvDrugName);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        tvDrugName.setText(drugDetails.getDrugName());
        // Writes the description to standard output before it is shown on screen.
        System.out.println("DrugDetailActivity drug des: " + drugDetails.getDrugDescription());
        tvDescription.setText(drugDetails.getDrugDescription());
    }

    private void getIntents() {
        Bundle extras = getIntent().getExtras();
        drugDetails = (DrugsDao) extras.getSerializable("DRUG_DETAILS");
        if (drugDetails == null) {
            drugDetails = new DrugsDao();
        }
    }


    @Override
    public void onClick(View view) {
        // Only the back button is handled; any other id is ignored.
        switch (view.getId()) {
            case R.id.rlBackButton:
                this.onBackPressed();
                break;
        }

    }


}
