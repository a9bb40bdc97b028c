/*
 * Plain holder for one product search result. It combines product, distributor, company and
 * pricing data, all kept as strings. It has no persistence mapping and is not Serializable. The
 * full constructor sets every field except prodNumber, which stays "" until setProdNumber is
 * called.
 */
package com.sk.sms.model;

public class NewProductSearchModel {

    /**
     * The only field with a default. Neither constructor sets it, so it reads "" until the setter
     * runs.
     */
    private String prodNumber="";
    private String productName;
    private String distributorName;
    private String distributorCode;
    private String distributorID;
    private String compCode;
    /**
     * Price, rate, tax, scheme and stock are plain text, so callers must parse them before doing
     * arithmetic. Nothing here checks that they are numeric.
     */
    private String mrp;
    private String rate;
    private String gst;
    private String scheme;
    private String stock;
    private String prodCode;
    private String pack;

    /**
     * Leaves every field null except prodNumber, for callers that fill the model through setters.
     */
    public NewProductSearchModel() {
    }

    /**
     * All twelve arguments are positional Strings, so the order must match exactly: product name,
     * distributor name, distributor code, distributor id, company code, mrp, rate, gst, scheme,
     * stock, product code, pack.
     */
    public NewProductSearchModel(String productName, String distributorName, String distributorCode, String distributorID, String compCode, String mrp, String rate, String gst, String scheme, String stock, String prodCode, String pack) {
        this.productName = productName;
        this.distributorName = distributorName;
        this.distributorCode = distributorCode;
        this.distributorID = distributorID;
        this.compCode = compCode;
        this.mrp = mrp;
        this.rate = rate;
        this.gst = gst;
        this.scheme = scheme;
        this.stock = stock;
        this.prodCode = prodCode;
        this.pack = pack;
    }

    public String getProdNumber() {
        return prodNumber;
    }

    public void setProdNumber(String prodNumber) {
        this.prodNumber = prodNumber;
    }

    public String getDistributorCode() {
        return distributorCode;
    }

    public void setDistributorCode(String distributorCode) {
        this.distributorCode = distributorCode;
    }

    public String getDistributorID() {
        return distributorID;
    }

    public void setDistributorID(String distributorID) {
        this.distributorID = distributorID;
    }

    public String getCompCode() {
        return compCode;
    }

    public void setCompCode(String compCode) {
        this.compCode = compCode;
    }

    public String getProdCode() {
        return prodCode;
    }

    public void setProdCode(String prodCode) {
        this.prodCode = prodCode;
    }

    public String getPack() {
        return pack;
    }

    public void setPack(String pack) {
        this.pack = pack;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getDistributorName() {
        return distributorName;
    }

    public void setDistributorName(String distributorName) {
        this.distributorName = distributorName;
    }


    public String getMrp() {
        return mrp;
    }

    public void setMrp(String mrp) {
        this.mrp = mrp;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getGst() {
        return gst;
    }

    public void setGst(String gst) {
        this.gst = gst;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }
}
