/*
 * Control runs through callbacks on this service: onStartCommand starts GetDataTransfer with the
 * service as its listener, onSuccess passes the returned names to ManualSync with the service as
 * listener again, and onError and onSyncFinished both end in the same toast and stopSelf.
 */
package com.sk.sms.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.sk.sms.datatransfer.GetDataTransfer;
import com.sk.sms.datatransfer.ManualSync;
import com.sk.sms.interfaces.DataTransferProgress;
import com.sk.sms.interfaces.IManualSync;
import com.sk.sms.model.ErrorDao;
import com.sk.sms.utility.SmsPreferences;
import com.sk.sms.utility.Urls;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Asks GetToken which tables changed since the last update, syncs them with ManualSync, tells the
 * user the outcome and stops.
 */
public class ManualSyncService extends Service implements DataTransferProgress, IManualSync {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new GetDataTransfer(Urls.getTokenUrl(new SmsPreferences(this).getLastUpdateDate()), this, true).execute();
		// If the process is killed, the system does not recreate the service for this start, so an
		// interrupted sync is not retried on its own.
		return START_NOT_STICKY;
	}

	@Override
	public void onSuccess(JSONObject result) {
		ArrayList<String> tableNames = new ArrayList<String>();
		JSONArray tables = result.optJSONArray("GetTokenResult");
		// The null check in the loop condition means a missing or non-array "GetTokenResult"
		// yields an empty list, and ManualSync still runs, with no tables.
		for (int i = 0; tables != null && i < tables.length(); i++) {
			tableNames.add(tables.optString(i));
		}
		new ManualSync(this, tableNames, this).sync();
	}

	@Override
	public void onError(ErrorDao error) {
		// called on the transfer's background thread
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				onSyncFinished(false);
			}
		});
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onSyncFinished(boolean isSuccess) {
		Toast.makeText(getApplicationContext(), isSuccess ? "Data synced successfully." : "Unable to sync data. Please try again later.", Toast.LENGTH_LONG).show();
		// Stops the service once the outcome is shown, so the next start runs a fresh sync.
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A null binder means the service can only be started, never bound.
		return null;
	}
}
