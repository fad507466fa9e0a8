/*
 * Provides a prebuilt SQLite database shipped in the app's assets, copying it into the app's
 * databases directory the first time it is missing. The constructor fills the static paths and
 * then opens the database at once: openDataBase calls createDataBase, which checks whether the
 * file opens and otherwise runs copyDataBase. Before the copy, the guessed flag and game state of
 * every Car row are read from the first older database file that opens. They are written into the
 * fresh copy by position. The directory used depends on the Android version.
 */
package net.prirenia.carlogoquiz;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ExternalDbOpenHelper extends SQLiteOpenHelper {

    /**
     * Fixed data path built from the package name, used below Android P.
     */
    public static String DB_PATH;
    /**
     * Parent directory of getDatabasePath, used on Android P and newer.
     */
    public static String DB_PATH_FOR_ANDROID_PIE_OR_NEWER;

    /**
     * Static and overwritten by every constructor, so all instances resolve paths with the file
     * name given last.
     */
    public static String DB_NAME;

    /**
     * Null until openDataBase first runs; after that, this same handle is returned.
     */
    public SQLiteDatabase database;
    public final Context context;

    public SQLiteDatabase getDb() {
        return database;
    }

    /**
     * The statics must be set before openDataBase, because path resolution reads them. onCreate
     * and onUpgrade are empty, so the tables come only from the copied asset file.
     */
    public ExternalDbOpenHelper(Context context, String file_name) {
        super(context, file_name, null, 1);
        this.context = context;
        DB_NAME = file_name;
        DB_PATH = String.format("//data//data//%s//databases//", context.getPackageName());

        // databases directory taken from the context, used on Android Pie and higher
        File databasePath = context.getDatabasePath("testname");
        String s = databasePath.getAbsolutePath();
        // Only the parent directory is kept, with a trailing slash; for example
        // ".../databases/testname" becomes ".../databases/".
        DB_PATH_FOR_ANDROID_PIE_OR_NEWER = s.substring(0, s.lastIndexOf("/")) + "/";

        openDataBase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    /**
     * getReadableDatabase runs before the copy so the helper has created the database file and its
     * directory for FileOutputStream to overwrite. A failed copy throws an unchecked Error, which
     * aborts the caller.
     */
    public void createDataBase() {
        boolean db_exist = checkDataBase();
        if (db_exist) {
            Log.i(this.getClass().toString(), "Database already exists");
        } else {
            this.getReadableDatabase();
            try {
                copyDataBase();
            } catch (IOException e) {
                Log.e(this.getClass().toString(), "Copying error");
                throw new Error("Error copying database!");
            }
        }
    }

    /**
     * Existence test: the file counts as present only if it opens read-only; an SQLException gives
     * false and leads to a fresh copy.
     */
    private boolean checkDataBase() {
        SQLiteDatabase tempdb = null;
        try {
            String myPath = getFullDataBasePath(DB_NAME);
            tempdb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

        } catch (SQLException e) {
            Log.e(this.getClass().toString(), "Error while checking db");
        }
        if (tempdb != null)
            tempdb.close();
        return tempdb != null;
    }

    /**
     * Three phases in order: read progress from an old database, overwrite the target with the
     * asset bytes, then write the progress back. Any failure while reading or restoring progress
     * is logged and skipped; only the byte copy can throw.
     */
    private void copyDataBase() throws IOException {

        // code for transferring progress of current user from old database to new database
        ArrayList<Integer> oldProgressOfGuessedCarsList = null;
        ArrayList<String> oldProgressOfCurrentGameStateList = null;

        try {
            SQLiteDatabase oldDatabase = null;
            // Names are tried in order and the first that opens wins; a missing file throws inside
            // the loop and the next name is tried.
            for (int i = 0; i < IConst.PREVIOUS_DB_NAMES.length; i++) {
                try {
                    oldDatabase =
                            SQLiteDatabase.openDatabase(getFullDataBasePath(IConst.PREVIOUS_DB_NAMES[i]), null,
                                    SQLiteDatabase.OPEN_READWRITE);
                    if (oldDatabase != null) {
                        break;
                    }
                } catch (Exception e) {
                    Log.e(this.getClass().toString(), "Error while opening old db or There is no old db");
                }
            }

            if (oldDatabase != null) {
                // Rows are ordered by ca_id, so list position k holds the row with the k-th
                // smallest id.
                Cursor cursor =
                        oldDatabase.rawQuery("select ca_is_guessed, ca_current_game_state from Car order by ca_id", null);
                cursor.moveToFirst();
                // With an empty table both lists stay null, and the restore step is skipped.
                if (!cursor.isAfterLast()) {
                    oldProgressOfGuessedCarsList = new ArrayList<>();
                    oldProgressOfCurrentGameStateList = new ArrayList<>();
                    do {
                        oldProgressOfGuessedCarsList.add(cursor.getInt(0)); // 0 because we query 'ca_is_guessed' column, which is on position 0
                        oldProgressOfCurrentGameStateList.add(cursor.getString(1)); // 1 because we query 'ca_current_game_state' column, which is on position 1
                    } while (cursor.moveToNext());
                }

                cursor.close();
                oldDatabase.close();
            }
        } catch (Exception e) {
            Log.e(this.getClass().toString(), "Error while work with old db");
        }


        // Copies in chunks of up to 1024 bytes and replaces any file already at the target path.
        InputStream myInput = context.getAssets().open(DB_NAME);
        String outFileName = getFullDataBasePath(DB_NAME);
        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        myOutput.close();
        myInput.close();


        // code for transferring progress of current user from old database to new database
        if (oldProgressOfGuessedCarsList != null && oldProgressOfCurrentGameStateList != null) {
            try {
                SQLiteDatabase newDatabase = null;
                try {
                    newDatabase =
                            SQLiteDatabase.openDatabase(getFullDataBasePath(DB_NAME), null,
                                    SQLiteDatabase.OPEN_READWRITE);
                } catch (Exception e) {
                    Log.e(this.getClass().toString(), "Error while opening new db");
                }

                if (newDatabase != null) {

                    // fill is_guessed field
                    for (int i = 1; i <= oldProgressOfGuessedCarsList.size(); i++) {
                        if (oldProgressOfGuessedCarsList.get(i - 1) != 0) {
                            newDatabase.execSQL("update Car set ca_is_guessed = " + oldProgressOfGuessedCarsList.get(i - 1) +
                                    " where ca_id = " + i);
                        }
                    }
                    // fill current_game_state field
                    for (int i = 1; i <= oldProgressOfCurrentGameStateList.size(); i++) {
                        // Null or empty states are skipped; non-empty ones are bound as a
                        // parameter, not concatenated into the SQL.
                        if (oldProgressOfCurrentGameStateList.get(i - 1) != null && !oldProgressOfCurrentGameStateList.get(i - 1).equals("")) {
                            newDatabase.execSQL("update Car set ca_current_game_state = ? where ca_id = " + i,
                                    new Object[]{oldProgressOfCurrentGameStateList.get(i - 1)});
                        }
                    }

                    newDatabase.close();
                }
            } catch (Exception e) {
                Log.e(this.getClass().toString(), "Error while copying progress of the user in new db");
            }
        }
    }


    /**
     * Only the first call copies or checks the file, because database is null only then.
     */
    public SQLiteDatabase openDataBase() throws SQLException {
        String myPath = getFullDataBasePath(DB_NAME);
        if (database == null) {
            createDataBase();
            database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        }
        return database;
    }


    /**
     * Closes the handle opened directly in openDataBase as well as any connection the helper
     * itself opened.
     */
    @Override
    public synchronized void close() {
        if (database != null)
            database.close();
        super.close();
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Applies to connections the helper opens, such as the one from getReadableDatabase in
        // createDataBase.
        db.disableWriteAheadLogging();
    }

    /**
     * Android P and newer use the directory taken from the context; older versions use the fixed
     * data path.
     */
    private String getFullDataBasePath(String DBName) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
                DB_PATH_FOR_ANDROID_PIE_OR_NEWER + DBName : DB_PATH + DBName;
    }

}
