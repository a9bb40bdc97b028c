/*
 * Runs one HTTP GET on a background AsyncTask and reports the parsed JSON body through a
 * DataTransferProgress callback. execute starts the inner Executor, whose doInBackground calls
 * processHttpRequest. Failures there are reported through onError from the worker thread and yield
 * null, while a non-null result reaches onSuccess on the UI thread via onPostExecute. The
 * manual-sync flag only decides whether timeouts are set.
 */
package com.sk.sms.datatransfer;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.sk.sms.interfaces.DataTransferProgress;
import com.sk.sms.model.ErrorDao;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class GetDataTransfer {

	String url;
	DataTransferProgress transferProgress;
	Executor executor;
	/**
	 * Set only by the three-argument constructor. When true, processHttpRequest leaves the timeout
	 * parameters unset.
	 */
	boolean isFromManualSync = false;

	public GetDataTransfer(String url, DataTransferProgress dataTransferProgress) {
		this.url = url;
		transferProgress = dataTransferProgress;
		isFromManualSync = false;
		executor = new Executor();
	}

	public GetDataTransfer(String url, DataTransferProgress dataTransferProgress, boolean isFromManualSync) {
		this.url = url;
		transferProgress = dataTransferProgress;
		this.isFromManualSync = isFromManualSync;
		executor = new Executor();
	}

	public void execute() {
		try {
		// From API 14 the task joins the shared thread pool so it can run alongside other tasks,
		// while older releases use plain execute. If the first call throws, plain execute is tried
		// instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			executor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			executor.execute();
		}
		} catch (Exception e) {
			executor.execute();
		}
	}

	public void cancel() {
		if (executor != null) {
			try {
				if (!executor.isCancelled()) {
					// Interrupts a running request. A cancelled AsyncTask skips onPostExecute, so
					// no onSuccess follows.
					executor.cancel(true);
				}
			} catch (Exception e) {
			}
		}
	}

	private JSONObject processHttpRequest() {
		StringBuilder builder = new StringBuilder();
		JSONObject jsonObject = new JSONObject();
		try {
			HttpParams httpParams = new BasicHttpParams();
			// Manual syncs run without connection and socket timeouts
			if (!isFromManualSync) {
				// Both limits are 60000 ms: 60 seconds to connect and 60 seconds of waiting
				// between received data.
				HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
				HttpConnectionParams.setSoTimeout(httpParams, 60000);
			}
			HttpClient client = new DefaultHttpClient(httpParams);
			HttpGet httpGet = new HttpGet(url);

			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				String line;
				// Lines are appended without separators. JSON parsing tolerates this because line
				// breaks are only whitespace between tokens.
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				reader.close();
				try {
					jsonObject = new JSONObject(builder.toString());

				} catch (Exception e) {
				    ErrorDao error = new ErrorDao();
					error.setException(e.getMessage());
					error.setExceptionNumber(-1);
					transferProgress.onError(error);
					jsonObject = null;
				}
			} else {
				ErrorDao error = new ErrorDao();
				error.setException("Unable to process.");
				// The HTTP status code becomes the error number, for example 500, whereas parse
				// and I/O failures use -1.
				error.setExceptionNumber(statusCode);
				transferProgress.onError(error);
				jsonObject = null;
			}
			client.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
			ErrorDao error = new ErrorDao();
			error.setException(e.getMessage());
			error.setExceptionNumber(-1);
			transferProgress.onError(error);
			jsonObject = null;
		}
		return jsonObject;

	}

	private class Executor extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			Log.d("GET", "URL: " + url);
			return processHttpRequest();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// A null result means onError already ran inside processHttpRequest, so nothing more
			// is reported here.
			if (result != null) {
				transferProgress.onSuccess(result);
				super.onPostExecute(result);
			}
		}
	}
}
