/*
 * Looks up distributors in the background, either by distributor text or by product, and passes
 * the list to an OfflineDataTransferProgress callback. The constructor fixes the search text, the
 * mode flag and the region saved in SmsPreferences, then builds one Executor. execute() starts
 * that Executor, which picks a DistributorOrm query from the flag, always filtered by the region's
 * city code. The result reaches onSuccess on the main thread unless cancel() ran first.
 */
package com.sk.sms.datatransfer.offline;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.sk.sms.interfaces.OfflineDataTransferProgress;
import com.sk.sms.model.DistributorDao;
import com.sk.sms.model.RegionDao;
import com.sk.sms.orm.DistributorOrm;
import com.sk.sms.utility.SmsPreferences;

import java.util.ArrayList;

public class DistributorSearch {

    Context context;
    Executor executor;

    DistributorOrm distributorOrm;
    OfflineDataTransferProgress transferProgress;
    String searchString;
    SmsPreferences preferences;
    private RegionDao selectedRegion;
    boolean searchByProduct = false;

    public DistributorSearch(Context context, String searchString,
                             OfflineDataTransferProgress transferProgress, boolean searchByProduct) {
        this.searchString = searchString;
        this.transferProgress = transferProgress;
        this.context = context;
        // This flag decides which DistributorOrm query doInBackground runs; it cannot change after
        // construction.
        this.searchByProduct = searchByProduct;
        executor = new Executor();
        distributorOrm = new DistributorOrm(context);
        preferences = new SmsPreferences(context);
        // The region is captured here, not when the search runs, so both query paths use the city
        // code that was current at construction.
        selectedRegion = preferences.getSelectedRegion();
    }

    //  region :: AsyncTask
    class Executor extends AsyncTask<String, Integer, ArrayList<DistributorDao>> {
        @Override
        protected void onPostExecute(ArrayList<DistributorDao> result) {
            // This is null only if searchDistributor returns null; then no callback fires. An
            // empty list is still passed on.
            if(result != null) {
                transferProgress.onSuccess(result);
                super.onPostExecute(result);
            }
        }

        @Override
        protected ArrayList<DistributorDao> doInBackground(String... params) {
            ArrayList<DistributorDao> arrDistributor = new ArrayList<>();

            // true searches distributors by a product name; false searches distributors by the
            // distributor text itself.
            if(searchByProduct){
                try{
                    Log.d("", "In Distributor search::  search by product " + searchString);
                    arrDistributor = distributorOrm
                            .getDistributorByProduct(searchString, selectedRegion.getCityCode());

                    // If getDistributorByProduct returns null, this size() call throws, and the
                    // catch below turns the search into an empty list.
                    Log.d("", "In Distributor search::  search by product size " + arrDistributor.size());

                }catch (Exception e){
                    e.printStackTrace();
                    return new ArrayList<>();
                }

            }else{

                try{
                    Log.d("", "In Distributor search::  search by Distributor");
                    arrDistributor.clear();
                    arrDistributor = (ArrayList<DistributorDao>) distributorOrm
                            .searchDistributor(searchString, selectedRegion.getCityCode());

                    // The loop only logs firm names, and the returned list is not changed.
                    for(DistributorDao dist : arrDistributor){
                        Log.d("", "DIST::: " + dist.getFirmName());

                    }
                }catch (Exception e){
                    // An exception on either path, including a null selectedRegion, yields an
                    // empty list instead of a failed task.
                    e.printStackTrace();
                    return new ArrayList<>();
                }

            }

            return arrDistributor;
        }

    }
    //  endregion

    //  region ::Public Functions
    public  void execute(){
        try{

            // The thread pool keeps this search from waiting behind other AsyncTasks; the empty
            // argument array is ignored because the inputs come from fields.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                executor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
            else
                executor.execute(new String[]{});
        }catch (Exception e){
            executor.execute(new String[]{});
        }
    }

    public void cancel(){
        if(executor != null)
            try{
                // cancel(true) may interrupt the query, and a cancelled task never calls
                // onPostExecute, so the callback is dropped.
                if(!executor.isCancelled())
                    executor.cancel(true);

            }catch (Exception e){}
    }
    //  endregion


}
