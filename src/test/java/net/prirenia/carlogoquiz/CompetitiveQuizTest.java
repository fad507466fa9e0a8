/*
 * Robolectric tests of competitive play in MainActivity: the 60-second timer bar, points per
 * answer, and what happens at time-out. At time-out the buttons are disabled, the score dialog is
 * shown, and the score is sent to the board for the chosen mode. A signed-out player who has
 * refused sign-in still sees the score, but nothing is sent. Submissions are read from the shadow
 * leaderboard client's log tag.
 */
package net.prirenia.carlogoquiz;

import static net.prirenia.carlogoquiz.FreeQuizTest.ROWS;
import static net.prirenia.carlogoquiz.FreeQuizTest.pick;
import static net.prirenia.carlogoquiz.QuizSupport.*;
import static net.prirenia.carlogoquiz.TestSupport.text;
import static org.junit.Assert.*;

import android.widget.Button;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CompetitiveQuizTest {

    @After
    public void signOut() {
        QuizSupport.signIn(false);
    }

    /**
     * Returns the newest submission message, or null when none has been logged.
     */
    static String submitted() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LeaderboardsClient");
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    /** 60-second bar, points per answer, time-out: buttons off, points dialog, score on the mode's board. */
    @Test
    public void competitiveClassicScoresAndSubmitsAtTimeOut() {
        QuizSupport.signIn(true);
        MainActivity activity = open(MainActivity.class, true, R.id.classicGameModeButton);
        ProgressBar timer = activity.findViewById(R.id.timerProgressBar);
        // The bar counts whole seconds down from full: max 60, starting at 60.
        assertEquals(60, timer.getMax());
        assertEquals(60, timer.getProgress());
        assertEquals("Question 1", text(activity, R.id.questionsNumberTextView));
        assertEquals(9, shown(activity, ROWS).size());

        pick(activity, true).performClick();
        assertEquals("+100", text(activity, R.id.receivedPointsForPreviousAnswerTextView));
        assertEquals("Score: 100", text(activity, R.id.currentScoreTextView));
        idle(500);
        assertEquals("Question 2", text(activity, R.id.questionsNumberTextView));
        // A wrong answer here costs 60, so the score goes from 100 to 40.
        pick(activity, false).performClick();
        assertEquals("-60", text(activity, R.id.receivedPointsForPreviousAnswerTextView));
        assertEquals("Score: 40", text(activity, R.id.currentScoreTextView));
        idle(500);

        // 500 + 500 + 29 000 ms make 30 s, so progress is 60 - 30 = 30 and the buttons are still
        // enabled.
        idle(29_000);
        assertEquals(30, timer.getProgress());
        assertTrue(shown(activity, ROWS).get(0).isEnabled());
        // Another 31 s passes the 60-second limit and ends the game.
        idle(31_000);
        for (Button b : shown(activity, ROWS)) assertFalse(b.isEnabled());
        assertEquals("You scored 40 points", message(results()));
        assertEquals("submitScore placeholder-leaderboard-guess-the-logo 40", submitted());
    }

    /** Each mode's score goes to its own board; without a signed-in player the points still show and nothing is sent. */
    @Test
    public void eachModeSubmitsToItsOwnBoardOnlyWhenSignedIn() {
        QuizSupport.signIn(true);
        MainActivity activity = open(MainActivity.class, true, R.id.yesNoGameModeButton);
        pick(activity, false).performClick();
        // Yes/no takes 80 for a wrong answer, and a negative score is still submitted.
        assertEquals("-80", text(activity, R.id.receivedPointsForPreviousAnswerTextView));
        idle(61_000);
        assertEquals("submitScore placeholder-leaderboard-true-false -80", submitted());

        activity = open(MainActivity.class, true, R.id.guessCountryGameModeButton);
        pick(activity, true).performClick();
        idle(61_000);
        assertEquals("submitScore placeholder-leaderboard-guess-the-country 100", submitted());

        QuizSupport.signIn(false);
        // Clearing the log makes sure any later submission would be new.
        ShadowLog.clear();
        // With the refusal flag set, the chooser skips the sign-in screen and opens the game
        // directly.
        activity.getSharedPreferences(IConst.APP_SHARED_PREFERENCES_NAME, 0).edit().putBoolean(IConst.USER_REFUSAL, true).commit();
        activity = open(MainActivity.class, true, R.id.classicGameModeButton);
        idle(61_000);
        assertEquals("You scored 0 points", message(results()));
        assertEquals(null, submitted());
    }
}
