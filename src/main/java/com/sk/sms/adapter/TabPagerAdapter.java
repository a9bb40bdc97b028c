/*
 * Supplies the fragments of a tab pager in a fixed order: distributor at position 0, product at 1
 * and company at 2. Only the distributor fragment gets the selection callback passed to the
 * constructor. The other two are created with an empty string.
 */
package com.sk.sms.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sk.sms.fragments.CompanyFragment;
import com.sk.sms.fragments.DistributorFragment;
import com.sk.sms.fragments.ProductFragment;
import com.sk.sms.interfaces.IDistributorSelection;

public class TabPagerAdapter extends FragmentPagerAdapter {
	
	/**
	 * Changing this count needs a matching case in getItem, or that position gets a null fragment.
	 */
	private final int NumberOfFragments = 3;
	IDistributorSelection iDistributorSelection;

	public TabPagerAdapter(FragmentManager fm,
			IDistributorSelection iDistributorSelection) {
		super(fm);
		this.iDistributorSelection = iDistributorSelection;
	}

	/**
	 * Return the Fragment associated with a specified position.
	 *
	 * @param position the tab position
	 */
	@Override
	public Fragment getItem(int position) {
		Fragment fragement = null;

		switch (position) {
		case 0:
			fragement = DistributorFragment.newInstance(iDistributorSelection);
			break;

		case 1:
			fragement = ProductFragment.newInstance("");
			break;

		case 2:
			fragement = CompanyFragment.newInstance("");
			break;

		// Positions outside 0 to 2 fall through here and return null.
		default:
			break;
		}

		return fragement;
	}

	/**
	 * Return the number of views available.
	 */
	@Override
	public int getCount() {
		return NumberOfFragments;
	}

}
