/*
 * Gson target for the order-list response, also Parcelable and Serializable so it can be passed
 * between Android components. writeToParcel and the Parcel constructor handle orderdata, errorCode
 * and errorMessage in the same order. CREATOR is what Android calls to rebuild the object from a
 * parcel.
 */
package com.sk.sms.pojoclass.orderlist;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Response body holding orderdata plus error_code and error_message. Any field Gson finds no key
 * for stays null, including orderdata.
 */
public class GetorderlistResult implements Serializable, Parcelable
{

    @SerializedName("orderdata")
    @Expose
    private List<Orderdatum> orderdata = null;
    @SerializedName("error_code")
    @Expose
    private String errorCode;
    @SerializedName("error_message")
    @Expose
    private String errorMessage;
    private final static long serialVersionUID = -2831942758367062158L;

    /**
     * Android looks up this static field by name to unparcel the class, so it must stay public,
     * static and named CREATOR.
     */
    public final static Creator<GetorderlistResult> CREATOR = new Creator<GetorderlistResult>() {


        @SuppressWarnings({
                "unchecked"
        })
        public GetorderlistResult createFromParcel(Parcel in) {
            return new GetorderlistResult(in);
        }

        public GetorderlistResult[] newArray(int size) {
            return (new GetorderlistResult[size]);
        }

    }
            ;

    /**
     * Must mirror writeToParcel: orderdata first, then errorCode, then errorMessage.
     */
    protected GetorderlistResult(Parcel in) {
        // When orderdata was null, writeList records a null marker and readList adds nothing to
        // this fresh list, so a parcel round trip turns a null list into an empty one.
        this.orderdata = new ArrayList<>();
        in.readList(this.orderdata, (Orderdatum.class.getClassLoader()));
        // readValue returns null where writeValue wrote null, so a missing error code or message
        // stays null after the round trip.
        this.errorCode = ((String) in.readValue((String.class.getClassLoader())));
        this.errorMessage = ((String) in.readValue((String.class.getClassLoader())));
    }

    public GetorderlistResult() {
    }

    public List<Orderdatum> getOrderdata() {
        return orderdata;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(orderdata);
        dest.writeValue(errorCode);
        dest.writeValue(errorMessage);
    }

    /**
     * Zero because the parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

}
