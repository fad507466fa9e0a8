/*
 * Tests the first launch: the splash screen starts the main menu and finishes, and the menu shows
 * empty progress and grants a 50-coin daily bonus with a dialog. A second launch on the same day
 * goes through the same splash path, to show that the bonus is not granted again.
 */
package net.prirenia.carlogoquiz;

import static net.prirenia.carlogoquiz.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** As the launcher starts the app: the splash opens the main menu and finishes. */
    static MainMenuActivity startAsLauncher() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The splash must hand over to the main menu and finish itself.
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return Robolectric.buildActivity(MainMenuActivity.class, next).setup().get();
    }

    @Test
    public void firstStartShowsTheMenuAndTheDailyBonusOnceADay() {
        MainMenuActivity menu = startAsLauncher();
        assertEquals("0/330", text(menu, R.id.currentNumberOfGuessedQuestionsInGameTextView));
        assertEquals("0%", text(menu, R.id.percentageOfGuessedQuestionsInGameTextView));
        assertEquals(0, ((ProgressBar) menu.findViewById(R.id.numberOfGuessedQuestionsInGameProgressBar)).getProgress());
        // The 150 coins on first start include the 50-coin bonus named in the dialog.
        assertEquals("150", text(menu, R.id.currentCoinsBalanceTextView));
        Dialog bonus = ShadowDialog.getLatestDialog();
        assertTrue(bonus.isShowing());
        assertEquals(menu.getString(R.string.you_have_received_the_daily_coin_bonus, 50),
                ((TextView) bonus.findViewById(R.id.informationDialogTextTextView)).getText().toString());

        // A second launch on the same day keeps 150 coins and opens no new dialog, so the latest
        // dialog is still the first bonus.
        MainMenuActivity again = startAsLauncher();
        assertEquals("150", text(again, R.id.currentCoinsBalanceTextView));
        assertSame(bonus, ShadowDialog.getLatestDialog());
    }
}
