/*
 * Runs one pass of table syncing from a server, driven by a queue of table names that is consumed
 * from the front. sync() starts a chain in which processSync reads the head name and starts the
 * matching download. Each completion then removes the head and calls processSync again: a
 * table-writing AsyncTask, an error callback posted to the handler, or a direct dequeue. Downloads
 * parse JSON into shared staging lists, and the CreateOrUpdate tasks write those lists through the
 * ORM classes; whproduct instead fetches one CSV per locally stored distributor. Per-table flags
 * collect the outcome, which is saved to SmsPreferences, while a timer started in the constructor
 * ends the run early if the network is lost.
 */
package com.sk.sms.datatransfer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.sk.sms.interfaces.DataTransferProgress;
import com.sk.sms.interfaces.IManualSync;
import com.sk.sms.model.CompanyDao;
import com.sk.sms.model.DistributorDao;
import com.sk.sms.model.DrugsDao;
import com.sk.sms.model.ErrorDao;
import com.sk.sms.model.ProductDao;
import com.sk.sms.model.RegionDao;
import com.sk.sms.orm.CompanyOrm;
import com.sk.sms.orm.DistributorOrm;
import com.sk.sms.orm.DrugOrm;
import com.sk.sms.orm.ProductOrm;
import com.sk.sms.utility.FTPDownloader;
import com.sk.sms.utility.SmsPreferences;
import com.sk.sms.utility.Urls;
import com.sk.sms.utility.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ManualSync class is used to sync the tables manually
 */
public class ManualSync {

    private static final String TAG = ManualSync.class.getSimpleName();

    private Context context;
    /**
     * The work queue, kept by reference rather than copied, so a run empties the caller's own
     * list. The network check also clears it outright. Its head is the table in progress, and each
     * completion path removes at most one entry, guarded by a size check, before calling
     * processSync.
     */
    private ArrayList<String> tableNames;
    /**
     * Receives onSyncFinished at most once per instance; the argument is true only when all five
     * tracked flags are set.
     */
    private IManualSync iManualSync;

    /**
     * Staging lists filled by the download callbacks and read by the CreateOrUpdate tasks in
     * doInBackground. arrProduct is shared by the product download and the distributor-product
     * download, and each clears it before refilling.
     */
    private ArrayList<ProductDao> arrProduct;
    private ArrayList<DistributorDao> arrDistributor;
    private ArrayList<CompanyDao> arrCompanyDetails;
    private ArrayList<DrugsDao> arrDrugDetails;

    /**
     * The last table task started for each kind. A newer response cancels the previous task of the
     * same kind before starting its own. A cancelled AsyncTask gets onCancelled instead of
     * onPostExecute, so a cancelled task does not dequeue.
     */
    private CreateOrUpdateProductTable createOrUpdateProductAsync;
    private CreateOrUpdateDistributorTable createOrUpdateDistributorAsync;
    private CreateOrUpdateCompanyTable createOrUpdateCompanyAsync;
    private CreateOrUpdateDrugTable createOrUpdateDrugAsync;

    /**
     * region is read once, in the constructor, and its city code is used for the distributor,
     * company and drug URLs, for area ids and for the CSV distributor lookup. Changing the
     * selected region during a run has no effect on that run.
     */
    SmsPreferences preferences;
    RegionDao region;

    /**
     * All five flags start false, and only the matching success path sets one true. A table that
     * never passes through the queue therefore counts as not synced in the final report.
     */
    private boolean isProductSyncDone = false;
    private boolean isDistributorSyncDone = false;
    private boolean isCompanySyncDone = false;
    private boolean isDrugSyncDone = false;
    private boolean isProductForDistSyncDone = false;
    /**
     * Set when the run is reported, so that a callback arriving later reports nothing again.
     */
    private boolean isSyncFinished = false;

    /**
     * timer ticks on its own thread. Update is what each tick posts to handler, so the network
     * check and any processSync it calls run on the handler's thread.
     */
    Timer timer;
    Runnable Update;
    /**
     * new Handler() binds to the Looper of the constructing thread, so ManualSync must be created
     * on a thread with a Looper. The network check's processSync calls run on that thread, and so
     * do the steps after a transfer's onError, which GetDataTransfer calls on its background thread.
     */
    final Handler handler = new Handler();

