/*
 * Lists the current user's offline orders that are still pending and lets all of them be sent in
 * one tap. init builds the views and binds an adapter to arrPendingOrders. populateList then
 * refills that same list from the stored order serial numbers, making one entry per serial whose
 * offline cart has rows. The place-all button starts up to three background services, one for each
 * cart type with pending offline rows, and then reloads the list. onPendingOrderListUpdated
 * switches between the list and the no-orders text, and the adapter is given this activity as its
 * IPendingOrderList listener.
 */
package com.sk.sms.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sk.sms.R;
import com.sk.sms.adapter.PendingOrderListAdapter;
import com.sk.sms.customcomponents.ActionBar;
import com.sk.sms.interfaces.IPendingOrderList;
import com.sk.sms.model.CartDao;
import com.sk.sms.model.CartDao.CartType;
import com.sk.sms.model.OrderDao;
import com.sk.sms.model.OrderSerialDao;
import com.sk.sms.model.PendingOrdersModel;
import com.sk.sms.model.RegionDao;
import com.sk.sms.orm.CartOrm;
import com.sk.sms.orm.OrderSerialOrm;
import com.sk.sms.services.DistributorWisePlaceOrderService;
import com.sk.sms.services.PlaceOrderService;
import com.sk.sms.services.ProductWisePlaceOrderService;
import com.sk.sms.utility.SmsPreferences;
import com.sk.sms.utility.Utils;

import java.util.ArrayList;

public class PendingOrdersActivity extends Activity implements OnClickListener,IPendingOrderList{

	private ActionBar	actionBar;
	
	private TextView	tvNoOrders;
	
	private Button		btnPlaceAllOrder;
	
	private ListView	lvOrders;
	
	/**
	 * The adapter holds this exact list instance, so populateList refills it in place with clear
	 * and add; assigning a new list here would leave the adapter showing the old one.
	 */
	private ArrayList<PendingOrdersModel>	arrPendingOrders;
	private PendingOrderListAdapter			pendingOrderListAdapter;
	
