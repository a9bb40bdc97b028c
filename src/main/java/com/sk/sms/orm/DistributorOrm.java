package com.sk.sms.orm;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sk.sms.database.DataHelper;
import com.sk.sms.model.DistributorDao;
import com.sk.sms.model.ProductDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * DistributorData ORM.
 * <br>
 * This ORM is used to perform all the operations related to Distributor.
 * I.E CRUD.
 */
public class DistributorOrm {

    /** sms application context*/
    private Context context;

    /**Database connection pool helper */
    private DataHelper databaseHelper = null;

    /** DAO file*/
    private Dao<DistributorDao, String> dao = null;

    /**
     * constructor
     *
     * @param context
     *            application context
     */
    public DistributorOrm(Context context) {
        // The helper comes from OpenHelperManager, which hands out one shared DataHelper instance.
        // The DAO is not built here; getDao() creates it on first use.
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
    private Dao<DistributorDao, String> getDao() {
        // The DAO is created on the first call and reused afterwards. A SQLException is rethrown
        // unchecked so getDao() can be called inline, including inside the batch callables.
        if (dao == null) {
            try {
                dao = databaseHelper.getDao(DistributorDao.class);
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
        }
        return dao;
    }

    /**
     * <p>
     * Create the data into distributor table.
     * </p>
     *
     * @param inDistributor
     * 			final distributor data to be inserted into database.
     * @throws <code>Exception</code>
     * 			throws exception if any error occurs.
     */
    public void create(final DistributorDao inDistributor) throws Exception {
        // A single insert goes through callBatchTasks, the same path the list methods use.
        getDao().callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                getDao().create(inDistributor);
                return null;
            }
        });

    }

    /**
     * <p>
     *Update the data into distributor table.
     * </p>
     *
     * @param inDistributor
     * 			final distributor data to be updated into database.
     * @throws <code>Exception</code>
     * 			throws exception if any error occurs.
     */
    public void update(final DistributorDao inDistributor) throws Exception {
        getDao().callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                getDao().update(inDistributor);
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
     * @param inDistributor
     * @throws <code>Exception</code>
     */
    public void createOrupdate(final DistributorDao inDistributor) throws Exception {
        getDao().callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // createOrUpdate looks the row up by its id. An existing row is updated; otherwise
                // a new row is inserted.
                getDao().createOrUpdate(inDistributor);
                Log.d("","In Distributor orm::  create or update");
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
     * @param inDistributor
     * @throws <code>Exception</code>
     */
    public void createOrupdate(final ArrayList<DistributorDao> inDistributor) throws Exception {
        getDao().callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // All rows go through one callBatchTasks call instead of one call per item. An
                // empty list leaves the table unchanged.
                for (DistributorDao distributor : inDistributor) {
                    getDao().createOrUpdate(distributor);
                }
                return null;
            }
        });
    }

    /**
     * <p>
     * Delete all old values and insert the new values.
     * </p>
     *
     * @param inDistributor
     * 			List of updated Distributor master data
     * @throws <code>Exception<code>
     */
    public void deleteAndCreate(final ArrayList<DistributorDao> inDistributor) throws Exception {
        getDao().callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The deletion runs first and inside the same batch, so the table ends up holding
                // only the given list. Because createOrUpdate is used rather than create, a
                // repeated id keeps the last entry. An empty list leaves the table empty.
                deleteAll();
                for (DistributorDao distributor : inDistributor) {
                    Log.d("Distributor adding in db", "----- " + distributor.getFirmName());
                    getDao().createOrUpdate(distributor);
                }
                return null;
            }
        });

    }

    /**
     * Deletes all the data from the Distributor table.
     *
     * @throws <code>Exception<code>
     */
    public void deleteAll() throws Exception {
        // A delete builder with no where clause matches every row in the table.
        getDao().delete(getDao().deleteBuilder().prepare());
    }

    /**
     * <p>
     * Get all distributor details.
     * </p>
     *
     * @return Collection
     */
    public Collection<DistributorDao> getDistributorDetails() throws Exception {
        return getDao().queryForAll();
    }

    /**
     * <p>
     * Get distributor details based on id.
     * </p>
     *
     * @param id
     * @return Collection
     */
    public Collection<DistributorDao> getDistributorDetails(String id) throws Exception {
        // This matches on the ID column. The result is an empty collection, not null, when nothing
        // matches.
        return getDao().queryForEq(DistributorDao.Field.ID.toString(), id);
    }
    
    /**
     * <p>
     * Get Distributor details based on area.
     * </p>
     *
     * @param areaId
     * @return Collection
     */
    public Collection<DistributorDao> getDistributorDetailsByArea(String areaId) throws Exception {
        return getDao().queryForEq(DistributorDao.Field.AREA_ID.toString(), areaId);
    }

    /**
     * <p>
     * Delete Distributor row.
     * </p>
     *
     * @param dist
     * @throws Exception
     */
    public void delete(DistributorDao dist) throws Exception {
        getDao().delete(dist);
    }


    /**
     * <p>
     * get the distributor based on the selected product.
     * </p>
     *
     * @return
     * @throws Exception
     */
    public ArrayList<DistributorDao> getDistributorByProduct(String productId) throws Exception {
        // The filter runs in memory. Every distributor is loaded with its product details and kept
        // if any product id equals productId, ignoring case. For example, "p10" selects a
        // distributor carrying "P10".
        ArrayList<DistributorDao> arrDist = (ArrayList<DistributorDao>) getDistributorDetails();
        ArrayList<DistributorDao> arrSelectedDist = new ArrayList<DistributorDao>();
        for (DistributorDao distributor : arrDist) {
            ArrayList<ProductDao> arrProduct = distributor.getProductDetails();
            for (ProductDao product : arrProduct) {
                if (product.getProductId().equalsIgnoreCase(productId)) {
                    arrSelectedDist.add(distributor);
                    // Stopping at the first match adds a distributor only once, even if it lists
                    // the product twice.
                    break;
                }
            }
        }
        return arrSelectedDist;
    }

    /**
     * <p>
     * get the distributor based on the selected product.
     * </p>
     *
     * @return
     * @throws Exception
     */
    public ArrayList<DistributorDao> getDistributorByProduct(String productId, String areaId) throws Exception {
        // This is the same filter as above, applied only to distributors whose AREA_ID equals
        // areaId.
        ArrayList<DistributorDao> arrDist = (ArrayList<DistributorDao>) getDistributorDetailsByArea(areaId);
        ArrayList<DistributorDao> arrSelectedDist = new ArrayList<DistributorDao>();
        for (DistributorDao distributor : arrDist) {
            ArrayList<ProductDao> arrProduct = distributor.getProductDetails();
            for (ProductDao product : arrProduct) {
                if (product.getProductId().equalsIgnoreCase(productId)) {
                    arrSelectedDist.add(distributor);
                    break;
                }
            }
        }
        return arrSelectedDist;
    }

    /**
     * Search the distributor in area based on the given search string
     *
     * @param searchString
     * @param areaId
     * @return
     * @throws Exception
     */
    public List<DistributorDao> searchDistributor(final String searchString, final String areaId) throws Exception {

        final ArrayList<DistributorDao> disrtributors = new ArrayList<DistributorDao>();
        getDao().callBatchTasks(new Callable<List<DistributorDao>>() {
            @Override
            public List<DistributorDao> call() throws Exception {
                QueryBuilder<DistributorDao, String> builder = getDao().queryBuilder();
                // An empty search string adds no criteria and returns an empty list. searchDrug
                // instead returns every row in that case.
                if (searchString.length() > 0) {
                    Where<DistributorDao, String> whereCriteria = builder.where();
                    // This is a prefix match on NAME within one area. For example, "Ra" with area
                    // "A1" gives NAME LIKE 'Ra%' AND AREA_ID = 'A1'.
                    whereCriteria.like(DistributorDao.Field.NAME.toString(), searchString + "%");
                    whereCriteria.and();
                    whereCriteria.eq(DistributorDao.Field.AREA_ID.toString(), areaId);
                    PreparedQuery<DistributorDao> pq = builder.prepare();
                    ArrayList<DistributorDao> arrDistributor = (ArrayList<DistributorDao>) getDao().query(pq);
                    disrtributors.clear();
                    disrtributors.addAll(arrDistributor);
                }
                return disrtributors;
            }
        });
        // The callable's return value is not used here. Results come back through this outer list,
        // which the callable fills.
        return disrtributors;
    }
}
