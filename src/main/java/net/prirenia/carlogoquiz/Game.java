/*
 * Holds app-wide mutable game settings as static fields and provides static helpers used across
 * screens. They read the delay before the next question from default SharedPreferences and map the
 * device language to a content code. Other helpers play short sounds, check for a cached Google
 * sign-in and turn a question number into its level number.
 */
package net.prirenia.carlogoquiz;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Locale;

public class Game {

    /**
     * Shared static state; getStopTimeBeforeLoadingNextQuestion reads it, and competitive play
     * ignores the stored delay preference.
     */
    public static GameBehaviour behaviour = GameBehaviour.COMPETITIVE;

    public static GameMode mode = GameMode.CLASSIC;

    /**
     * Competitive play always returns 500. Otherwise YESNO reads its own key, and every other mode
     * shares the classic key. The stored string is parsed to an int, with the default taken from a
     * string resource.
     */
    public static int getStopTimeBeforeLoadingNextQuestion(Context context) {
        if(Game.behaviour == GameBehaviour.COMPETITIVE) {
            // we don't provide an ability to change value of this preference in competitive mode
            return 500;
        }

        if (mode == GameMode.YESNO) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            return Integer.parseInt(sharedPref.getString("pref_stopTimeBeforeLoadingNextQuestionYesNoGameMode",
                    context.getString(R.string.default_stop_time_before_loading_next_question_yesno_game_mode)));
        } else {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            return Integer.parseInt(sharedPref.getString("pref_stopTimeBeforeLoadingNextQuestionClassicGameMode",
                    context.getString(R.string.default_stop_time_before_loading_next_question_classic_game_mode)));
        }
    }

    public static int NUMBER_OF_SECONDS_IN_COMPETITIVE_MODE = 60;

    /**
     * Languages ru, uk, be, kk and uz all map to "ru"; fr, it, de and es map to themselves;
     * anything else gives "en". For example, a device set to "uk" gets "ru", and one set to "pt"
     * gets "en". Each code goes through new Locale(...).getLanguage() so it is compared in the
     * same form Locale.getDefault() reports.
     */
    public static String getLanguage() {
        if (!Locale.getDefault().getLanguage().equals((new Locale("ru")).getLanguage())
                && !Locale.getDefault().getLanguage().equals((new Locale("uk")).getLanguage())
                && !Locale.getDefault().getLanguage().equals((new Locale("be")).getLanguage())
                && !Locale.getDefault().getLanguage().equals((new Locale("kk")).getLanguage())
                && !Locale.getDefault().getLanguage().equals((new Locale("uz")).getLanguage())) {

            if (Locale.getDefault().getLanguage().equals((new Locale("fr")).getLanguage())) {
                return "fr";
            } else if (Locale.getDefault().getLanguage().equals((new Locale("it")).getLanguage())) {
                return "it";
            } else if (Locale.getDefault().getLanguage().equals((new Locale("de")).getLanguage())) {
                return "de";
            } else if (Locale.getDefault().getLanguage().equals((new Locale("es")).getLanguage())) {
                return "es";
            } else {
                return "en";
            }
        } else {
            return "ru";
        }
    }

    /**
     * Same grouping as getLanguage, but only two results: "ru" for that language group and "en"
     * for all others.
     */
    public static String getLanguageEnRu() {
        if (!Locale.getDefault().getLanguage().equals((new Locale("ru")).getLanguage())
                && !Locale.getDefault().getLanguage().equals((new Locale("uk")).getLanguage())
                && !Locale.getDefault().getLanguage().equals((new Locale("be")).getLanguage())
                && !Locale.getDefault().getLanguage().equals((new Locale("kk")).getLanguage())
                && !Locale.getDefault().getLanguage().equals((new Locale("uz")).getLanguage())) {
            return "en";
        } else {
            return "ru";
        }
    }

    /**
     * Sound plays only while the stored sound mode equals the default sound mode string; any other
     * stored value mutes it. Each call creates a new player and releases it on completion. Any
     * exception, including one from a null player returned by create, is printed and swallowed, so
     * a sound failure does not reach the caller.
     */
    public static void playButtonSound(SoundType soundMode, Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String buttonSoundMode =
                sharedPref.getString("pref_soundMode", context.getString(R.string.default_sound_mode));

        if (buttonSoundMode.equals(context.getString(R.string.default_sound_mode))) {
            MediaPlayer mediaPlayer = null;
            try {
                switch (soundMode) {
                    case CLICK:
                        mediaPlayer = MediaPlayer.create(context, R.raw.click);
                        break;
                    case RIGHT:
                        mediaPlayer = MediaPlayer.create(context, R.raw.right);
                        break;
                    case WRONG:
                        mediaPlayer = MediaPlayer.create(context, R.raw.wrong);
                        break;
                }
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mpl) {
                        mpl.reset();
                        mpl.release();
                    }
                });
                mediaPlayer.start();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isGoogleSignedIn(Context context) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        // True whenever an account is cached, without checking whether its session is still valid.
        return (account != null);
    }

    public static int getLevelNumberByQuestionNumber(int questionNumber) {
        // With 15 questions per level, questions 1 to 15 give level 1 and 16 to 30 give level 2;
        // for example (16 - 1) / 15 + 1 = 2.
        return (questionNumber - 1) / (IConst.NUMBER_OF_QUESTIONS_IN_ONE_LEVEL) + 1;
    }
}
