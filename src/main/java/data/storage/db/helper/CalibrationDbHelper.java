package data.storage.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper for the calibration database. Constructing it opens nothing; the database is created on
 * first use.
 */
public class CalibrationDbHelper extends SQLiteOpenHelper {

    public CalibrationDbHelper(Context context) {
        super(context, "calibration.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
