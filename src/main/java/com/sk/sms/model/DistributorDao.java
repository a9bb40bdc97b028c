/*
 * ORMLite entity for the distributor table, keyed by Id. It is Serializable because CompanyDao
 * stores lists of it in a blob. Company and product lists are stored as serialized blobs, and
 * their getters never return null. The header, location, phone and email fields have no
 * @DatabaseField, so they are not columns. They exist only in memory and in Java serialization.
 * Field maps constants to query column names, and Header holds the two header labels.
 */
package com.sk.sms.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.sk.sms.utility.Utils;

import java.io.Serializable;
import java.util.ArrayList;

@DatabaseTable(tableName = "distributor")
public class DistributorDao extends BaseDaoEnabled<DistributorDao, String> implements Serializable
{
    /**
     * Fixed serialization id: it must not change while serialized copies of this class exist in
     * stored blobs.
     */
    private static final long serialVersionUID = 1535993125477749704L;

    @DatabaseField(columnName = "Id", id = true)
    String distributorId;

    @DatabaseField(canBeNull = true, columnName = "Name")
    String distributorName;

    @DatabaseField(canBeNull = true, columnName = "Address")
    String distributorAddress;

    @DatabaseField(canBeNull = true, columnName = "Location")
    String location;

    /**
     * Starts empty, but a setter call or a null column on load can still leave it null, and the
     * getter repairs that.
     */
    @DatabaseField(canBeNull = true, columnName = "companies", dataType = DataType.SERIALIZABLE)
    ArrayList<CompanyDao> companyDetails = new ArrayList<>();

    @DatabaseField(canBeNull = true, columnName = "products", dataType = DataType.SERIALIZABLE)
    ArrayList<ProductDao> productDetails = new ArrayList<>();

    /**
     * These fields are unmapped: the table never stores them, so a distributor loaded from the
     * database has them at their "" defaults.
     */
    String header = "";
    String distributorLocation = "";
    String phone1 = "";
    String phone2 = "";
    String phone3 = "";
    String emailId = "";

    @DatabaseField(canBeNull = true, columnName = "areaId")
    String areaId;

    /**
     * Capitalized field name. Field.NAME resolves to this FirmName column, not to the Name column
     * that backs distributorName.
     */
    @DatabaseField(canBeNull = true, columnName = "FirmName")
    String FirmName;

    @DatabaseField(canBeNull = true, columnName = "partyCode")
    String partyCode;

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

    /**
     * Creates and keeps an empty list when the field is null, so callers can append without a null
     * check.
     */
    public ArrayList<CompanyDao> getCompanyDetails()
    {
        if (this.companyDetails == null) {
            this.companyDetails = new ArrayList<>();
        }

        return this.companyDetails;
    }

    public void setCompanyDetails(ArrayList<CompanyDao> companyDetails)
    {
        this.companyDetails = companyDetails;
    }

    /**
     * Same lazy repair as getCompanyDetails: the list is created and kept on first access if
     * missing.
     */
    public ArrayList<ProductDao> getProductDetails()
    {
        if (this.productDetails == null) {
            this.productDetails = new ArrayList<>();
        }
        return this.productDetails;
    }

    public void setProductDetails(ArrayList<ProductDao> productDetails)
    {
        this.productDetails = productDetails;
    }

    /**
     * toString yields the column name, e.g. Field.ID gives "Id", so constants can serve as column
     * names in queries.
     */
    public enum Field
    {
        ID("Id"),
        NAME("FirmName"),
        AREA_ID("areaId");

        private final String columnName;

        Field(String columnName)
        {
            this.columnName = columnName;
        }

        @Override
        public String toString()
        {
            return this.columnName;
        }
    }

    /**
     * Header labels whose string form equals the constant name, e.g. PROMOTED gives "PROMOTED".
     */
    public enum Header
    {
        PROMOTED("PROMOTED"),
        NON_PROMOTED("NON_PROMOTED");

        private final String value;

        Header(String value)
        {
            this.value = value;
        }

        @Override
        public String toString()
        {
            return this.value;
        }
    }

    /**
     * Any value that Utils.isEmpty reports as empty is replaced by "" and stored back, so later
     * reads see "".
     */
    public String getHeader() {
        if (Utils.isEmpty(header)) {
            header = "";
        }

        return header;
    }

    public void setHeader(String header)
    {
        this.header = header;
    }

    /**
     * Unlike getHeader, this returns the field unchanged, so a null passed to the setter comes
     * back as null.
     */
    public String getDistributorLocation() {
        return distributorLocation;
    }

    public void setDistributorLocation(String distributorLocation)
    {
        this.distributorLocation = distributorLocation;
    }

    public String getPhone1()
    {
        return phone1;
    }

    public void setPhone1(String phone1)
    {
        this.phone1 = phone1;
    }

    public String getPhone2()
    {
        return phone2;
    }

    public void setPhone2(String phone2)
    {
        this.phone2 = phone2;
    }

    public String getPhone3()
    {
        return phone3;
    }

    public void setPhone3(String phone3)
    {
        this.phone3 = phone3;
    }

    public String getEmailId()
    {
        return emailId;
    }

    public void setEmailId(String emailId)
    {
        this.emailId = emailId;
    }

    public String getAreaId()
    {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getFirmName() {
        return FirmName;
    }

    public void setFirmName(String firmName) {
        FirmName = firmName;
    }

    public String getPartyCode() {
        return partyCode;
    }

    public void setPartyCode(String partyCode) {
        this.partyCode = partyCode;
    }
}
