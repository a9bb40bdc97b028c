/*
 * Sends the pending cart as a warehouse order, then uploads it as a CSV file. onStartCommand reads
 * the launch flags, init loads the saved order serials and the preferences, and updateListItems
 * picks the carts to send and marks them INPROCESS. getOrderNumber posts the carts and their
 * total, genrateCSVFile writes one row per cart under the sent or notsent folder, and UploadCsv
 * saves the order record and sends the file by FTP. Network and request failures set the carts
 * back to OFFLINE and stop the service. After each placed order, the offline and online-product
 * modes loop back through updateListItems for the next saved serial.
 */
package com.sk.sms.services;

import android.annotation.SuppressLint;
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
 * The service is started, not bound, and all its state lives in instance fields shared by the
 * main-thread callbacks and the UploadCsv background task.
 */
public class ProductWisePlaceOrderService extends Service {

	private SmsPreferences preferences;
	/**
	 * Carts of the order being sent; updateListItems replaces it, and getGrandTotal,
	 * genrateCSVFile and updateCartStatus read it.
	 */
	private ArrayList<CartDao> cartList = new ArrayList<CartDao>();
	/**
	 * These are overwritten for each row while a CSV is written, so afterwards they hold the last
	 * row's values.
	 */
	private String productID = "", prodName, prodQty, compName, comp;
	private String date;
	private String pName;
	private boolean isFromDistributorSearch, isFromCompanySearch, isFromOfflineMode, isFromOnlineProductOrder;
	/**
	 * True when no serial number was passed, which makes the offline mode process every saved
	 * serial in turn.
	 */
	private boolean isPlacingAll;
	/**
	 * serialNumber names the order batch being processed; after a successful upload, UploadCsv
	 * deletes the carts and the serial record by this value.
	 */
	private String cartType = "", serialNumber = "";
	/**
	 * Queue of saved serials; updateListItems takes entry 0 and removes it when it has no matching
	 * carts.
	 */
	ArrayList<OrderSerialDao> arrOrderSerials = new ArrayList<OrderSerialDao>();

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Fragments see false while an order is being processed, and UploadCsv.onPostExecute sets
		// them back to true.
		DistributorFragment.flagProcessOrder = false;
		ProductFragment.flagProcessOrder = false;
		CompanyFragment.flagProcessOrder = false;
		Log.d("", "SERVICE - Product onstart command");

		// A null intent or missing extras leaves the flags and serialNumber unchanged; on a fresh
		// instance they are false and "", which selects the ordinary product order.
		if (intent != null) {

			Bundle ext = intent.getExtras();

			if (ext != null) {

				isFromDistributorSearch = ext.getBoolean("IS_FROM_DISTRIBUTOR_SEARCH", false);
				isFromCompanySearch = ext.getBoolean("IS_FROM_COMPANY_SEARCH", false);
				isFromOfflineMode = ext.getBoolean("IS_FROM_OFFLINE_MODE", false);
				isFromOnlineProductOrder = ext.getBoolean("IS_FROM_ONLINE_PRODUCT_ORDER", false);
				serialNumber = ext.getString("SERIAL_NUMBER", "");
				// For example, an intent without SERIAL_NUMBER yields "", so isPlacingAll is true.
				isPlacingAll = Utils.isEmpty(serialNumber);

				Log.e("Bundle", "onStartCommand: " + isFromDistributorSearch);
				Log.e("Bundle", "onStartCommand: " + isFromCompanySearch);
				Log.e("Bundle", "onStartCommand: " + isFromOfflineMode);
				Log.e("Bundle", "onStartCommand: " + isFromOnlineProductOrder);
				Log.e("Bundle", "onStartCommand: " + serialNumber);
			}
		}

		// init must run first because it creates preferences, which updateListItems needs for the
		// user id.
		init();
		updateListItems();

		// when user places an order
		if (!isFromOfflineMode && !isFromOnlineProductOrder) {

			// if the internet is available
			if (Utils.isNetworkAvailable(ProductWisePlaceOrderService.this))
				getOrderNumber();

			// if the internet not available
			else {
				// Without a network, the carts just marked INPROCESS go back to OFFLINE so that a
				// later offline run can pick them up.
				updateCartStatus(OrderDao.Field.OFFLINE.toString());
				stopSelf();
			}
		}

