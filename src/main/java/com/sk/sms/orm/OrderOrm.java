package com.sk.sms.orm;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.sk.sms.database.DataHelper;
import com.sk.sms.model.OrderDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * OrderData ORM.
 * <br>
 * This ORM is used to perform all the operations related to OrderData.
 * I.E CRUD.
 */
public class OrderOrm {

    /** sms application context*/
    private Context context;

    /**Database connection pool helper */
    private DataHelper databaseHelper = null;

    /** DAO file*/
    private Dao<OrderDao, String> dao = null;

    /**
     * constructor
     * 
     * @param context
     *            application context
     */
    public OrderOrm(Context context) {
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
    private Dao<OrderDao, String> getDao() {
        // The DAO is created once and reused. A SQLException is rethrown unchecked so the
        // callables can call getDao() inline.
        if (dao == null) {
            try {
                dao = databaseHelper.getDao(OrderDao.class);
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
        }
        return dao;
    }

    /**
     * <p>
     * Method to insert order details.
     * </p>
     * 
     * @param orderItems
     */
    public void create(final OrderDao orderItems) throws Exception {
        // A single insert goes through callBatchTasks, like the other write methods.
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
     * Method to update the order details.
     * </p>
     * 
     * @param orderItems
     */
    public void update(final OrderDao orderItems) throws Exception {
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
    public void createOrupdate(final OrderDao inOrderItems) throws Exception {
        getDao().callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The lookup is by id: an existing order row is updated, otherwise the order is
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
    public void createOrUpdate(final ArrayList<OrderDao> orderItems) throws Exception {
        getDao().callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // All orders run inside one callBatchTasks call. An empty list changes nothing.
                for (OrderDao order : orderItems) {
                    getDao().createOrUpdate(order);
                }
                return null;
            }
        });
    }

    /**
     * <p>
     * get All order details
     * </p>
     * @return
     * @throws Exception
     */
    public List<OrderDao> getAllOrder() throws Exception {
        return getDao().queryForAll();
    }

    /**
     * <p>
     * Delete order row.
     * </p>
     * 
     * @param order
     * @throws Exception
     */
    public void delete(OrderDao order) throws Exception {
        getDao().delete(order);
    }
}
