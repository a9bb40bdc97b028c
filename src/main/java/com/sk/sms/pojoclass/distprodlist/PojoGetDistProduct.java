/*
 * Top-level object for the JSON whose single key getdistprodlistResult holds a
 * GetdistprodlistResult. Gson fills it, and callers reach the distributor list through the getter.
 * When parcelled, the whole result tree is nested inside this one value.
 */
package com.sk.sms.pojoclass.distprodlist;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PojoGetDistProduct implements Serializable, Parcelable
{

    @SerializedName("getdistprodlistResult")
    @Expose
    private GetdistprodlistResult getdistprodlistResult;
    private final static long serialVersionUID = -5123800620597895428L;

    protected PojoGetDistProduct(Parcel in) {
        // readValue reads the type tag that writeValue stored. Because GetdistprodlistResult is
        // Parcelable, it is rebuilt through that class's CREATOR, found with the given class
        // loader. A null result reads back as null.
        this.getdistprodlistResult = ((GetdistprodlistResult) in.readValue((GetdistprodlistResult.class.getClassLoader())));
    }

    /**
     * No args constructor for use in serialization
     *
     */
    public PojoGetDistProduct() {
    }

    /**
     *
     * @return
     * The getdistprodlistResult
     */
    public GetdistprodlistResult getGetdistprodlistResult() {
        return getdistprodlistResult;
    }

    /**
     *
     * @param getdistprodlistResult
     * The getdistprodlistResult
     */
    public void setGetdistprodlistResult(GetdistprodlistResult getdistprodlistResult) {
        this.getdistprodlistResult = getdistprodlistResult;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tests for Parcelable before Serializable, so the result is written as a
        // Parcelable with its class name rather than through Java serialization.
        dest.writeValue(getdistprodlistResult);
    }

    public int describeContents() {
        return 0;
    }

    public final static Creator<PojoGetDistProduct> CREATOR = new Creator<PojoGetDistProduct>() {


        @SuppressWarnings({
                "unchecked"
        })
        public PojoGetDistProduct createFromParcel(Parcel in) {
            return new PojoGetDistProduct(in);
        }

        public PojoGetDistProduct[] newArray(int size) {
            return (new PojoGetDistProduct[size]);
        }

    }
            ;

}
