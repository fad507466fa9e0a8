package net.prirenia.carlogoquiz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zzp;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the game-mode tests share: from the main menu into a quiz, and its answer buttons. */
final class QuizSupport {

    /** The main menu's other-game-modes button opens the chooser. */
    static ChooseGameModeActivity chooser() {
        TestSupport.registerSounds();
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.otherGameModesButton).performClick();
        return Robolectric.buildActivity(ChooseGameModeActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    /** Ticks free or competitive play, taps the mode's button and returns what the chooser started. */
    static Intent choose(ChooseGameModeActivity chooser, boolean competitive, int modeButton) {
        chooser.findViewById(competitive ? R.id.competitivePlayRadioButton : R.id.freePlayRadioButton).performClick();
        chooser.findViewById(modeButton).performClick();
        return shadowOf(chooser).getNextStartedActivity();
    }

    /** Opens a quiz as a player does, from the main menu on. */
    static <T extends Activity> T open(Class<T> type, boolean competitive, int modeButton) {
        return Robolectric.buildActivity(type, choose(chooser(), competitive, modeButton)).setup().get();
    }

    /** One text column of the app's own copy of the quiz database. */
    static String db(Activity activity, String sql, String id) {
        try (SQLiteDatabase db = activity.openOrCreateDatabase(IConst.DB_NAME, 0, null); Cursor cursor = db.rawQuery(sql, new String[]{id})) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    static SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(TestSupport.context());
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The ca_id the fragment holds as the right answer of the current question. */
    static String right(Fragment quiz) {
        try {
            Field field = quiz.getClass().getDeclaredField("correctAnswer");
            field.setAccessible(true);
            return (String) field.get(quiz);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The visible answer buttons of the given rows. */
    static List<Button> shown(Activity activity, int... rows) {
        List<Button> buttons = new ArrayList<>();
        for (int id : rows) {
            LinearLayout row = activity.findViewById(id);
            for (int i = 0; row.getVisibility() == View.VISIBLE && i < row.getChildCount(); i++) {
                if (row.getChildAt(i).getVisibility() == View.VISIBLE) buttons.add((Button) row.getChildAt(i));
            }
        }
        return buttons;
    }

    /** The shown button whose hint is (or, with want false, is not) the right answer. */
    static Button answer(List<Button> buttons, Fragment quiz, boolean want) {
        for (Button b : buttons) {
            if (b.getHint().toString().equals(right(quiz)) == want) return b;
        }
        throw new AssertionError("no such button");
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** The dialog hands a tap on through the main looper. */
    static void tap(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle(0);
    }

    static AlertDialog results() {
        idle(0);
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** A player signed in to Play Games (the library keeps the account in a process-wide cache). */
    static void signIn(boolean signedIn) {
        zzp cache = zzp.zzd(TestSupport.context());
        if (signedIn) cache.zzc(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN, GoogleSignInAccount.createDefault());
        else cache.clear();
    }
}
