/*
 * Checks the level list reached from the main menu, and a level's question list. It covers the
 * level count, guessed counts, which levels are locked and how many guesses unlock them, each
 * question's logo and check mark, and the extras passed to the next screen. Progress is set
 * beforehand through GuessByLetterTest.markGuessed.
 */
package net.prirenia.carlogoquiz;

import static net.prirenia.carlogoquiz.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LevelAndQuestionListTest {

    static LevelListActivity levelListFromMenu() {
        MainMenuActivity menu = StartTest.startAsLauncher();
        menu.findViewById(R.id.playButton).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        return Robolectric.buildActivity(LevelListActivity.class, intent).setup().get();
    }

    /**
     * Assumes the list is scrolled to the top, so child index level - 1 is that level's row.
     */
    static View row(LevelListActivity levels, int level) {
        ListView list = levels.findViewById(R.id.levelListListView);
        View shown = list.getChildAt(level - 1); // the rows on screen, else the adapter's row
        return shown != null ? shown : list.getAdapter().getView(level - 1, null, list);
    }

    static String state(LevelListActivity levels, int level) {
        return ((TextView) row(levels, level).findViewById(R.id.levelStateTextView)).getText().toString();
    }

    @Test
    public void levelListOpensOnlyOpenLevels() {
        LevelListActivity levels = levelListFromMenu();
        // 22 levels of 15 questions make up the 330 in the total.
        assertEquals(22, ((ListView) levels.findViewById(R.id.levelListListView)).getAdapter().getCount());
        assertEquals("0/330", text(levels, R.id.currentNumberOfGuessedQuestionsTextView));
        assertEquals("Level 3", ((TextView) row(levels, 3).findViewById(R.id.levelNameTextView)).getText().toString());
        assertEquals("0/15", state(levels, 1));
        assertEquals("0/15", state(levels, 2));
        // Levels 1 and 2 are open from the start, and level 3 needs 18 guessed.
        assertEquals("Guess 18 more to unlock", state(levels, 3));

        // A locked row starts nothing and only gets an animation.
        row(levels, 3).performClick();
        assertNull(shadowOf(levels).getNextStartedActivity());
        assertNotNull(row(levels, 3).getAnimation());
        row(levels, 2).performClick();
        Intent intent = shadowOf(levels).getNextStartedActivity();
        assertEquals(QuestionListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra(IConst.LEVEL_NUMBER, 0));
    }

    @Test
    public void levelsUnlockByGuessedCountAndShowTheirOwnCounts() {
        GuessByLetterTest.markGuessed(1, 20);
        LevelListActivity levels = levelListFromMenu();
        assertEquals("20/330", text(levels, R.id.currentNumberOfGuessedQuestionsTextView));
        assertEquals("15/15", state(levels, 1));
        assertEquals("5/15", state(levels, 2));
        assertEquals("0/15", state(levels, 3));
        // Each level after 3 needs nine more: level 4 needs 27, which is 7 more than 20, and level
        // 22 needs 189, leaving 169.
        assertEquals("Guess 7 more to unlock", state(levels, 4));
        assertEquals("Guess 169 more to unlock", state(levels, 22));
    }

    @Test
    public void questionListShowsTheLevelsLogosAndOpensOne() {
        // Question 17 is the second of level 2, so it is the middle logo of the first row.
        GuessByLetterTest.markGuessed(17, 17);
        LevelListActivity levels = levelListFromMenu();
        row(levels, 2).performClick();
        QuestionListActivity questions = Robolectric.buildActivity(QuestionListActivity.class, shadowOf(levels).getNextStartedActivity()).setup().get();
        assertEquals("Level 2", text(questions, R.id.levelNumberTextView));
        ListView list = questions.findViewById(R.id.questionListListView);
        assertEquals(5, list.getAdapter().getCount());
        int[] logos = {R.id.question1InListRowDetailsImageView, R.id.question2InListRowDetailsImageView, R.id.question3InListRowDetailsImageView};
        int[] checks = {R.id.checkImage1InListRowDetailsImageView, R.id.checkImage2InListRowDetailsImageView, R.id.checkImage3InListRowDetailsImageView};
        for (int r = 0; r < 5; r++) {
            View row = list.getAdapter().getView(r, null, list);
            for (int c = 0; c < 3; c++) {
                ImageView logo = row.findViewById(logos[c]);
                boolean guessed = r == 0 && c == 1;
                assertEquals(View.VISIBLE, logo.getVisibility());
                assertNotNull(logo.getDrawable());
                // Logos of unguessed questions carry a colour filter and hide their check; the
                // guessed one has no filter and shows its check.
                assertEquals(guessed, logo.getColorFilter() == null);
                assertEquals(guessed ? View.VISIBLE : View.GONE, row.findViewById(checks[c]).getVisibility());
            }
        }
        // Row 4, column 2 is question 16 + 4 × 3 + 2 = 30, the last of level 2, sent as a string
        // extra.
        list.getAdapter().getView(4, null, list).findViewById(logos[2]).performClick();
        Intent intent = shadowOf(questions).getNextStartedActivity();
        assertEquals(GuessImageByLetterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("30", intent.getStringExtra(IConst.QUESTION_NUMBER));
    }
}
