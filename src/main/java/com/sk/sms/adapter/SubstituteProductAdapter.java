package com.sk.sms.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sk.sms.R;
import com.sk.sms.model.ProductDao;

import java.util.ArrayList;

/**
 * Shows substitute products in a read-only list. Each row reuses a layout whose drug and category
 * lines are hidden here.
 */
public class SubstituteProductAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ProductDao> arrProductDetails;

    public SubstituteProductAdapter(Context context, ArrayList<ProductDao> arrProductDetails) {
        this.context = context;
        this.arrProductDetails = arrProductDetails;
    }


    @Override
    public int getCount() {
        return arrProductDetails.size();
    }

    @Override
    public Object getItem(int position) {
        return arrProductDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Get a View that displays the data at the specified position in the data set.
     * The row view is inflated from an XML layout file and its child views are cached
     * in a ViewHolder to minimize findViewById() calls.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            // A ViewHolder is built only when a row is inflated. Recycled rows get theirs back
            // from the tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.substitute_product_list_item, null);
            holder.tvCompanyName = (TextView) convertView.findViewById(R.id.tv_company_name);
            holder.tvPack = (TextView) convertView.findViewById(R.id.tv_pack);
            holder.tvDrug = (TextView) convertView.findViewById(R.id.tv_drug);
            holder.tvMrp = (TextView) convertView.findViewById(R.id.tv_mrp);
            holder.tvCategory = (TextView) convertView.findViewById(R.id.tv_category);
            holder.tvProductName = (TextView) convertView.findViewById(R.id.tv_product_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Visibility is set on every bind because a recycled row keeps whatever state it had
        // before.
        holder.tvProductName.setVisibility(View.VISIBLE);
        holder.tvProductName.setText(arrProductDetails.get(position).getProductName());
        // Labels are bolded through HTML markup, and values are joined into that markup as they
        // stand.
        holder.tvCompanyName.setText(Html.fromHtml("<B>Company : </B>" + arrProductDetails.get(position).getCompanyName()));
        // The &nbsp; entities keep the gap between pack and unit, since HTML collapses plain runs
        // of spaces. A packet count of 10 renders as "(1 x 10)".
        holder.tvPack.setText(Html.fromHtml("<B>Pack : </B>" + arrProductDetails.get(position).getPacket() + "&nbsp;&nbsp;&nbsp;  <B>Unit : </B>" + "(1 x " + arrProductDetails.get(position).getPacketCount() + ")"));
        holder.tvDrug.setVisibility(View.GONE);
        holder.tvMrp.setText(Html.fromHtml("<B>MRP: </B>" + arrProductDetails.get(position).getMrp()));
        holder.tvCategory.setVisibility(View.GONE);

        return convertView;
    }

    class ViewHolder {
        TextView tvCompanyName, tvPack, tvDrug, tvMrp, tvCategory, tvProductName;
    }
}
