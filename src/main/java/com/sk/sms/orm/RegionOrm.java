package com.sk.sms.orm;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sk.sms.database.DataHelper;
import com.sk.sms.model.RegionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Region Orm class peform all the db operation on Region DAO.
 */
public class RegionOrm {

	private Dao<RegionDao, String> dao;
	private DataHelper databaseHelper;
	private Context context;

	public RegionOrm(Context ctx) {
		this.context = ctx;
		initiateHelper();
	}

	private void initiateHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(context,
					DataHelper.class);
		}
	}

	/**
	 * The Dao is looked up once and reused. A lookup SQLException is rethrown as a
	 * RuntimeException.
	 */
	private Dao<RegionDao, String> getDao() {
		if (dao == null) {
			try {
				dao = databaseHelper.getDao(RegionDao.class);
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}
		return dao;
	}

	/**
	 * @param regionItem
	 * @throws Exception
	 */
	public void create(final RegionDao regionItem) throws Exception {

		getDao().callBatchTasks(new Callable<Void>() {
			public Void call() throws Exception {
				getDao().create(regionItem);
				return null;
			}
		});
	}

	/**
	 * @param regionItem
	 * @throws Exception
	 */
	public void update(final RegionDao regionItem) throws Exception {

		getDao().callBatchTasks(new Callable<Void>() {
			public Void call() throws Exception {
				getDao().update(regionItem);
				return null;
			}
		});
	}

	/**
	 * @param inRegionItem
	 * @throws Exception
	 */
	public void createOrupdate(final RegionDao inRegionItem) throws Exception {

		getDao().callBatchTasks(new Callable<Void>() {
			public Void call() throws Exception {
				getDao().createOrUpdate(inRegionItem);
				return null;
			}
		});
	}

	/**
	 * @param regionItems
	 * @throws Exception
	 */
	public void createOrUpdate(final ArrayList<RegionDao> regionItems)
			throws Exception {

		// All items are written in one callBatchTasks call. An exception on any item stops the
		// loop and propagates out.
		getDao().callBatchTasks(new Callable<Void>() {
			public Void call() throws Exception {
				for (RegionDao regionItem : regionItems) {
					getDao().createOrUpdate(regionItem);
				}
				return null;
			}
		});
	}

	/**
	 * get all region items.
	 * 
	 * @return List<RegionDao>
	 * @throws Exception
	 */
	public List<RegionDao> getAllRegion() throws Exception {
		return getDao().queryForAll();
	}

	/**
	 * delete the region item.
	 * 
	 * @param regionItem
	 * @throws SQLException
	 */
	public void delete(RegionDao regionItem) throws Exception {
		getDao().delete(regionItem);
	}

	/**
	 * delete all region items.
	 * 
	 * @throws SQLException
	 */
	public void deleteAll() throws Exception {
		// Removes rows one at a time, outside any batch. If a delete throws midway, the rows
		// already removed stay removed.
		ArrayList<RegionDao> regionList = (ArrayList<RegionDao>) getAllRegion();
		if (regionList != null) {
			for (RegionDao regionItem : regionList) {
				getDao().delete(regionItem);
			}
		}
	}

	/**
	 * get region item for the given region Id as input.
	 * 
	 * @param id
	 * @return List<RegionDao>
	 */
	public List<RegionDao> getRegionById(String id) throws Exception {

		// The id is not unique-checked here, so a list is returned: empty when nothing matches.
		// The SQL text is logged before the query runs.
		QueryBuilder<RegionDao, String> builder = getDao().queryBuilder();
		Where<RegionDao, String> whereCriteria = null;
		whereCriteria = builder.where();
		whereCriteria.eq(RegionDao.Field.ID.toString(), id);
		Log.d("Statement", builder.prepareStatementString());
		return getDao().query(builder.prepare());
	}
}
