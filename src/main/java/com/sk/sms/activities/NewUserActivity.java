/*
 * Collects a new user's registration form and posts it. init loads all roles and regions from the
 * local ORM tables into lists and fills the two spinners with their names in the same order, so a
 * spinner position indexes the matching list. On submit, register reads the selected role id and
 * area code by position and adds the device IMEI. It then builds the parameter string with
 * Urls.getRegistrationParams and runs a PostDataTransfer while a non-cancelable progress dialog is
 * shown. Either callback dismisses the dialog, and the server's SaveRegistrationResult text or a
 * generic error appears as a toast.
 */
package com.sk.sms.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.sk.sms.R;
import com.sk.sms.customcomponents.ActionBar;
import com.sk.sms.datatransfer.PostDataTransfer;
import com.sk.sms.interfaces.DataTransferProgress;
import com.sk.sms.model.ErrorDao;
import com.sk.sms.model.RegionDao;
import com.sk.sms.model.RolesDao;
import com.sk.sms.orm.RegionOrm;
import com.sk.sms.orm.RolesOrm;
import com.sk.sms.utility.Urls;
import com.sk.sms.utility.Utils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Registration form: roles and areas come from the local tables, the answer of SaveRegistration is
 * shown to the user.
 */
public class NewUserActivity extends Activity implements View.OnClickListener {
    private EditText etName, etFirmName, etAddress, etContact, etEmail, etDrugLicNo, etPartyCode;
    private Spinner spRole, spArea;
    /**
     * Kept in the same order as the role spinner's items, so the selected position maps straight
     * back to a role id.
     */
    private List<RolesDao> roles = new ArrayList<RolesDao>();
    /**
     * Kept in the same order as the area spinner's items; the selected entry's city code is what
     * gets sent as the area id.
     */
    private List<RegionDao> regions = new ArrayList<RegionDao>();
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user);
        init();
    }

    private void init() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("New User");
        actionBar.backButtonVisibility(true);
        actionBar.setOnClickListener(this);
        etName = (EditText) findViewById(R.id.etName);
        etFirmName = (EditText) findViewById(R.id.etFirmName);
        etAddress = (EditText) findViewById(R.id.etAddress);
        etContact = (EditText) findViewById(R.id.etContact);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etDrugLicNo = (EditText) findViewById(R.id.etDrugLicNo);
        etPartyCode = (EditText) findViewById(R.id.etPartyCode);
        spRole = (Spinner) findViewById(R.id.spRole);
        spArea = (Spinner) findViewById(R.id.spArea);
        ((Button) findViewById(R.id.btnSubmit)).setOnClickListener(this);
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so only the request callbacks can close it while the registration runs.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Processing..");

        ArrayList<String> roleNames = new ArrayList<String>();
        ArrayList<String> areaNames = new ArrayList<String>();
        // If loading throws, the lists keep their field initializers, so a failed load leaves a
        // spinner empty and register then sends an empty id for it.
        try {
            roles = new RolesOrm(this).getAllRoles();
            regions = new RegionOrm(this).getAllRegion();
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (RolesDao role : roles) {
            roleNames.add(role.getRoleName());
        }
        for (RegionDao region : regions) {
            areaNames.add(region.getCityName());
        }
        spRole.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, roleNames));
        spArea.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, areaNames));
    }

    private void register() {
        // getSelectedItemPosition returns -1 (AdapterView.INVALID_POSITION) when a spinner has no
        // items, which maps to an empty id instead of indexing the list.
        String roleId = spRole.getSelectedItemPosition() < 0 ? "" : roles.get(spRole.getSelectedItemPosition()).getRoleId();
        String areaId = spArea.getSelectedItemPosition() < 0 ? "" : regions.get(spArea.getSelectedItemPosition()).getCityCode();
        String params = Urls.getRegistrationParams(etName.getText().toString(), etFirmName.getText().toString(),
                etAddress.getText().toString(), etContact.getText().toString(), etEmail.getText().toString(), roleId,
                etDrugLicNo.getText().toString(), getImei(), areaId, etPartyCode.getText().toString());
        // The request is started first and the dialog shown right after; the success and error
        // callbacks each dismiss it.
        new PostDataTransfer(Urls.REGISTRATION_URL, params, new DataTransferProgress() {
            @Override
            public void onSuccess(final JSONObject result) {
                progressDialog.dismiss();
                // optString yields "" when the key is missing, so such an answer closes the dialog
                // without any toast.
                String resultStr = result.optString("SaveRegistrationResult");
                if (!Utils.isEmpty(resultStr)) {
                    Toast.makeText(NewUserActivity.this, resultStr, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(ErrorDao obj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(NewUserActivity.this, "Unable to process. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).execute();
        progressDialog.show();
    }

    private String getImei() {
        // getDeviceId throws SecurityException without the phone-state permission; the catch then
        // sends an empty IMEI so registration still proceeds.
        try {
            return ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onClick(View view) {
        // Both the action bar's back button and the submit button reach this listener, since each
        // was given this activity in init.
        switch (view.getId()) {
            case R.id.rlBackButton:
                onBackPressed();
                break;
            case R.id.btnSubmit:
                register();
                break;
        }
    }
}
