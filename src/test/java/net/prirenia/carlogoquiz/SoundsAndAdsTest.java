/*
 * Tests the click sound and the interstitial ads. Sound is checked through every MediaPlayer
 * created during a menu start and a Play click. Ads are counted from messages logged under the
 * InterstitialAd tag, one per ad shown. The ad tests reach their screens through
 * GuessByLetterTest's helpers or a free classic quiz set to five questions.
 */
package net.prirenia.carlogoquiz;

import static net.prirenia.carlogoquiz.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundsAndAdsTest {

    private static List<ShadowMediaPlayer> clickPlayButton() {
        TestSupport.registerSounds();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener is set before the menu is built, so players created during setup are
        // counted too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.playButton).performClick();
        return players;
    }

    @Test
    public void aClickPlaysTheClickSoundWhileSoundIsOn() {
        List<ShadowMediaPlayer> players = clickPlayButton();
        // Exactly one player, started, playing the raw click resource.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(DataSource.toDataSource("android.resource://" + context().getPackageName() + "/" + R.raw.click),
                players.get(0).getDataSource());
    }

    @Test
    public void noSoundWhenSoundIsOff() {
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("pref_soundMode", "off").commit();
        // With pref_soundMode off, not even a player is created.
        assertEquals(0, clickPlayButton().size());
    }

    private static List<String> adsShown() {
        List<String> shown = new ArrayList<>();
        // Each entry is one message, such as "shown: " followed by the ad unit id.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InterstitialAd")) shown.add(item.msg);
        return shown;
    }

    /** Marks the first questions guessed, then guesses the next one letter by letter. */
    private static void guessWith(int alreadyGuessed) {
        SQLiteDatabase db = GuessByLetterTest.db();
        // The comparison stores 1 for quiz numbers up to alreadyGuessed and 0 beyond.
        db.execSQL("update Car set ca_is_guessed = (ca_number_in_quiz <= ?)", new Object[]{alreadyGuessed});
        String answer;
        try (Cursor c = db.rawQuery("select ca_name from Car where ca_number_in_quiz = ?", new String[]{String.valueOf(alreadyGuessed + 1)})) {
            c.moveToFirst();
            // Letters are typed in upper case, without spaces or hyphens.
            answer = c.getString(0).toUpperCase().replace(" ", "").replace("-", "");
        }
        GuessImageByLetterActivity guess = GuessByLetterTest.open(alreadyGuessed + 1);
        GuessByLetterTest.type(guess, answer);
        // The info button appears once the logo counts as guessed.
        assertEquals(View.VISIBLE, guess.findViewById(R.id.showInfoImageButton).getVisibility());
    }

    @Test
    public void everySeventhGuessedLogoShowsAnInterstitial() {
        String shown = "shown: " + context().getString(R.string.mobile_ads_block_id_in_game_guess_by_letters);
        // Guessing the 7th logo shows one ad, the 8th shows none and the 14th shows a second; the
        // log keeps earlier entries within the test.
        guessWith(6);
        assertEquals(List.of(shown), adsShown());
        guessWith(7);
        assertEquals(List.of(shown), adsShown());
        guessWith(13);
        assertEquals(List.of(shown, shown), adsShown());
    }

    @Test
    public void aFinishedFreeQuizShowsAnInterstitial() {
        Game.mode = GameMode.CLASSIC;
        Game.behaviour = GameBehaviour.FREE;
        // Five questions, so the quiz finishes inside the loop.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("pref_numberOfQuestionsFreeMode", "5").commit();
        MainActivity quiz = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView answer = quiz.findViewById(R.id.answerTextView);
        for (int question = 1; question <= 5; question++) {
            assertEquals(List.of(), adsShown());
            // Taps shown, enabled buttons in row order until the answer text says the answer is
            // correct.
            answering:
            for (int row : new int[]{R.id.row1LinearLayout, R.id.row2LinearLayout, R.id.row3LinearLayout}) {
                LinearLayout buttons = quiz.findViewById(row);
                for (int i = 0; i < buttons.getChildCount(); i++) {
                    View button = buttons.getChildAt(i);
                    if (button.isShown() && button.isEnabled()) button.performClick();
                    if (answer.getText().toString().equals(quiz.getString(R.string.correct_answer))) break answering;
                }
            }
            // Two seconds pass the pause before the next question, which is 1000 ms by the classic
            // default.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        // Only the finished quiz logs an ad, with the second block's id.
        assertEquals(List.of("shown: " + quiz.getString(R.string.mobile_ads_block2_id)), adsShown());
    }
}
