/*
 * Wraps the ORMLite DAO for CartDao rows, giving insert, update, query and delete methods. The
 * constructor fetches the shared DataHelper through OpenHelperManager, and getDao lazily creates
 * and caches the DAO that every method goes through. Writes run inside callBatchTasks, and the
 * list variants place all items in one batch. Queries and deletes build AND-joined equality
 * filters on the column names from CartDao.Field.
 */
package com.sk.sms.orm;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sk.sms.database.DataHelper;
import com.sk.sms.model.CartDao;
import com.sk.sms.utility.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Callable;

public class CartOrm {
	private Context context;
	private Dao<CartDao, String> dao;
	private DataHelper databaseHelper=null;

	public CartOrm(Context inContext) {
		context = inContext;
        initiateHelper();
	}
	/**
	 * The null check means a helper is fetched at most once per instance; the constructor is the
	 * only caller.
	 */
	private void initiateHelper() {
        if(databaseHelper == null)
        {
            databaseHelper = OpenHelperManager.getHelper(context, DataHelper.class);
        }
	}
	/**
	 * The DAO is created on first use and reused afterwards. A SQLException is rethrown unchecked,
	 * so the failure surfaces from whichever public method first needs the DAO.
	 */
	private Dao<CartDao, String> getDao() {
		if(dao == null) {
			try {
				dao = databaseHelper.getDao(CartDao.class);
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}
		return dao;
	}
	public void create(final CartDao inCartItem) throws Exception {
		// Even a single insert goes through callBatchTasks. Any exception from the callable
		// propagates out of this method.
		getDao().callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				getDao().create(inCartItem);
				return null;
			}
		});
	}
	public void update(final CartDao inCartItem) throws Exception {
		getDao().callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				getDao().update(inCartItem);
				return null;
			}
		});
	}
	public void createOrupdate(final CartDao inCartItem) throws Exception {
		getDao().callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				// ORMLite's createOrUpdate uses the item's id to decide whether to insert a new
				// row or update the existing one.
				getDao().createOrUpdate(inCartItem);
				return null;
			}
		});
	}
	public void createOrupdate(final ArrayList<CartDao> inCartArray) throws Exception {
		getDao().callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				// All items are written in one batch. If one throws, the loop stops and the
				// exception leaves the method, so later items are not written.
				for(CartDao cartItem : inCartArray) {
					getDao().createOrUpdate(cartItem);
				}
				return null;
			}
		});
	}
	public void create(final ArrayList<CartDao> inCartArray) throws Exception {
		getDao().callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				for(CartDao cartItem : inCartArray) {
					getDao().create(cartItem);
				}
				return null;
			}
		});
	}

	public Collection<CartDao> getPendingCartDetails(String inUserId,String inOrderStatus,String inCartType) throws Exception {
		QueryBuilder<CartDao, String> builder = getDao().queryBuilder();
		Where<CartDao, String> whereCriteria = builder.where();
		// All three conditions must hold: order status, cart type and user id.
		whereCriteria.eq(CartDao.Field.ORDER_STATUS.toString(),inOrderStatus);
		whereCriteria.and().eq(CartDao.Field.CART_TYPE.toString(), inCartType);
		whereCriteria.and().eq(CartDao.Field.USER_ID.toString(), inUserId);
		return getDao().query(builder.prepare());
	}
    public Collection<CartDao> getCartDetails(String inUserId) throws Exception {
		// Returns every cart row for the user, whatever its type or status.
		return getDao().queryForEq(CartDao.Field.USER_ID.toString(), inUserId);
	}
    public Collection<CartDao> getCartDetails(String inCartId, String inUserId) throws Exception {
        QueryBuilder<CartDao, String> builder = getDao().queryBuilder();
        Where<CartDao, String> whereCriteria = builder.where();
        whereCriteria.eq(CartDao.Field.ID.toString(),inCartId);
        whereCriteria.and().eq(CartDao.Field.USER_ID.toString(), inUserId);
        return getDao().query(builder.prepare());
    }
	public Collection<CartDao> getCartByType(String inCartType,String inUserId,String inOrderStatus,String serialNumber) throws Exception {
		QueryBuilder<CartDao, String> builder = getDao().queryBuilder();
		Where<CartDao, String> whereCriteria = builder.where();
		whereCriteria.eq(CartDao.Field.CART_TYPE.toString(), inCartType);
		whereCriteria.and().eq(CartDao.Field.USER_ID.toString(), inUserId);
		whereCriteria.and().eq(CartDao.Field.ORDER_STATUS.toString(), inOrderStatus);
        // The serial filter is added only when a serial is given. For example, a null or empty
        // serial returns all matching rows of that type, user and status across every serial
        // number.
        if(!Utils.isEmpty(serialNumber)) {
            whereCriteria.and().eq(CartDao.Field.SERIAL_NUMBER.toString(), serialNumber);
        }
		return getDao().query(builder.prepare());
	}
    public Collection<CartDao> getCartBySerialNumber(String inUserId,String inOrderStatus,String serialNumber) throws Exception {
        QueryBuilder<CartDao, String> builder = getDao().queryBuilder();
        Where<CartDao, String> whereCriteria = builder.where();
        whereCriteria.eq(CartDao.Field.USER_ID.toString(), inUserId);
        whereCriteria.and().eq(CartDao.Field.ORDER_STATUS.toString(), inOrderStatus);
        if(!Utils.isEmpty(serialNumber)) {
            whereCriteria.and().eq(CartDao.Field.SERIAL_NUMBER.toString(), serialNumber);
        }
        return getDao().query(builder.prepare());
    }
	public Collection<CartDao> getCartByType(String inCartType,String inUserId,String inOrderStatus,String serialNumber, boolean productWiseOrder) throws Exception {
		QueryBuilder<CartDao, String> builder = getDao().queryBuilder();
		Where<CartDao, String> whereCriteria = builder.where();
		whereCriteria.eq(CartDao.Field.CART_TYPE.toString(), inCartType);
		whereCriteria.and().eq(CartDao.Field.USER_ID.toString(), inUserId);
		whereCriteria.and().eq(CartDao.Field.ORDER_STATUS.toString(), inOrderStatus);
		// This overload also requires the stored product-wise flag to equal the given boolean.
		whereCriteria.and().eq(CartDao.Field.PRODUCT_WISE_ORDER.toString(), productWiseOrder);
        if(!Utils.isEmpty(serialNumber)) {
            whereCriteria.and().eq(CartDao.Field.SERIAL_NUMBER.toString(), serialNumber);
        }
		return getDao().query(builder.prepare());
	}
	public Collection<CartDao> getCartByType(String inCartType,String inUserId) throws Exception {
		QueryBuilder<CartDao, String> builder = getDao().queryBuilder();
		Where<CartDao, String> whereCriteria = builder.where();
		whereCriteria.eq(CartDao.Field.CART_TYPE.toString(), inCartType);
		whereCriteria.and().eq(CartDao.Field.USER_ID.toString(), inUserId);
		return getDao().query(builder.prepare());
	}
	public void delete(final CartDao inCartItem) throws Exception {
		getDao().delete(inCartItem);
	}
	public void deleteAll() throws Exception {
		// A delete builder with no where clause removes every row in the cart table, for all
		// users.
		getDao().delete(getDao().deleteBuilder().prepare());
	}
	public void deleteByType(String inType, String orderNumber) throws Exception {
		DeleteBuilder<CartDao, String> builder = getDao().deleteBuilder();
		Where<CartDao, String> whereCriteria = builder.where();
		whereCriteria.eq(CartDao.Field.CART_TYPE.toString(), inType);
		// Removes the rows of one order that have the given cart type; rows of the same order with
		// other types remain.
		whereCriteria.and().eq(CartDao.Field.ORDER_NUMBER.toString(), orderNumber);
		getDao().delete(builder.prepare());
	}
	public void deleteByTypeAndId(String inType, int inId) throws Exception {
		DeleteBuilder<CartDao, String> builder = getDao().deleteBuilder();
		Where<CartDao, String> whereCriteria = builder.where();
		whereCriteria.eq(CartDao.Field.CART_TYPE.toString(), inType);
		// The id is passed as an int even though the DAO's key type is String; ORMLite compares it
		// against the ID column.
		whereCriteria.and().eq(CartDao.Field.ID.toString(), inId);
		getDao().delete(builder.prepare());
	}
	public void delete(String orderNumber) throws Exception {
		DeleteBuilder<CartDao, String> builder = getDao().deleteBuilder();
		Where<CartDao, String> whereCriteria = builder.where();
		// Matches on order number alone, so rows of every cart type and every user with that
		// number are removed.
		whereCriteria.eq(CartDao.Field.ORDER_NUMBER.toString(), orderNumber);
		getDao().delete(builder.prepare());
	}
    public void deleteBySerialNumber(String serialNumber) throws Exception {
        DeleteBuilder<CartDao, String> builder = getDao().deleteBuilder();
        Where<CartDao, String> whereCriteria = builder.where();
        whereCriteria.eq(CartDao.Field.SERIAL_NUMBER.toString(), serialNumber);
        getDao().delete(builder.prepare());
    }
	public void deleteOffline(String orderStatus, String userId, String cartType ) throws Exception {
		DeleteBuilder<CartDao, String> builder = getDao().deleteBuilder();
		Where<CartDao, String> whereCriteria = builder.where();
		// Removes the rows matching this status, cart type and user, the same filter that
		// getPendingCartDetails reads.
		whereCriteria.eq(CartDao.Field.ORDER_STATUS.toString(), orderStatus);
		whereCriteria.and().eq(CartDao.Field.CART_TYPE.toString(), cartType);
		whereCriteria.and().eq(CartDao.Field.USER_ID.toString(), userId);
		getDao().delete(builder.prepare());
	}
}
