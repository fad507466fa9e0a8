/*
 * Robolectric tests of free play in MainActivity: a classic round, a guess-the-country round and a
 * yes/no round, each ending in the results dialog. Other tests cover the action-bar menu, and
 * settings for choices, groups and complexity that reshape the quiz. Expected answers are looked
 * up in the app database with the db helper, using the right answer id held by the quiz fragment.
 * ROWS and pick are also used by the competitive tests.
 */
package net.prirenia.carlogoquiz;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static net.prirenia.carlogoquiz.QuizSupport.*;
import static net.prirenia.carlogoquiz.TestSupport.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceFragment;
import android.view.Menu;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FreeQuizTest {

    /**
     * Looks up a brand name by ca_id, which tells what the right button or question text must
     * show.
     */
    static final String NAME = "select ca_name from Car where ca_id = ?";
    /**
     * Answer-button rows of MainActivity, searched by shown for visible buttons.
     */
    static final int[] ROWS = {R.id.row1LinearLayout, R.id.row2LinearLayout, R.id.row3LinearLayout};

    static Fragment quiz(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.quizFragment);
    }

    static String question(MainActivity activity) {
        return text(activity, R.id.questionsNumberTextView);
    }

    static Button pick(MainActivity activity, boolean right) {
        return answer(shown(activity, ROWS), quiz(activity), right);
    }

    /** Free classic, 9 choices, a round of 5: wrong taps disable and shake, the round ends with the results, play again, back to menu. */
    @Test
    public void freeClassicRoundEndsWithTheResults() {
        // Written before the activity opens so the quiz starts with 9 choices and 5 questions.
        settings().edit().putString("pref_numberOfChoices", "9").putString("pref_numberOfQuestionsFreeMode", "5").commit();
        MainActivity activity = open(MainActivity.class, false, R.id.classicGameModeButton);
        for (int q = 1; q <= 5; q++) {
            assertEquals("Question " + q + " of 5", question(activity));
            List<Button> buttons = shown(activity, ROWS);
            assertEquals(9, buttons.size());
            Button right = answer(buttons, quiz(activity), true);
            // The right button must carry the brand name of the fragment's right answer.
            assertEquals(db(activity, NAME, right(quiz(activity))), right.getText().toString());
            Button wrong = answer(buttons, quiz(activity), false);
            // A wrong tap disables that button, shows "Incorrect!" and starts the shake animation
            // on the logo.
            wrong.performClick();
            assertFalse(wrong.isEnabled());
            assertEquals("Incorrect!", text(activity, R.id.answerTextView));
            assertNotNull(activity.findViewById(R.id.signImageView).getAnimation());
            right.performClick();
            assertEquals("Correct!", text(activity, R.id.answerTextView));
            idle(1000);
        }
        AlertDialog dialog = results();
        // Five wrong and five right taps make 10 guesses: 5 / 10 = 50.00%.
        assertEquals("10 guesses, 50.00% correct", message(dialog));
        // Back does not close the results dialog; only its buttons do.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        // The positive button plays again from question 1; the neutral button, used below,
        // finishes the activity and goes back to the menu.
        tap(dialog, BUTTON_POSITIVE);
        assertEquals("Question 1 of 5", question(activity));
        for (int q = 0; q < 5; q++) {
            pick(activity, true).performClick();
            idle(1000);
        }
        dialog = results();
        assertEquals("5 guesses, 100.00% correct", message(dialog));
        tap(dialog, BUTTON_NEUTRAL);
        assertTrue(activity.isFinishing());
    }

    /** Guess the country, 3 choices: one button names the logo's country; the round ends with the results. */
    @Test
    public void freeGuessTheCountryRound() {
        settings().edit().putString("pref_numberOfChoices", "3").putString("pref_numberOfQuestionsFreeMode", "5").commit();
        MainActivity activity = open(MainActivity.class, false, R.id.guessCountryGameModeButton);
        for (int q = 1; q <= 5; q++) {
            List<Button> buttons = shown(activity, ROWS);
            assertEquals(3, buttons.size());
            String id = right(quiz(activity));
            Button right = answer(buttons, quiz(activity), true);
            // The right button must name the English country name of the logo's brand, joined
            // through co_id.
            assertEquals(db(activity, "select co_name_en from Car join Country using (co_id) where ca_id = ?", id), right.getText().toString());
            right.performClick();
            // After the right answer, the text names the brand the logo belongs to.
            assertEquals("It is " + db(activity, NAME, id), text(activity, R.id.guessSignTextView));
            idle(1000);
        }
        assertEquals("5 guesses, 100.00% correct", message(results()));
    }

    /** True or false: two buttons, every answer moves on, the round ends with right-of-total. */
    @Test
    public void freeYesNoRound() {
        settings().edit().putString("pref_numberOfQuestionsFreeMode", "5").commit();
        MainActivity activity = open(MainActivity.class, false, R.id.yesNoGameModeButton);
        for (int q = 1; q <= 5; q++) {
            assertEquals("Question " + q + " of 5", question(activity));
            List<Button> buttons = shown(activity, ROWS);
            assertEquals(2, buttons.size());
            assertEquals("Yes", buttons.get(0).getText().toString());
            assertEquals("No", buttons.get(1).getText().toString());
            String name = db(activity, NAME, right(quiz(activity)));
            // The question names either the logo's true brand, in which case "Yes" must be the
            // right answer, or another brand, in which case "No" is.
            boolean trueName = text(activity, R.id.guessSignTextView).equals("Is this " + name + "?");
            assertEquals(trueName, buttons.get(0) == answer(buttons, quiz(activity), true));
            // Only question 1 is answered right, so the result is 1 of 5. Any answer disables both
            // buttons, and 2 s of looper time passes before the next question.
            answer(buttons, quiz(activity), q == 1).performClick();
            assertFalse(buttons.get(0).isEnabled() || buttons.get(1).isEnabled());
            idle(2000);
        }
        assertEquals("1 right answers of 5", message(results()));
    }

    /** The action-bar menu: reset quiz, share, remove ads (unpaid: nothing bought), settings, whose change restarts the quiz. */
    @Test
    public void actionBarMenuOfFreePlay() {
        // Kept as a controller so the test can later stop and restart the activity around the
        // settings change.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                QuizSupport.choose(QuizSupport.chooser(), false, R.id.classicGameModeButton)).setup();
        MainActivity activity = controller.get();
        Menu menu = ((Toolbar) activity.getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        // Four items: reset quiz, share, remove ads and settings.
        assertEquals(4, menu.size());

        pick(activity, true).performClick();
        idle(1000);
        // No round length is set here, so the default of 10 questions applies.
        assertEquals("Question 2 of 10", question(activity));
        menu.performIdentifierAction(R.id.action_reset_quiz, 0);
        assertEquals("Question 1 of 10", question(activity));

        menu.performIdentifierAction(R.id.action_share_applink, 0);
        // Sharing goes through a chooser whose EXTRA_INTENT holds the ACTION_SEND intent with the
        // share text.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));

        menu.performIdentifierAction(R.id.action_off_advertising, 0);
        // Without a store nothing is bought, so no toast appears and the menu keeps the item.
        assertNull(ShadowToast.getLatestToast());
        assertNotNull(menu.findItem(R.id.action_off_advertising));

        // Six buttons is the default number of choices.
        assertEquals(6, shown(activity, ROWS).size());
        menu.performIdentifierAction(R.id.action_settings, 0);
        // The activity is stopped first; setting 3 choices shows the restart toast, and after the
        // restart 3 buttons are shown.
        controller.pause().stop();
        ((ListPreference) SettingsTest.openSettings(shadowOf(activity).getNextStartedActivity()).findPreference("pref_numberOfChoices")).setValue("3");
        assertEquals(activity.getString(R.string.restarting_quiz), ShadowToast.getTextOfLatestToast());
        controller.restart().resume();
        assertEquals(3, shown(activity, ROWS).size());
    }

    /** Groups and complexity limit the logos; the round is cut to the pool; no group at all falls back to the first. */
    @Test
    public void groupsAndComplexityLimitTheRound() {
        // 15 questions are asked for, but group 6 at hard has only 10 logos, so the round is cut
        // to 10.
        settings().edit().putString("pref_numberOfQuestionsFreeMode", "15").commit();
        MainActivity activity = open(MainActivity.class, false, R.id.classicGameModeButton);
        // Settings changed here apply to the running quiz, which starts again at question 1 of 10.
        PreferenceFragment screen = SettingsTest.openSettings(null);
        ((MultiSelectListPreference) screen.findPreference("pref_groups")).setValues(Collections.singleton("6"));
        ((ListPreference) screen.findPreference("pref_complexityLevel")).setValue("hard");
        assertEquals("Question 1 of 10", question(activity));
        for (int q = 0; q < 10; q++) {
            // Each right answer must come from group 6, with c_complexity 1, which the hard
            // setting selects.
            assertEquals("6 1", db(activity, "select co_id || ' ' || c_complexity from Car where ca_id = ?", right(quiz(activity))));
            pick(activity, true).performClick();
            idle(1000);
        }
        assertEquals("10 guesses, 100.00% correct", message(results()));

        ((MultiSelectListPreference) screen.findPreference("pref_groups")).setValues(Collections.<String>emptySet());
        // An empty choice is stored as group "1", and the next question is taken from that group.
        assertEquals(Collections.singleton("1"), settings().getStringSet("pref_groups", null));
        assertEquals("1", db(activity, "select co_id from Car where ca_id = ?", right(quiz(activity))));
    }
}
