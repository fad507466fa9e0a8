/*
 * Checks the Score rules per game mode and the text of the results dialog per mode and play style.
 */
package net.prirenia.carlogoquiz;

import static net.prirenia.carlogoquiz.QuizSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuizRulesTest {

    /** Score: +100 right and -60 (-80 true or false) wrong; arcade by quarters opened; the total runs on and resets. */
    @Test
    public void scoreRulesPerMode() {
        // One Score runs through every assert, so getValue sums every answer scored.
        Score score = new Score();
        for (GameMode mode : new GameMode[]{GameMode.CLASSIC, GameMode.GUESSCOUNTRY, GameMode.YESNO}) {
            assertEquals("+100", score.correctAnswer(mode));
            // The two-argument forms give nothing outside arcade mode.
            assertEquals("+0", score.correctAnswer(mode, 1));
            assertEquals("0", score.wrongAnswer(mode, 0));
        }
        assertEquals("-60", score.wrongAnswer(GameMode.CLASSIC));
        assertEquals("-60", score.wrongAnswer(GameMode.GUESSCOUNTRY));
        assertEquals("-80", score.wrongAnswer(GameMode.YESNO));
        // Three times +100, then -60, -60 and -80, leaves 300 - 200 = 100.
        assertEquals(100, score.getValue());
        // The one-argument forms give nothing in arcade mode.
        assertEquals("+0", score.correctAnswer(GameMode.ARCADE));
        assertEquals("0", score.wrongAnswer(GameMode.ARCADE));

        // Indexed by the number opened, 0 to 5.
        String[] right = {"+0", "+100", "+60", "+40", "+20", "+0"};
        String[] wrong = {"-100", "-20", "-30", "-40", "-50", "0"};
        for (int opened = 0; opened <= 5; opened++) {
            assertEquals(right[opened], score.correctAnswer(GameMode.ARCADE, opened));
            assertEquals(wrong[opened], score.wrongAnswer(GameMode.ARCADE, opened));
        }
        // The arcade rows add 0+100+60+40+20+0 = 220 and take 100+20+30+40+50+0 = 240, so 100
        // becomes 80.
        assertEquals(100 + 220 - 240, score.getValue());
        score.reset();
        assertEquals(0, score.getValue());
    }

    /** The results text: points in competitive play whatever the mode, guesses and percentage, or right of total for true or false. */
    @Test
    public void resultsTextPerMode() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Game.behaviour and Game.mode are static and read when the dialog is shown, so each is
        // set first.
        Game.behaviour = GameBehaviour.COMPETITIVE;
        Game.mode = GameMode.YESNO;
        TestResultDialogFragment.newInstance(-140).show(host.getFragmentManager(), "c");
        assertEquals("You scored -140 points", message(results()));

        Game.behaviour = GameBehaviour.FREE;
        for (GameMode mode : new GameMode[]{GameMode.CLASSIC, GameMode.GUESSCOUNTRY, GameMode.ARCADE}) {
            Game.mode = mode;
            // The first argument is the total and the second the right answers: 3 of 7 is 42.86%.
            TestResultDialogFragment.newInstance(7, 3).show(host.getFragmentManager(), mode.name());
            assertEquals("7 guesses, 42.86% correct", message(results()));
        }
        Game.mode = GameMode.YESNO;
        // Ten asked, four right.
        TestResultDialogFragment.newInstance(10, 4).show(host.getFragmentManager(), "y");
        assertEquals("4 right answers of 10", message(results()));
    }
}
