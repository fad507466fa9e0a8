/*
 * Tests the settings screen: each list preference's default value and summary, and the
 * clear-all-progress question. Answering it either keeps or wipes guessed logos, saved game state,
 * coins and the daily bonus record. Each test opens SettingsActivity and reaches its
 * PreferenceFragment through the content view. The clearing test writes progress straight into the
 * database and shared preferences, then checks the result through that database and a fresh main
 * menu.
 */
package net.prirenia.carlogoquiz;

import static net.prirenia.carlogoquiz.TestSupport.context;
import static net.prirenia.carlogoquiz.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The fragment is the one placed in android.R.id.content, the activity's root.
     */
    static PreferenceFragment openSettings(Intent intent) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void everyPreferenceShowsItsDefault() {
        PreferenceFragment fragment = openSettings(null);
        // Each row holds a key, its stored default value and the summary shown to the player.
        String[][] lists = {
                {"pref_soundMode", context().getString(R.string.default_sound_mode), "On"},
                {"pref_stopTimeBeforeLoadingNextQuestionClassicGameMode", "1000", "1 s"},
                {"pref_stopTimeBeforeLoadingNextQuestionYesNoGameMode", "2000", "2 s"},
                {"pref_numberOfChoices", "6", "6"},
                {"pref_complexityLevel", context().getString(R.string.default_complexity_level), "Normal"},
                {"pref_numberOfQuestionsFreeMode", "10", "10"}};
        for (String[] list : lists) {
            ListPreference preference = (ListPreference) fragment.findPreference(list[0]);
            assertEquals(list[0], list[1], preference.getValue());
            assertEquals(list[0], list[2], preference.getSummary().toString());
        }
        // All eight groups are selected by default.
        assertEquals(new HashSet<>(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8")),
                ((MultiSelectListPreference) fragment.findPreference("pref_groups")).getValues());
        assertEquals(context().getString(R.string.pref_clear_all_progress_title),
                fragment.findPreference("pref_clearAllProgressInMainGameMode").getTitle().toString());
    }

    /** Taps the "clear all progress" row of the settings list and returns the question asked. */
    private static AlertDialog askToClear() {
        PreferenceFragment fragment = openSettings(null);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        // Finds the row by the identity of its preference object and clicks it as a tap would.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == fragment.findPreference("pref_clearAllProgressInMainGameMode")) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
            }
        }
        // The question is an appcompat AlertDialog, hence the androidx cast.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context().getString(R.string.all_progress_in_the_main_game_mode_will_be_cleared_are_you_sure),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    /**
     * Counts Car rows matching a where clause with one bound value.
     */
    private static int count(SQLiteDatabase db, String where, String value) {
        try (Cursor c = db.rawQuery("select count(*) from Car where " + where, new String[]{value})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void clearAllProgressAsksThenResetsProgressCoinsAndBonus() {
        // The first menu start grants today's bonus, so a bonus after clearing shows that clearing
        // reset it.
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        ExternalDbOpenHelper helper = new ExternalDbOpenHelper(context(), IConst.DB_NAME);
        SQLiteDatabase db = helper.openDataBase();
        // Sets twenty logos as guessed and one saved game state, for the clearing to undo.
        db.execSQL("update Car set ca_is_guessed = ? where ca_id <= ?", new Object[]{1, 20});
        db.execSQL("update Car set ca_current_game_state = ? where ca_id = ?", new Object[]{"A#1#3#_###V", 21});
        SharedPreferences prefs = context().getSharedPreferences(IConst.APP_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        prefs.edit().putInt(IConst.USER_COINS_BALANCE, 480).commit();

        AlertDialog no = askToClear();
        no.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs what the button posted to the main looper before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(no.isShowing());
        // Declining leaves the 20 guessed logos, the saved state and the 480 coins.
        assertEquals(20, count(db, "ca_is_guessed = ?", "1"));
        assertEquals(1, count(db, "ca_current_game_state != ?", ""));
        assertEquals(480, prefs.getInt(IConst.USER_COINS_BALANCE, 0));

        askToClear().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context().getString(R.string.cleared), ShadowToast.getTextOfLatestToast());
        // Reads through a fresh helper after clearing.
        db = new ExternalDbOpenHelper(context(), IConst.DB_NAME).openDataBase();
        // Nothing guessed, no saved state, and coins back to 100.
        assertEquals(0, count(db, "ca_is_guessed != ?", "0"));
        assertEquals(0, count(db, "ca_current_game_state != ?", ""));
        assertEquals(100, prefs.getInt(IConst.USER_COINS_BALANCE, 0));

        Dialog before = ShadowDialog.getLatestDialog();
        // 100 coins plus the 50 bonus make 150; progress reads 0/330, and a new bonus dialog is
        // the latest.
        MainMenuActivity again = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        assertEquals("150", text(again, R.id.currentCoinsBalanceTextView));
        assertEquals("0/330", text(again, R.id.currentNumberOfGuessedQuestionsInGameTextView));
        assertTrue(ShadowDialog.getLatestDialog() != before);
        helper.close();
    }
}
