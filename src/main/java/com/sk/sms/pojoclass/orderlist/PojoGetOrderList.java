/*
 * Top-level object for the JSON whose key getorderlistResult holds a GetorderlistResult, filled by
 * Gson. It implements only Parcelable and parcels its single field as one value.
 */
package com.sk.sms.pojoclass.orderlist;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PojoGetOrderList implements Parcelable
{

    @SerializedName("getorderlistResult")
    @Expose
    private GetorderlistResult getorderlistResult;
    public final static Creator<PojoGetOrderList> CREATOR = new Creator<PojoGetOrderList>()
    {


        @SuppressWarnings({
                "unchecked"
        })
        public PojoGetOrderList createFromParcel(Parcel in) {
            return new PojoGetOrderList(in);
        }

        public PojoGetOrderList[] newArray(int size) {
            return (new PojoGetOrderList[size]);
        }

    }
            ;

    protected PojoGetOrderList(Parcel in) {
        // readValue restores what writeToParcel stored through writeValue, resolving the type with
        // the class loader of GetorderlistResult. A null field comes back as null.
        this.getorderlistResult = ((GetorderlistResult) in.readValue((GetorderlistResult.class.getClassLoader())));
    }

    /**
     * No args constructor for use in serialization
     *
     */
    public PojoGetOrderList() {
    }

    /**
     *
     * @return
     * The getorderlistResult
     */
    public GetorderlistResult getGetorderlistResult() {
        return getorderlistResult;
    }

    /**
     *
     * @param getorderlistResult
     * The getorderlistResult
     */
    public void setGetorderlistResult(GetorderlistResult getorderlistResult) {
        this.getorderlistResult = getorderlistResult;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The whole nested result goes through writeValue, which records its type so the
        // constructor can rebuild it.
        dest.writeValue(getorderlistResult);
    }

    public int describeContents() {
        return 0;
    }

}
