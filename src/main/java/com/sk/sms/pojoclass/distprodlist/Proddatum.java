/*
 * Describes one product offered by a distributor: company and product codes, name, pack, GST, MRP,
 * rate, scheme and stock. All of these are kept as the strings Gson reads from the capitalised
 * JSON keys, so values such as MRP, Rate and Stock reach callers as text and must be parsed before
 * any arithmetic. Instances are parcelled field by field and are also Serializable, which lets the
 * product list in Distdatum travel either way.
 */
package com.sk.sms.pojoclass.distprodlist;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Proddatum implements Serializable, Parcelable
{

    @SerializedName("CompCode")
    @Expose
    private String compCode;
    @SerializedName("GST")
    @Expose
    private String gST;
    @SerializedName("MRP")
    @Expose
    private String mRP;
    @SerializedName("Pack")
    @Expose
    private String pack;
    @SerializedName("ProductCode")
    @Expose
    private String productCode;
    @SerializedName("ProductName")
    @Expose
    private String productName;
    @SerializedName("Rate")
    @Expose
    private String rate;
    @SerializedName("Scheme")
    @Expose
    private String scheme;
    @SerializedName("Stock")
    @Expose
    private String stock;
    /**
     * Fixed so serialized products stay readable across builds; changing it makes earlier
     * serialized data fail to load.
     */
    private final static long serialVersionUID = -5673281508985492906L;

    /**
     * Nine readValue calls in the same sequence that writeToParcel uses. A field added on only one
     * side shifts every value after it by one slot; for example, stock would receive the text
     * written for scheme.
     */
    protected Proddatum(Parcel in) {
        this.compCode = ((String) in.readValue((String.class.getClassLoader())));
        this.gST = ((String) in.readValue((String.class.getClassLoader())));
        this.mRP = ((String) in.readValue((String.class.getClassLoader())));
        this.pack = ((String) in.readValue((String.class.getClassLoader())));
        this.productCode = ((String) in.readValue((String.class.getClassLoader())));
        this.productName = ((String) in.readValue((String.class.getClassLoader())));
        this.rate = ((String) in.readValue((String.class.getClassLoader())));
        this.scheme = ((String) in.readValue((String.class.getClassLoader())));
        this.stock = ((String) in.readValue((String.class.getClassLoader())));
    }

    public Proddatum() {
    }

    /**
     *
     * @return
     * The compCode
     */
    public String getCompCode() {
        return compCode;
    }

    /**
     *
     * @param compCode
     * The CompCode
     */
    public void setCompCode(String compCode) {
        this.compCode = compCode;
    }

    /**
     *
     * @return
     * The gST
     */
    public String getGST() {
        return gST;
    }

    /**
     *
     * @param gST
     * The GST
     */
    public void setGST(String gST) {
        this.gST = gST;
    }

    /**
     *
     * @return
     * The mRP
     */
    public String getMRP() {
        return mRP;
    }

    /**
     *
     * @param mRP
     * The MRP
     */
    public void setMRP(String mRP) {
        this.mRP = mRP;
    }

    /**
     *
     * @return
     * The pack
     */
    public String getPack() {
        return pack;
    }

    /**
     *
     * @param pack
     * The Pack
     */
    public void setPack(String pack) {
        this.pack = pack;
    }

    /**
     *
     * @return
     * The productCode
     */
    public String getProductCode() {
        return productCode;
    }

    /**
     *
     * @param productCode
     * The ProductCode
     */
    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    /**
     *
     * @return
     * The productName
     */
    public String getProductName() {
        return productName;
    }

    /**
     *
     * @param productName
     * The ProductName
     */
    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     *
     * @return
     * The rate
     */
    public String getRate() {
        return rate;
    }

    /**
     *
     * @param rate
     * The Rate
     */
    public void setRate(String rate) {
        this.rate = rate;
    }

    /**
     *
     * @return
     * The scheme
     */
    public String getScheme() {
        return scheme;
    }

    /**
     *
     * @param scheme
     * The Scheme
     */
    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    /**
     *
     * @return
     * The stock
     */
    public String getStock() {
        return stock;
    }

    /**
     *
     * @param stock
     * The Stock
     */
    public void setStock(String stock) {
        this.stock = stock;
    }

    /**
     * writeValue stores a type tag before each string, so a null field round-trips as null rather
     * than as an empty string.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(compCode);
        dest.writeValue(gST);
        dest.writeValue(mRP);
        dest.writeValue(pack);
        dest.writeValue(productCode);
        dest.writeValue(productName);
        dest.writeValue(rate);
        dest.writeValue(scheme);
        dest.writeValue(stock);
    }

    /**
     * Zero, because no file descriptors are written.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name; createFromParcel delegates to the Parcel constructor
     * above.
     */
    public final static Creator<Proddatum> CREATOR = new Creator<Proddatum>() {


        @SuppressWarnings({
                "unchecked"
        })
        public Proddatum createFromParcel(Parcel in) {
            return new Proddatum(in);
        }

        // Returns an array of the requested length with every slot null, for the framework to
        // fill.
        public Proddatum[] newArray(int size) {
            return (new Proddatum[size]);
        }

    }
            ;

}
