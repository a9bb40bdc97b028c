/*
 * A full-screen dropdown under the action bar that lists regions loaded from RegionOrm once, at
 * construction. Picking a region stores its city code and name in SmsPreferences, shows the name
 * in the action bar, notifies the OnRegionChangedListener and closes the popup. The selection
 * steps are in two places, the ListView item click and a click listener on each row view, and both
 * run the same steps. show refuses with a toast when a logged-in user's login details lack change
 * permission.
 */
package com.sk.sms.customcomponents;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sk.sms.R;
import com.sk.sms.interfaces.OnRegionChangedListener;
import com.sk.sms.model.RegionDao;
import com.sk.sms.orm.RegionOrm;
import com.sk.sms.utility.SmsPreferences;

import java.util.ArrayList;

public class RegionListPopup implements OnItemClickListener {

	PopupWindow window;
	View contentView;
	Context context;
	ActionBar actionBar;
	/**
	 * Replaced by the loaded list in getRegionList, which runs before the adapter is built.
	 */
	ArrayList<RegionDao> regionList = new ArrayList<RegionDao>();
	OnRegionChangedListener regionChangedListener;
	SmsPreferences preferences;

	public RegionListPopup(Context context, ActionBar actionBar, OnRegionChangedListener regionChangedListener) {
		this.context = context;
		this.actionBar = actionBar;
		this.regionChangedListener = regionChangedListener;
		init();

	}

	/**
	 * The list is loaded before the adapter is created, so the adapter receives the loaded list
	 * rather than the initial empty one.
	 */
	private void init() {
		preferences = new SmsPreferences(context);
		getRegionList();
		contentView = LayoutInflater.from(context).inflate(R.layout.region_list_popup, null);
		window = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		ListView lvRegions = (ListView) contentView.findViewById(R.id.lvRegions);
		lvRegions.setAdapter(new RegionListAdapter(context, regionList));
		lvRegions.setOnItemClickListener(this);
	}

	public void show() {

        // The toast is shown only when the user is logged in and change is not allowed. Logged-out
        // users can always open the list.
        if (!preferences.getLoginDetails().isChange() && preferences.isLoggedIn()) {
            Toast.makeText(context, "You donot have permission to change region. Please contact administrator", Toast.LENGTH_SHORT).show();
        } else if (window != null) {
			window.showAsDropDown(actionBar, 0, 0);
		}


	}

	public void dismiss() {
		if (window != null) {
			window.dismiss();
		}
	}

	public boolean isShowing() {
		// No null check is needed here because init assigns window during construction.
		return window.isShowing();
	}

	/**
	 * Any failure yields an empty list, so the popup opens with no rows. The raw cast assumes
	 * getAllRegion returns an ArrayList.
	 */
	private void getRegionList() {
		try {
			regionList = (ArrayList) new RegionOrm(context).getAllRegion();
		} catch (Exception e) {
			regionList = new ArrayList<RegionDao>();
		}
	}

	private class RegionListAdapter extends BaseAdapter {

		Context context;
		ArrayList<RegionDao> regionList;

		public RegionListAdapter(Context context, ArrayList<RegionDao> regionList) {
			this.context = context;
			this.regionList = regionList;
		}

		@Override
		public int getCount() {
			return regionList.size();
		}

		@Override
		public Object getItem(int position) {
			return regionList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();

			if (convertView == null) {
				holder = new ViewHolder();

				// Reuses the distributor row layout. Only its distributor-name text is shown, and
				// it holds the city name.
				convertView = LayoutInflater.from(context).inflate(R.layout.distibutor_list_item, null);
				holder.tvAvailability = (TextView) convertView.findViewById(R.id.tvAvailability);
				holder.tvDistributorName = (TextView) convertView.findViewById(R.id.distributor_list_item);
				holder.tvProductName = (TextView) convertView.findViewById(R.id.product_list_item);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			// The listener is attached on every bind, so a recycled row captures its current
			// position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The bounds check ignores a stale position if the list is shorter than when
					// the row was bound.
					if (regionList.size() > position) {
						RegionDao selectedRegion = regionList.get(position);
						preferences.setSelectedCity(selectedRegion.getCityCode(), selectedRegion.getCityName());
						actionBar.showLocation(selectedRegion.getCityName());
						Log.d("", "Selected region onclick:: " + position + " - " + selectedRegion.getCityName());
						if (regionChangedListener != null) {
							regionChangedListener.onRegionChanged();
						}
						dismiss();
					}
				}
			});

			holder.tvAvailability.setVisibility(View.GONE);
			holder.tvDistributorName.setVisibility(View.VISIBLE);
			// City names are shown in upper case. The stored name keeps its original case.
			holder.tvDistributorName.setText(regionList.get(position).getCityName().toUpperCase());

			return convertView;
		}

		private class ViewHolder {
			TextView tvDistributorName;
			TextView tvProductName;
			TextView tvAvailability;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// The same selection steps as the row click listener, run when the ListView reports an
		// item click.
		if (regionList.size() > position) {
			RegionDao selectedRegion = regionList.get(position);
			preferences.setSelectedCity(selectedRegion.getCityCode(), selectedRegion.getCityName());
			actionBar.showLocation(selectedRegion.getCityName());
			Log.d("", "Selected region onitemclick:: " + position + " - " + selectedRegion.getCityName());
			if (regionChangedListener != null) {
				regionChangedListener.onRegionChanged();
			}
			dismiss();
		}
	}
}
