/*
 * Groups the cart lines of one pending order with the order's date, distributor name, cart type
 * and serial number. It is a plain holder with no behaviour beyond get and set.
 */
package com.sk.sms.model;

import java.util.ArrayList;

public class PendingOrdersModel {
	private String	date;
	private	String	distributorName;
	/**
	 * The setter stores the caller's list itself and the getter hands back that same list, so
	 * changes made through either reference are visible to both.
	 */
	private	ArrayList<CartDao> arrCart;
	private String cartType;
    private String serialNumber;

    public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getDistributorName() {
		return distributorName;
	}
	public void setDistributorName(String distributor_name) {
		this.distributorName = distributor_name;
	}
	
	public ArrayList<CartDao> getArrCart() {
		return arrCart;
	}
	public void setArrCart(ArrayList<CartDao> arrCart) {
		this.arrCart = arrCart;
	}
	public String getCartType() {
		return cartType;
	}
	public void setCartType(String cartType) {
		this.cartType = cartType;
	}
    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
