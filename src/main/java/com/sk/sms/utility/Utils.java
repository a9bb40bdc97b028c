package com.sk.sms.utility;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

	/**
	 * True for null, blank text and "null", the text optString gives for a JSON null and the
	 * placeholder of an empty banner set.
	 */
	public static boolean isEmpty(String str) {
		// "0" and "NULL" differ: "0" is a value, "NULL" counts as empty because of the case-blind
		// match.
		return str == null || str.trim().length() == 0 || str.equalsIgnoreCase("null");
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, for example in flight mode.
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, so none is missed.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			// Compared by class name, since the running list holds component names, not classes.
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public static void showErrorMessage(Context context, String title, String message, String button) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	public static void clearCache(Context context) {
		// Removes the cache directory itself as well as its contents.
		deleteDir(context.getCacheDir());
	}

	private static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			// Children first: File.delete fails on a directory that still has entries.
			for (String child : dir.list()) {
				deleteDir(new File(dir, child));
			}
		}
		return dir != null && dir.delete();
	}

	/**
	 * One field of an order file: quoted, with its quotes doubled, when it holds a comma, a quote
	 * or a line break, so that it stays one field; otherwise as it is.
	 */
	public static String csvField(String value) {
		// (?s) lets . cross line breaks, so text with a line break before its comma still matches.
		// Null comes back as null.
		if (value == null || !value.matches("(?s).*[,\"\r\n].*")) {
			return value;
		}
		// Example: a"b,c becomes "a""b,c".
		return "\"" + value.replace("\"", "\"\"") + "\"";
	}

	public static String getCurrentDate() {
		// Day first, zero-padded, dashes: dd-MM-yyyy.
		return new SimpleDateFormat("dd-MM-yyyy").format(new Date());
	}

	/**
	 * The amount of a cart line, as ViewCartListAdapter computes it: quantity (1 when not given)
	 * times rate, rounded half up to 2 places; 0 when the quantity is empty or a number fails to
	 * parse.
	 */
	public static float updateAmount(String strQty, String strRate) {
		int qty = 1;
		float rate = 0;
		try {
			if (!isEmpty(strQty)) {
				// Rate is parsed only when a quantity is given, so an empty quantity leaves rate
				// at 0 and the amount at 0.
				qty = Integer.valueOf(strQty);
				rate = Float.valueOf(strRate);
			}
		} catch (Exception ex) {
			return 0;
		}
		// The float product is widened to double before rounding. Examples: 3 × 12.50 = 37.50; 2 ×
		// 0.333 = 0.666 → 0.67.
		return BigDecimal.valueOf(qty * rate).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
	}
}