    /**
     * The network timer starts here, not in sync(), so polling begins as soon as the object
     * exists. If the network is missing at a tick before sync() is called, the queue is cleared
     * and the run is reported as failed. A later sync() then finds isSyncFinished set and reports
     * nothing.
     */
    public ManualSync(Context context, ArrayList<String> tableNames, IManualSync iManualSync) {
        this.context = context;
        this.tableNames = tableNames;
        this.iManualSync = iManualSync;

        arrProduct = new ArrayList<ProductDao>();
        arrDistributor = new ArrayList<DistributorDao>();
        arrCompanyDetails = new ArrayList<CompanyDao>();
        arrDrugDetails = new ArrayList<DrugsDao>();

        preferences = new SmsPreferences(context);
        // Read once for the whole run; see the region field.
        region = preferences.getSelectedRegion();
        checkNetworkConnection();

        for (int i = 0; i < tableNames.size(); i++) {
            Log.d("", "Token response Table name:: " + tableNames.get(i));
        }
    }

    /**
     * The caller learns the outcome only through iManualSync.onSyncFinished, never through a
     * return value. After the run has been reported, a further call makes no second report.
     */
    public void sync() {
        processSync();
    }

    /**
     * Dispatches on the head of the queue. Each branch's completion calls back here, so the run is
     * a chain of re-entries rather than a loop. An empty queue ends the run and reports through
     * iManualSync, once.
     */
    private void processSync() {

        // Names are matched case-insensitively, so "Product" and "PRODUCT" both start the product
        // download. Only the head is examined, so the queue order is the order in which the
        // downloads run, one at a time.
        if (tableNames.size() > 0) {
            if (tableNames.get(0).equalsIgnoreCase("distributor")) {
                syncDistributorTable();
            } else if (tableNames.get(0).equalsIgnoreCase("whproduct")) {
                syncProductTableForDistributorCSV();
            } else if (tableNames.get(0).equalsIgnoreCase("product")) {
                syncProductTable();
            } else if (tableNames.get(0).equalsIgnoreCase("company")) {
                syncCompanyTable();
            } else if (tableNames.get(0).equalsIgnoreCase("drug")) {
                syncDrugTable();
            } else if (tableNames.get(0).equalsIgnoreCase("area")) {
                syncAreaTable();
            } else if (tableNames.get(0).equalsIgnoreCase("user")) {
                syncUserTable();
            } else {
                // An unknown name is dropped and the next head is tried at once by recursion. A
                // queue holding only unknown names therefore reaches the finishing branch within
                // this same call, with every flag still false.
                tableNames.remove(0);
                processSync();
            }
        } else if (!isSyncFinished) {
            isSyncFinished = true;

            // The timer is cancelled only here, so network polling continues until the run has
            // been reported.
            if (timer != null) {
                timer.cancel();
            }

            SmsPreferences preferences = new SmsPreferences(context);
            // Success needs all five flags. Example: a queue of just "drug" that succeeds leaves
            // the other four flags false. The report is then false, and errorTableNames holds
            // whproduct, distributor, product and company, in that order.
            if (isProductSyncDone && isDistributorSyncDone && isCompanySyncDone && isDrugSyncDone && isProductForDistSyncDone) {
                preferences.setLastUpdateDate(Utils.getCurrentDate());
                preferences.setSyncErrorFound(false);
                // The stored error list is reset to empty, so a previous run's failures do not
                // linger after a full success.
                preferences.setSyncErrorTableName(new ArrayList<String>());
                Log.d("", "--- Everything synced properly");
                iManualSync.onSyncFinished(true);
            } else {
                // Names are added in a fixed order, whproduct first and drug last, whatever order
                // the queue had. They are the same strings processSync dispatches on.
                ArrayList<String> errorTableNames = new ArrayList<String>();
                if (!isProductForDistSyncDone) {
                    Log.d("", "--- WH Product not synced");
                    errorTableNames.add("whproduct");
                }
                if (!isDistributorSyncDone) {
                    Log.d("", "--- Distributor not synced");
                    errorTableNames.add("distributor");
                }
                if (!isProductSyncDone) {
                    Log.d("", "--- Product not synced");
                    errorTableNames.add("product");
                }
                if (!isCompanySyncDone) {
                    Log.d("", "--- Company not synced");
                    errorTableNames.add("company");
                }
                if (!isDrugSyncDone) {
                    Log.d("", "--- Drug not synced");
                    errorTableNames.add("drug");
                }

                preferences.setSyncErrorTableName(errorTableNames);
                preferences.setSyncErrorFound(true);
                // The last update date is written on both branches, so it records the last
                // finished run, not the last fully successful one.
                preferences.setLastUpdateDate(Utils.getCurrentDate());
                iManualSync.onSyncFinished(false);
            }
        }
    }

