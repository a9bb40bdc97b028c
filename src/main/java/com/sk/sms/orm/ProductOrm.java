/*
 * Reads and writes product rows through an OrmLite DAO keyed by String. The constructor fetches
 * the shared database helper once, and the DAO is created lazily on first use and then reused.
 * Each write method runs its DAO calls inside callBatchTasks, which groups them as one unit. The
 * replace methods delete first and then insert inside that same callback. The search methods build
 * name-prefix LIKE queries and combine them with equality filters on product id, the distributor
 * flag, distributor id or company id.
 */
package com.sk.sms.orm;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.sk.sms.database.DataHelper;
import com.sk.sms.model.ProductDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class ProductOrm {
	/**
	 * Stays null until the first getDao call, then holds the same DAO for the life of this object.
	 */
	private Dao<ProductDao, String> dao;
	private DataHelper databaseHelper;
	private Context context;

	public ProductOrm(Context ctx) {
		this.context = ctx;
		initiateHelper();
	}

	/**
	 * The constructor is the only caller, so the helper is fetched once per instance.
	 */
	private void initiateHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(context,
					DataHelper.class);
		}
	}

	/**
	 * Any SQLException from creating the DAO is rethrown unchecked, so a failure shows up on first
	 * use rather than at construction.
	 */
	private Dao<ProductDao, String> getDao() {
		if (dao == null) {
			try {
				dao = databaseHelper.getDao(ProductDao.class);
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}
		return dao;
	}

	/**
	 * @param inProduct
	 * @throws Exception
	 */
	public void create(final ProductDao inProduct) throws Exception {

		// Even a single insert goes through callBatchTasks, so every write path in this class uses
		// the same batching mechanism.
		getDao().callBatchTasks(new Callable<Void>() {
			public Void call() throws Exception {
				getDao().create(inProduct);
				return null;
			}
		});
	}

	/**
	 * @param inProduct
	 * @throws Exception
	 */
	public void update(final ProductDao inProduct) throws Exception {

		getDao().callBatchTasks(new Callable<Void>() {
			public Void call() throws Exception {
				getDao().update(inProduct);
				return null;
			}
		});
	}

	/**
	 * @param inProduct
	 * @throws Exception
	 */
	public void createOrupdate(final ProductDao inProduct) throws Exception {

		// OrmLite's createOrUpdate inserts when no row has this object's id and otherwise updates
		// the existing row.
		getDao().callBatchTasks(new Callable<Void>() {
			public Void call() throws Exception {
				getDao().createOrUpdate(inProduct);
				return null;
			}
		});
	}

	/**
	 * @param inProducts
	 * @throws Exception
	 */
	public void createOrupdate(final ArrayList<ProductDao> inProducts)
			throws Exception {

		// All items share one batch, and an exception from any item propagates out of
		// callBatchTasks to the caller.
		getDao().callBatchTasks(new Callable<Void>() {
			public Void call() throws Exception {
				for (ProductDao pro : inProducts) {
					System.out.println("Adding " + pro.getProductName()
							+ " for dist " + pro.getDistributorId());
					getDao().createOrUpdate(pro);
					System.out.println("Value added");
				}
				return null;
			}
		});
	}

	/**
	 * @param inProducts
	 * @throws Exception
	 */
	public void deleteAndCreate(final ArrayList<ProductDao> inProducts)
			throws Exception {

		getDao().callBatchTasks(new Callable<Void>() {
			public Void call() throws Exception {
				// The delete must come before the inserts; reversed, deleteAll would also remove
				// the new rows. An empty list leaves the table empty.
				deleteAll();
				for (ProductDao pro : inProducts) {
					getDao().createOrUpdate(pro);
				}
				return null;
			}
		});
	}

	/**
	 * @param inProducts
	 * @param deleteWhProduct
	 * @throws Exception
	 */
	public void deleteAndCreate(final ArrayList<ProductDao> inProducts,
			final boolean deleteWhProduct) throws Exception {

		getDao().callBatchTasks(new Callable<Void>() {
			public Void call() throws Exception {
				// Only rows whose distributor flag equals deleteWhProduct are removed, so the
				// other group survives while the given products are written back.
				delete(deleteWhProduct);
				for (ProductDao pro : inProducts) {
					getDao().createOrUpdate(pro);
				}
				return null;
			}
		});
	}

	/**
	 * @param deleteWhProduct
	 * @throws Exception
	 */
	public void delete(boolean deleteWhProduct) throws Exception {

		// Builds DELETE ... WHERE flag = deleteWhProduct. For example, passing true clears
		// distributor products and keeps the rest.
		DeleteBuilder<ProductDao, String> builder = getDao().deleteBuilder();
		Where<ProductDao, String> whereCriteria = null;
		whereCriteria = builder.where();
		whereCriteria.eq(ProductDao.Field.IS_PRODUCT_FOR_DISTRIBUTOR.toString(),
				deleteWhProduct);
		getDao().delete(builder.prepare());
	}

	/**
	 * @return Collection of Type ProductDao
	 * @throws Exception
	 */
	public Collection<ProductDao> getProductDetails() throws Exception {
		return getDao().queryForAll();
	}

	/**
	 * @return Collection of Type ProductDao
	 * @throws Exception
	 */
	public Collection<ProductDao> getProductDetails(String id)
			throws Exception {
		// Matches on the ID column and returns an empty collection when no row has that id.
		return getDao().queryForEq(ProductDao.Field.ID.toString(), id);
	}

	/**
	 * @return Collection of Type ProductDao
	 * @throws Exception
	 */
	public Collection<ProductDao> getProductDetails(ArrayList<String> ids)
			throws Exception {

		// Runs one query per id. An empty list gives an empty result, and a repeated id adds its
		// row twice.
		Collection<ProductDao> products = new ArrayList<ProductDao>();
		for (String id : ids) {
			products.addAll(getDao().queryForEq(
					ProductDao.Field.ID.toString(), id));
		}
		return products;

	}

	/**
	 * @param product
	 * @throws SQLException
	 */
	public void delete(ProductDao product) throws Exception {
		getDao().delete(product);
	}

	/**
	 * @throws SQLException
	 */
	public void deleteAll() throws Exception {
		// A delete builder with no where clause prepares a DELETE that matches every row.
		getDao().delete(getDao().deleteBuilder().prepare());
	}

	/**
	 * @param searchString
	 * @return List<ProductDao>
	 * @throws Exception
	 */
	public List<ProductDao> searchProduct(final String searchString)
			throws Exception {


		// The list is final so the callable can fill it. The method returns this list, not the
		// callable's result.
		final ArrayList<ProductDao> products = new ArrayList<ProductDao>();

		getDao().callBatchTasks(new Callable<List<ProductDao>>() {
			public List<ProductDao> call() throws Exception {
				QueryBuilder<ProductDao, String> builder = getDao()
						.queryBuilder();
				// An empty search string skips the query entirely, so the caller gets an empty
				// list, not every product.
				if (searchString.length() > 0) {
					Log.d("", "SEARCH STRING:::: " + searchString);
					Where<ProductDao, String> whereCriteria = builder.where();
					// SelectArg binds the pattern as a parameter. The trailing % makes it a prefix
					// match, so "ab" becomes "ab%" and matches "abc" but not "cab".
					whereCriteria.like(ProductDao.Field.NAME.toString(),
							new SelectArg(searchString + "%"));
					whereCriteria.and();
					whereCriteria.eq(
							ProductDao.Field.IS_PRODUCT_FOR_DISTRIBUTOR
									.toString(), false);
					PreparedQuery<ProductDao> pq = builder.prepare();
					ArrayList<ProductDao> arrProducts = (ArrayList<ProductDao>) getDao()
							.query(pq);
					products.clear();
					products.addAll(arrProducts);
				}
				return products;
			}
		});
		return products;
	}

	/**
	 * @param searchString
	 * @param arrProds
	 * @return List<ProductDao>
	 * @throws Exception
	 */
	public List<ProductDao> searchProduct(String searchString,
			ArrayList<ProductDao> arrProds) throws Exception {

		List<ProductDao> inArrProds = new ArrayList<ProductDao>();
		// Issues one query per entry in arrProds, and each query is limited to that entry's
		// product id. The result therefore holds the entries whose names start with searchString
		// and whose flag is false.
		for (int count = 0; count < arrProds.size(); count++) {
			{
				QueryBuilder<ProductDao, String> builder = getDao()
						.queryBuilder();
				// The empty-string check sits inside the loop, so an empty search returns an empty
				// list after building one unused builder per entry.
				if (searchString.length() > 0) {
					Where<ProductDao, String> whereCriteria = builder.where();
					whereCriteria.like(ProductDao.Field.NAME.toString(),
							new SelectArg(searchString + "%"));
					whereCriteria.and();
					whereCriteria.eq(ProductDao.Field.ID.toString(),
							arrProds.get(count).getProductId());
					whereCriteria.and();
					whereCriteria.eq(
							ProductDao.Field.IS_PRODUCT_FOR_DISTRIBUTOR
									.toString(), false);
					List<ProductDao> proDao = getDao().query(builder.prepare());

					inArrProds.addAll(proDao);
				}
			}
		}
		return inArrProds;
	}

	/**
	 * @param searchString
	 * @param arrProds
	 * @param isProductForDistributor
	 * @return List<ProductDao>
	 * @throws Exception
	 */
	public List<ProductDao> searchProduct(String searchString,
			ArrayList<ProductDao> arrProds, boolean isProductForDistributor)
			throws Exception {

		List<ProductDao> inArrProds = new ArrayList<ProductDao>();
		for (int count = 0; count < arrProds.size(); count++) {
			{
				QueryBuilder<ProductDao, String> builder = getDao()
						.queryBuilder();
				// Same as the previous search, except that the caller chooses which
				// distributor-flag value to match.
				if (searchString.length() > 0) {
					Where<ProductDao, String> whereCriteria = builder.where();
					whereCriteria.like(ProductDao.Field.NAME.toString(),
							new SelectArg(searchString + "%"));
					whereCriteria.and();
					whereCriteria.eq(ProductDao.Field.ID.toString(),
							arrProds.get(count).getProductId());
					whereCriteria.and();
					whereCriteria.eq(
							ProductDao.Field.IS_PRODUCT_FOR_DISTRIBUTOR
									.toString(), isProductForDistributor);
					List<ProductDao> proDao = getDao().query(builder.prepare());

					inArrProds.addAll(proDao);
				}
			}
		}
		return inArrProds;
	}

	/**
	 * @param searchString
	 * @param distId
	 * @param isProductForDistributor
	 * @return List<ProductDao>
	 * @throws Exception
	 */
	public List<ProductDao> searchWHProduct(String searchString,
			final String distId, boolean isProductForDistributor)
			throws Exception {

		List<ProductDao> inArrProds = new ArrayList<ProductDao>();
		QueryBuilder<ProductDao, String> builder = getDao().queryBuilder();
		// Matches name prefix, the given distributor id and a distributor flag of true. An empty
		// search string returns an empty list.
		if (searchString.length() > 0) {
			Where<ProductDao, String> whereCriteria = builder.where();
			whereCriteria.like(ProductDao.Field.NAME.toString(),
					new SelectArg(searchString + "%"));
			whereCriteria.and();
			whereCriteria.eq(ProductDao.Field.DIST_ID.toString(), distId);
			whereCriteria.and();
			whereCriteria.eq(
					ProductDao.Field.IS_PRODUCT_FOR_DISTRIBUTOR.toString(),
					true);
			List<ProductDao> proDao = getDao().query(builder.prepare());
			inArrProds.addAll(proDao);
		}

		return inArrProds;
	}

	/**
	 * @param searchString
	 * @param arrProds
	 * @param companyId
	 * @return List<ProductDao>
	 * @throws Exception
	 */
	public List<ProductDao> searchProductByCompany(String searchString,
			ArrayList<ProductDao> arrProds, String companyId) throws Exception {

		// Unlike the other searches, this one has no name filter. It keeps each entry's row only
		// when its company id equals companyId, using one query per entry.
		List<ProductDao> inArrProds = new ArrayList<ProductDao>();
		for (int count = 0; count < arrProds.size(); count++) {
			{
				QueryBuilder<ProductDao, String> builder = getDao()
						.queryBuilder();
				Where<ProductDao, String> whereCriteria = builder.where();
				whereCriteria.eq(ProductDao.Field.ID.toString(),
						arrProds.get(count).getProductId());
				whereCriteria.and();
				whereCriteria.eq(ProductDao.Field.COMPANY_ID.toString(),
						companyId);
				List<ProductDao> proDao = getDao().query(builder.prepare());

				inArrProds.addAll(proDao);
			}
		}
		return inArrProds;
	}
}
