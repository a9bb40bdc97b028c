/*
 * ORMLite entity for the drug table, keyed by drugId. It does not extend BaseDaoEnabled, so rows
 * have no create or update methods of their own and are saved through a separate DAO. Distributor
 * details and products are serialized blobs, and their getters create and keep an empty list when
 * the field is null. The description is normalized on both read and write, so an empty value is
 * shown and stored as "-".
 */
package com.sk.sms.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sk.sms.utility.Utils;

import java.io.Serializable;
import java.util.ArrayList;

@DatabaseTable(tableName = "drug")
public class DrugsDao implements Serializable
{
    private static final long serialVersionUID = 2822057689053564758L;

    @DatabaseField(columnName = "drugId", id = true)
    private String drugId;

    @DatabaseField(canBeNull = true, columnName = "drugName")
    private String drugName;

    /**
     * Serialized blob of DistributorDetails, so that class must stay Serializable and keep its
     * serialVersionUID for saved rows to load.
     */
    @DatabaseField(canBeNull = true, columnName = "arrDistributor", dataType = DataType.SERIALIZABLE)
    ArrayList<DistributorDetails> arrDistributor;

    /**
     * A second serialized blob, this time of ProductDao objects, persisted with the row.
     */
    @DatabaseField(canBeNull = true, columnName = "arrProduct", dataType = DataType.SERIALIZABLE)
    ArrayList<ProductDao> arrProduct;

    @DatabaseField(canBeNull = true, columnName = "drugDescription")
    private String drugDescription;

    public String getDrugId()
    {
        return drugId;
    }

    public void setDrugId(String drugId)
    {
        this.drugId = drugId;
    }

    public String getDrugName()
    {
        return drugName;
    }

    public void setDrugName(String drugName)
    {
        this.drugName = drugName;
    }

    /**
     * Creates and keeps an empty list when the field is null, for example after a row with a null
     * column is loaded.
     */
    public ArrayList<DistributorDetails> getArrDistributor()
    {
        if (this.arrDistributor == null) {
            this.arrDistributor = new ArrayList<>();
        }

        return this.arrDistributor;
    }

    public void setArrDistributor(ArrayList<DistributorDetails> arrDistributor)
    {
        this.arrDistributor = arrDistributor;
    }

    public ArrayList<ProductDao> getArrProduct()
    {
        if (this.arrProduct == null) {
            this.arrProduct = new ArrayList<>();
        }

        return this.arrProduct;
    }

    public void setArrProduct(ArrayList<ProductDao> arrProduct)
    {
        this.arrProduct = arrProduct;
    }

    /**
     * Read-side guard: values loaded into the field directly, without the setter, are turned into
     * "-" when Utils.isEmpty rejects them, and the "-" is kept.
     */
    public String getDrugDescription()
    {
        if(Utils.isEmpty(this.drugDescription)) this.drugDescription = "-";

        return this.drugDescription;
    }

    public void setDrugDescription(String drugDescription)
    {
        // Write-side guard: a value Utils.isEmpty rejects is stored as "-", so the column holds
        // the placeholder instead.
        this.drugDescription = Utils.isEmpty(drugDescription) ? "-" : drugDescription;
    }

    /**
     * Holds only the id and name column names, with toString giving the name, e.g. Field.ID gives
     * "drugId".
     */
    public enum Field
    {
        ID("drugId"),
        NAME("drugName");

        private final String value;

        Field(String value)
        {
            this.value = value;
        }

        @Override
        public String toString()
        {
            return this.value;
        }
    }
}
