/*
 * Holds one order row from a JSON response: order date, order amount and wholesaler name, all kept
 * as strings that Gson binds from the matching keys. Unlike the distributor classes it implements
 * only Parcelable, so it can travel in a Bundle or Intent as a Parcelable but not through Java
 * serialization. The Parcel constructor and writeToParcel share a single field order.
 */
package com.sk.sms.pojoclass.orderlist;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Orderdatum implements Parcelable {

    @SerializedName("orddate")
    @Expose
    private String orddate;
    @SerializedName("orderamt")
    @Expose
    private String orderamt;
    @SerializedName("wholesalername")
    @Expose
    private String wholesalername;
    /**
     * The declaration position of CREATOR is irrelevant; Android locates it only by its name and
     * static type.
     */
    public final static Creator<Orderdatum> CREATOR = new Creator<Orderdatum>() {

        @SuppressWarnings({
                "unchecked"
        })
        public Orderdatum createFromParcel(Parcel in) {
            return new Orderdatum(in);
        }

        public Orderdatum[] newArray(int size) {
            return (new Orderdatum[size]);
        }

    };

    /**
     * Reads orddate, then orderamt, then wholesalername, matching writeToParcel. A null written
     * for any field reads back as null.
     */
    protected Orderdatum(Parcel in) {
        this.orddate = ((String) in.readValue((String.class.getClassLoader())));
        this.orderamt = ((String) in.readValue((String.class.getClassLoader())));
        this.wholesalername = ((String) in.readValue((String.class.getClassLoader())));
    }

    /**
     * No args constructor for use in serialization
     *
     */
    public Orderdatum() {
    }

    /**
     *
     * @return
     * The orddate
     */
    public String getOrddate() {
        return orddate;
    }

    /**
     *
     * @param orddate
     * The orddate
     */
    public void setOrddate(String orddate) {
        this.orddate = orddate;
    }

    /**
     *
     * @return
     * The orderamt
     */
    public String getOrderamt() {
        return orderamt;
    }

    /**
     *
     * @param orderamt
     * The orderamt
     */
    public void setOrderamt(String orderamt) {
        this.orderamt = orderamt;
    }

    /**
     *
     * @return
     * The wholesalername
     */
    public String getWholesalername() {
        return wholesalername;
    }

    /**
     *
     * @param wholesalername
     * The wholesalername
     */
    public void setWholesalername(String wholesalername) {
        this.wholesalername = wholesalername;
    }

    /**
     * Adding a field here requires adding it at the same position in the Parcel constructor;
     * otherwise later reads take the wrong values.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(orddate);
        dest.writeValue(orderamt);
        dest.writeValue(wholesalername);
    }

    public int describeContents() {
        return 0;
    }

}