		// Returns the base class's start mode; the two batch modes have already started sending
		// inside updateListItems.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean stopService(Intent name) {
		Log.d("", "SERVICE - service stopped");
		return super.stopService(name);
	}

	// initialize the objects
	private void init() {

		// If loading fails, arrOrderSerials keeps the empty list from its initializer, so both
		// batch modes simply stop.
		try {
			arrOrderSerials = (ArrayList<OrderSerialDao>) (new OrderSerialOrm(ProductWisePlaceOrderService.this)).getAllSerialNumbers();
		} catch (Exception e) {

			e.printStackTrace();
		}

		ArrayList<String> arrDistId = new ArrayList<String>();

		for (int i = 0; i < cartList.size(); i++) {

			if (!arrDistId.contains(cartList.get(i).getDistributorId()))
				arrDistId.add(cartList.get(i).getDistributorId());
		}

		preferences = new SmsPreferences(ProductWisePlaceOrderService.this);
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat sd = new SimpleDateFormat("dd-MM-yyyy");
		// This is the order date sent with the place-order request, formatted as day-month-year
		// separated by dashes.
		date = sd.format(new Date());
	}

	/**
	 * Chooses the carts for this run by mode and starts sending when it finds any. Offline mode
	 * with isPlacingAll walks arrOrderSerials: it loads the OFFLINE product carts for entry 0, and
	 * if there are none it removes that entry and recurses, so for serials [A, B] where A has no
	 * carts, B is sent. Offline mode with a given serial loads only that serial. Online-product
	 * mode walks the serials the same way with the five-argument query. Otherwise the search flags
	 * choose the cart type, and onStartCommand does the sending.
	 */
	private void updateListItems() {

		try {

			// Cleared first so that a run which loads nothing does not resend the previous order's
			// carts.
			cartList = new ArrayList<CartDao>();

			if (isFromOfflineMode) {

				if (isPlacingAll) {

					if (arrOrderSerials != null && arrOrderSerials.size() > 0) {

						serialNumber = arrOrderSerials.get(0).getSerialNumber();
						ArrayList<CartDao> carts = new ArrayList<CartDao>();

						carts = (ArrayList<CartDao>) (new CartOrm(ProductWisePlaceOrderService.this)).getCartByType(CartDao.CartType.PRODUCT.toString(), preferences.getUserId(),
								OrderDao.Field.OFFLINE.toString(), serialNumber);

						Log.e("ProdWHOrder", "updateListItems: " + carts.size());
						if (carts != null && carts.size() > 0) {

							cartList.addAll(carts);

							// Marked INPROCESS before the request so that a failed send can flip
							// the same carts back to OFFLINE.
							updateCartStatus(OrderDao.Field.INPROCESS.toString());

							if (Utils.isNetworkAvailable(ProductWisePlaceOrderService.this))
								getOrderNumber();

							// if the internet not available
							else {
								updateCartStatus(OrderDao.Field.OFFLINE.toString());
								stopSelf();
							}
						} else {

							// no offline items for this serial, try the next one
							arrOrderSerials.remove(0);
							// The recursion depth is bounded by the number of saved serials, since
							// each call removes one entry.
							updateListItems();
						}

					} else
						stopSelf();

				} else {

					cartList = (ArrayList<CartDao>) (new CartOrm(ProductWisePlaceOrderService.this)).getCartByType(CartDao.CartType.PRODUCT.toString(), preferences.getUserId(),
							OrderDao.Field.OFFLINE.toString(), serialNumber);

					if (cartList != null && cartList.size() > 0) {

						updateCartStatus(OrderDao.Field.INPROCESS.toString());
						if (Utils.isNetworkAvailable(ProductWisePlaceOrderService.this))
							getOrderNumber();
						// if the internet not available
						else {
							updateCartStatus(OrderDao.Field.OFFLINE.toString());
							stopSelf();
						}
					} else
						stopSelf();
				}
			} else if (isFromOnlineProductOrder) {

				if (arrOrderSerials != null && arrOrderSerials.size() > 0) {

					serialNumber = arrOrderSerials.get(0).getSerialNumber();
					ArrayList<CartDao> carts = new ArrayList<CartDao>();

					// Queried with an empty status and the extra true argument, unlike the offline
					// branch, which asks for OFFLINE status.
					carts = (ArrayList<CartDao>) (new CartOrm(ProductWisePlaceOrderService.this)).getCartByType(CartDao.CartType.PRODUCT.toString(), preferences.getUserId(), "", serialNumber,
							true);

					if (carts != null && carts.size() > 0) {

						cartList.addAll(carts);

						updateCartStatus(OrderDao.Field.INPROCESS.toString());

						if (Utils.isNetworkAvailable(ProductWisePlaceOrderService.this))
							getOrderNumber();

						// if the internet not available
						else {
							updateCartStatus(OrderDao.Field.OFFLINE.toString());
							stopSelf();
						}
					} else {

						arrOrderSerials.remove(0);
						updateListItems();
					}

					Log.e("catlist size3", "updateListItems: " + cartList.size());

				} else
					stopSelf();

			} else {

				// when user places an order
				// if order of the distributor
				if (isFromDistributorSearch) {

					Log.d("", "SERVICE - is from distributor");
					// For ordinary orders the search flags decide the cart type: distributor is
					// checked before company, and product is the default.
					cartList = (ArrayList<CartDao>) (new CartOrm(ProductWisePlaceOrderService.this)).getCartByType(CartDao.CartType.DISTRIBUTOR.toString(), preferences.getUserId(), "", serialNumber);
					cartType = CartDao.CartType.DISTRIBUTOR.toString();

				} else if (isFromCompanySearch) {
					Log.d("", "SERVICE - is from company");

					cartList = new ArrayList<CartDao>();
					cartList = (ArrayList<CartDao>) (new CartOrm(ProductWisePlaceOrderService.this)).getCartByType(CartDao.CartType.COMPANY.toString(), preferences.getUserId(), "", serialNumber);
					cartType = CartDao.CartType.COMPANY.toString();
				} else {

					Log.d("", "SERVICE - is from product");

					cartList = (ArrayList<CartDao>) (new CartOrm(ProductWisePlaceOrderService.this)).getCartByType(CartDao.CartType.PRODUCT.toString(), preferences.getUserId(), "", serialNumber);
					cartType = CartDao.CartType.PRODUCT.toString();
				}
				// Ordinary orders are marked INPROCESS even without a network; onStartCommand then
				// resets them to OFFLINE.
				updateCartStatus(OrderDao.Field.INPROCESS.toString());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Guarantees a non-null list for later loops even when a query returned null.
		if (cartList == null || cartList.size() == 0)
			cartList = new ArrayList<CartDao>();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// it gives the place order response when
	// network is available
	private void getOrderNumber() {
		// Posts the cart lines, user id, grand total and date to the place-order URL, and the rest
		// happens in the callbacks. A non-null response gives the order number from
		// PlaceOrderResult, after which the CSV is written and UploadCsv is started. A null
		// response or an error sets the carts back to OFFLINE and stops the service.
		Log.e("CatList", "getOrderNumber: " + cartList.size());

		try {

			// These three queries only log counts for the current serial, one for each query shape
			// used elsewhere; their failures are printed and ignored.
			Log.e("SIze", "getOrderNumber: " +

			(new CartOrm(ProductWisePlaceOrderService.this)).getCartByType(CartDao.CartType.PRODUCT.toString(), preferences.getUserId(), OrderDao.Field.OFFLINE.toString(), serialNumber).size()

			);

			Log.e("SIze", "" +

			(new CartOrm(ProductWisePlaceOrderService.this)).getCartByType(CartDao.CartType.PRODUCT.toString(), preferences.getUserId(), "", serialNumber, true).size()

			);

			Log.e("SIze", "getOrderNumber: " +

			(new CartOrm(ProductWisePlaceOrderService.this)).getCartByType(CartDao.CartType.PRODUCT.toString(), preferences.getUserId(), "", serialNumber).size()

			);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The total is a float turned into text, so a total of 250 is sent as "250.0".
		String params = Urls.replicateWHPlaceOrderParams(cartList, preferences.getUserId(), "" + getGrandTotal(), date);

		new PostDataTransfer(Urls.PLACE_WH_ORDER, params, new DataTransferProgress() {

			@Override
			public void onSuccess(JSONObject response) {

				if (response != null) {

					// optString gives "" when the key is missing, and genrateCSVFile keeps that as
					// an empty order number.
					String orderNumber = response.optString("PlaceOrderResult");
					Log.d("", "SERVICE - Order number " + orderNumber);
					OrderDao orderDetails = genrateCSVFile(orderNumber);
					(new UploadCsv(orderDetails)).execute();

				} else {

					updateCartStatus(OrderDao.Field.OFFLINE.toString());
					stopSelf();
				}
			}

			@Override
			public void onError(ErrorDao error) {

				// A transport error is handled the same way as a null response.
				updateCartStatus(OrderDao.Field.OFFLINE.toString());
				stopSelf();
			}

			@Override
			public void onCancel() {
			}
		}).execute();
	}

	// generates the order CSV in the sent or not-sent folder
	public OrderDao genrateCSVFile(String orderNumber) {

		// if orderNumber is empty
		if (Utils.isEmpty(orderNumber))
			orderNumber = "";

		// Builds an OrderDao that describes the written file, which is named after the order
		// number. Both folders are created first. The network is checked again here, so
		// connectivity at write time decides the output: the sent folder with the eight-column
		// party layout, or the notsent folder with the six-column layout. Each row also updates
		// its cart with the user id, the order number and an INPROCESS or OFFLINE status.
		OrderDao orderDetails = new OrderDao();
		String folder = "SMS/order/notsent";
		String folder2 = "SMS/order/sent";
		File folderdir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), folder);
		File folderdir2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), folder2);
		// Holds only the result of the last mkdirs call and is used just for logging.
		boolean success = false;

		// creating a folders for the orders which are not sent
		// and
		// creating a folders for the orders which are sent
		if (!folderdir.exists())
			success = folderdir.mkdirs();

		if (!folderdir2.exists())
			success = folderdir2.mkdirs();
		System.out.println("**folder=" + folderdir);
		System.out.println("**folder2" + folderdir2);
		System.out.println("" + success);

		String distributorName = "";
		if (cartList.size() > 0) {
			distributorName = cartList.get(0).getDistributorName();
		}

		// if network is available then CSV of with
		// response of the placeorder is created in
		// folder of send orders
		if (Utils.isNetworkAvailable(ProductWisePlaceOrderService.this)) {
			String name = orderNumber;
			try {
				// An empty order number resolves to the folder itself, which fails the containment
				// check, so the IOException branch stops the service and the OrderDao is returned
				// with nothing set.
				File file = resolveOrderFile(folderdir2, name);
				if (!file.exists())
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				String fpath = file.getAbsolutePath().trim();
				// FileWriter truncates an existing file, so a repeated order number overwrites the
				// earlier CSV.
				FileWriter writer = new FileWriter(fpath);

				String header = String.format("%s,%s,%s,%s,%s,%s,%s,%s\n", "product_code", "prod_name", "comp", "qty", "Party Name", "Address", "Drug_lic_no","Message");
				writer.write(header);

				for (int i = 0; i < cartList.size(); i++) {

					CartDao cartDetails = cartList.get(i);
					productID = cartDetails.getProd_no();
					prodName = cartDetails.getProductName();
					prodQty = cartDetails.getQuantity();
					compName = cartDetails.getCompanyName();
					comp = cartDetails.getCompanyCode();

					// Party name, address and licence number come from the stored login, so they
					// repeat on every row.
					LoginDetails details = preferences.getLoginDetails();

					// Each value goes through Utils.csvField before the values are joined with
					// commas.
					String line = String.format("%s,%s,%s,%s,%s,%s,%s,%s\n", Utils.csvField(cartDetails.getProd_code()), Utils.csvField(prodName), Utils.csvField(comp), Utils.csvField(prodQty),
							Utils.csvField(details.getPartyName()), Utils.csvField(details.getPartyAddress()), Utils.csvField(details.getDrugLicNumber()), Utils.csvField(cartDetails.getMessage()));
					writer.write(line);

					try {

						cartDetails.setUserId(preferences.getUserId());
						cartDetails.setOrderNumber(orderNumber);
						// Carts in the sent file stay INPROCESS until UploadCsv either deletes
						// them or sets them OFFLINE.
						cartDetails.setOrderStatus(OrderDao.Field.INPROCESS.toString());
						(new CartOrm(ProductWisePlaceOrderService.this)).update(cartDetails);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				writer.close();

				orderDetails.setFileName(name);
				orderDetails.setFilePath(fpath);
				orderDetails.setOrderNumber(orderNumber);
				// ONLINE marks a file written to the sent folder; the notsent branch uses OFFLINE.
				orderDetails.setStatus(OrderDao.Field.ONLINE.toString());
				orderDetails.setOrderDetails(cartList);
			} catch (IOException e) {
				stopSelf();
				e.printStackTrace();
			}

		}
		// if network is not available then
		// CSV of without the placeorder response is created in
		// folder of nosent orders
		else {

			String name = orderNumber;
			try {
				File file = resolveOrderFile(folderdir, name);
				if (!file.exists())
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				String fpath = file.getAbsolutePath().trim();
				FileWriter writer = new FileWriter(fpath);

				// This layout puts the product number under carecode, the company name before the
				// company code, and the product code last.
				String header = String.format("%s,%s,%s,%s,%s,%s\n", "carecode", "prod_name", "comp_name", "comp", "qty", "product_code");
				writer.write(header);
				for (int i = 0; i < cartList.size(); i++) {

					CartDao cartDetails = cartList.get(i);
					productID = cartDetails.getProd_no();
					prodName = cartDetails.getProductName();
					prodQty = cartDetails.getQuantity();
					compName = cartDetails.getCompanyName();
					comp = cartDetails.getCompanyCode();


					String line = String.format("%s,%s,%s,%s,%s,%s\n", Utils.csvField(productID), Utils.csvField(prodName), Utils.csvField(compName), Utils.csvField(comp), Utils.csvField(prodQty),
							Utils.csvField(cartDetails.getProd_code()));
					writer.write(line);

					try {
						cartDetails.setUserId(preferences.getUserId());
						cartDetails.setOrderNumber(orderNumber);
						cartDetails.setOrderStatus(OrderDao.Field.OFFLINE.toString());
						(new CartOrm(ProductWisePlaceOrderService.this)).update(cartDetails);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				writer.close();

				orderDetails.setFileName(name);
				orderDetails.setFilePath(fpath);
				orderDetails.setOrderNumber(orderNumber);
				orderDetails.setStatus(OrderDao.Field.OFFLINE.toString());
				orderDetails.setOrderDetails(cartList);
			} catch (IOException e) {
				stopSelf();
				e.printStackTrace();
			}
		}

		Log.d("", "SERVICE - CSV Generated");
		return orderDetails;
	}

	// resolves the order file and keeps it inside the given folder
	private File resolveOrderFile(File folder, String name) throws IOException {
		// Returns folder/name only if its canonical path lies under the folder's canonical path.
		// For example, the name "../x" resolves outside the folder and an IOException is thrown,
		// which genrateCSVFile handles by stopping the service. Appending the separator stops a
		// sibling such as "sent2" from matching "sent".
		File file = new File(folder, name);
		String base = folder.getCanonicalPath() + File.separator;
		if (!file.getCanonicalPath().startsWith(base))
			throw new IOException("Invalid order file name: " + name);
		return file;
	}

	/**
	 * Uploads the CSV off the main thread and records the result in the database; onPostExecute
	 * then either stops the service or moves on to the next serial.
	 */
	class UploadCsv extends AsyncTask<Void, Void, Boolean> {

		OrderDao orderDetails;

		public UploadCsv(OrderDao orderDetail) {

			this.orderDetails = orderDetail;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// upload runs on the background thread, so the database writes below run there too.
			boolean st = upload();

			// if st is true then order is uploaded
			// else it goes to the else part
			if (st == false) {

				Log.d("", "SERVICE - error in uploading");
				updateCartStatus(OrderDao.Field.OFFLINE.toString());
				// The order record that upload just saved is deleted again, so a failed order
				// leaves only OFFLINE carts.
				orderDetails.setStatus(OrderDao.Field.OFFLINE.toString());

				try {

					(new OrderOrm(ProductWisePlaceOrderService.this)).delete(orderDetails);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {

				Log.d("", "SERVICE - uploaded");
				// On success, the carts and the serial record for serialNumber are deleted.
				// arrOrderSerials still holds this serial in memory, so if the next
				// updateListItems query for it returns no carts, the entry is dropped and the next
				// one is tried.
				try {
					(new CartOrm(ProductWisePlaceOrderService.this)).deleteBySerialNumber(serialNumber);

					OrderSerialOrm orderSerialOrm = new OrderSerialOrm(ProductWisePlaceOrderService.this);

					try {

						orderSerialOrm.deleteBySerialNumber(serialNumber);
					} catch (Exception e) {

						e.printStackTrace();
					}
								
				} catch (Exception e) {

					e.printStackTrace();
				}
			}

			return st;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			// Reached after every upload attempt, whether it succeeded or not.
			DistributorFragment.flagProcessOrder = true;
			ProductFragment.flagProcessOrder = true;
			CompanyFragment.flagProcessOrder = true;

			// if true show the "Your order is placed."
			if (true == aBoolean) {
			
				Toast.makeText( getApplicationContext(), "Your order is placed.", Toast.LENGTH_LONG ).show();

				// Ordinary orders end here, while the two batch modes call updateListItems to send
				// the next saved serial.
				if (!isFromOfflineMode && !isFromOnlineProductOrder)
					stopSelf();
				
				else updateListItems();
			}
			else
			{				
				Toast.makeText( getApplicationContext(), "Their was problem while placing your order. Please try again later.", Toast.LENGTH_LONG ).show();
				stopSelf();
			}
			
			super.onPostExecute( aBoolean );
		}

		/**
		 * Saves the order record first, then connects, switches to binary mode, changes into the
		 * web directory and stores the file. The result is true only if the path is non-empty, the
		 * file exists and stor returns without throwing. An IOException from connecting or
		 * disconnecting marks the carts OFFLINE and returns false.
		 */
		private boolean upload() {
			Log.d("", "SERVICE - Uploading");

			// it uploads the order CSV
			boolean st = false;
			try {

				try {
					// A failure to save the record is ignored, so the upload still goes ahead.
					new OrderOrm(ProductWisePlaceOrderService.this).createOrupdate(orderDetails);
				} catch (Exception e) {
					e.printStackTrace();
				}

				SimpleFTP ftp = new SimpleFTP();
				ftp.connect("ftp.example", 21, "YOUR_FTP_USER", "YOUR_FTP_PASSWORD");
				ftp.bin();
				ftp.cwd("web");
				if (!Utils.isEmpty(orderDetails.getFilePath())) {
					File file = new File(orderDetails.getFilePath());
					try {
						if (file.exists()) {
							ftp.stor(new File(orderDetails.getFilePath()));
							st = true;
						}
					} catch (Exception e) {
						updateCartStatus(OrderDao.Field.OFFLINE.toString());
						st = false;
						e.printStackTrace();
					}
				}
				ftp.disconnect();
			} catch (IOException e) {
				updateCartStatus(OrderDao.Field.OFFLINE.toString());
				e.printStackTrace();
				return false;
			}
			return st;
		}
	}

	/**
	 * Adds up Utils.updateAmount of quantity and rate for every cart; an empty cart list gives 0.
	 */
	private float getGrandTotal() {

		float total = 0F;

		for (CartDao cart : cartList) {

			total += Utils.updateAmount(cart.getQuantity(), cart.getRate());
		}

		return total;
	}

	// set the status of the cart product
	private void updateCartStatus(String cartStatus) {

		// Each cart gets the status and is written back with createOrupdate; a failure for one
		// cart is printed and the loop continues, and an empty list writes nothing.
		if (cartList == null)
			cartList = new ArrayList<CartDao>();

		for (CartDao cartDao : cartList) {

			cartDao.setOrderStatus(cartStatus);
			try {
				(new CartOrm(ProductWisePlaceOrderService.this)).createOrupdate(cartDao);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}
}
