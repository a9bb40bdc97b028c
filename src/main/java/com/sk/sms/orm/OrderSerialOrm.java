package com.sk.sms.orm;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.sk.sms.database.DataHelper;
import com.sk.sms.model.OrderSerialDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * OrderSerialData ORM.
 * <br>
 * This ORM is used to perform all the operations related to order serial numbers.
 * I.E CRUD.
 */
public class OrderSerialOrm {

    /** sms application context*/
    private Context context;

    /**Database connection pool helper */
    private DataHelper databaseHelper = null;

    /** DAO file*/
    private Dao<OrderSerialDao, String> dao = null;

    /**
     * constructor
     * 
     * @param context
     *            application context
     */
    public OrderSerialOrm(Context context) {
        // The helper comes from OpenHelperManager's shared DataHelper. The DAO is created lazily
        // by getDao().
        this.context = context;
        initiateHelper();
    }

    /**
     * <p>
     * Initiate the DAO and connection pool.
     * </p>
     */
    private void initiateHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(context,
                    DataHelper.class);
        }
    }

    /**
     * <p>
     * Gets the DAO.
     * </p>
     * 
     * @return dao
     */
    private Dao<OrderSerialDao, String> getDao() {
        // The DAO is created once and cached. A SQLException is rethrown unchecked so the
        // callables can call getDao() inline.
        if (dao == null) {
            try {
                dao = databaseHelper.getDao(OrderSerialDao.class);
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
        }
        return dao;
    }

    /**
     * <p>
     * Method to insert order serial details.
     * </p>
     * 
     * @param orderItems
     */
    public void create(final OrderSerialDao orderItems) throws Exception {
        // A single insert is wrapped in callBatchTasks, matching the list variant.
        getDao().callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                getDao().create(orderItems);
                return null;
            }
        });

    }

    /**
     * <p>
     * Method to update the order serial details.
     * </p>
     * 
     * @param orderItems
     */
    public void update(final OrderSerialDao orderItems) throws Exception {
        getDao().callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                getDao().update(orderItems);
                return null;
            }
        });
    }

    /**
     * <p>
     * If there is an existing details in the tables then it is updated or the
     * details is inserted.
     * </p>
     * 
     * @param inOrderItems
     * @throws <code>Exception</code>
     */
    public void createOrupdate(final OrderSerialDao inOrderItems) throws Exception {
        getDao().callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The lookup is by id: an existing row is updated, otherwise the serial entry is
                // inserted.
                getDao().createOrUpdate(inOrderItems);
                return null;
            }
        });
    }

    /**
     * <p>
     * If there is an existing data in the tables then it is updated or the
     * data is inserted.
     * </p>
     *
     * @param orderItems
     * @throws <code>Exception</code>
     */
    public void createOrUpdate(final ArrayList<OrderSerialDao> orderItems) throws Exception {
        getDao().callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // All entries run inside one callBatchTasks call. An empty list changes nothing.
                for (OrderSerialDao order : orderItems) {
                    getDao().createOrUpdate(order);
                }
                return null;
            }
        });
    }

    /**
     * <p>
     * get All order serial numbers
     * </p>
     * @return
     * @throws Exception
     */
    public List<OrderSerialDao> getAllSerialNumbers() throws Exception {
        return getDao().queryForAll();
    }

    /**
     * <p>
     * Delete order serial row.
     * </p>
     * 
     * @param order
     * @throws Exception
     */
    public void delete(OrderSerialDao order) throws Exception {
        getDao().delete(order);
    }

    /**
     * <p>
     * Delete by serial no
     * </p>
     * 
     * @param serialNumber
     * @throws Exception
     */
    public void deleteBySerialNumber(String serialNumber) throws Exception {
        // Every row whose SERIAL_NUMBER equals serialNumber is deleted, not just the first. A
        // serial number with no rows changes nothing.
        DeleteBuilder<OrderSerialDao, String> builder = getDao().deleteBuilder();
        Where<OrderSerialDao, String> whereCriteria = builder.where();
        whereCriteria.eq(OrderSerialDao.Field.SERIAL_NUMBER.toString(), serialNumber);
        getDao().delete(builder.prepare());
    }
}
