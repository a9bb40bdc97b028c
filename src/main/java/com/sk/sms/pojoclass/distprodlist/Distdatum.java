/*
 * Holds one distributor entry from a JSON response: three strings plus a nested list of Proddatum
 * products, which Gson fills through the @SerializedName keys. The same object can be passed
 * between Android components as a Parcelable or stored through Java serialization. The Parcel
 * constructor and writeToParcel must handle the four fields in the same order, with the product
 * list last.
 */
package com.sk.sms.pojoclass.distprodlist;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Distdatum implements Serializable, Parcelable
{

    @SerializedName("distcode")
    @Expose
    private String distcode;
    @SerializedName("distid")
    @Expose
    private String distid;
    @SerializedName("distname")
    @Expose
    private String distname;
    @SerializedName("proddata")
    @Expose
    private List<Proddatum> proddata = null;
    /**
     * Fixed value, so Java-serialized instances stay readable across builds while the fields stay
     * compatible; changing it makes earlier serialized data fail to load.
     */
    private final static long serialVersionUID = -5260145976829915477L;

    /**
     * Android looks up this public static field by name when unparcelling; newArray returns an
     * array of nulls of the requested length.
     */
    public final static Creator<Distdatum> CREATOR = new Creator<Distdatum>()
    {


        @SuppressWarnings({
                "unchecked"
        })
        public Distdatum createFromParcel(Parcel in)
        {
            return new Distdatum(in);
        }

        public Distdatum[] newArray(int size) {
            return (new Distdatum[size]);
        }

    }
            ;

    /**
     * Reads exactly in the order writeToParcel writes. Each string comes through readValue, so a
     * field written as null is read back as null.
     */
    protected Distdatum(Parcel in) {
        this.distcode = ((String) in.readValue((String.class.getClassLoader())));
        this.distid = ((String) in.readValue((String.class.getClassLoader())));
        this.distname = ((String) in.readValue((String.class.getClassLoader())));
        // readList fills an existing list, so one must be there to receive the items
        this.proddata = new ArrayList<>();
        // writeList stores a null list as a negative length, and readList adds no items for it, so
        // after the round trip proddata is an empty list rather than null.
        in.readList(this.proddata, (Proddatum.class.getClassLoader()));
    }

    public Distdatum() {
    }

    /**
     *
     * @return
     * The distcode
     */
    public String getDistcode() {
        return distcode;
    }

    /**
     *
     * @param distcode
     * The distcode
     */
    public void setDistcode(String distcode) {
        this.distcode = distcode;
    }

    /**
     *
     * @return
     * The distid
     */
    public String getDistid() {
        return distid;
    }

    /**
     *
     * @param distid
     * The distid
     */
    public void setDistid(String distid) {
        this.distid = distid;
    }

    /**
     *
     * @return
     * The distname
     */
    public String getDistname() {
        return distname;
    }

    /**
     *
     * @param distname
     * The distname
     */
    public void setDistname(String distname) {
        this.distname = distname;
    }

    /**
     *
     * @return
     * The proddata
     */
    public List<Proddatum> getProddata() {
        return proddata;
    }

    /**
     *
     * @param proddata
     * The proddata
     */
    public void setProddata(List<Proddatum> proddata) {
        this.proddata = proddata;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(distcode);
        dest.writeValue(distid);
        dest.writeValue(distname);
        // writeList writes the size and then each Proddatum through writeValue, which parcels it
        // together with its class name.
        dest.writeList(proddata);
    }

    public int describeContents() {
        // Zero, because none of the parcelled contents is a file descriptor.
        return 0;
    }

}
