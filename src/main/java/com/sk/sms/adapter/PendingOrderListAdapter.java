package com.sk.sms.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sk.sms.R;
import com.sk.sms.interfaces.IPendingOrderList;
import com.sk.sms.model.CartDao;
import com.sk.sms.model.PendingOrdersModel;
import com.sk.sms.orm.CartOrm;
import com.sk.sms.services.DistributorWisePlaceOrderService;
import com.sk.sms.services.PlaceOrderService;
import com.sk.sms.services.ProductWisePlaceOrderService;
import com.sk.sms.utility.Utils;

import java.util.ArrayList;

/**
 * Lists orders saved while offline. Each row can either send its order through the matching
 * background service or delete it. The list is shared with the caller, and every removal is
 * reported through the callback so the host can refresh.
 */
public class PendingOrderListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<PendingOrdersModel> arrPendingOrders;
    private IPendingOrderList iPendingOrderList;


    public PendingOrderListAdapter(Context context, ArrayList<PendingOrdersModel> arrPendingOrders, IPendingOrderList iPendingOrderList) {
        this.context = context;
        this.arrPendingOrders = arrPendingOrders;
        this.iPendingOrderList = iPendingOrderList;
        inflater = LayoutInflater.from(context);
    }

    /**
     * How many items are in the data set represented by this Adapter.
     *
     * @return Count of items.
     */
    @Override
    public int getCount() {
        return arrPendingOrders.size();
    }

    /**
     * Get the data item associated with the specified position in the data set.
     *
     * @param position Position of the item whose data we want within the adapter's
     *                 data set.
     * @return The data at the specified position.
     */
    @Override
    public Object getItem(int position) {
        return arrPendingOrders.get(position);
    }

    /**
     * Get the row id associated with the specified position in the list.
     *
     * @param position The position of the item within the adapter's data set whose row id we want.
     * @return The id of the item at the specified position.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }



    /**
     * Get a View that displays the data at the specified position in the data set.
     *
     * @param position    The position of the item within the adapter's data set of the item whose view
     *                    we want.
     * @param convertView The old view to reuse, if possible. Note: You should check that this view
     *                    is non-null and of an appropriate type before using. If it is not possible to convert
     *                    this view to display the correct data, this method can create a new view.
     * @param parent      The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_pending_orders, null);
            holder.tvDistributorName = (TextView) convertView.findViewById(R.id.tvDistributorName);
            holder.tvOrderDate = (TextView) convertView.findViewById(R.id.tvOrderDate);
            holder.btnPlaceOrder = (Button) convertView.findViewById(R.id.btnPlaceOrder);
            holder.iBtnRemoveOrder = (ImageButton) convertView.findViewById(R.id.iBtnRemoveOrder);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvDistributorName.setText(arrPendingOrders.get(position).getDistributorName());
        holder.tvOrderDate.setText("Placed on " + arrPendingOrders.get(position).getDate());

        // The listener is set again on every bind, so a recycled row acts on the position it now
        // shows, not the one it was first built for.
        holder.btnPlaceOrder.setOnClickListener(new View.OnClickListener() {

            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override
            public void onClick(View v) {
                // When offline, nothing is started and the row stays.
                if (Utils.isNetworkAvailable(context)) {
                    // Cart type is matched case-insensitively against the enum names. A type
                    // matching none of the three leaves the row untouched and shows no message.
                    if (arrPendingOrders.get(position).getCartType().equalsIgnoreCase(CartDao.CartType.PRODUCT.toString())) {
                        // Only one run of each service at a time. While one runs, the row stays so
                        // the order can be tried again later.
                        if (!Utils.isServiceRunning(context, ProductWisePlaceOrderService.class)) {
                            Intent intent = new Intent(context, ProductWisePlaceOrderService.class);
                            intent.putExtra("IS_FROM_COMPANY_SEARCH", false);
                            intent.putExtra("IS_FROM_DISTRIBUTOR_SEARCH", false);
                            intent.putExtra("IS_FROM_OFFLINE_MODE", true);
                            intent.putExtra("IS_FROM_ONLINE_PRODUCT_ORDER", false);
                            // The serial number is sent as a string and tells the service which
                            // saved cart to send.
                            intent.putExtra("SERIAL_NUMBER", "" + arrPendingOrders.get(position).getSerialNumber());
                            context.startService(intent);
                            // The row is removed as soon as the service is started, before any
                            // result is known. Removing before notifyDataSetChanged makes the
                            // redraw leave it out, and rows after it shift down by one and are
                            // rebound.
                            arrPendingOrders.remove(position);
                            notifyDataSetChanged();
                            iPendingOrderList.onPendingOrderListUpdated();
                        } else {
                            Toast.makeText(context, "Service is already running. Please try after some time.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (arrPendingOrders.get(position).getCartType().equalsIgnoreCase(CartDao.CartType.DISTRIBUTOR.toString())) {
                        if (!Utils.isServiceRunning(context, DistributorWisePlaceOrderService.class)) {
                            Intent intent = new Intent(context, DistributorWisePlaceOrderService.class);
                            // This branch differs from the product one only in the search flags
                            // and in having no online-product flag.
                            intent.putExtra("IS_FROM_COMPANY_SEARCH", false);
                            intent.putExtra("IS_FROM_DISTRIBUTOR_SEARCH", true);
                            intent.putExtra("IS_FROM_OFFLINE_MODE", true);
                            intent.putExtra("SERIAL_NUMBER", "" + arrPendingOrders.get(position).getSerialNumber());
                            context.startService(intent);
                            arrPendingOrders.remove(position);
                            notifyDataSetChanged();
                            iPendingOrderList.onPendingOrderListUpdated();
                        } else {
                            Toast.makeText(context, "Service is already running. Please try after some time.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (arrPendingOrders.get(position).getCartType().equalsIgnoreCase(CartDao.CartType.COMPANY.toString())) {
                        if (!Utils.isServiceRunning(context, PlaceOrderService.class)) {
                            Intent intent = new Intent(context, PlaceOrderService.class);
                            // Only this branch marks the order as coming from company search.
                            intent.putExtra("IS_FROM_COMPANY_SEARCH", true);
                            intent.putExtra("IS_FROM_DISTRIBUTOR_SEARCH", false);
                            intent.putExtra("IS_FROM_OFFLINE_MODE", true);
                            intent.putExtra("SERIAL_NUMBER", "" + arrPendingOrders.get(position).getSerialNumber());
                            context.startService(intent);
                            arrPendingOrders.remove(position);
                            notifyDataSetChanged();
                            iPendingOrderList.onPendingOrderListUpdated();
                        } else {
                            Toast.makeText(context, "Service is already running. Please try after some time.", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(context, "It seems you are not connected to the internet. Please check your internet connection and try again later.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.iBtnRemoveOrder.setOnClickListener(new View.OnClickListener() {

            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override
            public void onClick(View v) {

                try {
                    // Storage is deleted first. If that throws, the list removal is skipped, the
                    // row stays and the error is only printed.
                    new CartOrm(context).deleteBySerialNumber(arrPendingOrders.get(position).getSerialNumber());
                    arrPendingOrders.remove(position);
                    notifyDataSetChanged();
                    iPendingOrderList.onPendingOrderListUpdated();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        return convertView;
    }

    class ViewHolder {

        TextView tvDistributorName, tvOrderDate;
        Button btnPlaceOrder;
        ImageButton iBtnRemoveOrder;
    }
}
