/*
 * Plays the guess-by-letter screen through its views. Helpers collect answer cells and letter
 * buttons row by row, render the answer as text, and type letters by clicking matching buttons.
 * Other helpers read or set guessed flags in the quiz database and the coin balance in shared
 * preferences, so a test can set up progress before opening a screen. The tests follow a question
 * opened from its level's list and check answer layouts, moving between questions inside a level,
 * the new-level and game-over dialogs, and the level-completion bonus. HintsTest and
 * LevelAndQuestionListTest reuse these helpers, so their output formats are part of those tests'
 * expectations.
 */
package net.prirenia.carlogoquiz;

import static net.prirenia.carlogoquiz.TestSupport.context;
import static net.prirenia.carlogoquiz.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GuessByLetterTest {

    /**
     * Registers the sounds before building the activity; the question number goes in as a string
     * extra, the same form the question list sends.
     */
    static ActivityController<GuessImageByLetterActivity> start(int question) {
        TestSupport.registerSounds();
        Intent intent = new Intent(context(), GuessImageByLetterActivity.class).putExtra(IConst.QUESTION_NUMBER, String.valueOf(question));
        return Robolectric.buildActivity(GuessImageByLetterActivity.class, intent).setup();
    }

    static GuessImageByLetterActivity open(int question) {
        return start(question).get();
    }

    /**
     * Collects the children of each row in the order the ids are given, so index 0 is the first
     * cell or button of the first row.
     */
    static List<View> children(Activity a, int... rowIds) {
        List<View> views = new ArrayList<>();
        for (int id : rowIds) {
            ViewGroup row = a.findViewById(id);
            for (int i = 0; i < row.getChildCount(); i++) views.add(row.getChildAt(i));
        }
        return views;
    }

    static List<View> cells(Activity a) {
        return children(a, R.id.textViews1LinearLayout, R.id.textViews2LinearLayout, R.id.textViews3LinearLayout);
    }

    static List<View> buttons(Activity a) {
        return children(a, R.id.buttons1LinearLayout, R.id.buttons2LinearLayout, R.id.buttons3LinearLayout, R.id.buttons4LinearLayout);
    }

    /** The visible cells' texts, a cell that is not clickable in brackets. */
    static String answer(Activity a) {
        StringBuilder s = new StringBuilder();
        for (View v : cells(a)) {
            // Stops at the first hidden cell, so cells after it are not read even if visible; an
            // empty clickable cell prints as an underscore.
            if (v.getVisibility() != View.VISIBLE) break;
            String t = ((TextView) v).getText().toString();
            s.append(v.isClickable() ? (t.isEmpty() ? "_" : t) : "[" + t + "]");
        }
        return s.toString();
    }

    /** The letters on the visible buttons, in order. */
    static String shownLetters(Activity a) {
        StringBuilder s = new StringBuilder();
        for (View b : buttons(a)) if (b.getVisibility() == View.VISIBLE) s.append(((Button) b).getText());
        return s.toString();
    }

    /**
     * For each character, clicks the first visible button with exactly that text. A clicked button
     * leaves the visible set, so a repeated letter uses the next matching button. A letter with no
     * visible button fails the test.
     */
    static void type(Activity a, String letters) {
        for (char c : letters.toCharArray()) {
            Button found = null;
            for (View b : buttons(a)) {
                if (b.getVisibility() == View.VISIBLE && ((Button) b).getText().toString().equals(String.valueOf(c))) {
                    found = (Button) b;
                    break;
                }
            }
            assertNotNull("no button " + c, found);
            found.performClick();
        }
    }

    /**
     * Opens the quiz database anew on each call; the helpers below run their statements on it
     * directly.
     */
    static SQLiteDatabase db() {
        return new ExternalDbOpenHelper(context(), IConst.DB_NAME).openDataBase();
    }

    /**
     * Marks every question numbered from..to, both ends included, as guessed; for example, 16 to
     * 23 marks eight questions.
     */
    static void markGuessed(int from, int to) {
        db().execSQL("update Car set ca_is_guessed = ? where ca_number_in_quiz between ? and ?", new Object[]{1, from, to});
    }

    /**
     * Reads ca_is_guessed of the first matching row: 1 once the question is guessed, 0 before.
     */
    static int isGuessed(int question) {
        Cursor c = db().rawQuery("select ca_is_guessed from Car where ca_number_in_quiz = ?", new String[]{String.valueOf(question)});
        c.moveToFirst();
        int v = c.getInt(0);
        c.close();
        return v;
    }

    static void setCoins(int coins) {
        // commit writes synchronously, so a screen opened afterwards already reads the new
        // balance.
        context().getSharedPreferences(IConst.APP_SHARED_PREFERENCES_NAME, 0).edit().putInt(IConst.USER_COINS_BALANCE, coins).commit();
    }

    static String coins(Activity a) {
        return text(a, R.id.currentNumberOfCoinsTextView);
    }

    static String dialogTitle() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when no dialog was shown or the latest one is no longer showing, so tests
        // can assert that no dialog appeared.
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.informationDialogTitleTextView)).getText().toString();
    }

    static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.informationDialogTextTextView)).getText().toString();
    }

    @Test
    public void guessingByLettersFromTheQuestionList() {
        TestSupport.registerSounds();
        Intent toList = new Intent(context(), QuestionListActivity.class).putExtra(IConst.LEVEL_NUMBER, 1);
        ActivityController<QuestionListActivity> listController = Robolectric.buildActivity(QuestionListActivity.class, toList).setup();
        QuestionListActivity list = listController.get();
        ListView rows = list.findViewById(R.id.questionListListView);
        rows.getChildAt(0).findViewById(R.id.question1InListRowDetailsImageView).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        // Pauses the list as the system would when the game screen comes forward, so the later
        // resume refreshes its rows.
        listController.pause();
        GuessImageByLetterActivity game = Robolectric.buildActivity(GuessImageByLetterActivity.class, intent).setup().get();
        assertEquals("Question 1 of 15", text(game, R.id.questionNumberInLevelTextView));
        assertEquals("____", answer(game));

        type(game, "FI");
        assertEquals("FI__", answer(game));
        // Clicking a filled cell takes its letter back, and the next typed letter fills that empty
        // cell again.
        cells(game).get(0).performClick();
        assertEquals("_I__", answer(game));
        type(game, "F");
        assertEquals("FI__", answer(game));
        game.findViewById(R.id.deleteAllEnteredLettersImageButton).performClick();
        assertEquals("____", answer(game));
        // After clearing, all 14 letter buttons are visible again.
        assertEquals(14, shownLetters(game).length());

        // A wrong full answer shakes the logo, leaves the question unguessed and keeps the info
        // button hidden.
        type(game, "TIAF");
        assertNotNull(game.findViewById(R.id.imageForGuessingImageView).getAnimation());
        assertEquals(0, isGuessed(1));
        assertEquals(View.INVISIBLE, game.findViewById(R.id.showInfoImageButton).getVisibility());

        game.findViewById(R.id.deleteAllEnteredLettersImageButton).performClick();
        type(game, "FIAT");
        assertEquals(1, isGuessed(1));
        // The balance starts at 100, so one correct answer at +10 gives 110.
        assertEquals("110", coins(game));
        assertEquals("Correct! +10", text(game, R.id.correctCaptionTextView));
        assertEquals(View.VISIBLE, game.findViewById(R.id.correctAnswerFlexboxLayout).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.showInfoImageButton).getVisibility());
        assertEquals(View.INVISIBLE, game.findViewById(R.id.allButtonsLinearLayout).getVisibility());

        game.findViewById(R.id.backToQuestionListImageButton).performClick();
        assertTrue(game.isFinishing());
        listController.resume();
        // Runs the main-looper work of the resumed list before its first row is checked for the
        // guessed mark.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.checkImage1InListRowDetailsImageView).getVisibility());
    }

    @Test
    public void answerCellsAndWrapCells() {
        // Bracketed cells are fixed and never typed into; typing only the letters, as for
        // questions 8 and 239, still completes the answer.
        assertEquals("_____[ ]__[↴]____", answer(open(3)));
        assertEquals("_____[-]__[↴]___", answer(open(6)));
        assertEquals("________[↴]___", answer(open(8)));
        assertEquals("_________", answer(open(27)));
        assertEquals("________[-]____", answer(open(31)));
        assertEquals("_______[ ][]______", answer(open(239)));
        assertEquals("_________[ ]________", answer(open(251)));
        GuessImageByLetterActivity game = open(8);
        type(game, "LAMBORGHINI");
        assertEquals(1, isGuessed(8));
        game = open(239);
        type(game, "FARADAYFUTURE");
        assertEquals(1, isGuessed(239));
    }

    @Test
    public void previousAndNextStayInsideTheLevel() {
        // Question 16 is the first of level 2, so previous stays on it, and next goes to question
        // 17.
        GuessImageByLetterActivity game = open(16); // LAND ROVER
        game.findViewById(R.id.previousQuestionImageButton).performClick();
        assertEquals("Question 1 of 15", text(game, R.id.questionNumberInLevelTextView));
        assertEquals("____[ ]___[↴]__", answer(game));
        game.findViewById(R.id.nextQuestionImageButton).performClick();
        assertEquals("Question 2 of 15", text(game, R.id.questionNumberInLevelTextView));
        assertEquals("______", answer(game)); // NISSAN

        // Question 30 is the last of level 2: next stays on it, and after a correct answer the
        // next-question button closes the screen.
        game = open(30); // BENTLEY
        game.findViewById(R.id.nextQuestionImageButton).performClick();
        assertEquals("Question 15 of 15", text(game, R.id.questionNumberInLevelTextView));
        type(game, "BENTLEY");
        game.findViewById(R.id.nextQuestionButton).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void newLevelDialogEveryNinthGuessedFromLevelThree() {
        // Eight marked plus FIAT gives nine guessed, which opens no dialog; eight more plus TESLA
        // gives 18, which unlocks level 3.
        markGuessed(16, 23);
        type(open(1), "FIAT");
        assertEquals(null, dialogTitle());
        markGuessed(24, 31);
        type(open(2), "TESLA");
        assertEquals("Congratulations!", dialogTitle());
        assertEquals("A new level has been unlocked", dialogText());

        // Marking 4 to 330 leaves only question 3, so guessing it completes all 330 and shows the
        // final message instead.
        markGuessed(4, 330);
        type(open(3), "ASTONMARTIN");
        assertEquals("Congratulations!", dialogTitle());
        assertEquals(context().getString(R.string.the_game_is_completely_over_thank_you), dialogText());
    }

    @Test
    public void fifteenthGuessedOfALevelPaysTheBonusOnce() {
        // With 3 to 15 marked, only questions 1 and 2 of level 1 remain; FIAT is the 14th guessed
        // and pays only the usual 10.
        markGuessed(3, 15);
        GuessImageByLetterActivity game = open(1);
        type(game, "FIAT");
        assertEquals("110", coins(game));
        assertEquals(null, dialogTitle());
        game.findViewById(R.id.nextQuestionButton).performClick();
        type(game, "TESLA");
        // TESLA is the 15th: the balance rises by 60 from 110, the answer and the level bonus
        // together.
        assertEquals("170", coins(game));
        assertEquals("The level is completed!", dialogTitle());
        // Leaving the question, returning and reopening the screen must not pay the bonus again,
        // so the balance stays 170.
        game.findViewById(R.id.previousQuestionImageButton).performClick();
        game.findViewById(R.id.nextQuestionImageButton).performClick();
        assertEquals("170", coins(open(2)));
    }
}
