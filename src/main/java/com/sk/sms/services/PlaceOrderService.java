/*
 * Places the current cart as an order in the background: it reads the start extras, loads matching
 * cart rows from the local store, marks them in process, posts them to the server for an order
 * number, writes a CSV of the lines to external storage and uploads that file by FTP on a
 * background task. On success the cart rows and serial entry for `serialNumber` are deleted; on
 * any failure the carts are written back as OFFLINE and the service stops. In offline mode it
 * instead works through the stored serial numbers one at a time, re-entering `updateListItems`
 * after each successful upload until none remain. Every step reads and rewrites the shared fields
 * `cartList`, `serialNumber` and the mode flags, so they must be set by `onStartCommand`, `init`
 * and `updateListItems`, in that order, before any request starts.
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.jibble.simpleftp.SimpleFTP;
import org.json.JSONObject;

public class PlaceOrderService extends Service {

	/**
	 * Rows of the order being placed; replaced by `updateListItems`, restamped by
	 * `updateCartStatus`, summed by `getGrandTotal` and written out by `genrateCSVFile`.
	 */
	private ArrayList<CartDao> cartList = new ArrayList<CartDao>();
	private SmsPreferences preferences;
	private String pName;
	private String productID = "";
	private String prodName;
	private String prodQty;
	private String compName;
	private String comp;
	private String date;
	private String cartType = "";
	/**
	 * Selects which cart rows are loaded and, after a successful upload, which cart rows and
	 * serial entry are deleted; empty means "place all" in offline mode.
	 */
	private String serialNumber = "";
	private boolean isFromOfflineMode;
	private boolean isPlacingAll;
	private boolean isFromCompanySearch;
	private boolean isFromDistributorSearch;
	/**
	 * Queue of stored serial numbers loaded by `init`; offline "place all" always takes the head
	 * entry and removes it once no offline carts remain for it.
	 */
	ArrayList<OrderSerialDao> arrOrderSerials = new ArrayList<OrderSerialDao>();
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The fragments' flags stay false while an order is in flight; only
		// `UploadCsv.onPostExecute` sets them back to true.
		DistributorFragment.flagProcessOrder = false;
		ProductFragment.flagProcessOrder = false;
		CompanyFragment.flagProcessOrder = false;
		Log.d("", "SERVICE - Place order onstart command");
		// With no intent or no extras, the flags and `serialNumber` keep their current field
		// values.
		if(intent!=null){
			Bundle ext = intent.getExtras();
			if(ext!=null){
				isFromDistributorSearch = ext.getBoolean("IS_FROM_DISTRIBUTOR_SEARCH",false);
				isFromCompanySearch = ext.getBoolean("IS_FROM_COMPANY_SEARCH",false);
				isFromOfflineMode = ext.getBoolean("IS_FROM_OFFLINE_MODE",false);
				serialNumber = ext.getString("SERIAL_NUMBER","");
				// Example: a start without SERIAL_NUMBER gives "" here, so `isPlacingAll` is true.
				isPlacingAll = Utils.isEmpty(serialNumber);
			}
		}
		
		// `init` must run first because it creates `preferences`, which supplies the user id for
		// every cart query, and sets `date`.
		init();
		updateListItems();
		// Offline mode already starts the request inside `updateListItems`, so only the online
		// path calls `getOrderNumber` here; without a network, the carts just marked INPROCESS are
		// set back to OFFLINE.
		if(!isFromOfflineMode){
			if(Utils.isNetworkAvailable(PlaceOrderService.this)){
				getOrderNumber();						
			}else{
				updateCartStatus(Field.OFFLINE.toString());
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	
	@Override
	public boolean stopService(Intent name) {
		Log.d("", "SERVICE - service stopped");
		return super.stopService(name);
	}
	
	/**
	 * Sends the cart, the user id, the grand total as text and today's date; a non-null reply
	 * starts CSV generation and the upload, while a null reply or an error returns the carts to
	 * OFFLINE and stops the service.
	 */
	private void getOrderNumber(){
		String params = Urls.replicateWHPlaceOrderParams(cartList, preferences.getUserId(),""+getGrandTotal(),date);
		Log.e("", "Company params: "+params);
		new PostDataTransfer(Urls.PLACE_WH_ORDER,params, new DataTransferProgress() {
					
					@Override
					public void onSuccess(JSONObject result) {
						if(result!=null){
							// `optString` yields an empty string when the key is absent;
							// `genrateCSVFile` still receives and handles that value.
							String orderNumber = result.optString("PlaceOrderResult");
							Log.d("", "SERVICE - Order number "+orderNumber);
							OrderDao orderDetails = genrateCSVFile(orderNumber);
							new UploadCsv(orderDetails).execute();
						}else{
							Log.d("", "SERVICE - Order number result is false -- " + result);
							updateCartStatus(Field.OFFLINE.toString());
							stopSelf();
						}
					}					
					@Override
					public void onError(ErrorDao error) {
						Log.d("", "SERVICE - Order number error occured");
						updateCartStatus(Field.OFFLINE.toString());
						stopSelf();
					}
					
					@Override
					public void onCancel() {
					}
		}).execute();
	}
	
	/**
	 * If loading serials throws, `arrOrderSerials` keeps its previous contents, which start as an
	 * empty list; the date string uses day-month-year order.
	 */
	private void init(){
		try {
			arrOrderSerials =  (ArrayList<OrderSerialDao>) new OrderSerialOrm(PlaceOrderService.this).getAllSerialNumbers();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		preferences = new SmsPreferences(PlaceOrderService.this);
		DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		date = dateFormat.format(new Date());
	}
	
	
	/**
	 * Chooses which carts to place from the mode flags, marks them INPROCESS and, in offline mode,
	 * also starts the order request; a null or failed query leaves `cartList` empty.
	 */
	private void updateListItems() {
		try {
			cartList = new ArrayList<CartDao>();
			if(isFromOfflineMode){
				if(isPlacingAll){
					Log.d("", "Company Getting serial numbers");
					if(arrOrderSerials!=null && arrOrderSerials.size()>0){						
						// Example: with the queue [A, B] and no offline company carts for A, A is
						// removed, the method recurses and B is tried; an empty queue stops the
						// service.
						serialNumber = arrOrderSerials.get(0).getSerialNumber();
						Log.d("", "Company Getting serial numbers:: "+serialNumber);
						ArrayList<CartDao> carts = new ArrayList<CartDao>();
						// Offline mode only loads COMPANY carts whose status is OFFLINE.
						carts = (ArrayList<CartDao>) new CartOrm(PlaceOrderService.this).getCartByType(CartDao.CartType.COMPANY.toString(), preferences.getUserId() , OrderDao.Field.OFFLINE.toString(),serialNumber);
						Log.d("", "Company cart list size:: "+carts.size());
						if(carts!=null && carts.size()>0){
							cartList.addAll(carts);
							updateCartStatus(Field.INPROCESS.toString());		
							if(Utils.isNetworkAvailable(PlaceOrderService.this)){
								getOrderNumber();						
							}else{
								updateCartStatus(Field.OFFLINE.toString());
								stopSelf();
							}
						}else{
							// After a successful upload the carts for this serial have been
							// deleted, so the next pass lands here and moves on to the next
							// serial.
							arrOrderSerials.remove(0);
							updateListItems();
						}
					}else{
						stopSelf();
					}
				}else{
					cartList = (ArrayList<CartDao>) new CartOrm(PlaceOrderService.this).getCartByType(CartDao.CartType.COMPANY.toString(), preferences.getUserId() , OrderDao.Field.OFFLINE.toString(),serialNumber);
					if(cartList!=null && cartList.size()>0){
						updateCartStatus(Field.INPROCESS.toString());		
						if(Utils.isNetworkAvailable(PlaceOrderService.this)){
							getOrderNumber();						
						}else{
							updateCartStatus(Field.OFFLINE.toString());
							stopSelf();
						}
					}else{
						stopSelf();
					}
				}
			}else{
				// The online cart type is chosen with distributor first, then company, then
				// product; the empty status argument is passed for all three.
				if(isFromDistributorSearch){
					Log.d("", "SERVICE - is from distributor");
					cartList = (ArrayList<CartDao>) new CartOrm(PlaceOrderService.this).getCartByType(CartDao.CartType.DISTRIBUTOR.toString(), preferences.getUserId() , "",serialNumber);				
					cartType = CartDao.CartType.DISTRIBUTOR.toString();
				} else if(isFromCompanySearch){
					Log.d("", "SERVICE - is from company");
					cartList = new ArrayList<CartDao>();		
					cartList = (ArrayList<CartDao>) new CartOrm(PlaceOrderService.this).getCartByType(CartDao.CartType.COMPANY.toString(), preferences.getUserId() , "" ,serialNumber);					
					cartType = CartDao.CartType.COMPANY.toString();
				} else {
					Log.d("", "SERVICE - is from product");
					cartList = (ArrayList<CartDao>) new CartOrm(PlaceOrderService.this).getCartByType(CartDao.CartType.PRODUCT.toString(), preferences.getUserId() , "",serialNumber);
					cartType = CartDao.CartType.PRODUCT.toString();
				}
				// Marks the loaded carts in process before `onStartCommand` decides whether a
				// request can be sent.
				updateCartStatus(Field.INPROCESS.toString());		
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null result becomes an empty list, so later loops see zero items and the grand total
		// is 0.
		if(cartList==null || cartList.size()==0){
			cartList = new ArrayList<CartDao>();
		}
	}

	/**
	 * Runs the upload off the main thread; the database updates and deletes that follow it also
	 * run there, while the result toasts run in `onPostExecute`.
	 */
	class UploadCsv extends AsyncTask<Void, Void, Boolean>{

		OrderDao orderDetails;
		
		public UploadCsv(OrderDao orderDetails){
			this.orderDetails = orderDetails;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = upload();
			if(!result){
				Log.d("", "SERVICE - error in uploading");
				updateCartStatus(Field.OFFLINE.toString());
				// `upload` has already saved this order record, so on failure the record is
				// deleted again and its carts go back to OFFLINE.
				orderDetails.setStatus(Field.OFFLINE.toString());
				try {
					new OrderOrm(PlaceOrderService.this).delete(orderDetails);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				Log.d("", "SERVICE - uploaded");
				try {
					// Deletes this serial's carts; if that throws, the outer catch also skips
					// deleting the serial entry, while a failure of the inner delete alone is
					// logged and ignored.
					new CartOrm(PlaceOrderService.this).deleteBySerialNumber(serialNumber);
					OrderSerialOrm orderSerialOrm = new OrderSerialOrm(PlaceOrderService.this);
					try {
						orderSerialOrm.deleteBySerialNumber(serialNumber);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Set back for every result, including failure.
			DistributorFragment.flagProcessOrder = true;
			ProductFragment.flagProcessOrder = true;
			CompanyFragment.flagProcessOrder = true;
			if(result){
				Toast.makeText(getApplicationContext(), "Your order is placed.", Toast.LENGTH_LONG).show();
				// Offline mode loops to the next stored serial; online mode places a single order
				// and stops.
				if(isFromOfflineMode){
					updateListItems();
				}else{
					stopSelf();
				}
			}else {
				Toast.makeText(getApplicationContext(), "Their was problem while placing your order. Please try again later.", Toast.LENGTH_LONG).show();
				stopSelf();
			}
			super.onPostExecute(result);
		}
		
		/**
		 * Saves the order record first, ignoring any failure, then connects, switches to binary
		 * mode and into "web". It reports success only when `stor` returns normally. An empty path
		 * or a missing file yields false without an exception, and the connection is still closed.
		 */
		private boolean upload(){
			boolean isUploadSuccess = false;
			Log.d("", "SERVICE - Uploading");
			try {
				try {
					new OrderOrm(PlaceOrderService.this).createOrupdate(orderDetails);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				SimpleFTP ftp = new SimpleFTP();
				ftp.connect("ftp.orders.example", 21, "FTP_USERNAME", "FTP_PASSWORD");
				ftp.bin();
				ftp.cwd("web");
				if(!Utils.isEmpty(orderDetails.getFilePath())){
					File file = new File(orderDetails.getFilePath());
					try {
						if(file.exists()){
						 ftp.stor(new File(orderDetails.getFilePath()));
						 isUploadSuccess=true;
						}
					} catch (Exception e) {
						updateCartStatus(Field.OFFLINE.toString());
						isUploadSuccess=false;
						e.printStackTrace();
					}
				}
				ftp.disconnect();
			} catch (IOException e) {
				// Connection, mode, directory or disconnect failures all land here and return the
				// carts to OFFLINE.
				updateCartStatus(Field.OFFLINE.toString());
				isUploadSuccess=false;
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
	 * Writes the order CSV and returns an `OrderDao` that describes it. If `orderFile` rejects the
	 * name, the service is stopped and a blank `OrderDao` is returned; `upload` then finds no file
	 * path and reports failure. For example, an empty order number resolves to the folder itself,
	 * which fails the `orderFile` check.
	 */
	public OrderDao genrateCSVFile(String orderNumber) {
		
		if(Utils.isEmpty(orderNumber)){
			orderNumber = "";
		}
		OrderDao orderDetails = new OrderDao();
		String folder = "SMS/order/notsent";
		String folder2 = "SMS/order/sent";
		File folderdir = new File(Environment
				.getExternalStorageDirectory().getAbsolutePath(), folder);
		File folderdir2 = new File(Environment
				.getExternalStorageDirectory().getAbsolutePath(), folder2);
		boolean success = false;
		// Both folders are created on every call, whichever one is used below.
		if (!folderdir.exists()) {
			success = folderdir.mkdirs();
		}
		if (!folderdir2.exists()) {
			success = folderdir2.mkdirs();
		}
		System.out.println("**folder=" + folderdir);
		System.out.println("**folder2" + folderdir2);
		System.out.println("" + success);

		if (cartList.size() > 0) {
			cartList.get(0).getDistributorName();
		}
		
		// With a network the CSV goes to the sent folder, otherwise to the not-sent folder
		if(Utils.isNetworkAvailable(PlaceOrderService.this)){
			
			String name = orderNumber;
			File file;
			try {
				// The server's order number becomes the file name, so `orderFile` first checks
				// that it stays inside the folder.
				file = orderFile(folderdir2, name);
			} catch (IOException e) {
				stopSelf();
				e.printStackTrace();
				return orderDetails;
			}
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			String filename = file.getAbsolutePath().trim();
			try {
				FileWriter writer = new FileWriter(filename);
				String line;
				// Header row; every data row below has the same five columns in this order.
				line = String.format("%s,%s,%s,%s,%s\n", "carecode", "prod_name", "comp_name",
						"comp", "qty");
				writer.write(line);
				for (int i = 0; i < cartList.size(); i++) {	
					CartDao cartDetails = cartList.get(i);
					productID = cartDetails.getProd_no();
					prodName = cartDetails.getProductName();
					prodQty = cartDetails.getQuantity();
					compName = cartDetails.getCompanyName();
					comp = cartDetails.getCompanyCode();
					// Each value goes through `Utils.csvField` before joining, so a value
					// containing a comma cannot split its row.
					line = String.format("%s,%s,%s,%s,%s\n", Utils.csvField(productID), Utils.csvField(prodName), Utils.csvField(compName), Utils.csvField(comp), Utils.csvField(prodQty));		
					writer.write(line);
					try {
						cartDetails.setUserId(preferences.getUserId());
						cartDetails.setOrderNumber(orderNumber);
						// Each cart is also stamped with the order number and user id and saved,
						// so the store links each row to this order.
						cartDetails.setOrderStatus(Field.INPROCESS.toString());
						new CartOrm(PlaceOrderService.this).update(cartDetails);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				writer.close();
	            orderDetails.setFileName(name);
	            orderDetails.setFilePath(filename);
	            orderDetails.setOrderNumber(orderNumber);
	            // Only this network branch marks the order ONLINE; the branch below marks the same
	            // data OFFLINE.
	            orderDetails.setStatus(Field.ONLINE.toString());
	            orderDetails.setOrderDetails(cartList);
			} catch (IOException e) {
				stopSelf();
				e.printStackTrace();
			}
		}else {
			
			String name = orderNumber;
			File file;
			try {
				// Same path check as the network branch, applied to the not-sent folder.
				file = orderFile(folderdir, name);
			} catch (IOException e) {
				stopSelf();
				e.printStackTrace();
				return orderDetails;
			}
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}		
			String filename = file.getAbsolutePath().trim();
			try {
				FileWriter writer = new FileWriter(filename);
				String line;
				line = String.format("%s,%s,%s,%s,%s\n", "carecode", "prod_name", "comp_name",
						"comp", "qty");
				writer.write(line);
				for (int i = 0; i < cartList.size(); i++) {	
					CartDao cartDetails = cartList.get(i);
					productID = cartDetails.getProd_no();
					prodName = cartDetails.getProductName();
					prodQty = cartDetails.getQuantity();
					compName = cartDetails.getCompanyName();
					comp = cartDetails.getCompanyCode();
					line = String.format("%s,%s,%s,%s,%s\n", Utils.csvField(productID), Utils.csvField(prodName), Utils.csvField(compName), Utils.csvField(comp), Utils.csvField(prodQty));		
					writer.write(line);
					try {
						cartDetails.setUserId(preferences.getUserId());
						cartDetails.setOrderNumber(orderNumber);
						// Without a network the rows are stored as OFFLINE, so offline mode can
						// pick them up later by serial number.
						cartDetails.setOrderStatus(Field.OFFLINE.toString());
						new CartOrm(PlaceOrderService.this).update(cartDetails);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				writer.close();
				orderDetails.setFileName(name);
	            orderDetails.setFilePath(filename);
	            orderDetails.setOrderNumber(orderNumber);
	            orderDetails.setStatus(Field.OFFLINE.toString());
	            orderDetails.setOrderDetails(cartList);
			} catch (IOException e) {
				stopSelf();
				e.printStackTrace();
			}
		
		}
		Log.d("", "SERVICE - CSV Generated");
		return orderDetails;
	}
	
	/**
	 * Accepts the name only if its canonical path lies below the folder's canonical path plus a
	 * separator. Example: "1234" resolves to ".../sent/1234" and passes, while "../x" resolves to
	 * ".../order/x" and throws.
	 */
	private File orderFile(File folder, String name) throws IOException {
		File file = new File(folder, name);
		String base = folder.getCanonicalPath() + File.separator;
		if (!file.getCanonicalPath().startsWith(base)) {
			throw new IOException("Invalid order file name: " + name);
		}
		return file;
	}
	
	/**
	 * Adds `Utils.updateAmount(quantity, rate)` for each cart in `cartList`; an empty list gives
	 * 0.
	 */
	private float getGrandTotal() {
		float grandTotal = 0;
		for (CartDao cart : cartList) {
			grandTotal = grandTotal
					+ Utils.updateAmount(cart.getQuantity(), cart.getRate());
		}
		return grandTotal;
	}
	
	/**
	 * Sets the status in memory and saves each cart in turn; a cart whose save throws is logged
	 * and the loop goes on with the rest.
	 */
	private void updateCartStatus(String orderStatus){
		if (cartList == null)
			cartList = new ArrayList<CartDao>();
		for (CartDao cartDao : cartList) {
			cartDao.setOrderStatus(orderStatus);
			try {
				new CartOrm(PlaceOrderService.this).createOrupdate(cartDao);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
