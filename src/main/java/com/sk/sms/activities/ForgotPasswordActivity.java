/*
 * Sends a password-reset request for the entered email and shows the server's reply in a toast.
 * Tapping submit checks that the field is non-empty and then calls forgotPassword. That method
 * cancels any earlier request, builds a new PostDataTransfer with callbacks, shows a progress
 * dialog and executes the request. Each callback moves its UI work onto the main thread with
 * runOnUiThread, where the dialog is dismissed. The progress dialog and the transfer in flight are
 * the state shared across these steps.
 */
package com.sk.sms.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sk.sms.R;
import com.sk.sms.datatransfer.PostDataTransfer;
import com.sk.sms.interfaces.DataTransferProgress;
import com.sk.sms.model.ErrorDao;
import com.sk.sms.utility.Urls;
import com.sk.sms.utility.Utils;

import org.json.JSONObject;

public class ForgotPasswordActivity extends Activity implements View.OnClickListener {
    private EditText etEmail;
    private Button btnSubmit;
    private PostDataTransfer forgotPasswordTransfer;
    /**
     * Created once in init; it is shown before each request and dismissed only in onSuccess or
     * onError.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        setContentView(R.layout.activity_forgot_password);
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        etEmail = (EditText) findViewById(R.id.etEmail);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot close it while a request runs; only a callback can
        // dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Processing..");
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    private void forgotPassword() {
        // The body is built from the raw field text; Urls formats the parameters.
        String params = Urls.getForgotPasswordParams(etEmail.getText().toString());
        // Cancels the previous transfer before the field is replaced with a new one.
        if (forgotPasswordTransfer != null)
            forgotPasswordTransfer.cancel();
        forgotPasswordTransfer = new PostDataTransfer(Urls.FORGOT_PASSWORD_URL, params, new DataTransferProgress() {
            @Override
            public void onSuccess(final JSONObject result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("", "RESPONSE: " + result);
                        progressDialog.dismiss();
                        // optString returns an empty string when ForgotPasswordResult is missing,
                        // and in that case no toast is shown.
                        String resultStr = result.optString("ForgotPasswordResult");
                        if (!Utils.isEmpty(resultStr)) {
                            Toast.makeText(ForgotPasswordActivity.this, resultStr, Toast.LENGTH_LONG).show();
                        }
                    }
                });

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
                        // The error details in ErrorDao are not shown; the user always sees the
                        // same generic message.
                        Toast.makeText(ForgotPasswordActivity.this, "Unable to process. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
        // Avoids calling show() again when an earlier request already left the dialog open.
        if (!progressDialog.isShowing())
            progressDialog.show();
        // Runs only after the dialog is up, so even a fast response dismisses a dialog that is
        // already showing.
        forgotPasswordTransfer.execute();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmit:
                // Rejects only an exactly empty string; text made only of whitespace still goes to
                // forgotPassword.
                if (etEmail.getText().toString().equals("")) {
                    etEmail.requestFocus();
                    etEmail.setError(Html.fromHtml("<font color = #000000>Please enter User Name</font>"));
                } else {
                    forgotPassword();
                }
                break;
        }
    }
}
