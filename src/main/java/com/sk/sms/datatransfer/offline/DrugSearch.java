/*
 * Runs a drug search off the main thread and passes the matches to an OfflineDataTransferProgress
 * callback. Unlike the other offline searches, it uses only the search text and no region.
 * execute() starts the single Executor built in the constructor. cancel() stops it before
 * onSuccess can fire.
 */
package com.sk.sms.datatransfer.offline;

import android.content.Context;
import android.os.AsyncTask;

import com.sk.sms.interfaces.OfflineDataTransferProgress;
import com.sk.sms.model.DrugsDao;
import com.sk.sms.orm.DrugOrm;

import java.util.ArrayList;

public class DrugSearch {

    Context context;
    Executor executor;

    DrugOrm drugOrm;
    OfflineDataTransferProgress transferProgress;
    String searchString;

    boolean searchByProduct = false;

    public DrugSearch(Context context, String searchString, OfflineDataTransferProgress transferProgress) {
        this.searchString = searchString;
        this.transferProgress = transferProgress;
        this.context = context;
        // This task can be executed only once, so each new query needs a new DrugSearch.
        executor = new Executor();
        drugOrm = new DrugOrm(context);
    }

    //  region :: AsyncTask
    class Executor extends AsyncTask<String, Integer, ArrayList<DrugsDao>> {
        @Override
        protected void onPostExecute(ArrayList<DrugsDao> result) {
            // A null list from searchDrug suppresses the callback, while an empty list is still
            // delivered.
            if(result != null) {
                transferProgress.onSuccess(result);
                super.onPostExecute(result);
            }
        }

        @Override
        protected ArrayList<DrugsDao> doInBackground(String... params) {
            ArrayList<DrugsDao> arrDrug = new ArrayList<>();
               try{
                   arrDrug = (ArrayList<DrugsDao>) drugOrm.searchDrug(searchString);
                }catch (Exception e){
                    // Any failure from the query or the cast is logged and becomes an empty
                    // result.
                    e.printStackTrace();
                    return new ArrayList<>();
                }

            return arrDrug;
        }

    }
    //  endregion

    //  region ::Public Functions
    public  void execute(){
        try{

            // Uses the thread pool so the search does not wait behind other AsyncTasks on the
            // serial default executor.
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
                // After cancel(true), onPostExecute is skipped and the callback never runs.
                if(!executor.isCancelled())
                    executor.cancel(true);

            }catch (Exception e){}
    }
    //  endregion


}
