/*
 * Four mode buttons share one click listener that sets Game.mode from the tapped button and
 * Game.behaviour from the competitive radio button, then either starts the quiz or first launches
 * the Google Play Games sign-in. The sign-in is launched only for competitive play, only when no
 * player is signed in, and only while the USER_REFUSAL flag in the app preferences is unset. Its
 * answer comes back in onActivityResult, which stores a non-OK result as a refusal and then calls
 * the same startGame. startGame sends ARCADE to MainActivitySeveralPictures and every other mode
 * to MainActivity.
 */
package net.prirenia.carlogoquiz;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Chooses Game.mode and Game.behaviour and opens the quiz. Before a competitive game a player who
 * is not signed in to Google Play Games, and has not refused it before, is offered the sign-in once.
 */
public class ChooseGameModeActivity extends AppCompatActivity implements IConst {

    /**
     * Links the sign-in launch in the listener to its answer in onActivityResult; any other
     * request code gets only the super call there.
     */
    private static final int REQUEST_CODE_SIGN_IN = 9001;

    private RadioButton competitivePlayRadioButton;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_game_mode);

        // Read by the listener and written by onActivityResult, both of which can only run after
        // onCreate has set this field.
        sharedPreferences = getSharedPreferences(APP_SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        competitivePlayRadioButton = (RadioButton) findViewById(R.id.competitivePlayRadioButton);

        findViewById(R.id.classicGameModeButton).setOnClickListener(gameModeButtonListener);
        findViewById(R.id.yesNoGameModeButton).setOnClickListener(gameModeButtonListener);
        findViewById(R.id.guessCountryGameModeButton).setOnClickListener(gameModeButtonListener);
        findViewById(R.id.arcadeGameModeButton).setOnClickListener(gameModeButtonListener);
    }

    /**
     * A field initializer runs during construction, so the listener already exists when onCreate
     * registers it on the buttons.
     */
    private View.OnClickListener gameModeButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Game.playButtonSound(SoundType.CLICK, getApplicationContext());

            // Only the four buttons registered in onCreate use this listener, so one case always
            // matches.
            switch (v.getId()) {
                case R.id.classicGameModeButton:
                    Game.mode = GameMode.CLASSIC;
                    break;
                case R.id.yesNoGameModeButton:
                    Game.mode = GameMode.YESNO;
                    break;
                case R.id.guessCountryGameModeButton:
                    Game.mode = GameMode.GUESSCOUNTRY;
                    break;
                case R.id.arcadeGameModeButton:
                    Game.mode = GameMode.ARCADE;
                    break;
            }
            // Read at click time, so the radio choice in force at the tap decides; an unchecked
            // button means FREE.
            Game.behaviour = competitivePlayRadioButton.isChecked() ? GameBehaviour.COMPETITIVE : GameBehaviour.FREE;

            // scores reach the leaderboards only for a signed-in player
            if (Game.behaviour == GameBehaviour.COMPETITIVE && !Game.isGoogleSignedIn(ChooseGameModeActivity.this)
                    && !sharedPreferences.getBoolean(USER_REFUSAL, false)) {
                // The sign-in screen's answer arrives in onActivityResult under
                // REQUEST_CODE_SIGN_IN, and the game is started from there rather than here.
                Intent signInIntent = GoogleSignIn.getClient(ChooseGameModeActivity.this,
                        GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).getSignInIntent();
                startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);
            } else {
                startGame();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            // a refused or failed sign-in is not offered again; the game starts either way
            if (resultCode != RESULT_OK) {
                sharedPreferences.edit().putBoolean(USER_REFUSAL, true).apply();
            }
            startGame();
        }
    }

    /**
     * Picks the screen from Game.mode as set by the last tap: ARCADE opens the several-pictures
     * activity, while CLASSIC, YESNO and GUESSCOUNTRY share MainActivity.
     */
    private void startGame() {
        if (Game.mode == GameMode.ARCADE) {
            startActivity(new Intent(this, MainActivitySeveralPictures.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
    }
}
