/*
 * Binds distributor records to list rows in one of two layouts, fixed per adapter at construction:
 * product-search mode, which shows location and figures from a distributor's first product, and a
 * plain mode. getView reuses recycled rows through a ViewHolder kept in the row's tag. It then
 * rewrites text and visibility on each call, because a recycled row still carries whatever the
 * previous record left there. Each record's header string is matched against the
 * DistributorDao.Header names, and its product list decides which of the stock, MRP, rate and
 * offer fields appear.
 */
package com.sk.sms.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sk.sms.R;
import com.sk.sms.model.DistributorDao;
import com.sk.sms.model.ProductDao;
import com.sk.sms.utility.Utils;

import java.util.ArrayList;

public class DistributorPromotedListAdapter extends BaseAdapter
{
	/**
	 * Used only to get a LayoutInflater for new rows.
	 */
	private Context context;
	/**
	 * Stored as passed and read directly by getCount, getItem and getView, so it must not be null.
	 */
	private ArrayList<DistributorDao> distributorList;

	private final String TAG="DPLA";
	/**
	 * Selects the product-search branch in getView; false by default, so the two-argument
	 * constructor gives the plain layout.
	 */
	private boolean isFromProductSearch=false;

	public DistributorPromotedListAdapter(Context context, ArrayList<DistributorDao> distributorList) 
	{
		this.context = context;
		this.distributorList = distributorList;

	}

	public DistributorPromotedListAdapter(Context context, ArrayList<DistributorDao> distributorList,boolean isFromProductSearch) 
	{
		this.context = context;
		this.distributorList = distributorList;
		this.isFromProductSearch=isFromProductSearch;
	}

	@Override
	public int getCount() 
	{
		return distributorList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return distributorList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// Returns 0 for each position, so row ids carry no meaning; use getItem to identify a row.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder viewHolder = null;
		// Only a fresh row is inflated and has its child views looked up; a recycled row gets its
		// holder back from the tag set below.
		if (convertView == null) 
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.distributor_promoted_list_item, null);
			convertView.setId(R.id.distributor_item);
			viewHolder = new ViewHolder();
			viewHolder.tvDistributorName = (TextView) convertView.findViewById(R.id.tvDistributorName);
			viewHolder.tvDistributorAdress = (TextView) convertView.findViewById(R.id.tvDistributorAdress);
			viewHolder.tvMrp = (TextView) convertView.findViewById(R.id.tvMrp);
			viewHolder.tvPack = (TextView) convertView.findViewById(R.id.tvPack);
			viewHolder.tvStock = (TextView) convertView.findViewById(R.id.tvStock);
			viewHolder.tvOffer = (TextView) convertView.findViewById(R.id.tvOffer);
			viewHolder.tvHeader = (TextView) convertView.findViewById(R.id.tvHeader);
			viewHolder.tvRate = (TextView) convertView.findViewById(R.id.tvRate);

