/*
 * Places distributor-type cart orders in the background. onStartCommand reads the offline-mode
 * flag and serial number and clears the fragments' flagProcessOrder. updateListItems then loads
 * the matching cart lines: with a network it marks them INPROCESS and posts them to get an order
 * number, otherwise it marks them OFFLINE and stops. The order number names a CSV written by
 * genrateCSVFile, which UploadCsv saves as an OrderDao and sends over FTP. Success deletes the
 * cart lines and their serial, and failure reverts them to OFFLINE and deletes the order row. In
 * offline mode each success loops back to updateListItems for the next order.
 */
package com.sk.sms.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.sk.sms.datatransfer.PostDataTransfer;
import com.sk.sms.fragments.CompanyFragment;
import com.sk.sms.fragments.DistributorFragment;
import com.sk.sms.fragments.ProductFragment;
import com.sk.sms.interfaces.DataTransferProgress;
import com.sk.sms.model.CartDao;
import com.sk.sms.model.ErrorDao;
import com.sk.sms.model.LoginDetails;
import com.sk.sms.model.OrderDao;
import com.sk.sms.model.OrderDao.Field;
import com.sk.sms.model.OrderSerialDao;
import com.sk.sms.orm.CartOrm;
import com.sk.sms.orm.OrderOrm;
import com.sk.sms.orm.OrderSerialOrm;
import com.sk.sms.utility.SmsPreferences;
import com.sk.sms.utility.Urls;
import com.sk.sms.utility.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.jibble.simpleftp.SimpleFTP;
import org.json.JSONObject;

/**
 * Places the DISTRIBUTOR cart the way PlaceOrderService places company carts: the cart of
 * SERIAL_NUMBER online, and in offline mode the OFFLINE order of SERIAL_NUMBER or, without one,
 * all OFFLINE orders one serial after another.
 */
public class DistributorWisePlaceOrderService extends Service {

