package com.sk.sms.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sk.sms.model.NewProductSearchModel;
import com.sk.sms.model.OutstandingModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain SQLite helper for the "smartLiveDB" database. It is separate from the ORMLite "sms.db". It
 * holds outstanding vouchers and favourite products, and every column is TEXT.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "smartLiveDB";

    // Table names
    private static final String TABLE_OUTSTANDING = "table_outstanding";
    /**
     * The readers below fetch rows with SELECT * and read columns by index. The column order in
     * the CREATE statements in onCreate must therefore match the getString indexes, 0 to 7 for
     * outstanding and 0 to 11 for favourites.
     */
    private static final String TABLE_FAV_PRODUCT = "table_fav_prod";

    // Outstanding table column names
    private static final String ACC_NO = "acc_no";
    private static final String VOU_DATE = "vou_date";
    private static final String VOU_TYPE = "vou_type";
    private static final String VOU_NO = "vou_no";
    private static final String TOTAL_AMOUNT = "total_amount";
    private static final String AMOUNT_BALANCE = "amount_balance";
    private static final String PENDING_DAYS = "pending_days";
    private static final String YEAR = "year";

    //Fav. Product table column names
    private static final String DIST_CODE= "fav_dist_code";
    private static final String DIST_NAME = "fav_dist_name";
    private static final String DIST_ID= "fav_dist_id";
    private static final String PRODUCT_CODE= "fav_prod_code";
    private static final String PRODUCT_NAME= "fav_prod_name";
    private static final String PRODUCT_COMP_CODE = "fav_prod_comp_code";
    private static final String PRODUCT_MRP= "fav_prod_mrp";
    private static final String PRODUCT_RATE = "fav_prod_rate";
    private static final String PRODUCT_GST = "fav_prod_gst";
    private static final String PRODUCT_SCHEME = "fav_prod_scheme";
    private static final String PRODUCT_STOCK = "fav_prod_stock";
    private static final String PRODUCT_PACK = "fav_prod_pack";

    /**
     * Only the two-argument constructor sets this field. The four-argument one leaves it null.
     */
    Context mContext;

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    // Creating a constructor for our database handler.
    public DatabaseHandler(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    // Below method is for creating a database by running a sqlite query
    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets onUpgrade call onCreate again without failing on a table that still
        // exists.
        String CREATE_OUTSTANDING_TABLE = "CREATE TABLE IF NOT EXISTS " +
                TABLE_OUTSTANDING + "(" + ACC_NO + " TEXT, " + VOU_DATE + " TEXT," + VOU_TYPE + " TEXT," + VOU_NO + " TEXT, " +
                TOTAL_AMOUNT + " TEXT, " + AMOUNT_BALANCE + " TEXT," + PENDING_DAYS + " TEXT," + YEAR + " TEXT)";
        db.execSQL(CREATE_OUTSTANDING_TABLE);

        String CREATE_FAV_PROD_TABLE = "CREATE TABLE IF NOT EXISTS " +
                TABLE_FAV_PRODUCT + "(" + DIST_CODE + " TEXT, " + DIST_NAME + " TEXT," + DIST_ID + " TEXT," + PRODUCT_CODE + " TEXT, "
                + PRODUCT_NAME + " TEXT, " + PRODUCT_COMP_CODE + " TEXT," + PRODUCT_MRP + " TEXT," + PRODUCT_RATE + " TEXT," + PRODUCT_GST + " TEXT, "
                + PRODUCT_SCHEME + " TEXT," + PRODUCT_STOCK + " TEXT," + PRODUCT_PACK + " TEXT)";
        db.execSQL(CREATE_FAV_PROD_TABLE);
    }

    // Drops the outstanding table and recreates the tables
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the outstanding table is dropped and rebuilt. Favourite products keep their rows
        // across an upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_OUTSTANDING);
        onCreate(db);
    }

    // this method is used to add an outstanding entry to our sqlite database.
    public void addOutstandingData(OutstandingModel outstandingModel) {

        // on below line we are creating a variable for our sqlite database and calling writable method as we are writing data in our database.
        SQLiteDatabase db = this.getWritableDatabase();

        // on below line we are creating a variable for content values.
        ContentValues values = new ContentValues();

        values.put(ACC_NO, outstandingModel.getAccountNo());
        values.put(VOU_DATE, outstandingModel.getVouDate());
        values.put(VOU_TYPE, outstandingModel.getVouType());
        values.put(VOU_NO, outstandingModel.getVouNo());
        values.put(TOTAL_AMOUNT, outstandingModel.getTotalAmount());
        values.put(AMOUNT_BALANCE, outstandingModel.getAmountBalance());
        values.put(PENDING_DAYS, outstandingModel.getPendingDays());
        values.put(YEAR, outstandingModel.getYear());

        // insert returns -1 on failure instead of throwing. The result is not checked, so a failed
        // insert goes unnoticed.
        db.insert(TABLE_OUTSTANDING, null, values);

        // This closes the helper's shared database. The next getWritableDatabase call reopens it.
        db.close();
    }

    // below method is to get
    // all data from our database
    public List<OutstandingModel> getOutstandingData() {

        // on below line we are creating a
        // variable for our array list
        List<OutstandingModel> outstandingModelList = new ArrayList<>();

        // on below line we are creating a variable
        // for our select query
        String selectQuery = "SELECT * FROM " + TABLE_OUTSTANDING;

        // Indexes 0 to 7 follow the column order in CREATE_OUTSTANDING_TABLE: acc_no, vou_date,
        // vou_type, vou_no, total_amount, amount_balance, pending_days, year.
        SQLiteDatabase db = this.getWritableDatabase();

        // on below line we are creating a cursor
        // with query to read data from database.
        Cursor cursor = db.rawQuery(selectQuery, null);

        // moveToFirst is false when there are no rows, so an empty table returns an empty list,
        // never null.
        if (cursor.moveToFirst()) {
            do {
                OutstandingModel outstandingModel = new OutstandingModel();
                outstandingModel.setAccountNo(cursor.getString(0));
                outstandingModel.setVouDate(cursor.getString(1));
                outstandingModel.setVouType(cursor.getString(2));
                outstandingModel.setVouNo(cursor.getString(3));
                outstandingModel.setTotalAmount(cursor.getString(4));
                outstandingModel.setAmountBalance(cursor.getString(5));
                outstandingModel.setPendingDays(cursor.getString(6));
                outstandingModel.setYear(cursor.getString(7));

                // and adding it to our array list.
                outstandingModelList.add(outstandingModel);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // at last closing our database
        // and returning our array list.
        db.close();
        return outstandingModelList;
    }

    // below method is to get the outstanding
    // entries of the given account
    public List<OutstandingModel> getSelectedOutstandingData(String accNo) {

        // on below line we are creating a
        // variable for our array list
        List<OutstandingModel> outstandingModelList = new ArrayList<>();

        // on below line we are creating a variable
        // for our select query
        String selectQuery = "SELECT * FROM " + TABLE_OUTSTANDING + " WHERE acc_no= ?";

        SQLiteDatabase db = this.getWritableDatabase();

        // on below line we are creating a cursor
        // with query to read data from database.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(accNo)});

        if (cursor.moveToFirst()) {
            do {
                OutstandingModel outstandingModel = new OutstandingModel();
                outstandingModel.setAccountNo(cursor.getString(0));
                outstandingModel.setVouDate(cursor.getString(1));
                outstandingModel.setVouType(cursor.getString(2));
                outstandingModel.setVouNo(cursor.getString(3));
                outstandingModel.setTotalAmount(cursor.getString(4));
                outstandingModel.setAmountBalance(cursor.getString(5));
                outstandingModel.setPendingDays(cursor.getString(6));
                outstandingModel.setYear(cursor.getString(7));

                // and adding it to our array list.
                outstandingModelList.add(outstandingModel);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // at last closing our database
        // and returning our array list.
        db.close();
        return outstandingModelList;
    }

    // Deleting all outstanding entries from database.
    public void deletePartyOsData() {

        SQLiteDatabase database = this.getWritableDatabase();

        // This has no WHERE clause, so it removes every outstanding row for all accounts.
        database.execSQL("delete from " + TABLE_OUTSTANDING);

        database.close();
    }

    // this method is used to add favourite Product to table.
    public void addFavProdData(NewProductSearchModel model) {

        // on below line we are creating a variable for our sqlite database and calling writable method as we are writing data in our database.
        SQLiteDatabase db = this.getWritableDatabase();

        // on below line we are creating a variable for content values.
        ContentValues values = new ContentValues();

        values.put(DIST_CODE, model.getDistributorCode());
        values.put(DIST_NAME, model.getDistributorName());
        values.put(DIST_ID, model.getDistributorID());
        values.put(PRODUCT_CODE, model.getProdCode());
        values.put(PRODUCT_NAME, model.getProductName());
        values.put(PRODUCT_COMP_CODE, model.getCompCode());
        values.put(PRODUCT_MRP, model.getMrp());
        values.put(PRODUCT_RATE, model.getRate());
        values.put(PRODUCT_GST, model.getGst());
        values.put(PRODUCT_SCHEME, model.getScheme());
        values.put(PRODUCT_STOCK, model.getStock());
        values.put(PRODUCT_PACK, model.getPack());

        // The table has no key or unique constraint. Adding the same product twice stores two
        // rows.
        db.insert(TABLE_FAV_PRODUCT, null, values);

        db.close();
    }

    // for getting one favourite product row per distributor
    public List<NewProductSearchModel> getFavProdData() {

        // on below line we are creating a
        // variable for our array list
        List<NewProductSearchModel> favProdList = new ArrayList<>();

        // on below line we are creating a variable
        // for our select query
        String selectQuery = "SELECT * FROM " + TABLE_FAV_PRODUCT + " GROUP BY fav_dist_code";

        SQLiteDatabase db = this.getWritableDatabase();

        // on below line we are creating a cursor
        // with query to read data from database.
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                NewProductSearchModel prodModel = new NewProductSearchModel();
                // Indexes 0 to 11 follow the column order in CREATE_FAV_PROD_TABLE: distributor
                // code, name and id, then product code, name, company code, mrp, rate, gst,
                // scheme, stock and pack.
                prodModel.setDistributorCode(cursor.getString(0));
                prodModel.setDistributorName(cursor.getString(1));
                prodModel.setDistributorID(cursor.getString(2));
                prodModel.setProdCode(cursor.getString(3));
                prodModel.setProductName(cursor.getString(4));
                prodModel.setCompCode(cursor.getString(5));
                prodModel.setMrp(cursor.getString(6));
                prodModel.setRate(cursor.getString(7));
                prodModel.setGst(cursor.getString(8));
                prodModel.setScheme(cursor.getString(9));
                prodModel.setStock(cursor.getString(10));
                prodModel.setPack(cursor.getString(11));

                // and adding it to our array list.
                favProdList.add(prodModel);
            } while (cursor.moveToNext());
        }

        // at last closing our database
        // and returning our array list.
        db.close();
        return favProdList;
    }

    // for getting all products from db by distributor
    public List<NewProductSearchModel> getFavProdDataByDist(String distId) {

        Log.e("Database", "getFavProdDataByDist: "+distId );

        // on below line we are creating a
        // variable for our array list
        List<NewProductSearchModel> favProdList = new ArrayList<>();

        // on below line we are creating a variable
        // for our select query
        String selectQuery = "SELECT * FROM " + TABLE_FAV_PRODUCT + " WHERE fav_dist_id=?";

        SQLiteDatabase db = this.getWritableDatabase();

        // on below line we are creating a cursor
        // with query to read data from database.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(distId)});

        if (cursor.moveToFirst()) {
            do {
                NewProductSearchModel prodModel = new NewProductSearchModel();
                prodModel.setDistributorCode(cursor.getString(0));
                prodModel.setDistributorName(cursor.getString(1));
                prodModel.setDistributorID(cursor.getString(2));
                prodModel.setProdCode(cursor.getString(3));
                prodModel.setProductName(cursor.getString(4));
                prodModel.setCompCode(cursor.getString(5));
                prodModel.setMrp(cursor.getString(6));
                prodModel.setRate(cursor.getString(7));
                prodModel.setGst(cursor.getString(8));
                prodModel.setScheme(cursor.getString(9));
                prodModel.setStock(cursor.getString(10));
                prodModel.setPack(cursor.getString(11));

                // and adding it to our array list.
                favProdList.add(prodModel);
            } while (cursor.moveToNext());
        }

        // at last closing our database
        // and returning our array list.
        db.close();
        return favProdList;
    }

    // below method is to get the favourite
    // entries with the given product code
    public List<NewProductSearchModel> getFavProdData(String prodCode) {

        // on below line we are creating a
        // variable for our array list
        List<NewProductSearchModel> favProdList = new ArrayList<>();

        // on below line we are creating a variable
        // for our select query
        String selectQuery = "SELECT * FROM " + TABLE_FAV_PRODUCT + " WHERE fav_prod_code= ?";

        SQLiteDatabase db = this.getWritableDatabase();

        // on below line we are creating a cursor
        // with query to read data from database.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(prodCode)});

        if (cursor.moveToFirst()) {
            do {
                NewProductSearchModel prodModel = new NewProductSearchModel();
                prodModel.setDistributorCode(cursor.getString(0));
                prodModel.setDistributorName(cursor.getString(1));
                prodModel.setDistributorID(cursor.getString(2));
                prodModel.setProdCode(cursor.getString(3));
                prodModel.setProductName(cursor.getString(4));
                prodModel.setCompCode(cursor.getString(5));
                prodModel.setMrp(cursor.getString(6));
                prodModel.setRate(cursor.getString(7));
                prodModel.setGst(cursor.getString(8));
                prodModel.setScheme(cursor.getString(9));
                prodModel.setStock(cursor.getString(10));
                prodModel.setPack(cursor.getString(11));


                // and adding it to our array list.
                favProdList.add(prodModel);
            } while (cursor.moveToNext());
        }

        // at last closing our database
        // and returning our array list.
        db.close();
        return favProdList;
    }

    // below method is to remove a product from fav. list
    public void removeFavProd(String prodCode) {

        SQLiteDatabase database = this.getWritableDatabase();

        // Every row with this product code is deleted, across all distributors.
        database.execSQL("DELETE FROM "+TABLE_FAV_PRODUCT+" WHERE fav_prod_code= ?", new Object[]{String.valueOf(prodCode)});

        database.close();
    }

    // Deleting all favourite products
    public void deleteFavProdData() {

        SQLiteDatabase database = this.getWritableDatabase();

        // This has no WHERE clause, so it removes every favourite product.
        database.execSQL("delete from " + TABLE_FAV_PRODUCT);

        database.close();
    }

}
