/*
 * Drives the game mode chooser through every mode button, with and without competitive play. It
 * checks which quiz screen each choice starts and which mode and behaviour it leaves in the static
 * fields of Game. The first test signs in, then builds each started quiz to find its fragment. The
 * second test stays signed out and answers the sign-in offer twice, checking what the app's shared
 * preferences hold afterwards. Sign-in state outlives a test, so it is reset after each one.
 */
package net.prirenia.carlogoquiz;

import static net.prirenia.carlogoquiz.QuizSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameModesTest {

    /**
     * Listed in the order of GameMode.values(): the check on Game.mode expects the button at index
     * i to select the i-th constant, so reordering either side breaks the test.
     */
    private static final int[] BUTTONS = {R.id.classicGameModeButton, R.id.yesNoGameModeButton,
            R.id.guessCountryGameModeButton, R.id.arcadeGameModeButton};

    @After
    public void signOut() {
        // Runs after every test, so a sign-in made by one test cannot make another skip the
        // sign-in offer.
        QuizSupport.signIn(false);
    }

    /** Every mode in free and in competitive play opens its quiz screen with mode and behaviour set. */
    @Test
    public void eachModeOpensItsQuizInFreeAndCompetitivePlay() {
        QuizSupport.signIn(true);
        ChooseGameModeActivity chooser = chooser();
        for (boolean competitive : new boolean[]{false, true}) {
            for (int i = 0; i < BUTTONS.length; i++) {
                Intent intent = choose(chooser, competitive, BUTTONS[i]);
                assertEquals(GameMode.values()[i], Game.mode);
                assertEquals(competitive ? GameBehaviour.COMPETITIVE : GameBehaviour.FREE, Game.behaviour);
                // Only arcade starts the several-pictures screen, which has its own fragment id;
                // the other three modes share the single-picture screen.
                boolean arcade = Game.mode == GameMode.ARCADE;
                Class<? extends Activity> screen = arcade ? MainActivitySeveralPictures.class : MainActivity.class;
                assertEquals(screen.getName(), intent.getComponent().getClassName());
                Activity quiz = Robolectric.buildActivity(screen, intent).setup().get();
                Object fragment = quiz.getFragmentManager().findFragmentById(arcade ? R.id.quizFragmentSeveralPictures : R.id.quizFragment);
                assertEquals(arcade ? QuizFragmentSeveralPictures.class : QuizFragment.class, fragment.getClass());
            }
        }
    }

    /** Not signed in: competitive play offers the sign-in; a refusal is saved and never offered again, an accepted one is not saved. */
    @Test
    public void competitivePlayOffersTheSignInUntilRefused() {
        // Makes starting an activity fail, as on a device, when no known activity answers the
        // intent, so both the sign-in intent and the quiz screens must resolve.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
        ChooseGameModeActivity chooser = chooser();
        SharedPreferences prefs = chooser.getSharedPreferences(IConst.APP_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

        assertEquals(MainActivity.class.getName(), choose(chooser, false, R.id.classicGameModeButton).getComponent().getClassName());

        // Built only to compare its component with what the chooser starts in place of the quiz.
        Intent signIn = GoogleSignIn.getClient(chooser, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).getSignInIntent();
        Intent offer = choose(chooser, true, R.id.yesNoGameModeButton);
        assertEquals(signIn.getComponent(), offer.getComponent());
        // Accepting saves no refusal flag, and the chooser then starts the chosen quiz itself.
        shadowOf(chooser).receiveResult(offer, Activity.RESULT_OK, null);
        assertFalse(prefs.getBoolean(IConst.USER_REFUSAL, false));
        assertEquals(MainActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());

        // Acceptance was not saved and the user is still signed out, so the next competitive
        // choice offers the sign-in again.
        offer = choose(chooser, true, R.id.arcadeGameModeButton);
        assertEquals(signIn.getComponent(), offer.getComponent());
        shadowOf(chooser).receiveResult(offer, Activity.RESULT_CANCELED, null);
        assertTrue(prefs.getBoolean(IConst.USER_REFUSAL, false));
        assertEquals(MainActivitySeveralPictures.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());

        // With the refusal saved, competitive play goes straight to the quiz without the offer,
        // and the behaviour stays competitive.
        assertEquals(MainActivity.class.getName(), choose(chooser, true, R.id.guessCountryGameModeButton).getComponent().getClassName());
        assertEquals(GameBehaviour.COMPETITIVE, Game.behaviour);
    }
}
