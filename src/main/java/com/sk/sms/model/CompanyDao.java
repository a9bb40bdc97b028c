/*
 * ORMLite entity for the company table, keyed by comp_id. It is also Serializable, so it can sit
 * inside DistributorDao's serialized companies column. Its own distributor list is not a related
 * table. It is one Java-serialized blob that is written and read whole with the row. The Field
 * enum turns constants into column names for queries, and it covers only the id, code, name and
 * area columns.
 */
package com.sk.sms.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

@DatabaseTable(tableName = "company")
public class CompanyDao extends BaseDaoEnabled<CompanyDao, String> implements Serializable
{
    /**
     * Fixed serialization id: changing it makes blobs already stored with this class unreadable.
     */
    private static final long serialVersionUID = -5804609762376304203L;

    @DatabaseField(columnName = "comp_id", id = true)
    String companyId;

    @DatabaseField(canBeNull = true, columnName = "comp")
    String companyCode;

    @DatabaseField(canBeNull = true, columnName = "comp_name")
    String companyName;

    /**
     * Stored as one serialized blob, so DistributorDao and everything it references must stay
     * Serializable and compatible with rows already saved.
     */
    @DatabaseField(canBeNull = true, columnName = "distributor", dataType = DataType.SERIALIZABLE)
    ArrayList<DistributorDao> arrDistributor;

    @DatabaseField(canBeNull = true, columnName = "areaId")
    String areaId;

    @DatabaseField(columnName = "comp_cd")
    String companyCd;

    public String getCompanyCode()
    {
        return companyCode;
    }

    public void setCompanyCode(String companyCode)
    {
        this.companyCode = companyCode;
    }

    public String getCompanyId()
    {
        return companyId;
    }

    public void setCompanyId(String companyId)
    {
        this.companyId = companyId;
    }

    public String getCompanyName()
    {
        return companyName;
    }

    public void setCompanyName(String companyName)
    {
        this.companyName = companyName;
    }

    /**
     * Replaces a null list with an empty one and keeps it, so callers can add to the returned list
     * and the change stays on this object.
     */
    public ArrayList<DistributorDao> getDistributor()
    {
        if (this.arrDistributor == null) {
            this.arrDistributor = new ArrayList<>();
        }

        return this.arrDistributor;
    }

    public void setDistributor(ArrayList<DistributorDao> arrDistributor)
    {
        this.arrDistributor = arrDistributor;
    }

    public String getAreaId()
    {
        return areaId;
    }

    public void setAreaId(String areaId)
    {
        this.areaId = areaId;
    }

    public String getCompanyCd()
    {
        return companyCd;
    }

    public void setCompanyCd(String companyCd)
    {
        this.companyCd = companyCd;
    }

    public enum Field
    {
        ID("comp_id"),
        CODE("comp"),
        NAME("comp_name"),
        AREA_ID("areaId");


        private final String value;

        Field(String value)
        {
            this.value = value;
        }

        /**
         * Returns the mapped column name, e.g. Field.NAME gives "comp_name", for use in ORMLite
         * query builders.
         */
        @Override
        public String toString()
        {
            return this.value;
        }
    }
}
