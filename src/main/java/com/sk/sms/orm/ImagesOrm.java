package com.sk.sms.orm;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sk.sms.database.DataHelper;
import com.sk.sms.model.ImagesDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * ImagesDao ORM.
 * <br>
 * This ORM is used to perform all the operations related to Images.
 * I.E CRUD.
 */
public class ImagesOrm {

    /** sms application context*/
    private Context context;

    /**Database connection pool helper */
    private DataHelper databaseHelper = null;

    /** DAO file*/
    private Dao<ImagesDao, String> dao = null;

    /**
     * constructor
     *
     * @param context
     *            application context
     */
    public ImagesOrm(Context context) {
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
    private Dao<ImagesDao, String> getDao() {
        // The DAO is created on first use and cached. A SQLException becomes unchecked so the
        // callables can use getDao() directly.
        if (dao == null) {
            try {
                dao = databaseHelper.getDao(ImagesDao.class);
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
        }
        return dao;
    }

    /**
     * <p>
     * Create the data into Images table.
     * </p>
     *
     * @param images
     * 			final ImagesDao to be inserted into database.
     * @throws <code>Exception</code>
     * 			throws exception if any error occurs.
     */
    public void create(final ImagesDao images) throws Exception {
        // A single insert is wrapped in callBatchTasks, matching the other write methods.
        getDao().callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                getDao().create(images);
                return null;
            }
        });

    }

    /**
     * <p>
     *Update the data into Images table.
     * </p>
     *
     * @param images
     * 			final ImagesDao to be updated into database.
     * @throws <code>Exception</code>
     * 			throws exception if any error occurs.
     */
    public void update(final ImagesDao images) throws Exception {
        getDao().callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                getDao().update(images);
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
     * @param images
     * @throws <code>Exception</code>
     */
    public void createOrupdate(final ImagesDao images) throws Exception {
        getDao().callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The lookup is by id: an existing image row is updated, otherwise the image is
                // inserted.
                getDao().createOrUpdate(images);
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
     * @param arrImages
     * @throws <code>Exception</code>
     */
    public void createOrUpdate(final ArrayList<ImagesDao> arrImages) throws Exception {
        getDao().callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // All images run inside one callBatchTasks call. An empty list changes nothing.
                for (ImagesDao image : arrImages) {
                    getDao().createOrUpdate(image);
                }
                return null;
            }
        });
    }

    /**
     * Get all the images
     * @return
     * @throws Exception
     */
    public List<ImagesDao> getAllImages() throws Exception {
        return getDao().queryForAll();
    }

    /**
     * Get the Images By Area id.
     * @param area
     * @return
     * @throws Exception
     */
    public Collection<ImagesDao> getImagesByArea(String area) throws Exception {
        // Returns every image whose AREA_ID equals area. The result is empty when none match.
        QueryBuilder<ImagesDao, String> builder = getDao().queryBuilder();
        Where<ImagesDao, String> whereCriteria = builder.where();
        whereCriteria.eq(ImagesDao.Field.AREA_ID.toString(), area);
        return getDao().query(builder.prepare());
    }

    /**
     * <p>
     * Delete Images row.
     * </p>
     *
     * @param images
     * @throws Exception
     */
    public void delete(ImagesDao images) throws Exception {
        getDao().delete(images);
    }

    /**
     * Delete the images by area
     * @param areaId
     * @throws Exception
     */
    public void deleteByArea(String areaId) throws Exception {
        // Only rows of this area are removed; images of other areas stay. An area with no images
        // leaves the table unchanged.
        DeleteBuilder<ImagesDao, String> builder = getDao().deleteBuilder();
        Where<ImagesDao, String> whereCriteria = builder.where();
        whereCriteria.eq(ImagesDao.Field.AREA_ID.toString(), areaId);
        getDao().delete(builder.prepare());
    }
}
