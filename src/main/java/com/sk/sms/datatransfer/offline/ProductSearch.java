/*
 * Searches products in the background in one of three modes, chosen by the constructor, and
 * delivers the list to an OfflineDataTransferProgress callback. Plain text search and search
 * within one distributor run on Executor. The company mode runs on CompanyWiseExecutor, which
 * merges one query per company id, limited to the first matching distributor's products.
 * searchType is the shared state: execute() and cancel() branch on it to reach whichever task that
 * constructor built, and doInBackground branches on it again. Results reach onSuccess on the main
 * thread unless the task was cancelled.
 */
package com.sk.sms.datatransfer.offline;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.sk.sms.interfaces.OfflineDataTransferProgress;
import com.sk.sms.model.DistributorDao;
import com.sk.sms.model.ProductDao;
import com.sk.sms.orm.DistributorOrm;
import com.sk.sms.orm.ProductOrm;

import java.util.ArrayList;

public class ProductSearch {

    Context context;
    Executor executor;
    CompanyWiseExecutor companyWiseExecutor;

    ProductOrm productOrm;
    OfflineDataTransferProgress transferProgress;
    String searchString;
    /**
     * Each constructor sets this to PRODUCT, DISTRIBUTOR or COMPANY; the comparisons elsewhere
     * ignore case.
     */
    String searchType = "";
    String distributorId;
    ArrayList<String> companyIds;

    public ProductSearch(Context context, String searchString,
                         OfflineDataTransferProgress transferProgress) {
        this.searchString = searchString;
        this.transferProgress = transferProgress;
        this.searchType = "PRODUCT";
        this.context = context;
        executor = new Executor();
        productOrm = new ProductOrm(context);
    }

    /**
     * Only executor is created here and in the first constructor, and only companyWiseExecutor in
     * the third; this is why execute() and cancel() must branch on searchType.
     */
    public ProductSearch(Context context, String searchString, String distId,
                         OfflineDataTransferProgress transferProgress) {
        this.searchString = searchString;
        this.distributorId = distId;
        this.transferProgress = transferProgress;
        this.searchType = "DISTRIBUTOR";
        this.context = context;
        executor = new Executor();
        productOrm = new ProductOrm(context);
        Log.d("PRODUC search const", "dis id: " + distId + " str: " + searchString);
    }

    public ProductSearch(Context context, String searchString, String distId, ArrayList<String> companyIds,
                         OfflineDataTransferProgress transferProgress) {
        this.searchString = searchString;
        this.distributorId = distId;
        this.companyIds = companyIds;
        this.transferProgress = transferProgress;
        this.searchType = "COMPANY";
        this.context = context;
        // executor stays null in company mode, so the COMPANY branches in execute() and cancel()
        // are required.
        companyWiseExecutor = new CompanyWiseExecutor();
        productOrm = new ProductOrm(context);
    }

    //  region :: AsyncTask
    class Executor extends AsyncTask<String, Integer, ArrayList<ProductDao>> {
        @Override
        protected void onPostExecute(ArrayList<ProductDao> result) {
            if(result != null) {
                transferProgress.onSuccess(result);
                super.onPostExecute(result);
            }
        }

        @Override
        protected ArrayList<ProductDao> doInBackground(String... params) {
            ArrayList<ProductDao> arrProducts = new ArrayList<>();

            Log.d("product search executor " + "search type: " + searchType, "dis id: " + distributorId + " str: " + searchString);
           // Uses a fresh ProductOrm with the distributor id and a true flag, while PRODUCT mode
           // reuses the productOrm field.
           if(searchType.equalsIgnoreCase("DISTRIBUTOR")) {
               try {
                   arrProducts = (ArrayList<ProductDao>) new ProductOrm(context)
                           .searchWHProduct(searchString, distributorId, true);
               } catch (Exception e) {
                   // Failures in either mode return an empty list without logging, so onSuccess
                   // still fires.
                   return new ArrayList<>();
               }

           }else if(searchType.equalsIgnoreCase("PRODUCT")){

               try{
                    arrProducts.clear();
                   arrProducts = (ArrayList<ProductDao>) productOrm.searchProduct(searchString);
                }catch (Exception e){
                    return new ArrayList<>();
                }
            }
            // Any other searchType would fall through to here with an empty list, but the
            // constructors never set one.
            return arrProducts;
        }


    }
    //  endregion

