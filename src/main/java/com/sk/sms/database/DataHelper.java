/*
 * Opens the sms.db SQLite database through ORMLite, reading table definitions from a prebuilt
 * config resource. On first creation it builds a table for every entity class listed in
 * DatabaseConfigUtil.classes. On upgrade it changes existing tables with raw SQL in version-gated
 * steps keyed on the installed version.
 */
package com.sk.sms.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.sk.sms.R;

import java.sql.SQLException;

public class DataHelper extends OrmLiteSqliteOpenHelper {


    private static final String DATABASE_NAME = "sms.db";
    /**
     * Android calls onUpgrade when the installed database has a lower version than this value, and
     * the steps there test oldVersion against 2 and 3.
     */
    private static final int DATABASE_VERSION = 1;


    public DataHelper(Context context) {
        // R.raw.ormlite_config is the table config file that DatabaseConfigUtil.main writes, so
        // ORMLite loads table definitions from it.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : DatabaseConfigUtil.classes) {
                // Tables that already exist are left untouched, so column changes to existing
                // tables must go through onUpgrade.
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            // onCreate cannot declare the checked SQLException, so it is rethrown unchecked and
            // the database open fails.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Each block runs when the installed database is older than that version, so an upgrade
        // that skips a version still runs every step in between, and no step runs twice.
        if (oldVersion < 2) {
            database.execSQL("ALTER TABLE product ADD COLUMN Stock VARCHAR");
            database.execSQL("ALTER TABLE cart ADD COLUMN cart_type VARCHAR");
            database.execSQL("ALTER TABLE product ADD COLUMN CatCode VARCHAR");
            database.execSQL("ALTER TABLE company ADD COLUMN distributor BLOB");
            database.execSQL("CREATE TABLE IF NOT EXISTS `drug` (`drugId` VARCHAR , `drugName` VARCHAR , `arrDistributor` BLOB , `arrProduct` BLOB , PRIMARY KEY (`drugId`))");
        }
        // This step alters the drug table that the first block creates, so it has to run after
        // that block.
        if (oldVersion < 3) {
            database.execSQL("ALTER TABLE cart ADD COLUMN order_status VARCHAR");
            database.execSQL("ALTER TABLE cart ADD COLUMN user_id VARCHAR");
            database.execSQL("ALTER TABLE cart ADD COLUMN order_number VARCHAR");
            database.execSQL("ALTER TABLE drug ADD COLUMN drugDescription VARCHAR");
            database.execSQL("ALTER TABLE product ADD COLUMN ShowStock VARCHAR");
        }
        // The prod_code columns are added once, with the first upgrade (to version 2).
        if (oldVersion < 2) {
            database.execSQL("ALTER TABLE cart ADD COLUMN prod_code VARCHAR");
            database.execSQL("ALTER TABLE product ADD COLUMN prod_code VARCHAR");
        }
    }

    @Override
    public void close() {
        super.close();
    }
}
