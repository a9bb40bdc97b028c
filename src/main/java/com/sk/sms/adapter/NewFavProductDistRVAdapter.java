/*
 * Shows one row per distributor, each with the number of favourite products the local database
 * holds for that distributor. Tapping a row opens the favourite-product screen for that
 * distributor. The count is queried from DatabaseHandler on every bind, and dataChange swaps in a
 * new list and redraws all rows.
 */
package com.sk.sms.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sk.sms.R;
import com.sk.sms.activities.NewFavProductActivity;
import com.sk.sms.database.DatabaseHandler;
import com.sk.sms.model.NewProductSearchModel;
import com.sk.sms.utility.SmsPreferences;

import java.util.ArrayList;

public class NewFavProductDistRVAdapter extends RecyclerView.Adapter<NewFavProductDistRVAdapter.FavProdDistViewHolder>{

    /**
     * Kept as an Activity so the tap handler can start the next screen from it.
     */
    private Activity context;
    private ArrayList<NewProductSearchModel> data;

    private SmsPreferences preferences;
    private DatabaseHandler databaseHandler;

    public NewFavProductDistRVAdapter(Activity context, ArrayList<NewProductSearchModel> data) {
        this.context = context;
        this.data = data;
        preferences = new SmsPreferences(context);
        databaseHandler=new DatabaseHandler(context);
    }

    @Override
    public FavProdDistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_fav_prod_dist, parent, false);
        return new FavProdDistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FavProdDistViewHolder holder, int position) {
        final NewProductSearchModel model = data.get(position);
        holder.distName.setText(""+model.getDistributorName());

        // The distributor id is turned into a string by concatenation, and the whole favourite
        // list is fetched just to count it, e.g. 3 stored favourites show "Fav. Product Count:3".
        holder.distAdd.setText("Fav. Product Count:"+databaseHandler.getFavProdDataByDist(""+model.getDistributorID()).size());

        // model is final so the listener captures the record bound at this position; a recycled
        // holder gets a fresh listener on each bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFavProdListActivity(""+model.getDistributorID());
            }
        });
    }

    /**
     * Replaces the list reference rather than its contents, then redraws every row, so all counts
     * are queried again.
     */
    public void dataChange(ArrayList<NewProductSearchModel> dataSet) {
        this.data = dataSet;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    class FavProdDistViewHolder extends RecyclerView.ViewHolder {
        TextView distName, distAdd;

        public FavProdDistViewHolder(View itemView) {
            super(itemView);

            distName = (TextView) itemView
                    .findViewById(R.id.rv_item_fav_prod_dist_tv_name);

            distAdd = (TextView) itemView
                    .findViewById(R.id.rv_item_fav_prod_dist_tv_add);
        }
    }

    private void openFavProdListActivity(String distId) {
        Intent i=new Intent(context, NewFavProductActivity.class);
        // The id is passed as a string under the "Dist_Code" extra key.
        i.putExtra("Dist_Code", distId);
        context.startActivity(i);
    }
}
