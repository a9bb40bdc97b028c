/*
 * Maps the ORMLite "region" table of area codes and names. The city code is the primary key, so
 * saving a region with an existing code addresses that same row. Field.ID names the key column for
 * queries. The registration screen shows city_name and sends city_code.
 */
package com.sk.sms.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Table "region": one row per area; the city code (AreaId) is the id column.
 */
@DatabaseTable(tableName = "region")
public class RegionDao extends BaseDaoEnabled<RegionDao, String> implements Serializable
{
    private static final long serialVersionUID = 3094531476025331734L;

    /**
     * As the id column it must be set before create or update; the registration form sends it as
     * the area id.
     */
    @DatabaseField(id = true, columnName = "city_code")
    private String cityCode;

    @DatabaseField(canBeNull = true, columnName = "city_name")
    private String cityName;

    public String getCityCode()
    {
        return cityCode;
    }

    public void setCityCode(String cityCode)
    {
        this.cityCode = cityCode;
    }

    public String getCityName()
    {
        return cityName;
    }

    public void setCityName(String cityName)
    {
        this.cityName = cityName;
    }

    public enum Field
    {
        /**
         * Holds the key column's name so queries can refer to it as a string.
         */
        ID("city_code");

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
