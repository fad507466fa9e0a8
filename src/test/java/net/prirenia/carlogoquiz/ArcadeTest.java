/*
 * Robolectric tests of arcade mode in MainActivitySeveralPictures: a free round where taps open
 * quarters of the logo, competitive points that depend on how many quarters were opened with the
 * score sent at time-out, a purchase callback in landscape, and the sizes produced by cutImage.
 * The QuizSupport helpers go through the mode chooser to open the activity, find the visible
 * answer buttons, advance the main looper and read the results dialog. Sign-in state set by
 * signIn(true) is reset after each test.
 */
package net.prirenia.carlogoquiz;

import static net.prirenia.carlogoquiz.QuizSupport.*;
import static net.prirenia.carlogoquiz.TestSupport.text;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class ArcadeTest {

    /**
     * ROWS are the answer-button rows that shown searches; PARTS are the four quarter views,
     * indexed 0 to 3 by part.
     */
    static final int[] ROWS = {R.id.row1LinearLayoutSeveralPictures, R.id.row2LinearLayoutSeveralPictures, R.id.row3LinearLayoutSeveralPictures};
    static final int[] PARTS = {R.id.partImageView1, R.id.partImageView2, R.id.partImageView3, R.id.partImageView4};

    @After
    public void signOut() {
        // Resets the sign-in flag so a competitive test cannot leave the next test signed in.
        QuizSupport.signIn(false);
    }

    static Fragment quiz(MainActivitySeveralPictures activity) {
        return activity.getFragmentManager().findFragmentById(R.id.quizFragmentSeveralPictures);
    }

    static Button pick(MainActivitySeveralPictures activity, boolean right) {
        // Returns a visible button that is the right or a wrong answer for the fragment's current
        // question, as answer decides.
        return answer(shown(activity, ROWS), quiz(activity), right);
    }

    static ImageView part(MainActivitySeveralPictures activity, int i) {
        return activity.findViewById(PARTS[i]);
    }

    /** Four quarters, a tap opens one; a free round ends with the results, and play again starts anew. */
    @Test
    public void freeArcadeOpensQuartersAndEndsWithTheResults() {
        // commit writes the round length synchronously, before the chooser opens the activity that
        // reads it.
        settings().edit().putString("pref_numberOfQuestionsFreeMode", "5").commit();
        MainActivitySeveralPictures activity = open(MainActivitySeveralPictures.class, false, R.id.arcadeGameModeButton);
        for (int q = 1; q <= 5; q++) {
            assertEquals("Question " + q + " of 5", text(activity, R.id.questionsNumberTextViewSeveralPictures));
            assertEquals(6, shown(activity, ROWS).size());
            // Kept so the test can show that opening quarter 0 disables only that quarter, and
            // that quarter 1's picture changes only after the right answer.
            Drawable closed = part(activity, 1).getDrawable();
            part(activity, 0).performClick();
            assertFalse(part(activity, 0).isEnabled());
            assertTrue(part(activity, 1).isEnabled());
            assertSame(closed, part(activity, 1).getDrawable());
            // Only question 1 gets a wrong guess first, giving 6 guesses for 5 right: 5 / 6 =
            // 83.33%.
            if (q == 1) pick(activity, false).performClick();
            pick(activity, true).performClick();
            assertNotSame(closed, part(activity, 1).getDrawable());
            // Lets the pause before the next question run out.
            idle(1000);
        }
        AlertDialog dialog = results();
        assertEquals("6 guesses, 83.33% correct", message(dialog));
        // The positive button plays again, so the counter goes back to question 1 and quarter 0 is
        // tappable again.
        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Question 1 of 5", text(activity, R.id.questionsNumberTextViewSeveralPictures));
        assertTrue(part(activity, 0).isEnabled());
    }

    /** In competitive play the points follow the quarters opened; time-out sends them to the arcade board. */
    @Test
    public void competitiveArcadePointsFollowTheQuartersOpened() {
        QuizSupport.signIn(true);
        MainActivitySeveralPictures activity = open(MainActivitySeveralPictures.class, true, R.id.arcadeGameModeButton);
        // Each pair is the number of quarters opened and whether the answer is right (1) or wrong
        // (0); the points expected below add up to 100 + 60 - 100 - 50 = 10.
        int[][] plays = {{1, 1}, {2, 1}, {0, 0}, {4, 0}};
        String[] points = {"+100", "+60", "-100", "-50"};
        for (int i = 0; i < plays.length; i++) {
            for (int p = 0; p < plays[i][0]; p++) part(activity, p).performClick();
            pick(activity, plays[i][1] == 1).performClick();
            assertEquals(points[i], text(activity, R.id.receivedPointsForPreviousAnswerTextViewSeveralPictures));
            idle(500);
        }
        assertEquals("Score: 10", text(activity, R.id.currentScoreTextViewSeveralPictures));
        // One minute of looper time uses up the competitive timer and ends the game.
        idle(60_000);
        assertEquals("You scored 10 points", message(results()));
        // The shadow leaderboard client logs each submission under this tag; the first entry holds
        // the arcade board and the final score.
        assertEquals("submitScore placeholder-leaderboard-arcade 10", ShadowLog.getLogsForTag("LeaderboardsClient").get(0).msg);
    }

    /** A purchase that arrives where no menu was made (landscape) still ends with its toast. */
    @Test
    @Config(qualifiers = "land")
    public void purchaseInLandscapeWithoutAMenu() {
        MainActivitySeveralPictures activity = open(MainActivitySeveralPictures.class, false, R.id.arcadeGameModeButton);
        // Calls the purchase callback directly with the ad-removal product id and no purchase
        // details.
        activity.onProductPurchased(activity.getString(R.string.product_id_off_ads), null);
        assertEquals(activity.getString(R.string.off_advertising_complete), ShadowToast.getTextOfLatestToast());
    }

    /** cutImage: with odd sizes the right and bottom quarters take the extra pixel, and the four cover the image. */
    @Test
    public void quartersOfOddSizes() throws Exception {
        settings().edit().putString("pref_numberOfQuestionsFreeMode", "5").commit();
        Fragment quiz = quiz(open(MainActivitySeveralPictures.class, false, R.id.arcadeGameModeButton));
        // setAccessible lets the test call cutImage whatever its declared access.
        Method cut = QuizFragmentSeveralPictures.class.getDeclaredMethod("cutImage", Drawable.class, int.class, int.class);
        cut.setAccessible(true);
        // 101 × 51 cannot be halved evenly: widths split 50 + 51 and heights 25 + 26, so parts 1
        // to 4 must be 50×25, 51×25, 50×26 and 51×26.
        Drawable image = new BitmapDrawable(quiz.getResources(), Bitmap.createBitmap(101, 51, Bitmap.Config.ARGB_8888));
        int[][] sizes = {{50, 25}, {51, 25}, {50, 26}, {51, 26}};
        for (int part = 1; part <= 4; part++) {
            Bitmap quarter = ((BitmapDrawable) cut.invoke(quiz, image, part, -1)).getBitmap();
            assertEquals(sizes[part - 1][0], quarter.getWidth());
            assertEquals(sizes[part - 1][1], quarter.getHeight());
        }
    }
}