	private SmsPreferences	preferences;
	private RegionDao		region;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pending_orders);
		init();
		populateList();
		// This is the same show-list-or-empty-text choice that onPendingOrderListUpdated makes;
		// with zero entries only tvNoOrders is visible.
		if(arrPendingOrders != null && arrPendingOrders.size() > 0)
		{
			lvOrders.setVisibility(View.VISIBLE);
			tvNoOrders.setVisibility(View.GONE);
			pendingOrderListAdapter.notifyDataSetChanged();			
		}
		else
		{
			lvOrders.setVisibility(View.GONE);
			tvNoOrders.setVisibility(View.VISIBLE);
		}
	}	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	
	private void init()
	{
		preferences = new SmsPreferences(this);
		region = preferences.getSelectedRegion();
		
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setVisibility(View.VISIBLE);
		actionBar.setTitle("PENDING ORDERS");
		actionBar.setOnClickListener(this);
		actionBar.backButtonVisibility(true);
		actionBar.viewCartVisibility(false);
		
		btnPlaceAllOrder = (Button) findViewById(R.id.btnPlaceAllOrder);
		btnPlaceAllOrder.setVisibility(View.GONE);
		btnPlaceAllOrder.setOnClickListener(this);
		
		tvNoOrders = (TextView) findViewById(R.id.tvNoOrders);
		
		lvOrders = (ListView) findViewById(R.id.lvOrders);
		
		arrPendingOrders = new ArrayList<PendingOrdersModel>();
		// The activity is passed twice, once as the context and once as the IPendingOrderList
		// listener.
		pendingOrderListAdapter = new PendingOrderListAdapter(this,arrPendingOrders,this);
		lvOrders.setAdapter(pendingOrderListAdapter);
	}
	
	/**
	 * For each stored serial this loads the user's OFFLINE cart rows with that serial and skips
	 * serials that have none; the first row supplies the cart type, distributor name and date for
	 * the whole entry. Example: serials S1, S2 and S3 where S2 has no rows end up displayed as S3
	 * then S1. An exception thrown before the clear step is printed and leaves the displayed list
	 * unchanged.
	 */
	private void populateList()
	{
		try
		{
			ArrayList<CartDao> cartList;
			ArrayList<PendingOrdersModel>	arrTemOrders = new ArrayList<PendingOrdersModel>();
			PendingOrdersModel				ordersModel;
			ArrayList<OrderSerialDao>		arrOrderSerials = (ArrayList<OrderSerialDao>) new OrderSerialOrm(this).getAllSerialNumbers();
			
			for(int i=0; i<arrOrderSerials.size(); i++)
			{
				cartList = (ArrayList<CartDao>) new CartOrm(this).getCartBySerialNumber(preferences.getUserId(), OrderDao.Field.OFFLINE.toString(), arrOrderSerials.get(i).getSerialNumber());
				
				if(cartList != null && cartList.size() > 0)
				{
					ordersModel = new PendingOrdersModel();
					ordersModel.setArrCart(cartList);
					ordersModel.setCartType(cartList.get(0).getCartType());
					ordersModel.setDistributorName(cartList.get(0).getDistributorName());
					ordersModel.setSerialNumber(arrOrderSerials.get(i).getSerialNumber());
					ordersModel.setDate(cartList.get(0).getDate());
					arrTemOrders.add(ordersModel);
				}
			}
			
			// Show the collected orders in reverse order, in place of the ones shown before
			arrPendingOrders.clear();
			// This copies the entries in reverse of the order that getAllSerialNumbers returned
			// their serials.
			for(int i=(arrTemOrders.size()-1); i>=0; i--)
			{
				arrPendingOrders.add(arrTemOrders.get(i));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		// Each cart type is checked on its own, so a service already running for one type only
		// shows a toast for that type, and the other types can still start. Every intent carries
		// IS_FROM_OFFLINE_MODE true and an empty SERIAL_NUMBER.
		case R.id.btnPlaceAllOrder:
			if(Utils.isNetworkAvailable(this))
			{
				if(isOrdersPending(CartType.PRODUCT.toString()))
				{
					if(!Utils.isServiceRunning(this, ProductWisePlaceOrderService.class))
					{
						Intent intentProductOrder = new Intent(this, ProductWisePlaceOrderService.class);
						intentProductOrder.putExtra("IS_FROM_COMPANY_SEARCH", false);
						intentProductOrder.putExtra("IS_FROM_DISTRIBUTOR_SEARCH", false);
						intentProductOrder.putExtra("IS_FROM_OFFLINE_MODE", true);
						intentProductOrder.putExtra("IS_FROM_ONLINE_PRODUCT_ORDER", false);
						intentProductOrder.putExtra("SERIAL_NUMBER", "");
						startService(intentProductOrder);
					}
					else
					{
						Toast.makeText(this, "Previous orders are in progress. Please try again later.", Toast.LENGTH_SHORT).show();
					}
				}
				
				if(isOrdersPending(CartType.DISTRIBUTOR.toString()))
				{
					if(!Utils.isServiceRunning(this, DistributorWisePlaceOrderService.class))
					{
						Intent intentPlaceDistributorOrder = new Intent(this, DistributorWisePlaceOrderService.class);
						intentPlaceDistributorOrder.putExtra("IS_FROM_COMPANY_SEARCH", false);
						intentPlaceDistributorOrder.putExtra("IS_FROM_DISTRIBUTOR_SEARCH", true);
						intentPlaceDistributorOrder.putExtra("IS_FROM_OFFLINE_MODE", true);
						intentPlaceDistributorOrder.putExtra("SERIAL_NUMBER", "");
						startService(intentPlaceDistributorOrder);
					}
					else
					{
						Toast.makeText(this, "Previous orders are in progress. Please try again later.", Toast.LENGTH_SHORT).show();
					}
				}
				
				if(isOrdersPending(CartType.COMPANY.toString()))
				{
					if(!Utils.isServiceRunning(this, PlaceOrderService.class))
					{
						Intent intentPlaceOrder = new Intent(this, PlaceOrderService.class);
						intentPlaceOrder.putExtra("IS_FROM_COMPANY_SEARCH", true);
						intentPlaceOrder.putExtra("IS_FROM_DISTRIBUTOR_SEARCH", false);
						intentPlaceOrder.putExtra("IS_FROM_OFFLINE_MODE", true);
						intentPlaceOrder.putExtra("SERIAL_NUMBER", "");
						startService(intentPlaceOrder);
					}
					else
					{
						Toast.makeText(this, "Previous orders are in progress. Please try again later.", Toast.LENGTH_SHORT).show();
					}
				}
				
				// startService returns before the service does its work, so this reload can still
				// list the orders that were just handed off.
				populateList();
				onPendingOrderListUpdated();
			}
			else
			{
				Toast.makeText(this, "It seems you are not connected to the internet. Please check your internet connection and try again later.", Toast.LENGTH_SHORT).show();
			}
			break;
		
		case R.id.rlBackButton:
			onBackPressed();
			break;
		}
	}
	
	/**
	 * Returns true only when the query finds at least one OFFLINE row of this cart type for the
	 * user. Any exception, including a null result reaching size(), is printed and yields false,
	 * so that type's service is not started.
	 */
	private boolean isOrdersPending(String cartType)
	{
		boolean isOrdersPending = false;
		ArrayList<CartDao> arrCart;
		try
		{
			arrCart = new ArrayList<CartDao>();
			arrCart = (ArrayList<CartDao>) new CartOrm(this).getPendingCartDetails(preferences.getUserId(), OrderDao.Field.OFFLINE.toString(), cartType);
			Log.d(""+cartType, "Pending orders => "+arrCart.size());
			if(arrCart.size() > 0)
			{
				isOrdersPending = true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return isOrdersPending;
	}

	/**
	 * Called after populateList and handed to the adapter as a callback. notifyDataSetChanged is
	 * needed because the list was changed in place.
	 */
	@Override
	public void onPendingOrderListUpdated() {
		if(arrPendingOrders != null && arrPendingOrders.size() > 0)
		{
			lvOrders.setVisibility(View.VISIBLE);
			tvNoOrders.setVisibility(View.GONE);
			pendingOrderListAdapter.notifyDataSetChanged();			
		}
		else
		{
			lvOrders.setVisibility(View.GONE);
			tvNoOrders.setVisibility(View.VISIBLE);
		}
	}
}
