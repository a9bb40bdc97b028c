/*
 * Maps one row of the ORMLite "product" table, keyed by the string prod_no, and is serializable.
 * Several getters supply defaults on read: a missing scheme becomes "", empty stock becomes "0"
 * and empty show-stock becomes "Y", and the first and last of these defaults are written back into
 * the field. setValues copies one product into another through these getters, so the defaults
 * travel with the copy.
 */
package com.sk.sms.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.sk.sms.utility.Utils;

import java.io.Serializable;

@DatabaseTable(tableName = "product")
public class ProductDao extends BaseDaoEnabled<ProductDao, String> implements Serializable {

    private static final long serialVersionUID = -8394278735793563341L;

    /**
     * Each constant's toString returns the database column name, so it can be passed wherever
     * ORMLite expects a column name string.
     */
    public enum Field {
        ID("prod_no"),
        NAME("prod_name"),
        COMPANY_ID("comp_cd"),
        IS_PRODUCT_FOR_DISTRIBUTOR("isProductForDistributor"),
        PRODUCT_CODE("prod_code"),
        DIST_ID("dist_id");

        private final String value;

        Field(String fieldName) {
            this.value = fieldName;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    @DatabaseField(canBeNull = true, columnName = "prod_code")
    String prod_code;

    @DatabaseField(canBeNull = true, columnName = "prod_name")
    String productName;

    @DatabaseField(canBeNull = true, columnName = "Rate")
    String productRate;

    /**
     * This is the id column, which matches the String key type given to BaseDaoEnabled.
     * getProductId and getProd_no both read and write this one field.
     */
    @DatabaseField(columnName = "prod_no", id = true)
    String prod_no;

    @DatabaseField(canBeNull = true, columnName = "comp_name")
    String companyName;

    @DatabaseField(canBeNull = true, columnName = "Stock")
    String Stock;

    @DatabaseField(canBeNull = true, columnName = "CatCode")
    String CatCode;

    @DatabaseField(canBeNull = true, columnName = "ShowStock")
    String showStock;

    @DatabaseField(canBeNull = true, columnName = "productScheme")
    String productScheme;

    @DatabaseField(canBeNull = true, columnName = "pak_n")
    String packetCount;

    @DatabaseField(canBeNull = true, columnName = "pak")
    String packet;

    @DatabaseField(canBeNull = true, columnName = "comp_cd")
    String companyId;

    @DatabaseField(canBeNull = true, columnName = "comp")
    String companyCode;

    @DatabaseField(canBeNull = true, columnName = "drug_cd")
    String drugCode;

    @DatabaseField(canBeNull = true, columnName = "cat_cd")
    String catCd;

    @DatabaseField(canBeNull = true, columnName = "mrp")
    String mrp;

    @DatabaseField(canBeNull = true, columnName = "vatper")
    String vat;

    /**
     * A product that never has this flag set is stored as false.
     */
    @DatabaseField(canBeNull = true, columnName = "isProductForDistributor")
    boolean isProductForDistributor = false;

    /**
     * Starts as "" rather than null, so a product with no distributor has an empty id.
     */
    @DatabaseField(canBeNull = true, columnName = "dist_id")
    String distributorId = "";

    public String getProductScheme() {
        // Lazily replaces null with "" and keeps it, so this getter changes the object the first
        // time it is read.
        if (productScheme == null) {
            productScheme = "";
        }
        return productScheme;
    }

    public void setProductScheme(String productScheme) {
        this.productScheme = productScheme;
    }

    public String getProductId() {
        return prod_no;
    }

    public void setProductId(String productId) {
        this.prod_no = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductRate() {
        return productRate;
    }

    public void setProductRate(String productRate) {
        this.productRate = productRate;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getPacketCount() {
        return packetCount;
    }

    public void setPacketCount(String packetCount) {
        this.packetCount = packetCount;
    }

    public String getPacket() {
        return packet;
    }

    public void setPacket(String packet) {
        this.packet = packet;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public String getDrugCode() {
        return drugCode;
    }

    public void setDrugCode(String drugCode) {
        this.drugCode = drugCode;
    }

    public String getCatCd() {
        return catCd;
    }

    public void setCatCd(String catCd) {
        this.catCd = catCd;
    }

    public String getMrp() {
        return mrp;
    }

    public void setMrp(String mrp) {
        this.mrp = mrp;
    }

    public String getVat() {
        return vat;
    }

    public void setVat(String vat) {
        this.vat = vat;
    }

    public String getProd_no() {
        return prod_no;
    }

    public void setProd_no(String prod_no) {
        this.prod_no = prod_no;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getStock() {
        // Anything Utils.isEmpty reports as empty is replaced by "0" and stored, so later reads
        // return "0" as well.
        if (Utils.isEmpty(Stock)) {
            Stock = "0";
        }
        return Stock;
    }

    public void setStock(String stock) {
        Stock = stock;
    }

    public String getCatCode() {
        // Unlike getStock, this default is only returned; the field itself keeps its empty value.
        return Utils.isEmpty(CatCode) ? "" : CatCode;
    }

    public void setCatCode(String catCode) {
        CatCode = catCode;
    }

    public String getShowStock() {
        // An empty value defaults to "Y" and is written back into the field.
        if (Utils.isEmpty(showStock)) {
            showStock = "Y";
        }
        return showStock;
    }

    public void setShowStock(String showStock) {
        this.showStock = showStock;
    }

    public String getProd_code() {
        return prod_code;
    }

    public void setProd_code(String prod_code) {
        this.prod_code = prod_code;
    }

    /**
     * Because the copy goes through getters, the defaults are applied during the copy. A source
     * with a null Stock ends up with "0" on both the source and this object.
     * isProductForDistributor and distributorId are not copied and keep their current values.
     */
    public void setValues(ProductDao product) {
        setCatCd(product.getCatCd());
        setCatCode(product.getCatCode());
        setCompanyCode(product.getCompanyCode());
        setCompanyId(product.getCompanyId());
        setCompanyName(product.getCompanyName());
        setDrugCode(product.getDrugCode());
        setMrp(product.getMrp());
        setPacket(product.getPacket());
        setPacketCount(product.getPacketCount());
        // setProd_no and setProductId below both assign prod_no, so the second call writes the
        // same value again.
        setProd_no(product.getProd_no());
        setProductId(product.getProductId());
        setProd_code(product.getProd_code());
        setProductName(product.getProductName());
        setProductRate(product.getProductRate());
        setShowStock(product.getShowStock());
        setStock(product.getStock());
        setVat(product.getVat());
        setProductScheme(product.getProductScheme());
    }

    public boolean isProductForDistributor() {
        return isProductForDistributor;
    }

    public void setProductForDistributor(boolean productForDistributor) {
        isProductForDistributor = productForDistributor;
    }

    public String getDistributorId() {
        return distributorId;
    }

    public void setDistributorId(String distributorId) {
        this.distributorId = distributorId;
    }
}
