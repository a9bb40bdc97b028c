/*
 * Sends a JSON string as the body of an HTTP POST on a background AsyncTask and returns the parsed
 * JSON reply through a DataTransferProgress callback. It follows the GET transfer's pattern.
 * execute starts the inner Executor, and processHttpRequest builds the request, reads the body and
 * reports failures with onError on the worker thread. onPostExecute then passes any non-null
 * result to onSuccess on the UI thread. Unlike the GET version, the 60-second timeouts are always
 * applied.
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
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class PostDataTransfer {

	String url;
	DataTransferProgress transferProgress;
	Executor executor;
	
	/**
	 * Raw request body, sent as it is with an application/json content type.
	 */
	String reqParams = "";
	
	public PostDataTransfer(String url, String reqParams, DataTransferProgress dataTransferProgress) {
		this.url = url;
		this.reqParams = reqParams;
		transferProgress = dataTransferProgress;
		executor = new Executor();
	}
	
	/**
	 * Each instance holds a single AsyncTask, which can run only once, so a new PostDataTransfer
	 * is needed per request.
	 */
	public void execute(){
		try {
		// API 14 and later use the shared thread pool so posts run in parallel with other tasks.
		// If this throws, plain execute is used instead.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			executor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			executor.execute();
		}
		} catch (Exception e) {
			executor.execute();
		}
	}
	
	public void cancel(){
		if (executor != null) {
			try {
				if (!executor.isCancelled()) {
					executor.cancel(true);
				}
			} catch (Exception e) {
			}
		}
	}
	
	private JSONObject processHttpRequest(){
        StringBuilder builder = new StringBuilder();
        JSONObject jsonObject = new JSONObject();
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
		HttpConnectionParams.setSoTimeout(httpParams, 60000);
		HttpClient client = new DefaultHttpClient(httpParams);
		HttpPost httpPost = new HttpPost(url);
		
		try {
			Log.d("", "Params: " + reqParams);
			StringEntity params = new StringEntity(reqParams);
			params.setContentType("application/json");
			httpPost.setEntity(params);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
        try {
        	 HttpResponse response = client.execute(httpPost);
             StatusLine statusLine = response.getStatusLine();
             int statusCode = statusLine.getStatusCode();
             // Only status 200 counts as success. Any other code, for example 404, is passed to
             // onError as the error number, and jsonObject is set to null.
             if (statusCode == HttpStatus.SC_OK) {
                 HttpEntity entity = response.getEntity();
                 InputStream content = entity.getContent();
                 BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                 String line;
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
             }else{
             	ErrorDao error = new ErrorDao();
 				error.setException("Unable to process.");
 				error.setExceptionNumber(statusCode);
 				transferProgress.onError(error);
 				jsonObject = null;
             }
        } catch (Exception e) {
        	e.printStackTrace();
        	ErrorDao error = new ErrorDao();
			error.setException(e.getMessage());
			error.setExceptionNumber(-1);
			transferProgress.onError(error);
			jsonObject = null;
        }
        // Sits after the try, so the connection manager is shut down both on success and after
        // every caught failure.
        client.getConnectionManager().shutdown();
        return jsonObject;
        
	}

	class Executor extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			return processHttpRequest();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// A null result was already reported through onError, so only a parsed reply is
			// delivered.
			if (result != null) {
				transferProgress.onSuccess(result);
				super.onPostExecute(result);	
			}
		}
		
	}
}
