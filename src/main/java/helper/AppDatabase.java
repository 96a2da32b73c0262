package helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The phrase database: table thaiphrases (one row per phrase) and table practice (one row per
 * group of ten). On first use it is copied from the shipped assets/thaiphrases.db.
 */
public class AppDatabase {

    private static final String DATABASE_NAME = "thaiphrases.db";
    private static AppDatabase instance;
    private SQLiteDatabase database;

    public static synchronized AppDatabase getInstance() {
        if (instance == null) {
            instance = new AppDatabase();
        }
        return instance;
    }

    /**
     * Opens the database of this context's app, copying the shipped one on first use. The open
     * database is kept and returned again while it stays open at the same path; another path
     * (another app context) closes it and opens that one.
     */
    public synchronized SQLiteDatabase openDatabase(Context context) {
        File file = context.getDatabasePath(DATABASE_NAME);
        if (database != null && database.isOpen() && database.getPath().equals(file.getPath())) {
            return database;
        }
        if (database != null) {
            database.close();
        }
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try (InputStream in = context.getAssets().open(DATABASE_NAME);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot copy " + DATABASE_NAME, e);
            }
        }
        database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        return database;
    }

    /**
     * Sets the flag of row _id = id in the table (thaiphrases: bookmarked, practice: favourite
     * group).
     */
    public void updateFlag(String table, int flag, int id) {
        ContentValues values = new ContentValues();
        values.put("flag", flag);
        database.update(table, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void logEvent(String name, int value, int group) {
        Log.i("AppDatabase", name + ": value " + value + ", group " + group);
    }

    public void clearBookmarks() {
        ContentValues values = new ContentValues();
        values.put("flag", 0);
        database.update("thaiphrases", values, null, null);
    }
}
