/*
 * Maps one row of the ORMLite "orders" table: order number, file name and path, status text, and
 * the cart lines stored as one serialized column. The nested Field enum supplies the status
 * strings that the place-order service writes to orders and to cart lines as an order moves
 * between OFFLINE, INPROCESS and ONLINE.
 */
package com.sk.sms.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Table "orders": one row per order file written by the place-order services; id is generated on
 * create().
 */
@DatabaseTable(tableName = "orders")
public class OrderDao extends BaseDaoEnabled<OrderDao, String> implements Serializable
{
    /**
     * Fixed so the Java serialization used for this object keeps matching while the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = -4270938126407514396L;

    /**
     * ORMLite assigns this integer when the row is created, so a new OrderDao holds 0 until it is
     * saved.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private int id;

    @DatabaseField(canBeNull = true, columnName = "order_number")
    private String orderNumber;

    @DatabaseField(canBeNull = true, columnName = "file_name")
    private String fileName;

    @DatabaseField(canBeNull = true, columnName = "file_path")
    private String filePath;

    @DatabaseField(canBeNull = true, columnName = "status")
    private String status;

    /**
     * DataType.SERIALIZABLE Java-serializes the whole ArrayList of CartDao into one column, so
     * CartDao must stay Serializable and changes to its fields affect reading rows already stored.
     */
    @DatabaseField(canBeNull = true, columnName = "order_details", dataType = DataType.SERIALIZABLE)
    private ArrayList<CartDao> orderDetails;

    public String getOrderNumber()
    {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber)
    {
        this.orderNumber = orderNumber;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public ArrayList<CartDao> getOrderDetails()
    {
        return orderDetails;
    }

    public void setOrderDetails(ArrayList<CartDao> orderDetails)
    {
        this.orderDetails = orderDetails;
    }

    /**
     * Order states; toString is the text stored in the order's status and in cart.order_status,
     * where "" means the line is still in the cart.
     */
    public enum Field
    {
        /**
         * Each literal equals its constant's name, so toString and name() give the same text for
         * all three states.
         */
        OFFLINE("OFFLINE"),
        INPROCESS("INPROCESS"),
        ONLINE("ONLINE");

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
