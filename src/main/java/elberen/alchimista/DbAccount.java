package elberen.alchimista;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the local copy of the account database (machines and their aliases). The server makes
 * it and the app downloads it, so the helper creates and upgrades nothing.
 */
public class DbAccount extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;

    public DbAccount(Context context) {
        super(context, context.getFilesDir() + Global.ACC_FAST_LOCAL_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
