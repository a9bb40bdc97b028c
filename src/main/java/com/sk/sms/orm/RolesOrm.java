package com.sk.sms.orm;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sk.sms.database.DataHelper;
import com.sk.sms.model.RolesDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Wraps the ORMLite Dao for RolesDao rows keyed by a String id. The helper is fetched once per
 * instance; the Dao is fetched on first use.
 */
public class RolesOrm {
	private Dao<RolesDao, String> dao;
	private DataHelper databaseHelper;
	private Context context;

	public RolesOrm(Context ctx) {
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
	private Dao<RolesDao, String> getDao() {
		if (dao == null) {
			try {
				dao = databaseHelper.getDao(RolesDao.class);
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}
		return dao;
	}

	/**
	 * @param roleItem
	 * @throws Exception
	 */
	public void create(final RolesDao roleItem) throws Exception {

		getDao().callBatchTasks(new Callable<Void>() {
			public Void call() throws Exception {
				getDao().create(roleItem);
				return null;
			}
		});
	}

	/**
	 * @param roleItem
	 * @throws Exception
	 */
	public void update(final RolesDao roleItem) throws Exception {

		getDao().callBatchTasks(new Callable<Void>() {
			public Void call() throws Exception {
				getDao().update(roleItem);
				return null;
			}
		});
	}

	/**
	 * @param inRoleItem
	 * @throws Exception
	 */
	public void createOrupdate(final RolesDao inRoleItem) throws Exception {

		getDao().callBatchTasks(new Callable<Void>() {
			public Void call() throws Exception {
				getDao().createOrUpdate(inRoleItem);
				return null;
			}
		});
	}

	/**
	 * @param roleItems
	 * @throws Exception
	 */
	public void createOrUpdate(final ArrayList<RolesDao> roleItems)
			throws Exception {

		// All items are written in one callBatchTasks call. An exception on any item stops the
		// loop and propagates.
		getDao().callBatchTasks(new Callable<Void>() {
			public Void call() throws Exception {
				for (RolesDao roleItem : roleItems) {
					getDao().createOrUpdate(roleItem);
				}
				return null;
			}
		});
	}

	/**
	 * get all role items.
	 * 
	 * @return List<RolesDao>
	 * @throws Exception
	 */
	public List<RolesDao> getAllRoles() throws Exception {
		return getDao().queryForAll();
	}

	/**
	 * delete the role item.
	 * 
	 * @param roleItem
	 * @throws SQLException
	 */
	public void delete(RolesDao roleItem) throws Exception {
		getDao().delete(roleItem);
	}

	/**
	 * delete all role items.
	 * 
	 * @throws SQLException
	 */
	public void deleteAll() throws Exception {
		// Deletes roles one by one through delete(RolesDao), outside any batch.
		ArrayList<RolesDao> roles = (ArrayList<RolesDao>) getAllRoles();
		for (int i = 0; i < roles.size(); i++) {
			delete(roles.get(i));
		}
	}

	/**
	 * Delete all the roles and store the given roles in the local db.
	 * 
	 * @param arrRoles
	 * @throws Exception
	 */
	public void deleteAndCreate(ArrayList<RolesDao> arrRoles) throws Exception {
		// The wipe and the reinsert are separate steps, not one batch. If createOrUpdate throws,
		// the roles removed by deleteAll stay removed.
		deleteAll();
		createOrUpdate(arrRoles);
	}

	/**
	 * get role item for the given role Id as input.
	 * 
	 * @param id
	 * @return List<RolesDao>
	 */
	public List<RolesDao> getRolesById(String id) throws Exception {

		QueryBuilder<RolesDao, String> builder = getDao().queryBuilder();
		Where<RolesDao, String> whereCriteria = null;
		whereCriteria = builder.where();
		whereCriteria.eq(RolesDao.Field.ID.toString(), id);
		Log.d("Statement", builder.prepareStatementString());
		return getDao().query(builder.prepare());
	}

	/**
	 * @param role
	 * @return List<RolesDao>
	 * @throws Exception
	 */
	public List<RolesDao> getIdByRole(String role) throws Exception {

		// Matches on the ROLE column and returns every row with that role, or an empty list. The
		// SQL text is logged first.
		QueryBuilder<RolesDao, String> builder = getDao().queryBuilder();
		Where<RolesDao, String> whereCriteria = null;
		whereCriteria = builder.where();
		whereCriteria.eq(RolesDao.Field.ROLE.toString(), role);
		Log.d("Statement", builder.prepareStatementString());
		return getDao().query(builder.prepare());
	}
}
