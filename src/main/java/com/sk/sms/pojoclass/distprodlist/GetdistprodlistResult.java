/*
 * Wraps the body of the distributor-product response: a list of Distdatum entries alongside
 * error_code and error_message strings, all bound from JSON by Gson. Like its children it is both
 * Parcelable and Serializable, so the whole tree can be parcelled or serialized. The Parcel
 * constructor must read the list first and the two strings after it, mirroring writeToParcel.
 */
package com.sk.sms.pojoclass.distprodlist;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetdistprodlistResult implements Serializable, Parcelable
{

    @SerializedName("distdata")
    @Expose
    private List<Distdatum> distdata = null;
    @SerializedName("error_code")
    @Expose
    private String errorCode;
    @SerializedName("error_message")
    @Expose
    private String errorMessage;
    /**
     * Kept fixed so stored serialized results still load after rebuilds; a new value rejects all
     * earlier serialized data.
     */
    private final static long serialVersionUID = 4969432596817547380L;

    /**
     * createFromParcel hands the Parcel to the protected constructor, which is the only path that
     * rebuilds an instance from a Parcel.
     */
    public final static Creator<GetdistprodlistResult> CREATOR = new Creator<GetdistprodlistResult>() {


        @SuppressWarnings({
                "unchecked"
        })
        public GetdistprodlistResult createFromParcel(Parcel in) {
            return new GetdistprodlistResult(in);
        }

        public GetdistprodlistResult[] newArray(int size) {
            return (new GetdistprodlistResult[size]);
        }

    }
            ;

    protected GetdistprodlistResult(Parcel in) {
        // readList fills an existing list, so one must be there to receive the items
        this.distdata = new ArrayList<>();
        // Each Distdatum is rebuilt by its own CREATOR, found through the given class loader. A
        // distdata list that was null when written comes back as an empty list.
        in.readList(this.distdata, (Distdatum.class.getClassLoader()));
        this.errorCode = ((String) in.readValue((String.class.getClassLoader())));
        this.errorMessage = ((String) in.readValue((String.class.getClassLoader())));
    }

    public GetdistprodlistResult() {
    }

    /**
     *
     * @return
     * The distdata
     */
    public List<Distdatum> getDistdata() {
        return distdata;
    }

    /**
     *
     * @param distdata
     * The distdata
     */
    public void setDistdata(List<Distdatum> distdata) {
        this.distdata = distdata;
    }

    /**
     *
     * @return
     * The errorCode
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     *
     * @param errorCode
     * The error_code
     */
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     *
     * @return
     * The errorMessage
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     *
     * @param errorMessage
     * The error_message
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * This order fixes the Parcel layout: list, then errorCode, then errorMessage. Reordering one
     * side without the other shifts every later value, so errorCode would be read from the wrong
     * slot.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(distdata);
        dest.writeValue(errorCode);
        dest.writeValue(errorMessage);
    }

    public int describeContents() {
        // Returns zero because nothing in the parcelled data is a file descriptor.
        return 0;
    }

}