    //  region ::Public Functions
    public  void execute(){
        // Company mode must start companyWiseExecutor because executor was never built for it.
        if(searchType.equalsIgnoreCase("COMPANY")){
            try {

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    companyWiseExecutor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
                else
                    companyWiseExecutor.execute(new String[]{});
            } catch (Exception e) {
                companyWiseExecutor.execute(new String[]{});
            }

        }else{
            try {
                Log.d("product search executor started", "dis id: " + distributorId + " str: " + searchString);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    executor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
                else
                    executor.execute(new String[]{});
            } catch (Exception e) {
                executor.execute(new String[]{});
            }

        }
    }


    class CompanyWiseExecutor extends AsyncTask<String, Integer, ArrayList<ProductDao>> {
        @Override
        protected void onPostExecute(ArrayList<ProductDao> result) {
            // This skips the callback only on null; the company task itself always returns a list.
            if(result != null) {
                transferProgress.onSuccess(result);
                super.onPostExecute(result);
            }
        }

        @Override
        protected ArrayList<ProductDao> doInBackground(String... params) {
            ArrayList<ProductDao> arrProducts = new ArrayList<>();

            if(searchType.equalsIgnoreCase("COMPANY")) {
                try {

                    ArrayList<ProductDao> products = new ArrayList<>();
                    //  get the distributor's Product
                    ArrayList<DistributorDao> distributors = (ArrayList<DistributorDao>) new DistributorOrm(context)
                            .getDistributorDetails(distributorId);

                    // Returns an empty result when the distributor id matches nothing or has no
                    // product details; only the first DistributorDao is used.
                    if(distributors != null && distributors.size() > 0) {

                        if (distributors.get(0).getProductDetails() != null
                                && distributors.get(0).getProductDetails().size() > 0) {

                            // With no company ids the loop is skipped and the result is empty.
                            if (companyIds != null && companyIds.size() > 0) {
                                for (int i = 0; i < companyIds.size(); i++) {
                                    // Clearing the previous batch does not touch arrProducts,
                                    // because addAll already copied its elements.
                                    products.clear();


                                    // Each call narrows the distributor's product details to one
                                    // company and the search text.
                                    products =  (ArrayList<ProductDao>) new ProductOrm(context)
                                            .searchProductByCompany(searchString,
                                                    distributors.get(0).getProductDetails(),
                                                    companyIds.get(i));
                                    // Batches are appended in company-id order without removing
                                    // duplicates: ids A then B returning 3 and 2 products give 5,
                                    // A's first.
                                    arrProducts.addAll(products);

                                }  //  end for loop
                            }
                        }
                    }

                } catch (Exception e) {
                    // An exception in any iteration discards the batches already merged and
                    // returns an empty list.
                    return new ArrayList<>();
                }

            }
            return arrProducts;
        }


    }

    public void cancel(){
        // Mirrors execute(): cancels whichever task this mode created. A cancelled task skips
        // onPostExecute, so no callback follows.
        if(searchType.equalsIgnoreCase("COMPANY")){
            if(companyWiseExecutor != null)
                try{
                    if(!companyWiseExecutor.isCancelled())
                        companyWiseExecutor.cancel(true);

                }catch (Exception e){}

        }else {

            if (executor != null)
                try {
                    if (!executor.isCancelled())
                        executor.cancel(true);

                } catch (Exception e) {
                }
        }
    }
    //  endregion
}