	/**
	 * Holds the lines of the single order being placed; updateListItems replaces it, and
	 * genrateCSVFile, getGrandTotal and updateCartStatus all act on whatever it holds.
	 */
	private ArrayList<CartDao> cartList = new ArrayList<CartDao>();
	private SmsPreferences preferences;
	private String date;
	/**
	 * Empty means no specific order; when placing all offline orders it is set to the first serial
	 * that has OFFLINE lines and reset to empty between orders.
	 */
	private String serialNumber = "";
	private boolean isFromOfflineMode;
	private boolean isPlacingAll;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cleared on every start; only UploadCsv.onPostExecute sets them true again.
		DistributorFragment.flagProcessOrder = false;
		ProductFragment.flagProcessOrder = false;
		CompanyFragment.flagProcessOrder = false;
		if (intent != null) {
			Bundle ext = intent.getExtras();
			if (ext != null) {
				isFromOfflineMode = ext.getBoolean("IS_FROM_OFFLINE_MODE", false);
				serialNumber = ext.getString("SERIAL_NUMBER", "");
				// Decided once per start: with no serial, every pending OFFLINE order is placed in
				// turn.
				isPlacingAll = Utils.isEmpty(serialNumber);
			}
		}
		preferences = new SmsPreferences(DistributorWisePlaceOrderService.this);
		// Day-month-year with dashes, taken once per start and reused for every order placed in
		// the offline loop.
		date = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
		updateListItems();
		return super.onStartCommand(intent, flags, startId);
	}

	private void updateListItems() {
		CartOrm cartOrm = new CartOrm(DistributorWisePlaceOrderService.this);
		String type = CartDao.CartType.DISTRIBUTOR.toString();
		cartList = new ArrayList<CartDao>();
		try {
			// Online placement takes this serial's lines whose order_status is "", meaning still
			// in the cart; offline placement takes only lines marked OFFLINE.
			if (!isFromOfflineMode) {
				cartList = (ArrayList<CartDao>) cartOrm.getCartByType(type, preferences.getUserId(), "", serialNumber);
			} else if (!Utils.isEmpty(serialNumber)) {
				cartList = (ArrayList<CartDao>) cartOrm.getCartByType(type, preferences.getUserId(), Field.OFFLINE.toString(), serialNumber);
			} else {
				// the oldest pending order of this type goes first
				for (OrderSerialDao orderSerial : new OrderSerialOrm(DistributorWisePlaceOrderService.this).getAllSerialNumbers()) {
					// Serials without OFFLINE distributor lines are skipped; if none match,
					// cartList ends up empty and the check below stops the service.
					cartList = (ArrayList<CartDao>) cartOrm.getCartByType(type, preferences.getUserId(), Field.OFFLINE.toString(), orderSerial.getSerialNumber());
					if (cartList.size() > 0) {
						serialNumber = orderSerial.getSerialNumber();
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This is also where the offline loop ends: once no serial has OFFLINE lines left, there
		// is nothing more to place.
		if (cartList == null || cartList.size() == 0) {
			stopSelf();
			return;
		}
		if (Utils.isNetworkAvailable(DistributorWisePlaceOrderService.this)) {
			// Marked INPROCESS before the request, so while the order is in flight these lines
			// match neither the "" query nor the OFFLINE query.
			updateCartStatus(Field.INPROCESS.toString());
			getOrderNumber();
		} else {
			updateCartStatus(Field.OFFLINE.toString());
			stopSelf();
		}
	}

	private void getOrderNumber() {
		// The total is the float sum of Utils.updateAmount over the lines, concatenated into the
		// parameters as text.
		String params = Urls.replicateWHPlaceOrderParams(cartList, preferences.getUserId(), "" + getGrandTotal(), date);
		new PostDataTransfer(Urls.PLACE_WH_ORDER, params, new DataTransferProgress() {

			@Override
			public void onSuccess(JSONObject result) {
				if (result != null) {
					// A response without PlaceOrderResult still continues: optString gives "",
					// genrateCSVFile then sets no file path, the upload reports failure, and the
					// lines revert to OFFLINE.
					new UploadCsv(genrateCSVFile(result.optString("PlaceOrderResult"))).execute();
				} else {
					// A null result or a transport error leaves the lines OFFLINE, where a later
					// offline-mode start picks them up again.
					updateCartStatus(Field.OFFLINE.toString());
					stopSelf();
				}
			}

			@Override
			public void onError(ErrorDao error) {
				updateCartStatus(Field.OFFLINE.toString());
				stopSelf();
			}

			@Override
			public void onCancel() {
			}
		}).execute();
	}

	/**
	 * Does the order save, upload and ORM cleanup off the main thread; onPostExecute then decides
	 * on the main thread whether to loop or stop.
	 */
	class UploadCsv extends AsyncTask<Void, Void, Boolean> {

		OrderDao orderDetails;

		public UploadCsv(OrderDao orderDetails) {
			this.orderDetails = orderDetails;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = upload();
			try {
				if (result) {
					// On success the cart lines and the serial row are removed; the OrderDao saved
					// in upload remains as the record of the sent file.
					new CartOrm(DistributorWisePlaceOrderService.this).deleteBySerialNumber(serialNumber);
					new OrderSerialOrm(DistributorWisePlaceOrderService.this).deleteBySerialNumber(serialNumber);
				} else {
					// On failure the lines return to OFFLINE for a later retry, and the order row
					// saved in upload is deleted.
					updateCartStatus(Field.OFFLINE.toString());
					new OrderOrm(DistributorWisePlaceOrderService.this).delete(orderDetails);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			DistributorFragment.flagProcessOrder = true;
			ProductFragment.flagProcessOrder = true;
			CompanyFragment.flagProcessOrder = true;
			if (result) {
				Toast.makeText(getApplicationContext(), "Your order is placed.", Toast.LENGTH_LONG).show();
				if (isFromOfflineMode) {
					// Placing all clears the serial so updateListItems searches every serial
					// again; with a given serial it reruns for that serial, whose lines were just
					// deleted, finds nothing and stops.
					if (isPlacingAll) {
						serialNumber = "";
					}
					updateListItems();
				} else {
					stopSelf();
				}
			} else {
				Toast.makeText(getApplicationContext(), "Their was problem while placing your order. Please try again later.", Toast.LENGTH_LONG).show();
				stopSelf();
			}
		}

		private boolean upload() {
			boolean isUploadSuccess = false;
			try {
				// Saved before connecting, so an order row exists even if the transfer fails;
				// doInBackground deletes it again in that case.
				new OrderOrm(DistributorWisePlaceOrderService.this).createOrupdate(orderDetails);
				SimpleFTP ftp = new SimpleFTP();
				ftp.connect("ftp.orders.example", 21, "FTP_USERNAME", "FTP_PASSWORD");
				// Binary mode sends the CSV bytes unchanged.
				ftp.bin();
				ftp.cwd("web");
				// Only storing an existing file counts as success; a connection alone does not.
				if (!Utils.isEmpty(orderDetails.getFilePath()) && new File(orderDetails.getFilePath()).exists()) {
					ftp.stor(new File(orderDetails.getFilePath()));
					isUploadSuccess = true;
				}
				ftp.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return isUploadSuccess;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Writes the order file, named by the order number, to SMS/order/sent and marks the lines
	 * with the order number. An empty or unsafe order number leaves the file path unset.
	 */
	public OrderDao genrateCSVFile(String orderNumber) {
		OrderDao orderDetails = new OrderDao();
		// If the folder cannot be created, FileWriter throws below and the order keeps no file
		// path.
		File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "SMS/order/sent");
		folder.mkdirs();
		try {
			File file = new File(folder, Utils.isEmpty(orderNumber) ? "" : orderNumber);
			// Canonical paths resolve ".." and separators, so a name such as "../x", or "" which
			// resolves to the folder itself, is not a child of the folder and is rejected.
			if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
				throw new IOException("Invalid order file name: " + orderNumber);
			}
			LoginDetails details = preferences.getLoginDetails();
			// Overwrites any earlier file with the same order number.
			FileWriter writer = new FileWriter(file);
			writer.write(String.format("%s,%s,%s,%s,%s,%s,%s,%s\n", "product_code", "prod_name", "comp", "qty",
					"Party Name", "Address", "Drug_lic_no", "Message"));
			for (CartDao cartDetails : cartList) {
				// Eight columns in header order; every field goes through Utils.csvField, and the
				// party name, address and licence number repeat on each row.
				writer.write(String.format("%s,%s,%s,%s,%s,%s,%s,%s\n", Utils.csvField(cartDetails.getProd_code()), Utils.csvField(cartDetails.getProductName()),
						Utils.csvField(cartDetails.getCompanyCode()), Utils.csvField(cartDetails.getQuantity()), Utils.csvField(details.getPartyName()),
						Utils.csvField(details.getPartyAddress()), Utils.csvField(details.getDrugLicNumber()), Utils.csvField(cartDetails.getMessage())));
				// The order number is set in memory only; the INPROCESS update after the loop
				// saves it along with each line.
				cartDetails.setOrderNumber(orderNumber);
			}
			writer.close();
			updateCartStatus(Field.INPROCESS.toString());
			orderDetails.setFileName(orderNumber);
			orderDetails.setFilePath(file.getAbsolutePath());
			orderDetails.setOrderNumber(orderNumber);
			// The order row is ONLINE as soon as the file is written, before the upload; a failed
			// upload deletes the row rather than changing this status.
			orderDetails.setStatus(Field.ONLINE.toString());
			orderDetails.setOrderDetails(cartList);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.d("", "SERVICE - CSV Generated");
		return orderDetails;
	}

	private float getGrandTotal() {
		float grandTotal = 0;
		for (CartDao cart : cartList) {
			// Each line adds Utils.updateAmount of its quantity and rate to a float running total.
			grandTotal += Utils.updateAmount(cart.getQuantity(), cart.getRate());
		}
		return grandTotal;
	}

	private void updateCartStatus(String orderStatus) {
		// Each line is saved separately; a failing save is logged and the remaining lines are
		// still updated.
		for (CartDao cartDao : cartList) {
			cartDao.setOrderStatus(orderStatus);
			try {
				new CartOrm(DistributorWisePlaceOrderService.this).createOrupdate(cartDao);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