			viewHolder.tvLocaton = (TextView) convertView.findViewById(R.id.textViewLocation);
			// The tag is what lets the else branch skip the findViewById lookups when a row is
			// reused.
			convertView.setTag(viewHolder);
		} 
		else 
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(isFromProductSearch)
		{
			// The firm name is preferred, and the distributor's own name is the fallback when it
			// is empty, e.g. firm "" and name "ram agencies" shows "RAM AGENCIES" after the label.
			if (Utils.isEmpty(distributorList.get(position).getFirmName())) 
			{
				viewHolder.tvDistributorName.setText(Html.fromHtml("<B>Distributor : </B>")+distributorList.get(position).getDistributorName().toUpperCase());
			}
			else
			{
				viewHolder.tvDistributorName.setText(Html.fromHtml("<B>Distributor : </B>")+distributorList.get(position).getFirmName().toUpperCase());
			}
			viewHolder.tvDistributorAdress.setText(Html.fromHtml("<B>Address : ")+distributorList.get(position).getDistributorAddress().toUpperCase());

			// Stock and pack are hidden first; stock is shown again below only when the record has
			// at least one product, while pack stays hidden in this mode.
			viewHolder.tvStock.setVisibility(View.GONE);
			viewHolder.tvPack.setVisibility(View.GONE);
			viewHolder.tvLocaton.setVisibility(View.VISIBLE);
			
			

			viewHolder.tvLocaton.setText(distributorList.get(position).getLocation());
			// The header is hidden in all three outcomes; the text and the no-op click listeners
			// only matter if its visibility is changed.
			if (distributorList.get(position).getHeader().equalsIgnoreCase(DistributorDao.Header.PROMOTED.toString())) 
			{
				viewHolder.tvHeader.setVisibility(View.GONE);
				viewHolder.tvHeader.setText("Other Distributors(Adv)");
				viewHolder.tvHeader.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
			} 
			else if(distributorList.get(position).getHeader().equalsIgnoreCase(DistributorDao.Header.NON_PROMOTED.toString()))
			{
				viewHolder.tvHeader.setVisibility(View.GONE);
				viewHolder.tvHeader.setText("Distributor List");
				viewHolder.tvHeader.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
			}
			else
				viewHolder.tvHeader.setVisibility(View.GONE);

			// A null product list hides every figure, an empty list hides MRP and rate, with stock
			// already hidden above, and a non-empty list shows only its first product.
			if(distributorList.get(position).getProductDetails()!=null)
			{
				Log.d(TAG, "");
				if(distributorList.get(position).getProductDetails().size()>0)
				{
					Log.d(TAG, "Size of Product Dao: "+distributorList.get(position).getProductDetails().size());
					ProductDao productDao=distributorList.get(position).getProductDetails().get(0);


					// An empty stock still shows the field, with a dash in place of the value.
					if(!Utils.isEmpty(productDao.getStock()))
					{
						viewHolder.tvStock.setVisibility(View.VISIBLE);
						viewHolder.tvStock.setText("Stock : "+productDao.getStock() + "   ");
					}

					else
					{
						viewHolder.tvStock.setVisibility(View.VISIBLE);
						viewHolder.tvStock.setText("Stock : -   ");
					}

					// When the scheme is empty, the offer text is cleared.
					if(!Utils.isEmpty(productDao.getProductScheme()))
					{
						viewHolder.tvOffer.setText(Html.fromHtml(productDao.getProductScheme())+ "   ");
					}
					else
					{
						viewHolder.tvOffer.setText("");
					}


					// Set visible again because a recycled row may have had them hidden by the
					// empty or null branch.
					viewHolder.tvMrp.setVisibility(View.VISIBLE);
					viewHolder.tvRate.setVisibility(View.VISIBLE);
					if(!Utils.isEmpty(productDao.getMrp()))
					{
						viewHolder.tvMrp.setText(Html.fromHtml("<B>MRP : </B>") + productDao.getMrp() + "   ");
					}
					else
					{
						// The whole string goes through fromHtml so the &nbsp; entities keep the
						// trailing spacing that plain text gets from three spaces.
						viewHolder.tvMrp.setText(Html.fromHtml("<B>MRP : -</B>"+"&nbsp;&nbsp;&nbsp;"));
					}

					viewHolder.tvLocaton.setText(distributorList.get(position).getLocation());

					// An empty rate shows the label with no value, while an empty MRP above shows
					// a dash.
					if (!Utils.isEmpty(productDao.getProductRate())) {
						viewHolder.tvRate.setText(Html.fromHtml("<B>Rate : </B>") + productDao.getProductRate() + "   ");
					} else {
						viewHolder.tvRate.setText(Html.fromHtml("<B>Rate : </B>" +"&nbsp;&nbsp;&nbsp;"));
					}
				}
				else
				{
					// Stock was already hidden above, so only MRP, rate and offer need resetting
					// here.
					viewHolder.tvMrp.setVisibility(View.GONE);
					viewHolder.tvRate.setVisibility(View.GONE);
					viewHolder.tvOffer.setText("");
				}
			}
			else
			{
				viewHolder.tvStock.setVisibility(View.GONE);
				viewHolder.tvMrp.setVisibility(View.GONE);
				viewHolder.tvPack.setVisibility(View.GONE);
				viewHolder.tvRate.setVisibility(View.GONE);
				viewHolder.tvOffer.setText("");

			}
		}

		else
		{
			// The same firm-or-name choice as in search mode, but with plain-text labels.
			if(Utils.isEmpty(distributorList.get(position).getFirmName()))
			{
				viewHolder.tvDistributorName.setText("Distributor : "+distributorList.get(position).getDistributorName().toUpperCase());

			}
			else
			{
				viewHolder.tvDistributorName.setText("Distributor : "+ distributorList.get(position).getFirmName().toUpperCase());
			}
			viewHolder.tvDistributorAdress.setText("Address : "+distributorList.get(position).getDistributorAddress().toUpperCase()); 

			if (distributorList.get(position).getHeader().equalsIgnoreCase(DistributorDao.Header.PROMOTED.toString())) 
			{
				viewHolder.tvHeader.setVisibility(View.GONE);
				viewHolder.tvHeader.setText("Other Distributors(Adv)");
				viewHolder.tvHeader.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
			} 
			else if(distributorList.get(position).getHeader().equalsIgnoreCase(DistributorDao.Header.NON_PROMOTED.toString()))
			{
				viewHolder.tvHeader.setVisibility(View.GONE);
				// Plain mode uses "Distributor" where search mode uses "Distributor List"; the
				// header stays hidden either way.
				viewHolder.tvHeader.setText("Distributor");
				viewHolder.tvHeader.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
			}
			else
				viewHolder.tvHeader.setVisibility(View.GONE);

			if(distributorList.get(position).getProductDetails()!=null)
			{
				if(distributorList.get(position).getProductDetails().size()>0)
				{
					Log.d(TAG, "Size of Distributor Dao 2if : "+distributorList.size());
					Log.d(TAG, "Size of Product Dao 2if : "+distributorList.get(position).getProductDetails().size());
					ProductDao productDao=distributorList.get(position).getProductDetails().get(0);

					Log.d(TAG, "MRP : "+productDao.getMrp());
					Log.d(TAG, "Rate : "+productDao.getProductRate());

					if(!Utils.isEmpty(productDao.getStock()))
					{
						viewHolder.tvStock.setVisibility(View.VISIBLE);
						viewHolder.tvStock.setText("Stock : "+productDao.getStock() + "   ");
					}

					else
					{
						viewHolder.tvStock.setVisibility(View.VISIBLE);
						viewHolder.tvStock.setText("Stock : -   ");
					}


					// The location view's visibility is never set in this mode, so it keeps the
					// layout's default.
					viewHolder.tvLocaton.setText(distributorList.get(position).getLocation());

					viewHolder.tvMrp.setVisibility(View.VISIBLE);
					viewHolder.tvRate.setVisibility(View.VISIBLE);
					if(!Utils.isEmpty(productDao.getMrp()))
					{
						viewHolder.tvMrp.setText("MRP : "+productDao.getMrp() + "   ");
					}
					else
					{
						// In this mode, empty MRP and rate show 0, e.g. an empty rate gives "Rate
						// : 0   ", where search mode shows a dash or a blank.
						viewHolder.tvMrp.setText("MRP : 0   "); 
					}

					if(!Utils.isEmpty(productDao.getProductRate()))
					{
						viewHolder.tvRate.setText("Rate : "+productDao.getProductRate() + "   ");
					}
					else
					{
						viewHolder.tvRate.setText("Rate : " + "0" +"   "); 
					}

					// The scheme is written without an empty check, so an empty scheme leaves only
					// the trailing spaces.
					viewHolder.tvOffer.setText(productDao.getProductScheme() + "   ");

					// The pack text is built when a packet value exists, e.g. packet "10" and
					// count 15 give "Pack : 10    Unit : (1 x 15)", but the view is hidden in both
					// branches.
					if(!Utils.isEmpty(productDao.getPacket()))
					{
						viewHolder.tvPack.setText("Pack : "+productDao.getPacket()+"    Unit : ("+"1 x "+productDao.getPacketCount()+")");  
						viewHolder.tvPack.setVisibility(View.GONE);
					}
					else
					{
						viewHolder.tvPack.setVisibility(View.GONE);
					}
				}
				else
				{
					// An empty product list hides every figure field here, stock included.
					viewHolder.tvStock.setVisibility(View.GONE);
					viewHolder.tvMrp.setVisibility(View.GONE);
					viewHolder.tvRate.setVisibility(View.GONE);
					viewHolder.tvPack.setVisibility(View.GONE);
					viewHolder.tvOffer.setText("");
				}
			}
			else
			{
				viewHolder.tvStock.setVisibility(View.GONE);
				viewHolder.tvMrp.setVisibility(View.GONE);
				viewHolder.tvPack.setVisibility(View.GONE);
				viewHolder.tvRate.setVisibility(View.GONE);
				viewHolder.tvOffer.setText("");

			}
		}

		return convertView;
	}

	/**
	 * Caches a row's child views so a recycled row can be rebound without lookups; the instance
	 * lives in the row's tag.
	 */
	class ViewHolder 
	{
		TextView tvDistributorName,tvDistributorAdress,tvStock,tvPack,tvMrp,tvHeader,tvOffer,tvLocaton,tvRate;		
	}

}
