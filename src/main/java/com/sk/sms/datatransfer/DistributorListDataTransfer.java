/*
 * Downloads the distributor list for the region saved in preferences and stores it locally.
 * execute starts a GetDataTransfer on the stored URL. Its onSuccess callback runs on the UI thread
 * after the request and unpacks the "GetDistributorByRegionResult" object into DistributorDao
 * records with nested product and company lists, then hands the whole batch to DistributorOrm.
 * Errors and cancellation are ignored, so a failed fetch never reaches the storage call and leaves
 * stored data unchanged.
 */
package com.sk.sms.datatransfer;

import android.content.Context;

import com.sk.sms.interfaces.DataTransferProgress;
import com.sk.sms.model.CompanyDao;
import com.sk.sms.model.DistributorDao;
import com.sk.sms.model.ErrorDao;
import com.sk.sms.model.ProductDao;
import com.sk.sms.model.RegionDao;
import com.sk.sms.orm.DistributorOrm;
import com.sk.sms.utility.SmsPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DistributorListDataTransfer {

	String url = "";
	Context context;
	
	RegionDao region;
	SmsPreferences preferences;
	
	GetDataTransfer dataTransfer;

	public DistributorListDataTransfer(Context con, String url) {
		this.context = con;
		this.url = url;
		preferences = new SmsPreferences(context);
		// The region is read once here, so every distributor saved by this instance is tagged with
		// the city code selected at construction time, even if the selection changes later.
		region = preferences.getSelectedRegion();
	}

	public void execute() {
		// Cancels a transfer still in flight before replacing it. A fresh GetDataTransfer is
		// needed for each run because its AsyncTask can be executed only once.
		if (dataTransfer != null) {
			dataTransfer.cancel();
		}
		dataTransfer = new GetDataTransfer(url, new DataTransferProgress() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					
					if (result != null) {
						JSONObject distListObj = result.optJSONObject("GetDistributorByRegionResult");
						if (distListObj != null) {
							
							String blnSuccess = distListObj.optString("bln_Success");
							// optString gives an empty string for a missing flag, so anything
							// other than "true" in any letter case skips both parsing and storing.
							if (blnSuccess!=null && blnSuccess.equalsIgnoreCase("true")) {
								
								ArrayList<DistributorDao> arrDistributor = new ArrayList<DistributorDao>();
								
								JSONArray distributorArray = distListObj.optJSONArray("distributors");
								for (int i = 0; i < distributorArray.length(); i++) {
									DistributorDao distributor = new DistributorDao();
									JSONObject objDistributor = distributorArray.optJSONObject(i);
									distributor.setDistributorId(objDistributor.optString("Id"));
									
									// Fall back to the distributor name when no firm name is given
									if (!objDistributor.optString("FirmName").isEmpty()) {
										distributor.setFirmName(objDistributor.optString("FirmName"));
									}else{ 
										// Example: with FirmName absent and Name "North Depot",
										// optString returns "" for FirmName, this branch runs, and
										// the firm name stored is "North Depot".
										distributor.setFirmName(objDistributor.optString("Name"));
									}
									
									distributor.setDistributorName(objDistributor.optString("Name"));
									distributor.setDistributorAddress(objDistributor.optString("Address"));
									distributor.setAreaId(region.getCityCode());
									
									JSONArray productArray = objDistributor.optJSONArray("products");
									// Product and company lists are set only when the array is
									// present and non-empty; otherwise the DAO keeps whatever
									// default it has.
									if (productArray!= null && productArray.length()>0) {
										ArrayList<ProductDao> productList = new ArrayList<ProductDao>();
										for (int j = 0; j < productArray.length(); j++) {
											ProductDao product = new ProductDao();
											JSONObject objProduct = productArray.optJSONObject(j);
											product.setProductId(objProduct.optString("Id"));
											product.setProductName(objProduct.optString("Name"));
											productList.add(product);
										}
										distributor.setProductDetails(productList);
									}
									
									JSONArray companyArray = objDistributor.optJSONArray("companies");
									if (companyArray!= null && companyArray.length()>0) {
										ArrayList<CompanyDao> companyList = new ArrayList<CompanyDao>();
										for (int j = 0; j < companyArray.length(); j++) {
											CompanyDao company = new CompanyDao();
											JSONObject objCompany = companyArray.optJSONObject(j);
											company.setCompanyCode(objCompany.optString("CompCode"));
											company.setCompanyId(objCompany.optString("Id"));
											company.setCompanyName(objCompany.optString("Name"));
											companyList.add(company);
										}
										distributor.setCompanyDetails(companyList);
									}
									
									arrDistributor.add(distributor);
								}
								
								if (arrDistributor != null) {
									try {
										// The whole batch is written in one createOrupdate call,
										// and a storage failure is only logged.
										new DistributorOrm(context).createOrupdate(arrDistributor);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onError(ErrorDao error) {
			}

			@Override
			public void onCancel() {
			}
		});
		dataTransfer.execute();
	}
}
