/*
 * Binds the order rows of a PojoGetOrderList response to a list view, one row per entry in the
 * response's order data list. getCount, getItem and getView all read that same nested list on each
 * call, so the response, its result and its list must be non-null before the list asks for rows.
 * getView inflates a row once, keeps its three text views in a holder stored as the view's tag,
 * and rewrites their texts each time the row is reused.
 */
package com.sk.sms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sk.sms.R;
import com.sk.sms.pojoclass.orderlist.PojoGetOrderList;

public class OrderListAdapter extends BaseAdapter {
    LayoutInflater inflater;
    private Context context;
    private PojoGetOrderList response;

    public OrderListAdapter(Context context, PojoGetOrderList response) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.response = response;
    }

    /**
     * This constructor leaves response and inflater null, so calling getCount or getView on an
     * instance built this way throws a NullPointerException.
     */
    public OrderListAdapter() {
    }

    @Override
    public int getCount() {
        return response.getGetorderlistResult().getOrderdata().size();
    }

    @Override
    public Object getItem(int position) {
        return response.getGetorderlistResult().getOrderdata().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an id follows the row's place in the list and not the
        // order itself.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyViewHolder mViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lv_item_order_list, parent, false);
            mViewHolder = new MyViewHolder(convertView);
            // The holder is stored as the tag so that a reused row can skip the findViewById
            // lookups.
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (MyViewHolder) convertView.getTag();
        }
        // Prefixing with "" turns any value into text, so a null name is shown as "null".
        mViewHolder.nameTV.setText("" + response.getGetorderlistResult().getOrderdata().get(position).getWholesalername());
        mViewHolder.dateTV.setText("" + response.getGetorderlistResult().getOrderdata().get(position).getOrddate());
        // An order amount of 250 is shown as "Amount: Rs.250".
        mViewHolder.amtTV.setText("Amount: Rs." +   response.getGetorderlistResult().getOrderdata().get(position).getOrderamt());
        return convertView;
    }

    private class MyViewHolder {
        TextView nameTV, dateTV, amtTV;

        public MyViewHolder(View item) {
            nameTV = (TextView) item.findViewById(R.id.lv_item_order_list_name);
            dateTV = (TextView) item.findViewById(R.id.lv_item_order_list_date);
            amtTV = (TextView) item.findViewById(R.id.lv_item_order_list_amt);
        }
    }
}
