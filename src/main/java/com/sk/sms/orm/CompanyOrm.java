/*
 * Wraps the ORMLite DAO for CompanyDao rows, with single and batch writes, a full-table replace,
 * lookups and a name search filtered by area. The helper is obtained in the constructor, and the
 * DAO is created lazily and cached by getDao, which every method uses.
 */
package com.sk.sms.orm;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sk.sms.database.DataHelper;
import com.sk.sms.model.CompanyDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class CompanyOrm {
	private Context context;
	private Dao<CompanyDao, String> dao;
	private DataHelper databaseHelper=null;

	public CompanyOrm(Context inContext) {
		context = inContext;
		initiateHelper();
	}
	private void initiateHelper() {
		if(databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(context, DataHelper.class);
		}
	}

	private Dao<CompanyDao, String> getDao() {
		if(dao == null) {
			try {
				dao = databaseHelper.getDao(CompanyDao.class);
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}
		return dao;
	}
	public void create(final CompanyDao inCompany) throws Exception {
		getDao().callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				getDao().create(inCompany);
				return null;
			}
		});
	}
	public void update(final CompanyDao inCompany) throws Exception {
		getDao().callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				getDao().update(inCompany);
				return null;
			}
		});
	}

	public void createOrupdate(final CompanyDao inCompany) throws Exception {
		getDao().callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				getDao().createOrUpdate(inCompany);
				return null;
			}
		});
	}
	/**
	 * Every company is upserted inside one callBatchTasks call; an exception stops the loop and
	 * propagates.
	 */
	public void createOrupdate(final ArrayList<CompanyDao> inCompanys) throws Exception {
		getDao().callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				for(CompanyDao company : inCompanys) {
					getDao().createOrUpdate(company);
				}
				return null;
			}
		});
	}

	/**
	 * The table is cleared and refilled within the same batch callable, so the delete runs before
	 * any of the new rows are written.
	 */
	public void deleteAndCreate(final ArrayList<CompanyDao> inCompanys) throws Exception {
		getDao().callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				deleteAll();
				for (CompanyDao company : inCompanys) {
					getDao().createOrUpdate(company);
				}
				return null;
			}
		});
	}

	/**
	 * Delete all the company table data
	 */
	public void deleteAll() throws Exception {
		getDao().delete(getDao().deleteBuilder().prepare());
	}
	public Collection<CompanyDao> getCompanyDetails() throws Exception {
		return getDao().queryForAll();
	}
	public Collection<CompanyDao> getCompanyDetails(String companyId) throws Exception {
		// Matches on the ID column by equality; the result is a collection and may be empty.
		return getDao().queryForEq(CompanyDao.Field.ID.toString(), companyId);
	}
	public void delete(final CompanyDao company) throws Exception {
		getDao().delete(company);
	}
    public List<CompanyDao> searchCompany(String searchString, String areaId) throws Exception {
    	QueryBuilder<CompanyDao, String> builder = getDao().queryBuilder();
	    // An empty search string adds no where clause, so every company is returned whatever the
	    // area. A null string throws when length() is called.
	    if (searchString.length() > 0) {
	    	 Where<CompanyDao, String> whereCriteria = builder.where();
	    	 // Splitting on a single space means double or leading spaces produce "" tokens, whose
	    	 // pattern "%" matches any name. For example, "para ace" gives name LIKE 'para%' OR
	    	 // name LIKE 'ace%', which is then ANDed with the area.
	    	 String[] tokens=searchString.split(" ");
	    	 int count=0;
	    	 // any word may match a name prefix; the area must match as well
	    	 whereCriteria.like(CompanyDao.Field.NAME.toString(), tokens[0] + "%");
	    	 for(count=1;count < tokens.length ;count++)
	    	 {
	    		 whereCriteria.or().like(CompanyDao.Field.NAME.toString(), tokens[count] + "%");
	    	 }
	    	 whereCriteria.and();
	    	 whereCriteria.eq(CompanyDao.Field.AREA_ID.toString(), areaId);
	    }
	    // Logs the generated SQL before the query runs.
	    Log.d("Statement",  builder.prepareStatementString());
	    return getDao().query(builder.prepare());
    }
}
