package com.sk.sms.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Overwrites the app's "sms.db" with the copy bundled in assets. The copy runs on a background
 * task.
 */
public class DatabaseTransfer {

    // Sqlite database
    SQLiteDatabase db;

    // Database name
    String DB_NAME = "sms.db";

    // Database path
    String OUTPUT_DB_PATH = "/data/data/com.sk.sms/databases/";

    // Context
    Context context;

    public DatabaseTransfer(Context context) {
        this.context = context;
    }

    public void execute() {
        new DataTransfer().execute();
    }

    /**
     * Opens the DB through the ORMLite helper.
     */
    private boolean checkDataBase() {
        boolean isOpen = false;
        try {
            DataHelper dbHelper = OpenHelperManager.getHelper(context, DataHelper.class);
            db = dbHelper.getWritableDatabase();
            OpenHelperManager.releaseHelper();
            if (db != null) {
                isOpen = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOpen;
    }

    /**
     * Copies DB.
     */
    private boolean copyDataBase() throws IOException {
        boolean isDbAvailable = false;
        try {
            // The copy runs only if the database opened. On false, it just closes the handle and
            // reports false.
            if (checkDataBase()) {

                // The handle opened in checkDataBase is closed before the file is replaced, so no
                // open connection or journal is left on the old file.
                if (db != null) {
                    if (db.isOpen()) {
                        db.close();
                    }
                }

                // Open your local db as the input stream
                InputStream myInput = context.getAssets().open(DB_NAME);

                // Path to the just created empty db
                String outFileName = OUTPUT_DB_PATH + DB_NAME;

                // Open the empty db as the output stream
                OutputStream myOutput = new FileOutputStream(outFileName);

                // transfer bytes from the input file to the output file
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of stream. The loop writes only the bytes actually read,
                // so the last partial buffer is not padded.
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }

                // Close the streams
                myOutput.flush();
                myOutput.close();
                myInput.close();
                isDbAvailable = true;
            } else {
                if (db != null) {
                    if (db.isOpen()) {
                        db.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while opening, reading or writing is reported as false. A partly written
            // file may remain.
            isDbAvailable = false;
        }
        return isDbAvailable;
    }

    // Background task to transfer database
    class DataTransfer extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean isDataAvailable = false;
            try {
                // An IOException from the copy becomes false, so the task never throws.
                isDataAvailable = copyDataBase();
            } catch (Exception e) {
                isDataAvailable = false;
            }
            return isDataAvailable;
        }

        @Override
        protected void onPostExecute(Boolean isCopied) {
            super.onPostExecute(isCopied);
        }
    }
}
