/*
 * Hosts the ordering screen: three tabs (distributor, product and company) over a swipeable pager,
 * plus a region popup anchored on the action bar. A tab tap moves the pager through
 * updateTab(View), and each page change recolours the tab strip through updateTab(int) from
 * onPageSelected. The IDistributorSelection callbacks hide the tab strip and lock paging when a
 * distributor is selected, and restore both when it is edited. Going back with a filled
 * distributor or product cart asks for confirmation, and Yes deletes that cart type before
 * finishing. onRegionChanged clears the distributor and product name fields.
 */
package com.sk.sms.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sk.sms.R;
import com.sk.sms.adapter.TabPagerAdapter;
import com.sk.sms.customcomponents.ActionBar;
import com.sk.sms.customcomponents.RegionListPopup;
import com.sk.sms.customcomponents.TabsViewpager;
import com.sk.sms.fragments.CompanyFragment;
import com.sk.sms.fragments.DistributorFragment;
import com.sk.sms.interfaces.IDistributorSelection;
import com.sk.sms.interfaces.OnRegionChangedListener;
import com.sk.sms.model.CartDao.CartType;
import com.sk.sms.model.RegionDao;
import com.sk.sms.orm.CartOrm;
import com.sk.sms.utility.SmsPreferences;

public class PlaceOrderActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,
																	View.OnClickListener,
																	IDistributorSelection,
																	OnRegionChangedListener{

	private TabsViewpager		fragmentPager;
	
	private RelativeLayout		rlDistributorTab;
	private RelativeLayout		rlProductTab;
	private RelativeLayout		rlCompanyTab;
	private LinearLayout		llParentTabs;
	private ActionBar			actionBar;
	
	private AlertDialog.Builder dialog;
	
	private RegionListPopup		regionListPopup;
	private SmsPreferences		preferences;
	private RegionDao			selectedRegion;
	
	public static boolean		isProductAddedToCart = false;
	
	FragmentPagerAdapter 		fragmentPagerAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
		setContentView(R.layout.activity_place_order);
		init();
		// The pager starts on page 0 and no page-change event announces that starting page, so the
		// first tab is coloured directly here.
		updateTab(0);
	}	
	
	@Override
	public void onBackPressed() {
		// The popup is closed first, so one back press only dismisses it and a second one is
		// needed to leave.
		if(regionListPopup.isShowing())
		{
			regionListPopup.dismiss();
		}
		else
		{
			// Ask before leaving while a distributor or product cart is still filled
			try
			{
				// The distributor cart is checked before the product cart, so when both are filled
				// only the distributor warning shows, and Yes deletes only distributor rows. If
				// the lookup fails, the activity is left without any prompt.
				if(new CartOrm(this).getCartByType(CartType.DISTRIBUTOR.toString(), preferences.getUserId(),"","").size()>0)
					showDialog("Warning", "Your distributor order is still pending in cart and will be cancelled. Do you still want to continue?", CartType.DISTRIBUTOR.toString());
				else if(new CartOrm(this).getCartByType(CartType.PRODUCT.toString(), preferences.getUserId(),"","").size()>0)	
					showDialog("Warning", "Your Product order is still pending in cart and will be cancelled. Do you still want to continue?", CartType.PRODUCT.toString());
				else{
					super.onBackPressed();
					overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
				}
			}
			catch(Exception e)
			{
				super.onBackPressed();
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		}
	}

	
	
	
	
	
	@Override
	protected void onPause() {
		// Closing the popup here means it is never still open while the activity is out of the
		// foreground.
		if(regionListPopup.isShowing())
		{
			regionListPopup.dismiss();
		}
		super.onPause();
	}

	private void init()
	{
		preferences = new SmsPreferences(this);
		selectedRegion = new RegionDao();
		selectedRegion = preferences.getSelectedRegion();
		
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("SMS");
		actionBar.setOnClickListener(this);
		actionBar.drawerButtonVisibility(true);
		actionBar.showLocation(selectedRegion.getCityName());
		regionListPopup = new RegionListPopup(this, actionBar, this);
		
		llParentTabs = (LinearLayout) findViewById(R.id.llParentTabs);
		llParentTabs.setVisibility(View.VISIBLE);
		
		rlDistributorTab = (RelativeLayout) findViewById(R.id.rlDistributorTab);
		rlDistributorTab.setOnClickListener(this);
		
		rlProductTab = (RelativeLayout) findViewById(R.id.rlProductTab);
		rlProductTab.setOnClickListener(this);
		
		rlCompanyTab = (RelativeLayout) findViewById(R.id.rlCompanyTab);
		rlCompanyTab.setOnClickListener(this);
		
		fragmentPager = (TabsViewpager) findViewById(R.id.fragmentPager);
		fragmentPager.setOnPageChangeListener(this);
		
		fragmentPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(),this);
		fragmentPager.setAdapter(fragmentPagerAdapter);
	}
	
	/**
	 * Maps the tapped tab to a page index from 0 to 2; an unmatched id falls back to page 0, and a
	 * null view does nothing. Tab colours are not set here; they change when the pager reports the
	 * new page to onPageSelected.
	 */
	private void updateTab(View view)
	{
		int currentFragment = 0;
		if(view != null)
		{
			switch(view.getId())
			{
			case R.id.rlDistributorTab:
				currentFragment = 0;
				break;
				
			case R.id.rlProductTab:
				currentFragment = 1;
				break;
				
			case R.id.rlCompanyTab:
				currentFragment = 2;
				break;
			}
			fragmentPager.setCurrentItem(currentFragment);
		}
	}
	
	/**
	 * The tab at the given position gets tabSelected and the other two get lightGreen. A position
	 * outside 0 to 2 leaves all colours unchanged.
	 */
	private void updateTab(int position)
	{
		if(position == 0)
		{
			rlDistributorTab.setBackgroundColor(getResources().getColor(R.color.tabSelected));
			rlProductTab.setBackgroundColor(getResources().getColor(R.color.lightGreen));
			rlCompanyTab.setBackgroundColor(getResources().getColor(R.color.lightGreen));
		}
		else if(position == 1)
		{
			rlDistributorTab.setBackgroundColor(getResources().getColor(R.color.lightGreen));
			rlProductTab.setBackgroundColor(getResources().getColor(R.color.tabSelected));
			rlCompanyTab.setBackgroundColor(getResources().getColor(R.color.lightGreen));
		}
		else if(position == 2)
		{
			rlDistributorTab.setBackgroundColor(getResources().getColor(R.color.lightGreen));
			rlProductTab.setBackgroundColor(getResources().getColor(R.color.lightGreen));
			rlCompanyTab.setBackgroundColor(getResources().getColor(R.color.tabSelected));
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int pos) {
		updateTab(pos);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.rlDistributorTab:
		case R.id.rlProductTab:
		case R.id.rlCompanyTab:	
			updateTab(v);
			break;

		// The popup is toggled: a tap while it is showing closes it, and otherwise the soft input
		// is toggled and then the popup is shown.
		case R.id.tvLocation:
			if(regionListPopup.isShowing())
			{
				regionListPopup.dismiss();
			}
			else
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				regionListPopup.show();
			}
			break;
		}
	}

	/**
	 * The Builder is kept and reused, but its title, message and buttons are set again on every
	 * call, so the Yes handler always deletes the cartType from the latest call. Deletion runs in
	 * try and finish runs in finally, so the screen closes even when the delete throws.
	 */
	private void showDialog(String title, String message, final String cartType) {
		if(dialog == null)
			dialog = new AlertDialog.Builder(this);
		dialog.setTitle(title)
		.setMessage(message)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {					
				try {
					new CartOrm(PlaceOrderActivity.this).deleteByType(cartType, "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					dialog.dismiss();
					finish();
					overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
				}
			}
		})
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		if(dialog != null)
		{
			AlertDialog alertDialog = dialog.create();
			// The dialog is not shown once the activity is finishing, so no dialog is opened for a
			// window that is going away.
			if(alertDialog != null && !alertDialog.isShowing() && !isFinishing())
				alertDialog.show();
		}
	}
	
	/**
	 * This acts only when the strip is GONE; the strip becomes VISIBLE in onAnimationEnd, so
	 * calling it while the strip is visible does nothing.
	 */
	public void showTabs(){
		Animation animator = AnimationUtils.loadAnimation(this, R.anim.slide_down);
		animator.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {					
			}

			@Override
			public void onAnimationRepeat(Animation animation) {					
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				llParentTabs.setVisibility(View.VISIBLE);
			}
		});

		if(llParentTabs.getVisibility() == View.GONE){
			llParentTabs.setAnimation(animator);
		}
	}

	/**
	 * This mirrors showTabs: it acts only while the strip is VISIBLE and sets it to GONE when the
	 * slide-up animation ends.
	 */
	public void hideTabs(){
		Animation animator = AnimationUtils.loadAnimation(this, R.anim.slide_up);
		animator.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {					
			}

			@Override
			public void onAnimationRepeat(Animation animation) {					
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				llParentTabs.setVisibility(View.GONE);	
			}
		});	

		if(llParentTabs.getVisibility() == View.VISIBLE){
			llParentTabs.setAnimation(animator);
		}
	}

	/**
	 * This hides the tab strip and stops swiping between pages, so the user stays on the current
	 * tab after choosing a distributor. Any failure while disabling paging is ignored.
	 */
	@Override
	public void onDistributorSelected() {
		hideTabs();
		try
		{
			fragmentPager.setPagingEnabled(false);
		}
		catch(Exception e)
		{}
	}
	
	/**
	 * This reverses onDistributorSelected by showing the tabs and enabling paging again.
	 */
	@Override
	public void onDistributorEdited() {
		showTabs();
		try
		{
			fragmentPager.setPagingEnabled(true);
		}
		catch(Exception e)
		{}
	}

	/**
	 * This first clears the static name fields held by both fragment classes. It then clears the
	 * name fields inside pager children 0 to 2. getChildAt counts only the child views the pager
	 * currently holds, so a missing child is skipped, and a child without the expected field
	 * throws and is ignored. Each requestFocus moves focus onto the field that was just cleared,
	 * so the last field found ends up focused.
	 */
	@Override
	public void onRegionChanged() {
		View 		contentView;
		EditText 	atvDistributorName;
		EditText 	atvProductName;
		
		if(CompanyFragment.atvDistributorName != null)
			CompanyFragment.atvDistributorName.setText("");
		
		if(DistributorFragment.atvDistributorName != null)
			DistributorFragment.atvDistributorName.setText("");
				
		contentView = fragmentPager.getChildAt(0);
		if(contentView != null)
		{
			try
			{
				atvDistributorName = (EditText) contentView.findViewById(R.id.atvDistributorName);
				atvDistributorName.setText("");
				atvDistributorName.requestFocus();
			}
			catch(Exception e)
			{}
		}
		
		contentView = fragmentPager.getChildAt(1);
		if(contentView != null)
		{
			try
			{
				atvProductName = (EditText) contentView.findViewById(R.id.atvProductName);
				atvProductName.setText("");
				atvProductName.requestFocus();
			}
			catch(Exception e)
			{}
		}
		
		contentView = fragmentPager.getChildAt(2);
		if(contentView != null)
		{
			try
			{
				atvDistributorName = (EditText) contentView.findViewById(R.id.atvDistributorName);
				atvDistributorName.setText("");
				atvDistributorName.requestFocus();
			}
			catch(Exception e)
			{}
		}
	}
}
