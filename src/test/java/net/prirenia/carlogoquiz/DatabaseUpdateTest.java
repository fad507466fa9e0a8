/*
 * Robolectric tests of the database update run by MainMenuActivity. A file under
 * PREVIOUS_DB_NAMES[0] plays the older release's database, built from a copy of the shipped asset
 * and then edited. Starting the menu must leave a 330-row DB_NAME copy of the asset, carrying over
 * each row's guessed flag and non-empty saved state. The cases cover no older file, a file with
 * fewer rows or null states, a state containing a quote, and a file with no Car table.
 */
package net.prirenia.carlogoquiz;

import static net.prirenia.carlogoquiz.TestSupport.context;
import static net.prirenia.carlogoquiz.TestSupport.text;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpdateTest {

    /** An older release's file on the device: the shipped asset under the first previous name. */
    private static SQLiteDatabase olderFile() throws Exception {
        // The databases folder may not exist yet in a fresh test, so it is created first.
        File old = context().getDatabasePath(IConst.PREVIOUS_DB_NAMES[0]);
        old.getParentFile().mkdirs();
        try (InputStream in = context().getAssets().open(IConst.DB_NAME); OutputStream out = new FileOutputStream(old)) {
            in.transferTo(out);
        }
        return SQLiteDatabase.openDatabase(old.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /** Starts the main menu, which copies the new file, and returns "ca_id:guessed:state" of the rows with progress. */
    private static List<String> startAndReadProgress(String guessedShown) {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        assertEquals(guessedShown, text(menu, R.id.currentNumberOfGuessedQuestionsInGameTextView));
        List<String> rows = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context().getDatabasePath(IConst.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Binding "0" and "" keeps only rows with progress; "is not" also counts a NULL state as
        // different from "".
        try (Cursor c = db.rawQuery("select ca_id, ca_is_guessed, ca_current_game_state from Car"
                + " where ca_is_guessed != ? or ca_current_game_state is not ? order by ca_id", new String[]{"0", ""})) {
            while (c.moveToNext()) rows.add(c.getInt(0) + ":" + c.getInt(1) + ":" + c.getString(2));
        }
        // The new file always holds all 330 rows, however many the older file had.
        assertEquals(330, (int) android.database.DatabaseUtils.queryNumEntries(db, "Car"));
        db.close();
        return rows;
    }

    @Test
    public void updateCarriesGuessedRowsAndSavedStateOver() throws Exception {
        SQLiteDatabase old = olderFile();
        // Rows 1, 57 and 330 marked guessed must give 3/330 on the menu.
        old.execSQL("update Car set ca_is_guessed = ? where ca_id in (?, ?, ?)", new Object[]{1, 1, 57, 330});
        old.execSQL("update Car set ca_current_game_state = ? where ca_id = ?", new Object[]{"A#1#4#_#U#0#-1#G###IVV", 12});
        old.close();
        assertEquals(List.of("1:1:", "12:0:A#1#4#_#U#0#-1#G###IVV", "57:1:", "330:1:"), startAndReadProgress("3/330"));
    }

    @Test
    public void withoutAnOlderFileTheAssetIsCopiedAsItIs() {
        assertEquals(List.of(), startAndReadProgress("0/330"));
    }

    @Test
    public void carryOverSkipsZerosAndEmptyStatesAndSurvivesAFileWithoutCars() throws Exception {
        SQLiteDatabase old = olderFile();
        // The older file keeps rows up to 300, so 301 to 330 come from the asset untouched, and
        // only row 300 counts as guessed (1/330). Null states on rows 2 to 9 are not carried over,
        // and the apostrophe in row 299's state must survive the copy.
        old.execSQL("delete from Car where ca_id > ?", new Object[]{300});
        old.execSQL("update Car set ca_is_guessed = ? where ca_id = ?", new Object[]{1, 300});
        old.execSQL("update Car set ca_current_game_state = null where ca_id between ? and ?", new Object[]{2, 9});
        old.execSQL("update Car set ca_current_game_state = ? where ca_id = ?", new Object[]{"it's#1#-1#_###V", 299});
        old.close();
        assertEquals(List.of("299:0:it's#1#-1#_###V", "300:1:"), startAndReadProgress("1/330"));
    }

    @Test
    public void anOlderFileWithoutTheCarTableGivesAPlainCopy() throws Exception {
        SQLiteDatabase old = olderFile();
        // Without a Car table there is nothing to carry over, so the result is the asset as
        // shipped.
        old.execSQL("drop table Car");
        old.close();
        assertEquals(List.of(), startAndReadProgress("0/330"));
    }
}