    /**
     * Downloads the full product list and replaces the local product table with it through
     * CreateOrUpdateProductTable(true). The flag is set true before parsing, so only the catch,
     * the null-result branch, onError or a failed write clears it.
     */
    private void syncProductTable() {
        GetDataTransfer productTransafer = new GetDataTransfer(Urls.MANUAL_SYNC_PRODUCT_URL, new DataTransferProgress() {

            @Override
            public void onSuccess(JSONObject result) {
                if (result != null) {
                    try {
                        isProductSyncDone = true;

                        // optJSONArray returns null when the key is missing or is not an array.
                        // The length() call in the loop then throws, and the outer catch clears
                        // isProductSyncDone and moves on to the next table.
                        JSONArray productArray = result.optJSONArray("GetProductsResult");
                        Log.d("PRODUCT SYNC Done ", "--------  ");

                        // Clearing first makes the list hold only this response, since arrProduct
                        // is shared with the distributor-product path.
                        arrProduct.clear();
                        for (int i = 0; i < productArray.length(); i++) {
                            ProductDao product = new ProductDao();
                            JSONObject objProducts = productArray.optJSONObject(i);

                            Log.d("", "--- Product " + objProducts.optString("ProductName"));

                            product.setCatCd(objProducts.optString("CatCode"));
                            product.setCompanyCode(objProducts.optString("CompCode"));
                            product.setCompanyId(objProducts.optString("CompanyId"));
                            product.setCompanyName(objProducts.optString("CompanyName"));
                            product.setDrugCode(objProducts.optString("Drug"));
                            product.setMrp(objProducts.optString("MRP"));
                            product.setPacket(objProducts.optString("Pack"));
                            product.setPacketCount(objProducts.optString("PackNo"));
                            product.setProductId(objProducts.optString("ProductId"));
                            product.setProductName(objProducts.optString("ProductName"));
                            product.setVat(objProducts.optString("VAT"));

                            if (Utils.isEmpty(objProducts.optString("Stock")))
                                product.setStock("");
                            else
                                product.setStock(objProducts.optString("Stock"));

                            arrProduct.add(product);
                        }
                        // A product task from an earlier response is cancelled before a new one
                        // reads arrProduct. That cancelled task will not dequeue.
                        if (createOrUpdateProductAsync != null && !createOrUpdateProductAsync.isCancelled())
                            createOrUpdateProductAsync.cancel(true);

                        // This try covers only creating and starting the task. If starting fails,
                        // no onPostExecute will run, so the head is removed here so that the chain
                        // does not stall.
                        try {
                            createOrUpdateProductAsync = new CreateOrUpdateProductTable(true);
                            createOrUpdateProductAsync.execute();
                        } catch (Exception e) {
                            if (tableNames.size() > 0) {
                                tableNames.remove(0);
                            }
                            processSync();
                        }
                    } catch (Exception e) {
                        isProductSyncDone = false;
                        e.printStackTrace();
                        if (tableNames.size() > 0) {
                            tableNames.remove(0);
                        }
                        processSync();
                    }
                } else {
                    // A null result clears the flag and skips the write, leaving the local product
                    // table as it was.
                    isProductSyncDone = false;
                    if (tableNames.size() > 0) {
                        tableNames.remove(0);
                    }
                    processSync();
                }
            }

            @Override
            public void onError(ErrorDao error) {
                // The flag is cleared at once, but the dequeue is posted to handler, so tableNames
                // and processSync are touched on the handler's thread and not on the transfer's.
                isProductSyncDone = false;
                Log.d("PRODUCT SYNC Error ", "--------  ");
                handler.post(new Runnable() {
                    public void run() {
                        if (tableNames.size() > 0) {
                            tableNames.remove(0);
                        }
                        processSync();
                    }
                });
            }

            // This callback neither dequeues nor calls processSync. After a cancel, clearing the
            // queue through the network check is one path that still ends the run.
            @Override
            public void onCancel() {
            }
        }, true);

        Log.d("PRODUCT SYNC started ", "--------  ");
        productTransafer.execute();
    }

