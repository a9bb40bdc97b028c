/*
 * A custom header bar that inflates the actionbar layout into itself and exposes the back button,
 * drawer button, cart icon, location text, message icon and title. One click listener passed to
 * setOnClickListener is shared by all five tappable parts, so it must tell them apart by view. The
 * visibility helpers pair some parts: showing back hides the drawer, showing the drawer hides
 * back, showing the cart hides the location, and showLocation hides the cart.
 */
package com.sk.sms.customcomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sk.sms.R;

public class ActionBar extends LinearLayout {
	
	Context context;
	RelativeLayout rlBackButton;
	RelativeLayout rlDrawer;
	TextView tvTitle;
	ImageView ivCart;
	TextView tvLocation;
	ImageView ivAddMessage;
	OnClickListener clickListener;
	
	
	LayoutInflater inflater;
    View contentView;
    
	public ActionBar(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	public ActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	/**
	 * Every constructor runs this. The inflated layout becomes this bar's only child, and the
	 * child views are looked up from it.
	 */
	private void init() {
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.actionbar, null);
		rlBackButton = (RelativeLayout) contentView.findViewById(R.id.rlBackButton);
		rlDrawer = (RelativeLayout) contentView.findViewById(R.id.rlDrawer);
		ivCart = (ImageView) contentView.findViewById(R.id.ivCart);
		ivAddMessage = (ImageView) contentView.findViewById(R.id.ivAddMessage);
		tvTitle = (TextView) contentView.findViewById(R.id.tvTitle);
		tvLocation = (TextView) contentView.findViewById(R.id.tvLocation);
		addView(contentView);
	}
	
	/**
	 * Forwards the listener to the five tappable children instead of the bar itself, so taps on
	 * the title or empty space are not delivered.
	 */
	@Override
	public void setOnClickListener(OnClickListener clickListener) {
		rlBackButton.setOnClickListener(clickListener);
		rlDrawer.setOnClickListener(clickListener);
		ivCart.setOnClickListener(clickListener);
		tvLocation.setOnClickListener(clickListener);
		ivAddMessage.setOnClickListener(clickListener);
	}
	
	/**
	 * Hiding the back button does not bring the drawer button back.
	 */
	public void backButtonVisibility(boolean shouldVisible) {
		if (shouldVisible) {
			rlBackButton.setVisibility(View.VISIBLE);
			rlDrawer.setVisibility(View.GONE);
		} else {
			rlBackButton.setVisibility(View.GONE);
		}
	}
	
	public void drawerButtonVisibility(boolean shouldVisible) {
		if (shouldVisible) {
			rlDrawer.setVisibility(View.VISIBLE);
			rlBackButton.setVisibility(View.GONE);
		} else {
			rlDrawer.setVisibility(View.GONE);
		}
	}
	
	public void viewCartVisibility(boolean shouldVisible) {
		if (shouldVisible) {
			ivCart.setVisibility(View.VISIBLE);
			tvLocation.setVisibility(View.GONE);
		} else {
			ivCart.setVisibility(View.GONE);
		}
	}

    /**
     * Shows the cart icon and the location text together.
     */
    public void viewCartVisibilityForNew(boolean shouldVisible) {
            ivCart.setVisibility(View.VISIBLE);
            tvLocation.setVisibility(View.VISIBLE);
    }
	
	/**
	 * Replaces the cart icon with the given location text.
	 */
	public void showLocation(String location) {
		ivCart.setVisibility(View.GONE);
		tvLocation.setVisibility(View.VISIBLE);
		tvLocation.setText(location);
	}
	
	public void setTitle(String title) {
		tvTitle.setText(title);
	}
	
	public void messageIconVisibility(boolean  shouldVisible) {
		if (shouldVisible) {
			ivAddMessage.setVisibility(View.VISIBLE);
		} else {
			ivAddMessage.setVisibility(View.GONE);
		}
	}
}
