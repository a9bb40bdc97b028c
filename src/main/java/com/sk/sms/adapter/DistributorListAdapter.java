/*
 * Backs a list view with one of five item lists (products, distributors, distributor details,
 * drugs or companies), chosen by which constructor is called. Each constructor sets only one list.
 * getCount, getItem and getView test the lists in the same order, so whichever list is non-null
 * decides what the rows show. Each row's visible name view carries its item as its tag and shares
 * the single click listener, so the listener can read the item from the tapped view.
 */
package com.sk.sms.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sk.sms.R;
import com.sk.sms.model.CompanyDao;
import com.sk.sms.model.DistributorDao;
import com.sk.sms.model.DistributorDetails;
import com.sk.sms.model.DrugsDao;
import com.sk.sms.model.ProductDao;
import com.sk.sms.utility.Utils;

import java.util.ArrayList;

public class DistributorListAdapter extends BaseAdapter {

	Context context;
	View.OnClickListener clickListener;
	/**
	 * Only one of these lists is non-null per adapter, set by the constructor used.
	 */
	ArrayList<DistributorDao> arrDistributor;
	ArrayList<DistributorDetails> arrDistributorDetails;
	ArrayList<ProductDao> arrProduct;
	ArrayList<DrugsDao> arrDrug;
	ArrayList<CompanyDao> arrCompanyDetails;
	/**
	 * Set only by the product constructor; it controls the stock label on product rows.
	 */
	boolean isFromDistributorTab;

	public DistributorListAdapter(Context context,ArrayList<DistributorDao> arrDistributor,View.OnClickListener clickListener) {
		this.context=context;
		this.arrDistributor=arrDistributor;
		this.clickListener=clickListener;
	}
	
	

	public DistributorListAdapter(Context context, ArrayList<ProductDao> arrProduct, View.OnClickListener clickListener, boolean isFromDistributorTab) {
		this.context=context;
		this.arrProduct=arrProduct;
		this.clickListener=clickListener;
		this.isFromDistributorTab = isFromDistributorTab;
	}

	/**
	 * All the lists erase to plain ArrayList, so the unused String flag parameters give each
	 * overload a different parameter count.
	 */
	public DistributorListAdapter(Context context,ArrayList<DistributorDetails> arrDistributorDetails,View.OnClickListener clickListener,String flag) {
		this.context=context;
		this.arrDistributorDetails=arrDistributorDetails;
		this.clickListener=clickListener;
	}

	/**
	 * Drug rows; both flags are ignored.
	 */
	public DistributorListAdapter(Context context,ArrayList<DrugsDao> arrDrug,View.OnClickListener clickListener,String flag,String flag2) {
		this.context=context;
		this.arrDrug=arrDrug;
		this.clickListener=clickListener;
	}

	/**
	 * Company rows; all three flags are ignored.
	 */
	public DistributorListAdapter(Context context,ArrayList<CompanyDao> arrCompanyDetails,View.OnClickListener clickListener,String flag,String flag2,String flag3) {
		this.context=context;
		this.arrCompanyDetails=arrCompanyDetails;
		this.clickListener=clickListener;
	}
	