    /**
     * Follows the same flow as syncProductTable, but for the distributor-specific product list.
     * Entries carry the distributor marker and a distributor id, isProductForDistSyncDone tracks
     * the outcome, and the write uses CreateOrUpdateProductTable(false).
     */
    private void syncProductTableForDistributor() {
        GetDataTransfer productTransafer = new GetDataTransfer(Urls.getProductsUrl("", ""), new DataTransferProgress() {

            @Override
            public void onSuccess(JSONObject result) {
                if (result != null) {
                    try {
                        isProductForDistSyncDone = true;
                        JSONArray productArray = result.optJSONArray("GetWhProductsResult");
                        Log.d("PRODUCT SYNC For Distributor Done ", "");
                        arrProduct.clear();
                        for (int i = 0; i < productArray.length(); i++) {
                            ProductDao product = new ProductDao();
                            JSONObject objProducts = productArray.optJSONObject(i);

                            Log.d("", "--- Product " + objProducts.optString("ProductName"));

                            product.setCatCd(objProducts.optString("CatCode"));
                            product.setCompanyCode(objProducts.optString("CompCode"));
                            product.setCompanyId(objProducts.optString("CompanyId"));
                            product.setCompanyName(objProducts.optString("CompanyName"));
                            product.setDrugCode(objProducts.optString("Drug"));
                            product.setMrp(objProducts.optString("MRP"));
                            product.setPacket(objProducts.optString("Pack"));
                            product.setPacketCount(objProducts.optString("PackNo"));
                            product.setProductId(objProducts.optString("ProductId"));
                            product.setProductForDistributor(true);
                            product.setProductName(objProducts.optString("ProductName"));
                            product.setVat(objProducts.optString("VAT"));
                            product.setProductForDistributor(true);
                            // wholesalerid becomes each product's distributor id, tying the row to
                            // one distributor.
                            product.setDistributorId(objProducts.optString("wholesalerid"));

                            if (Utils.isEmpty(objProducts.optString("Stock")))
                                product.setStock("");
                            else
                                product.setStock(objProducts.optString("Stock"));

                            arrProduct.add(product);
                        }
                        if (createOrUpdateProductAsync != null && !createOrUpdateProductAsync.isCancelled())
                            createOrUpdateProductAsync.cancel(true);

                        try {
                            // false selects the distributor-product branch in
                            // CreateOrUpdateProductTable, so a failed write clears
                            // isProductForDistSyncDone and not isProductSyncDone.
                            createOrUpdateProductAsync = new CreateOrUpdateProductTable(false);
                            createOrUpdateProductAsync.execute();
                        } catch (Exception e) {
                            if (tableNames.size() > 0) {
                                tableNames.remove(0);
                            }
                            processSync();
                        }
                    } catch (Exception e) {
                        isProductForDistSyncDone = false;
                        e.printStackTrace();
                        if (tableNames.size() > 0) {
                            tableNames.remove(0);
                        }
                        processSync();
                    }
                } else {
                    isProductForDistSyncDone = false;
                    if (tableNames.size() > 0) {
                        tableNames.remove(0);
                    }
                    processSync();
                }
            }

            @Override
            public void onError(ErrorDao error) {
                isProductForDistSyncDone = false;
                Log.d("PRODUCT SYNC For Distributor Error ", "--------  ");
                handler.post(new Runnable() {
                    public void run() {
                        if (tableNames.size() > 0) {
                            tableNames.remove(0);
                        }
                        processSync();
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        }, true);

        Log.d("PRODUCT SYNC For Distributor started ", "--------  ");
        productTransafer.execute();
    }

    /**
     * Builds the whproduct data from CSV files, one per distributor already stored locally for
     * the selected area. If there are no distributors or the lookup fails, the table is dequeued without
     * touching isProductForDistSyncDone, so whproduct is then reported as not synced.
     */
    private void syncProductTableForDistributorCSV() {

        // Stays null if the lookup throws. The check below treats that the same as an empty
        // result, dequeuing without setting the flag.
        ArrayList<DistributorDao> distributorDaos = null;
        DistributorOrm orm = new DistributorOrm(context);
        try {
            distributorDaos = (ArrayList) orm.getDistributorDetailsByArea(region.getCityCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (distributorDaos != null && !distributorDaos.isEmpty()) {
            // From here WSProductAsync owns the dequeue: its onPostExecute sets the flag and calls
            // processSync.
            new WSProductAsync(distributorDaos).execute();
        } else {
            if (tableNames.size() > 0) {
                tableNames.remove(0);
            }
            processSync();
        }
    }

    private void syncDistributorTable() {
        // The URL and each saved distributor's area id use the same city code. The CSV step later
        // looks distributors up by that city code.
        GetDataTransfer distributorTransfer = new GetDataTransfer(Urls.getDistributorUrl(region.getCityCode(), ""), new DataTransferProgress() {

            @Override
            public void onSuccess(JSONObject result) {
                if (result != null) {
                    try {
                        // Set before the bln_Success check. The non-success branch below and every
                        // failure path clear it again.
                        isDistributorSyncDone = true;
                        // A missing GetDistributorResult leaves obj null, so obj.length() in the
                        // log line throws. The catch then clears the flag and dequeues.
                        JSONObject obj = result.optJSONObject("GetDistributorResult");

                        Log.d("Distributor SYNC Success ", "--------  " + obj.length());
                        // Only a bln_Success of "true", in any case, leads to a write. Any other
                        // value leaves the local distributor table as it is, reports it as not
                        // synced and moves on to the next table.
                        if (obj.optString("bln_Success").equalsIgnoreCase("true")) {
                            JSONArray distributorArray = obj.optJSONArray("distributors");
                            // When the reply is successful but has no distributors array,
                            // arrDistributor stays empty and the table task still runs with that
                            // empty list.
                            arrDistributor.clear();
                            if (distributorArray != null && distributorArray.length() > 0) {
                                for (int i = 0; i < distributorArray.length(); i++) {
                                    DistributorDao distributor = new DistributorDao();
                                    JSONObject objDistributor = distributorArray.optJSONObject(i);
                                    distributor.setDistributorId(objDistributor.optString("Id"));

                                    if (objDistributor.optString("FirmName") != null)
                                        distributor.setFirmName(objDistributor.optString("FirmName"));
                                    else
                                        distributor.setFirmName(objDistributor.optString("Name"));

                                    distributor.setDistributorName(objDistributor.optString("Name"));
                                    // Location is read from the result object, not from the
                                    // distributor entry. All distributors in one response
                                    // therefore get the same location and distributor location.
                                    distributor.setLocation(obj.optString("Location"));
                                    distributor.setDistributorLocation(obj.optString("Location"));
                                    distributor.setDistributorAddress(objDistributor.optString("Address"));
                                    distributor.setAreaId(region.getCityCode());
                                    distributor.setPartyCode(objDistributor.optString("partycode"));

                                    // Products and companies are attached only when their arrays
                                    // are non-empty; otherwise the setters are not called at all.
                                    JSONArray productArray = objDistributor.optJSONArray("products");
                                    if (productArray != null && productArray.length() > 0) {
                                        ArrayList<ProductDao> productList = new ArrayList<ProductDao>();
                                        for (int j = 0; j < productArray.length(); j++) {
                                            ProductDao product = new ProductDao();
                                            JSONObject objProduct = productArray.optJSONObject(j);
                                            product.setProductId(objProduct.optString("Id"));
                                            product.setProductName(objProduct.optString("Name"));
                                            if (objProduct.optString("ProdCode") != null)
                                                product.setProd_code(objProduct.optString("ProdCode"));
                                            productList.add(product);
                                        }
                                        distributor.setProductDetails(productList);
                                    }

                                    JSONArray companyArray = objDistributor.optJSONArray("companies");
                                    if (companyArray != null && companyArray.length() > 0) {
                                        ArrayList<CompanyDao> companyList = new ArrayList<CompanyDao>();
                                        for (int j = 0; j < companyArray.length(); j++) {
                                            CompanyDao company = new CompanyDao();
                                            JSONObject objCompany = companyArray.optJSONObject(j);
                                            company.setCompanyCode(objCompany.optString("CompCode"));
                                            // optInt returns 0 when Id is missing or not numeric,
                                            // so such a company gets id "0". A value of 42 becomes
                                            // "42".
                                            company.setCompanyId(objCompany.optInt("Id") + "");
                                            company.setCompanyName(objCompany.optString("Name"));
                                            companyList.add(company);
                                        }
                                        distributor.setCompanyDetails(companyList);
                                    }
                                    arrDistributor.add(distributor);
                                }
                            }

                            if (createOrUpdateDistributorAsync != null && !createOrUpdateDistributorAsync.isCancelled())
                                createOrUpdateDistributorAsync.cancel(true);

                            // As with products, a failure to start the task is the only case in
                            // which this method dequeues after a successful parse. Otherwise the
                            // task's onPostExecute dequeues.
                            try {
                                createOrUpdateDistributorAsync = new CreateOrUpdateDistributorTable();
                                createOrUpdateDistributorAsync.execute();
                            } catch (Exception e) {
                                if (tableNames.size() > 0) {
                                    tableNames.remove(0);
                                }
                                processSync();
                            }
                        } else {
                            isDistributorSyncDone = false;
                            if (tableNames.size() > 0) {
                                tableNames.remove(0);
                            }
                            processSync();
                        }
                    } catch (Exception e) {
                        isDistributorSyncDone = false;
                        if (tableNames.size() > 0) {
                            tableNames.remove(0);
                        }
                        processSync();
                    }
                } else {
                    isDistributorSyncDone = false;
                    if (tableNames.size() > 0) {
                        tableNames.remove(0);
                    }
                    processSync();
                }
            }

            @Override
            public void onError(ErrorDao error) {
                Log.d("Distributor SYNC Error ", "--------  ");
                isDistributorSyncDone = false;
                handler.post(new Runnable() {
                    public void run() {
                        if (tableNames.size() > 0) {
                            tableNames.remove(0);
                        }
                        processSync();
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        }, true);
        Log.d("Distributor SYNC Started ", "--------  ");
        distributorTransfer.execute();
    }

    private void syncCompanyTable() {
        // Unlike the product and distributor paths, a parse failure here does not dequeue inside
        // the catch. Control falls through to the size check below, which decides between writing
        // and moving on.
        GetDataTransfer companDataTransfer = new GetDataTransfer(Urls.getCompanySearchUrl(region.getCityCode(), ""), new DataTransferProgress() {

            @Override
            public void onSuccess(JSONObject result) {

                if (result != null) {
                    try {
                        // Set before parsing; the catch and the null branch clear it.
                        isCompanySyncDone = true;

                        JSONArray companyArray = result.optJSONArray("GetSearchedCompanyResult");

                        Log.d("Company SYNC Success ", "--------  ");

                        arrCompanyDetails.clear();
                        if (companyArray != null && companyArray.length() > 0) {

                            for (int i = 0; i < companyArray.length(); i++) {
                                CompanyDao company = new CompanyDao();
                                JSONObject objCompany = companyArray.optJSONObject(i);
                                company.setCompanyCode(objCompany.optString("Company_Code"));
                                // Missing or non-numeric Company_ID values become "0" through
                                // optInt. Area ids come from the run's region, as with
                                // distributors.
                                company.setCompanyId(objCompany.optInt("Company_ID") + "");
                                company.setCompanyName(objCompany.optString("Company_Name"));
                                company.setAreaId(region.getCityCode());

                                JSONArray distArray = objCompany.optJSONArray("Distributors");
                                if (distArray != null && distArray.length() > 0) {
                                    ArrayList<DistributorDao> distributorList = new ArrayList<DistributorDao>();
                                    for (int j = 0; j < distArray.length(); j++) {
                                        DistributorDao distributor = new DistributorDao();
                                        JSONObject objDist = distArray.optJSONObject(j);

                                        if (objDist.optString("FirmName") != null)
                                            distributor.setFirmName(objDist.optString("FirmName"));
                                        else
                                            distributor.setFirmName(objDist.optString("Name"));
                                        distributor.setDistributorName(objDist.optString("Distributor_Name"));
                                        distributor.setDistributorAddress(objDist.optString("Distributor_Full_Address"));
                                        distributor.setDistributorId(objDist.optString("Distributor_Id"));
                                        distributor.setEmailId(objDist.optString("Distributor_Email"));
                                        distributor.setPhone1(objDist.optString("Distributor_Contact1"));
                                        distributor.setPhone2(objDist.optString("Distributor_Contact2"));
                                        distributor.setPhone3(objDist.optString("Distributor_Contact3"));
                                        distributor.setDistributorLocation(objDist.optString("Distributor_Location"));
                                        distributorList.add(distributor);
                                    }
                                    company.setDistributor(distributorList);
                                }
                                arrCompanyDetails.add(company);
                            }
                        }
                    } catch (Exception e) {
                        isCompanySyncDone = false;
                        e.printStackTrace();
                    }
                } else {
                    isCompanySyncDone = false;
                }

                // Whether to write depends only on whether any company was collected, not on the
                // flag. A successful reply with no companies keeps the flag true but skips the
                // write, leaving the local table unchanged. If parsing stops part way, the
                // companies read so far are still written while the flag reads false.
                if (arrCompanyDetails.size() > 0) {
                    if (createOrUpdateCompanyAsync != null && !createOrUpdateCompanyAsync.isCancelled())
                        createOrUpdateCompanyAsync.cancel(true);

                    // If starting the task fails, it is dequeued here, since no onPostExecute will
                    // follow.
                    try {
                        createOrUpdateCompanyAsync = new CreateOrUpdateCompanyTable();
                        createOrUpdateCompanyAsync.execute();
                    } catch (Exception e) {
                        if (tableNames.size() > 0) {
                            tableNames.remove(0);
                        }
                        processSync();
                    }
                } else {
                    if (tableNames.size() > 0) {
                        tableNames.remove(0);
                    }
                    processSync();
                }
            }

            @Override
            public void onError(ErrorDao error) {
                Log.d("Company SYNC Error ", "--------  ");
                isCompanySyncDone = false;
                handler.post(new Runnable() {
                    public void run() {
                        if (tableNames.size() > 0) {
                            tableNames.remove(0);
                        }
                        processSync();
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        }, true);
        Log.d("Compay SYNC Started ", "--------  ");
        companDataTransfer.execute();
    }

    private void syncDrugTable() {
        // Follows the same structure as the company sync: parse failures fall through to the size
        // check, and the write happens only when at least one drug was collected.
        GetDataTransfer drugTransfer = new GetDataTransfer(Urls.getDrugSearchUrl(region.getCityCode(), ""), new DataTransferProgress() {

            @Override
            public void onSuccess(JSONObject result) {
                // Cleared before the null check, so a null or failed response never leaves an
                // earlier response's drugs to be written.
                arrDrugDetails.clear();
                if (result != null) {
                    try {
                        // A reply without GetSearchedDrugResult keeps the flag true but collects
                        // nothing, so the write is skipped and the run moves on.
                        isDrugSyncDone = true;
                        JSONArray resultArray = result.optJSONArray("GetSearchedDrugResult");
                        Log.d("Drug SYNC Success ", "--------  ");
                        if (resultArray != null) {

                            for (int i = 0; i < resultArray.length(); i++) {
                                JSONObject mainObj = resultArray.optJSONObject(i);
                                DrugsDao drugs = new DrugsDao();
                                drugs.setDrugId(mainObj.optString("DrugId"));
                                drugs.setDrugName(mainObj.optString("DrugName"));
                                drugs.setDrugDescription(mainObj.optString("DrugDescription"));
                                Log.d("", "--- Product " + mainObj.optString("DrugName"));

                                JSONArray productArray = mainObj.optJSONArray("productslist");
                                if (productArray != null) {
                                    ArrayList<ProductDao> arrProducts = new ArrayList<ProductDao>();
                                    for (int j = 0; j < productArray.length(); j++) {
                                        JSONObject objProducts = productArray.optJSONObject(j);

                                        ProductDao product = new ProductDao();
                                        // Fields the drug response does not carry get fixed
                                        // values: "-" for the category code and drug code, and "0"
                                        // for VAT. The response's Category goes to setCatCode, a
                                        // separate setter from setCatCd.
                                        product.setCatCd("-");
                                        product.setCompanyCode(objProducts.optString("CompanyCode"));
                                        product.setCompanyId(objProducts.optString("CompanyId"));
                                        product.setCompanyName(objProducts.optString("CompanyName"));
                                        product.setDrugCode("-");
                                        product.setMrp(objProducts.optString("MRP"));
                                        product.setPacket(objProducts.optString("Pack"));
                                        product.setPacketCount(objProducts.optString("PackQty"));
                                        product.setProductId(objProducts.optString("ProductId"));
                                        product.setProductName(objProducts.optString("ProductName"));
                                        product.setVat("0");
                                        product.setCatCode(objProducts.optString("Category"));

                                        arrProducts.add(product);
                                    }
                                    drugs.setArrProduct(arrProducts);
                                }
                                arrDrugDetails.add(drugs);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isDrugSyncDone = false;
                    }
                } else {
                    isDrugSyncDone = false;
                }
                // An empty list skips the write and dequeues directly. A null result therefore
                // never replaces the stored drugs.
                if (arrDrugDetails.size() > 0) {
                    if (createOrUpdateDrugAsync != null && !createOrUpdateDrugAsync.isCancelled())
                        createOrUpdateDrugAsync.cancel(true);
                    try {
                        createOrUpdateDrugAsync = new CreateOrUpdateDrugTable();
                        createOrUpdateDrugAsync.execute();
                    } catch (Exception e) {
                        if (tableNames.size() > 0)
                            tableNames.remove(0);
                        processSync();
                        e.printStackTrace();
                    }
                } else {
                    if (tableNames.size() > 0)
                        tableNames.remove(0);
                    processSync();
                }
            }

            @Override
            public void onError(ErrorDao error) {
                Log.d("Drug SYNC Error ", "--------  ");
                isDrugSyncDone = false;
                handler.post(new Runnable() {
                    public void run() {
                        if (tableNames.size() > 0)
                            tableNames.remove(0);
                        processSync();
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        }, true);
        Log.d("Drug SYNC Started ", "--------  ");
        drugTransfer.execute();
    }

    /**
     * area and user are only dequeued. No flag tracks them, so they never block success and never
     * appear in the stored error list.
     */
    private void syncAreaTable() {
        if (tableNames.size() > 0)
            tableNames.remove(0);
        processSync();
    }

    private void syncUserTable() {
        if (tableNames.size() > 0)
            tableNames.remove(0);
        processSync();
    }

    /**
     * Writes arrProduct through ProductOrm in the background, then advances the queue on the main
     * thread. isFromProdSearch selects the ORM flag, inverted, so true passes false. It also
     * selects which done flag a failure clears.
     */
    class CreateOrUpdateProductTable extends AsyncTask<Void, Void, Void> {

        boolean isFromProdSearch;

        public CreateOrUpdateProductTable(boolean isFromProdSearch) {
            this.isFromProdSearch = isFromProdSearch;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A fresh ProductOrm is built on each run from the shared context.
            try {
                if (isFromProdSearch)
                    new ProductOrm(context).deleteAndCreate(arrProduct, false);
                else
                    new ProductOrm(context).deleteAndCreate(arrProduct, true);
            } catch (Exception e) {
                // The exception is swallowed after clearing the flag, so onPostExecute still runs
                // and the queue advances. The report then lists this table as not synced.
                // AsyncTask makes field writes in doInBackground visible to onPostExecute.
                if (isFromProdSearch)
                    isProductSyncDone = false;
                else
                    isProductForDistSyncDone = false;
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread after doInBackground. If the task was cancelled, AsyncTask calls
         * onCancelled instead and this dequeue is skipped.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (tableNames.size() > 0) {
                tableNames.remove(0);
            }
            processSync();
        }
    }

    /**
     * Replaces the stored distributors with arrDistributor, including when that list is empty. A
     * failure only clears isDistributorSyncDone, and the queue advances either way.
     */
    class CreateOrUpdateDistributorTable extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                new DistributorOrm(context).deleteAndCreate(arrDistributor);
            } catch (Exception e) {
                isDistributorSyncDone = false;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (tableNames.size() > 0) {
                tableNames.remove(0);
            }
            processSync();
        }
    }

    /**
     * Replaces the stored companies with arrCompanyDetails. The calling code only starts it when
     * that list is non-empty. A failure clears isCompanySyncDone, and onPostExecute still advances
     * the queue.
     */
    class CreateOrUpdateCompanyTable extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                new CompanyOrm(context).deleteAndCreate(arrCompanyDetails);
            } catch (Exception e) {
                isCompanySyncDone = false;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (tableNames.size() > 0) {
                tableNames.remove(0);
            }
            processSync();
        }
    }

    /**
     * Replaces the stored drugs, with their nested product lists, from arrDrugDetails. It is only
     * started when at least one drug was parsed. A failure clears isDrugSyncDone, and the queue
     * advances either way.
     */
    class CreateOrUpdateDrugTable extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                new DrugOrm(context).deleteAndCreate(arrDrugDetails);
            } catch (Exception e) {
                isDrugSyncDone = false;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (tableNames.size() > 0) {
                tableNames.remove(0);
            }
            processSync();
        }
    }


    // Checks the network every 5 seconds and finishes the sync when it is lost
    private void checkNetworkConnection() {
        // schedule with a delay and a period gives fixed-delay runs: the first comes 5000 ms after
        // construction, and each later one 5000 ms after the previous one ran.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer thread only posts. Update reads tableNames and may call processSync,
                // so it runs on handler's thread. Update is read when each tick runs, and it is
                // assigned just below, before the first tick at 5000 ms.
                handler.post(Update);
            }
        }, 5000, 5000);
        Update = new Runnable() {
            public void run() {
                if (!Utils.isNetworkAvailable(context)) {
                    // Clearing the queue makes processSync take the finishing branch at once, and
                    // that branch also cancels the timer. Callbacks still in flight then find an
                    // empty queue, which is why every dequeue checks size() first, and a run
                    // already reported, so they report nothing.
                    tableNames.clear();
                    processSync();
                }
            }
        };

    }


    /**
     * Fetches one CSV per distributor over FTP into external storage, named by party code. For
     * example, party code 12 maps to newprod_12.csv both locally and in the remote whbills folder.
     * The first failure ends the loop with false, so with three distributors and a failure on the
     * second, the third is never tried.
     */
    class WSProductAsync extends AsyncTask<Void, Void, Boolean> {
        ArrayList<DistributorDao> distributorDaos;

        public WSProductAsync(ArrayList<DistributorDao> distributorDaos) {
            this.distributorDaos = distributorDaos;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            for (Iterator<DistributorDao> itr = distributorDaos.iterator(); itr.hasNext(); ) {

                // A new connection is opened for each distributor and closed in finally, which
                // also runs on the early return below.
                FTPDownloader ftpDownloader = null;
                try {
                    ftpDownloader = new FTPDownloader(context, "pharma-sync.example", "FTP_USER", "FTP_PASSWORD");
                    DistributorDao element = itr.next();
                    String localFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/newprod_"+element.getPartyCode()+".csv";

                    File downloadFile = new File(localFilePath);
                    // When no local file exists, an empty one is created first; an existing file
                    // is not deleted beforehand.
                    if (!downloadFile.exists())
                        downloadFile.createNewFile();
                    // The distributor itself is passed to the downloader along with both paths.
                    ftpDownloader.downloadFile("httpdocs\\whbills\\newprod_"+element.getPartyCode()+".csv", localFilePath, element);
                    System.out.println("FTP File downloaded successfully");

                } catch (Exception e) {
                    e.printStackTrace();
                    // Returning here skips the remaining distributors. Files already downloaded in
                    // this pass stay on disk.
                    return false;
                } finally {
                    if (ftpDownloader != null)
                        ftpDownloader.disconnect();
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Both branches dequeue and continue; only the flag differs. This is the only place
            // the CSV path sets isProductForDistSyncDone to true.
            if (result) {
                isProductForDistSyncDone = true;
                if (tableNames.size() > 0)
                    tableNames.remove(0);
                processSync();
            } else {
                isProductForDistSyncDone = false;
                if (tableNames.size() > 0)
                    tableNames.remove(0);
                processSync();
            }
        }
    }
}
