/*
 * Searches companies in the background and passes the matches to an OfflineDataTransferProgress
 * callback. The constructor captures the search text and the region saved in SmsPreferences, then
 * builds one Executor. execute() starts that Executor, which queries CompanyOrm with the region's
 * city code and hands the list to onSuccess. cancel() stops it.
 */
package com.sk.sms.datatransfer.offline;

import android.content.Context;
import android.os.AsyncTask;

import com.sk.sms.interfaces.OfflineDataTransferProgress;
import com.sk.sms.model.CompanyDao;
import com.sk.sms.model.RegionDao;
import com.sk.sms.orm.CompanyOrm;
import com.sk.sms.utility.SmsPreferences;

import java.util.ArrayList;

public class CompanySearch {

    Context context;
    Executor executor;

    CompanyOrm companyOrm;
    OfflineDataTransferProgress transferProgress;
    String searchString;
    SmsPreferences preferences;
    /**
     * This is read once in the constructor, so a later region change does not affect this search;
     * a null region makes the background query fail and return an empty list.
     */
    RegionDao currentRegion;
    boolean searchByProduct = false;

    public CompanySearch(Context context, String searchString, OfflineDataTransferProgress transferProgress) {
        this.searchString = searchString;
        this.transferProgress = transferProgress;
        this.context = context;
        preferences = new SmsPreferences(context);
        currentRegion = preferences.getSelectedRegion();
        // The task is created once, and an AsyncTask can run only one time, so each query needs a
        // new CompanySearch.
        executor = new Executor();
        companyOrm = new CompanyOrm(context);
    }

    //  region :: AsyncTask
    class Executor extends AsyncTask<String, Integer,  ArrayList<CompanyDao>> {
        @Override
        protected void onPostExecute( ArrayList<CompanyDao> result) {
            // The result is null only if searchCompany returns null; in that case no callback
            // fires, but an empty list is still delivered.
            if(result != null) {
                transferProgress.onSuccess(result);
                super.onPostExecute(result);
            }
        }

        @Override
        protected  ArrayList<CompanyDao> doInBackground(String... params) {
            ArrayList<CompanyDao> arrCompany = new ArrayList<>();
            try{
                arrCompany = (ArrayList<CompanyDao>) companyOrm.searchCompany(searchString, currentRegion.getCityCode());
            }catch (Exception e){
                // A failure such as a bad cast or a missing region becomes an empty list, so the
                // caller still gets onSuccess.
                e.printStackTrace();
                return new ArrayList<>();
            }
            return arrCompany;
        }

    }
    //  endregion

    //  region ::Public Functions
    public  void execute(){
        try{

            // The thread pool lets this search run alongside other AsyncTasks instead of queuing
            // behind them on the default serial executor.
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
                // A cancelled AsyncTask skips onPostExecute, so onSuccess never fires after
                // cancel().
                if(!executor.isCancelled())
                    executor.cancel(true);

            }catch (Exception e){}
    }
    //  endregion


}