	@Override
	public int getCount() {
		// Counts the first non-null list in the order product, distributor, details, drug,
		// company; gives 0 when none is set.
		return arrProduct!=null? arrProduct.size() : arrDistributor!=null? arrDistributor.size() : arrDistributorDetails!=null? arrDistributorDetails.size(): arrDrug!=null? arrDrug.size() :arrCompanyDetails!=null? arrCompanyDetails.size(): 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the item from the same list getCount uses; when no list is set, the final 0
		// comes back boxed as an Integer.
		return arrProduct!=null? arrProduct.get(position) : arrDistributor!=null? arrDistributor.get(position) : arrDistributorDetails!=null? arrDistributorDetails.get(position) : arrDrug!=null? arrDrug.get(position) :arrCompanyDetails!=null? arrCompanyDetails.get(position) :0;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	private class ViewHolder {
		TextView tvDistributorName;
		TextView tvProductName;
		TextView tvAvailability;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This fresh holder is replaced below by the one stored in the row's tag, which on a
		// recycled row is the holder made when the row was first inflated.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the root's layout parameters are not applied against
			// the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.distibutor_list_item, null);
			holder.tvAvailability = (TextView) convertView.findViewById(R.id.tvAvailability);
			holder.tvDistributorName = (TextView) convertView.findViewById(R.id.distributor_list_item);
			holder.tvProductName = (TextView) convertView.findViewById(R.id.product_list_item);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		// Both name views get the listener on every bind, but only the visible one receives the
		// item tag.
		holder.tvDistributorName.setOnClickListener(clickListener);
		holder.tvProductName.setOnClickListener(clickListener);

		// Each branch sets the visibility of all three views, because convertView may be a
		// recycled row left in another state.
		if (arrProduct != null) {
			ProductDao product=arrProduct.get(position);
			holder.tvProductName.setVisibility(View.VISIBLE);
			holder.tvDistributorName.setVisibility(View.GONE);
			holder.tvAvailability.setVisibility(View.GONE);
			holder.tvProductName.setTag(arrProduct.get(position));
			// Shown as NAME - PACKET in upper case with double quotes stripped, so a name of "Abc"
			// and a packet of 10 tab give ABC - 10 TAB.
			holder.tvProductName.setText(product.getProductName().toUpperCase().replace("\"","")+" - "+product.getPacket().toUpperCase().replace("\"",""));

			if (isFromDistributorTab) {
				holder.tvAvailability.setVisibility(View.VISIBLE);
				if (!Utils.isEmpty(arrProduct.get(position).getStock())) {
					try {
						// An integer stock above 0 reads Available in green, and 0 or below reads
						// Unavailable in red; "12" is available, while "0" and "-3" are not.
						int value = Integer.valueOf(arrProduct.get(position).getStock());
						if (value > 0) {
							holder.tvAvailability.setText("Available");
							holder.tvAvailability.setTextColor(Color.parseColor("#4CA14C"));
						}
						else
						{
							holder.tvAvailability.setText("Unavailable");
							holder.tvAvailability.setTextColor(Color.parseColor("#BA1919"));
						}
					}
					catch (NumberFormatException e){
						// Non-numeric stock text is shown as it is, in the available green.
						holder.tvAvailability.setText(arrProduct.get(position).getStock());
						holder.tvAvailability.setTextColor(Color.parseColor("#4CA14C"));

					}

				}
				else
				{
					// No stock given: the label stays hidden.
					holder.tvAvailability.setVisibility(View.GONE);
				}

			}
			else
			{
				// Outside the distributor tab, product rows never show stock.
				holder.tvAvailability.setVisibility(View.GONE);
			}
		}

		else if(arrDistributor != null)
		{
			DistributorDao distributor=arrDistributor.get(position);
			holder.tvAvailability.setVisibility(View.GONE);
			holder.tvProductName.setVisibility(View.GONE);
			holder.tvDistributorName.setVisibility(View.VISIBLE);
			holder.tvDistributorName.setTag(arrDistributor.get(position));
			Log.d("","Firm name:: "+arrDistributor.get(position).getFirmName());
			String str = "";
			// The firm name is preferred, and the distributor name is used only when the firm name
			// is empty; unlike the other rows, quotes are not stripped here.
			if(Utils.isEmpty(arrDistributor.get(position).getFirmName()))
				str = distributor.getDistributorName().toUpperCase();
			else
				str = distributor.getFirmName().toUpperCase();
			holder.tvDistributorName.setText(str);
		}

		else if(arrDistributorDetails != null)
		{
			DistributorDetails distributor=arrDistributorDetails.get(position);
			holder.tvAvailability.setVisibility(View.GONE);
			holder.tvProductName.setVisibility(View.GONE);
			holder.tvDistributorName.setVisibility(View.VISIBLE);
			holder.tvDistributorName.setTag(arrDistributorDetails.get(position));
			// Details rows show only the distributor name, upper-cased with quotes removed.
			holder.tvDistributorName.setText(distributor.getDistributorName().toUpperCase().replace("\"",""));
		}

		else if(arrDrug != null)
		{
			DrugsDao drug=arrDrug.get(position);
			holder.tvAvailability.setVisibility(View.GONE);
			holder.tvDistributorName.setVisibility(View.GONE);
			holder.tvProductName.setVisibility(View.VISIBLE);
			holder.tvProductName.setTag(arrDrug.get(position));
			// Drug and company rows reuse the product name view, so the click listener receives
			// them through that view's tag.
			holder.tvProductName.setText(drug.getDrugName().toUpperCase().replace("\"",""));
		}

		else if(arrCompanyDetails != null)
		{
			CompanyDao company=arrCompanyDetails.get(position);
			holder.tvAvailability.setVisibility(View.GONE);
			holder.tvDistributorName.setVisibility(View.GONE);
			holder.tvProductName.setVisibility(View.VISIBLE);
			holder.tvProductName.setTag(arrCompanyDetails.get(position));
			holder.tvProductName.setText(company.getCompanyName().toUpperCase().replace("\"",""));
		}

		return convertView;
	}

}
