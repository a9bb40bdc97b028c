/*
 * Hosts a three-page ViewPager with distributor, product and company tabs and keeps the tab
 * highlight in step with the page. A tab tap only moves the pager; the pager's onPageSelected then
 * recolors the tabs, so taps and swipes share one highlight path. Pages come from TabPagerAdapter
 * on the child fragment manager.
 */
package com.sk.sms.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sk.sms.R;
import com.sk.sms.adapter.TabPagerAdapter;
import com.sk.sms.customcomponents.ActionBar;

public class PlaceOrderFragment extends Fragment implements OnPageChangeListener, OnClickListener {

	private RelativeLayout rlDistributorTab, rlProductTab,rlCompanyTab;
	private ViewPager fragmentPager;
	private View contentView;
	private ActionBar actionBar;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_place_order, container, false);
		init();
		// Highlights the first tab at start; after this, colors change only through
		// onPageSelected.
		updateTab(0);
		return contentView;
	}
	
	/**
	 * This method is used to initialize all the UI components.
	 */
	private void init()
	{
		actionBar = (ActionBar) contentView.findViewById(R.id.actionbar);
		actionBar.setTitle("SMS");
		actionBar.setOnClickListener(this);
		actionBar.drawerButtonVisibility(true);
		actionBar.viewCartVisibility(true);
		
		rlDistributorTab = (RelativeLayout) contentView.findViewById(R.id.rlDistributorTab);
		rlDistributorTab.setOnClickListener(this);
		rlProductTab = (RelativeLayout) contentView.findViewById(R.id.rlProductTab);
		rlProductTab.setOnClickListener(this);
		rlCompanyTab =(RelativeLayout) contentView.findViewById(R.id.rlCompanyTab);
		rlCompanyTab.setOnClickListener(this);

		fragmentPager = (ViewPager) contentView.findViewById(R.id.fragmentPager);
		fragmentPager.setOnPageChangeListener(this);
		// The child fragment manager ties the page fragments to this fragment rather than to the
		// activity.
		FragmentPagerAdapter fragmentPagerAdapter = new TabPagerAdapter(getChildFragmentManager(), null);
		fragmentPager.setAdapter(fragmentPagerAdapter);

	}

	/**
	 * Maps a tab to its page: distributor 0, product 1, company 2; any other id falls back to page
	 * 0. Colors are left to onPageSelected.
	 */
	private void updateTab(View view) {

		if (view != null) {
			int position = 0;
			switch (view.getId()) {

			case R.id.rlDistributorTab:
				position = 0;
				break;
			case R.id.rlProductTab:
				position = 1;
				break;
			case R.id.rlCompanyTab:
				position = 2;
				break;
			default:
				break;
			}

			fragmentPager.setCurrentItem(position);
		}

	}
	
	/**
	 * One tab gets tabSelected and the other two lightGreen; a position outside 0 to 2 leaves the
	 * colors as they are.
	 */
	private void updateTab(int position) {

		if (position == 0) {
			rlDistributorTab.setBackgroundColor(getResources().getColor(R.color.tabSelected));
			rlProductTab.setBackgroundColor(getResources().getColor(R.color.lightGreen));
			rlCompanyTab.setBackgroundColor(getResources().getColor(R.color.lightGreen));

		} else if (position == 1) {
			rlDistributorTab.setBackgroundColor(getResources().getColor(R.color.lightGreen));
			rlProductTab.setBackgroundColor(getResources().getColor(R.color.tabSelected));
			rlCompanyTab.setBackgroundColor(getResources().getColor(R.color.lightGreen));
		}
		else if (position == 2) {
			rlDistributorTab.setBackgroundColor(getResources().getColor(R.color.lightGreen));
			rlProductTab.setBackgroundColor(getResources().getColor(R.color.lightGreen));
			rlCompanyTab.setBackgroundColor(getResources().getColor(R.color.tabSelected));
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int pos) {
		// Swipes and tab taps both arrive here, so this is the only place the highlight follows
		// the page.
		updateTab(pos);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlDistributorTab:
		case R.id.rlProductTab:
		case R.id.rlCompanyTab:
			updateTab(v);
			break;

		default:
			break;
		}

	}

}
