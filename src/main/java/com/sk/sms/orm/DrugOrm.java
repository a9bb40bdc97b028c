package com.sk.sms.orm;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sk.sms.database.DataHelper;
import com.sk.sms.model.DrugsDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * DrugData ORM.
 * <br>
 * This ORM is used to perform all the operations related to Drugs.
 * I.E CRUD.
 */
public class DrugOrm {

    /** sms application context*/
    private Context context;

    /**Database connection pool helper */
    private DataHelper databaseHelper = null;

    /** DAO file*/
    private Dao<DrugsDao, String> dao = null;

    /**
     * constructor
     *
     * @param context
     *            application context
     */
    public DrugOrm(Context context) {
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
    private Dao<DrugsDao, String> getDao() {
        // The DAO is created once and cached. A SQLException is rethrown unchecked so the
        // callables can call getDao() without declaring it.
        if (dao == null) {
            try {
                dao = databaseHelper.getDao(DrugsDao.class);
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
        }
        return dao;
    }

    /**
     * <p>
     * Create the data into Drug table.
     * </p>
     *
     * @param inDrug
     * 			final DrugData to be inserted into database.
     * @throws <code>Exception</code>
     * 			throws exception if any error occurs.
     */
    public void create(final DrugsDao inDrug) throws Exception {
        getDao().callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                getDao().create(inDrug);
                return null;
            }
        });

    }

    /**
     * <p>
     *Update the data into Drug table.
     * </p>
     *
     * @param inDrug
     * 			final DrugData to be updated into database.
     * @throws <code>Exception</code>
     * 			throws exception if any error occurs.
     */
    public void update(final DrugsDao inDrug) throws Exception {
        getDao().callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                getDao().update(inDrug);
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
     * @param inDrug
     * @throws <code>Exception</code>
     */
    public void createOrupdate(final DrugsDao inDrug) throws Exception {
        getDao().callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // createOrUpdate checks the id: an existing row is updated, otherwise a new row is
                // inserted.
                getDao().createOrUpdate(inDrug);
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
     * @param inDrugs
     * @throws <code>Exception</code>
     */
    public void createOrupdate(final ArrayList<DrugsDao> inDrugs) throws Exception {
        getDao().callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The whole list runs in one callBatchTasks call. An empty list changes nothing.
                for (DrugsDao Drug : inDrugs) {
                    getDao().createOrUpdate(Drug);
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
     * @param inDrugs
     * 			List of updated Drug master data
     * @throws <code>Exception<code>
     */
    public void deleteAndCreate(final ArrayList<DrugsDao> inDrugs) throws Exception {
        getDao().callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The deletion precedes the inserts in the same batch, so only the given drugs
                // remain. With createOrUpdate, a repeated id keeps the last entry, and an empty
                // list leaves the table empty.
                deleteAll();
                for (DrugsDao Drug : inDrugs) {
                    getDao().createOrUpdate(Drug);
                }
                return null;
            }
        });

    }

    /**
     * Deletes all the data from the Drug table.
     *
     * @throws <code>Exception<code>
     */
    public void deleteAll() throws Exception {
        // No where clause is set, so every row is deleted.
        getDao().delete(getDao().deleteBuilder().prepare());
    }

    /**
     * <p>
     * Get all drug details.
     * </p>
     *
     * @return Collection
     */
    public Collection<DrugsDao> getDrugDetails() throws Exception {
        return getDao().queryForAll();
    }

    /**
     * <p>
     * Get drug details based on id.
     * </p>
     *
     * @param id
     * @return Collection
     */
    public Collection<DrugsDao> getDrugDetails(String id) throws Exception {
        return getDao().queryForEq(DrugsDao.Field.ID.toString(), id);
    }
    
    /**
     * <p>
     * Get drug details based on name.
     * </p>
     *
     * @param name
     * @return Collection
     */
    public Collection<DrugsDao> getDrugDetailsByName(String name) throws Exception {
        // This is an exact match on NAME; use searchDrug for prefix matching.
        return getDao().queryForEq(DrugsDao.Field.NAME.toString(), name);
    }

    /**
     * <p>
     * Delete Drug row.
     * </p>
     *
     * @param Drug
     * @throws Exception
     */
    public void delete(DrugsDao Drug) throws Exception {
        getDao().delete(Drug);
    }

    /**
     * Search the drug based on the given search string, matching any of its
     * space separated words as a name prefix.
     *
     * @param searchString
     * @return
     * @throws Exception
     */
    public List<DrugsDao> searchDrug(final String searchString) throws Exception {
        QueryBuilder<DrugsDao, String> builder = getDao().queryBuilder();
        // An empty search string leaves the builder without a where clause, so every drug is
        // returned.
        if (searchString.length() > 0) {
            Where<DrugsDao, String> whereCriteria = builder.where();
            // The string is split on single spaces. Each token becomes a prefix pattern, and the
            // patterns are joined with OR. For example, "para cold" gives NAME LIKE 'para%' OR
            // NAME LIKE 'cold%'. An empty token, from a leading or doubled space, becomes '%',
            // which matches every name.
            String[] tokens = searchString.split(" ");
            whereCriteria.like(DrugsDao.Field.NAME.toString(), tokens[0] + "%");
            for (int count = 1; count < tokens.length; count ++) {
                whereCriteria.or().like(DrugsDao.Field.NAME.toString(), tokens[count] + "%");
            }
        }
        // The generated SQL is logged before the query runs.
        Log.d("Statement", builder.prepareStatementString());
        return getDao().query(builder.prepare());
    }
}
