package com.sk.sms.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Table "order_serial": one row per checked-out cart; the serial is the id, so saving it once per
 * cart line keeps a single row.
 */
@DatabaseTable(tableName = "order_serial")
public class OrderSerialDao extends BaseDaoEnabled<OrderSerialDao, String> implements Serializable
{
    private static final long serialVersionUID = 6410287425263471962L;

    /**
     * The serial is the whole row, so the table is the set of serials still pending. The
     * place-order service deletes the row once the upload succeeds.
     */
    @DatabaseField(id = true, columnName = "serial_number")
    private String serialNumber;

    public String getSerialNumber()
    {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber)
    {
        this.serialNumber = serialNumber;
    }

    public enum Field
    {
        /**
         * Must equal the columnName above, since queries use this text.
         */
        SERIAL_NUMBER("serial_number");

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
