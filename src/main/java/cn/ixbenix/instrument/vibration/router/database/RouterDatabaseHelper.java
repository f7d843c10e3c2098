package cn.ixbenix.instrument.vibration.router.database;

import cn.ixbenix.instrument.vibration.common.database.VibrationDatabaseHelper;
import cn.ixbenix.instrument.vibration.router.ThisApplication;

/**
 * The router app's database: the shared schema of VibrationDatabaseHelper under this app's file
 * name, at the version of its last upgrade step (23).
 */
public class RouterDatabaseHelper extends VibrationDatabaseHelper {

    private static final String DATABASE_NAME = "VibrationRouter.db";
    private static final int DATABASE_VERSION = 23;

    private static RouterDatabaseHelper instance = null;

    private RouterDatabaseHelper(android.content.Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);
    }

    /**
     * Created on first use, with the application as context, so it must not be called before
     * ThisApplication.onCreate.
     */
    public static synchronized RouterDatabaseHelper getInstance() {
        if (instance == null) {
            instance = new RouterDatabaseHelper(ThisApplication.getInstance3());
        }
        return instance;
    }
}
