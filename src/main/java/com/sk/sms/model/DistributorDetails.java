/*
 * Plain Serializable holder for one distributor's details. It is not a table itself; it is stored
 * inside DrugsDao's serialized arrDistributor column. Phone numbers are kept as a single list, and
 * no getter repairs nulls. The product list starts empty, the phone list starts null, and setters
 * may set either one to null. Because instances live in stored blobs, the fixed serialVersionUID
 * and the field layout must stay compatible with data already saved.
 */
package com.sk.sms.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DistributorDetails implements Serializable
{
    /**
     * Pinned so that blobs already saved in DrugsDao rows still deserialize after unrelated edits
     * to this class.
     */
    private static final long serialVersionUID = -6353988866925798431L;

    String distributorId;
    String distributorName;
    String distributorAddress;
    /**
     * Starts empty but has no null guard, so setArrProductDetails(null) makes the getter return
     * null.
     */
    ArrayList<ProductDao> arrProductDetails = new ArrayList<>();
    /**
     * Defaults to "", but setHeader stores whatever it is given, null included.
     */
    String header = "";
    String distributorLocation;
    /**
     * Never initialized: getArrPhoneNumbers returns null until setArrPhoneNumbers is called.
     */
    ArrayList<String> arrPhoneNumbers;
    String emailId;

    public String getDistributorId()
    {
        return distributorId;
    }

    public void setDistributorId(String distributorId)
    {
        this.distributorId = distributorId;
    }

    public String getDistributorName()
    {
        return distributorName;
    }

    public void setDistributorName(String distributorName)
    {
        this.distributorName = distributorName;
    }

    public String getDistributorAddress()
    {
        return distributorAddress;
    }

    public void setDistributorAddress(String distributorAddress)
    {
        this.distributorAddress = distributorAddress;
    }

    public ArrayList<ProductDao> getArrProductDetails()
    {
        return arrProductDetails;
    }

    public void setArrProductDetails(ArrayList<ProductDao> arrProductDetails)
    {
        this.arrProductDetails = arrProductDetails;
    }

    public String getHeader()
    {
        return header;
    }

    public String getDistributorLocation() {
        return distributorLocation;
    }

    public void setDistributorLocation(String distributorLocation) {
        this.distributorLocation = distributorLocation;
    }

    public ArrayList<String> getArrPhoneNumbers()
    {
        return arrPhoneNumbers;
    }

    public void setArrPhoneNumbers(ArrayList<String> arrPhoneNumbers)
    {
        this.arrPhoneNumbers = arrPhoneNumbers;
    }

    public String getEmailId()
    {
        return emailId;
    }

    public void setEmailId(String emailId)
    {
        this.emailId = emailId;
    }

    public void setHeader(String header)
    {
        this.header = header;
    }
}
