/*
 * Checks the two hints of the guess-by-letter screen: opening the first closed letter for 10 coins
 * and removing all wrong letter buttons for 30, using the helpers of GuessByLetterTest. takeHint
 * clicks a hint button, expects the confirmation dialog with its price and confirms it. The tests
 * cover paying, too few coins, repeated letters mixed with wrongly typed ones, and hint letters
 * kept after the screen is destroyed and reopened.
 */
package net.prirenia.carlogoquiz;

import static net.prirenia.carlogoquiz.GuessByLetterTest.answer;
import static net.prirenia.carlogoquiz.GuessByLetterTest.cells;
import static net.prirenia.carlogoquiz.GuessByLetterTest.coins;
import static net.prirenia.carlogoquiz.GuessByLetterTest.open;
import static net.prirenia.carlogoquiz.GuessByLetterTest.shownLetters;
import static net.prirenia.carlogoquiz.GuessByLetterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HintsTest {

    /**
     * Fails unless the latest dialog is showing and its confirm button names the price, so a
     * changed price breaks the calling test.
     */
    static void takeHint(GuessImageByLetterActivity game, int hintButton, String price) {
        game.findViewById(hintButton).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        TextView button = confirm.findViewById(R.id.hintConfirmationButton);
        assertEquals("Take the hint for " + price + " coins", button.getText().toString());
        button.performClick();
    }

    @Test
    public void hintsOpenALetterAndRemoveTheWrongOnes() {
        GuessImageByLetterActivity game = open(1);
        // A click alone only opens the confirmation, and the balance stays 100 until takeHint
        // confirms.
        game.findViewById(R.id.openFirstClosedLetterHintImageButton).performClick();
        assertEquals("100", coins(game));
        takeHint(game, R.id.openFirstClosedLetterHintImageButton, "10");
        assertEquals("90", coins(game));
        assertEquals("[F]___", answer(game));
        takeHint(game, R.id.removeAllWrongButtonsHintImageButton, "30");
        assertEquals("60", coins(game));
        assertEquals("AIT", shownLetters(game));
    }

    @Test
    public void tooFewCoinsOfferTheCoinsDialogAndChargeNothing() {
        // 25 coins is below the 30 this hint costs.
        GuessByLetterTest.setCoins(25);
        GuessImageByLetterActivity game = open(1);
        game.findViewById(R.id.removeAllWrongButtonsHintImageButton).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        // The snackbar is posted, so the looper must run before its views exist.
        shadowOf(Looper.getMainLooper()).idle();
        View action = game.findViewById(com.google.android.material.R.id.snackbar_action);
        assertNotNull(action);
        assertEquals("Not enough coins", ((TextView) game.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        action.performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.watchAdsVideoButton));
        assertEquals("25", coins(game));
        assertEquals("____", answer(game));
        assertEquals(14, shownLetters(game).length());
    }

    @Test
    public void hintsWithRepeatedLettersAndAWrongTypedLetter() {
        GuessImageByLetterActivity game = open(15); // FERRARI, letters ONAMNROPRRTEIF
        type(game, "EF");
        // The hint puts F into the first cell, and the typed E goes back to the buttons, leaving
        // 13 of the 14 letters shown.
        takeHint(game, R.id.openFirstClosedLetterHintImageButton, "10");
        assertEquals("[F]______", answer(game));
        assertEquals("ONAMNROPRRTEI", shownLetters(game));
        type(game, "RE");
        takeHint(game, R.id.openFirstClosedLetterHintImageButton, "10");
        assertEquals("[F][E]_____", answer(game));
        type(game, "RRR");
        // The removal hint also clears the three typed R cells and leaves only the letters still
        // needed, ARRRI; the balance is 100 - 10 - 10 - 30 = 50.
        takeHint(game, R.id.removeAllWrongButtonsHintImageButton, "30");
        assertEquals("[F][E]_____", answer(game));
        assertEquals("ARRRI", shownLetters(game));
        assertEquals("50", coins(game));
        type(game, "RRARI");
        assertEquals(1, GuessByLetterTest.isGuessed(15));
    }

    @Test
    public void hintLettersSurviveLeavingAndComingBack() {
        ActivityController<GuessImageByLetterActivity> first = GuessByLetterTest.start(8);
        type(first.get(), "LM");
        takeHint(first.get(), R.id.openFirstClosedLetterHintImageButton, "10");
        String letters = shownLetters(first.get());
        // Destroys the first screen, so the reopened one must restore the typed L, the opened A
        // and the buttons from stored state.
        first.pause().stop().destroy();
        GuessImageByLetterActivity game = open(8);
        assertEquals("L[A]______[↴]___", answer(game));
        assertEquals(letters, shownLetters(game));
        // An opened hint letter is drawn in the correct-answer colour.
        assertEquals(game.getResources().getColor(R.color.correct_answer), ((TextView) cells(game).get(1)).getCurrentTextColor());
        // A typed letter can still be taken back after reopening, which returns one button to
        // view.
        cells(game).get(0).performClick();
        assertEquals("_[A]______[↴]___", answer(game));
        assertEquals(letters.length() + 1, shownLetters(game).length());
        takeHint(game, R.id.openFirstClosedLetterHintImageButton, "10");
        assertEquals("[L][A]______[↴]___", answer(game));
        type(game, "MBORGHINI");
        assertEquals(1, GuessByLetterTest.isGuessed(8));
    }
}
