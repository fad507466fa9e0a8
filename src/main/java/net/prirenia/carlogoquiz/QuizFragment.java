package net.prirenia.carlogoquiz;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class QuizFragment extends Fragment implements IConst {

    BillingProcessor bp;

    private Handler handler;

    private LinearLayout[] guessLinearLayout; // rows of answer buttons
    private TextView questionNumberTextView; // shows current question #
    private ImageView signImageView; // displays sign
    private TextView guessSignTextView;
    private TextView answerTextView; // displays correct answer
    private TextView currentScoreTextView;
    private TextView receivedPointsForPreviousAnswerTextView;
    private ProgressBar timerProgressBar;
    private Animation leftToRightAnimation;
    private Animation rightToLeftShakeAnimation;
    private Animation shakeAnimation; // animation for incorrect guess

    private SharedPreferences sharedPreferences;

    private InterstitialAd mInterstitialAd;

    private SQLiteDatabase database;
    private ExternalDbOpenHelper dbOpenHelper;

    // all proper signs in our game
    private List<String> allProperSignsList;
    private List<String> quizSignsList; // sign ID's for current quiz

    private SecureRandom random; // used to generate random question

    private Set<String> groupsSet; // groups of country
    private String complexity; // complexity levels
    private String correctAnswer; // correct answer for current question
    private int totalGuesses; // number of guesses made in the current quiz
    private int correctAnswers; // number of correctly guessed answers for the quiz
    private int guessRows; // number of rows displaying guess buttons
    private int SIGNS_IN_QUIZ = 10; // number of all signs in each quiz
    /**
     * Set by resetQuiz in free mode, and used for the question counter and for end-of-round
     * checks.
     */
    private int SIGNS_IN_QUIZ_THIS_ROUND = 10; // same as above, but limited by the number of available signs (for free game mode only)

    private CountDownTimer timer;
    private Score score;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_quiz, container, false);

        allProperSignsList = new ArrayList<>();
        quizSignsList = new ArrayList<>();
        random = new SecureRandom();
        handler = new Handler();

        currentScoreTextView = (TextView) view.findViewById(R.id.currentScoreTextView);
        receivedPointsForPreviousAnswerTextView = (TextView) view.findViewById(R.id.receivedPointsForPreviousAnswerTextView);
        timerProgressBar = (ProgressBar) view.findViewById(R.id.timerProgressBar);
        questionNumberTextView = (TextView) view.findViewById(R.id.questionsNumberTextView);
        signImageView = (ImageView) view.findViewById(R.id.signImageView);
        guessSignTextView = (TextView) view.findViewById(R.id.guessSignTextView);
        guessLinearLayout = new LinearLayout[3];
        guessLinearLayout[0] = (LinearLayout) view.findViewById(R.id.row1LinearLayout);
        guessLinearLayout[1] = (LinearLayout) view.findViewById(R.id.row2LinearLayout);
        guessLinearLayout[2] = (LinearLayout) view.findViewById(R.id.row3LinearLayout);
        answerTextView = (TextView) view.findViewById(R.id.answerTextView);

        // Every button in all three rows shares one listener, including buttons that are hidden
        // later.
        for (LinearLayout row : guessLinearLayout) {
            for (int column = 0; column < row.getChildCount(); column++) {
                Button button = (Button) row.getChildAt(column);
                button.setOnClickListener(guessButtonListener);
            }
        }

        questionNumberTextView.setText(getResources().getString(R.string.first_question));

        // opens the existing database (signs)
        dbOpenHelper = new ExternalDbOpenHelper(getActivity(), DB_NAME);
        // This connection stays open for the fragment's lifetime and is used by every query below.
        database = dbOpenHelper.openDataBase();

        if (Game.behaviour == GameBehaviour.COMPETITIVE) {

            score = new Score();
            timerProgressBar.setMax(Game.NUMBER_OF_SECONDS_IN_COMPETITIVE_MODE);

            // The timer runs one second longer than the limit and ticks every second. With a
            // 60-second limit it runs for 61 000 ms; the first tick, a little under 61 000,
            // divides down to 60, so the bar starts full at its maximum.
            timer = new CountDownTimer(1000 * (Game.NUMBER_OF_SECONDS_IN_COMPETITIVE_MODE + 1), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    try {
                        // Whole seconds left, rounded down.
                        timerProgressBar.setProgress((int) (millisUntilFinished / 1000));
                    }
                    catch (Exception e) { }
                }
                @Override
                public void onFinish() {
                    // Time is up: buttons are disabled, an ad may be shown, the score dialog
                    // opens, and the score is sent to the leaderboard for the current mode.
                    try {
                        disableButtons();
                        showInterstitialAd();
                        // Stays -1 if the mode matches no case below.
                        int leaderBoardStringID = -1;
                        switch (Game.mode) {
                            case CLASSIC:
                                leaderBoardStringID = R.string.leaderboard_guess_the_logo_top_players;
                                break;
                            case GUESSCOUNTRY:
                                leaderBoardStringID = R.string.leaderboard_guess_the_country_top_players;
                                break;
                            case YESNO:
                                leaderBoardStringID = R.string.leaderboard_true__false_top_players;
                                break;
                        }
                        TestResultDialogFragment quizResults = TestResultDialogFragment.newInstance(score.getValue());
                        quizResults.show(getChildFragmentManager(), "quiz results");
                        Games.getLeaderboardsClient(getActivity(), GoogleSignIn.getLastSignedInAccount(getActivity()))
                                .submitScore(getString(leaderBoardStringID), score.getValue());
                    }
                    catch (Exception e) { }
                }
            };

            leftToRightAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.left_to_right);
            rightToLeftShakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.right_to_left);
        }

        else if (Game.behaviour == GameBehaviour.FREE) {

            timerProgressBar.setVisibility(View.GONE);
            currentScoreTextView.setVisibility(View.GONE);
            receivedPointsForPreviousAnswerTextView.setVisibility(View.GONE);

            shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        }

        return view;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Only competitive mode creates a timer.
        if (Game.behaviour == GameBehaviour.COMPETITIVE) {
            try {
                timer.cancel();
            }
            catch (Exception e) { }
        }
        try {
            // Closes the database opened in onCreateView.
            dbOpenHelper.close(); // close the database connection
        }
        catch (Exception e) { }
    }

    // updates guessRows on SharedPreferences change
    public void updateGuessRows(SharedPreferences sharedPreferences) {

        // hide all the buttons
        for (LinearLayout layout : guessLinearLayout) {
            layout.setVisibility(View.GONE);
        }

        // get number of guess buttons that should be displayed
        if (Game.mode == GameMode.CLASSIC || Game.mode == GameMode.GUESSCOUNTRY) {

            if (Game.behaviour == GameBehaviour.COMPETITIVE) {
                // Competitive classic and country modes always show all three rows.
                guessRows = 3; // default is 3 (for guessRows variable)
            }
            else if (Game.behaviour == GameBehaviour.FREE) {
                // The stored preference is a string such as "6". For example, 6 choices gives 2
                // rows.
                int choices = Integer.parseInt(sharedPreferences.getString("pref_numberOfChoices", getString(R.string.default_number_of_choices))); // 3, 6 or 9
                guessRows = choices / 3; // 1, 2 or 3
            }
            for (int row = 0; row < guessRows; row++) {
                guessLinearLayout[row].setVisibility(View.VISIBLE); // display appropriate guess buttons
            }
        }

        else if (Game.mode == GameMode.YESNO) {

            guessLinearLayout[0].setVisibility(View.VISIBLE);

            // disable unused rows
            guessLinearLayout[1].setEnabled(false);
            guessLinearLayout[1].setVisibility(View.GONE);
            guessLinearLayout[2].setEnabled(false);
            guessLinearLayout[2].setVisibility(View.GONE);

            // The third child of the first row is hidden, and the first two children become the
            // Yes and No buttons.
            Button middleButton = (Button) guessLinearLayout[0].getChildAt(2);
            middleButton.setEnabled(false);
            middleButton.setText("");
            middleButton.setVisibility(View.GONE);


            Button leftButton = (Button) guessLinearLayout[0].getChildAt(0);
            leftButton.setText(R.string.yes);

            Button rightButton = (Button) guessLinearLayout[0].getChildAt(1);
            rightButton.setText(R.string.no);

            // making buttons bigger if one row
            try {
                leftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                ViewGroup.MarginLayoutParams leftParams = (ViewGroup.MarginLayoutParams) leftButton.getLayoutParams();
                leftParams.leftMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
                leftParams.rightMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());

                ViewGroup.MarginLayoutParams rightParams = (ViewGroup.MarginLayoutParams) rightButton.getLayoutParams();
                rightParams.leftMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
                rightParams.rightMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
            }
            catch (Exception e) { }
        }
    }

    // updates groups on SharedPreferences change
    public void updateGroups(SharedPreferences sharedPreferences) {

        // Kept for resetQuiz, which writes the fallback group back to these preferences.
        this.sharedPreferences = sharedPreferences;

        if (Game.behaviour == GameBehaviour.COMPETITIVE) {

            groupsSet = new HashSet<>(Arrays.asList(getResources().getStringArray(R.array.groups_id_list)));
        }

        else if (Game.behaviour == GameBehaviour.FREE) {

            // If nothing is saved yet, every group is selected and that choice is saved.
            groupsSet = sharedPreferences.getStringSet("pref_groups", null);
            if (groupsSet == null) {
                groupsSet = new HashSet<>(Arrays.asList(getResources().getStringArray(R.array.groups_id_list)));
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putStringSet("pref_groups", groupsSet);
                editor.commit();
            }
        }
    }

    // updates complexity on SharedPreferences change
    public void updateComplexity(SharedPreferences sharedPreferences) {

        if (Game.behaviour == GameBehaviour.COMPETITIVE) {
            complexity = getString(R.string.hard_complexity_level); // default is Hard
        }

        else if (Game.behaviour == GameBehaviour.FREE) {
            complexity = sharedPreferences.getString("pref_complexityLevel", getString(R.string.default_complexity_level));
        }
    }

    public void updateNumberOfQuestionsInFreeGameMode(SharedPreferences sharedPreferences) {
        // The requested length; resetQuiz can lower SIGNS_IN_QUIZ_THIS_ROUND if fewer signs are
        // available.
        SIGNS_IN_QUIZ = Integer.parseInt(sharedPreferences.getString("pref_numberOfQuestionsFreeMode", getString(R.string.default_number_of_questions_free_mode)));
        SIGNS_IN_QUIZ_THIS_ROUND = SIGNS_IN_QUIZ;
    }

    // stores the billing processor used to check the ad-free purchase
    public void putBillingProcessor(BillingProcessor bp) {
        this.bp = bp;
    }

    // quiz setup (and reset) method
    public void resetQuiz() {

        allProperSignsList.clear(); // empty list of signs of proper difficulty/groups

        // An empty group selection falls back to all groups in competitive mode. In free mode it
        // falls back to the single default group, which is saved and reported to the player.
        if (groupsSet == null || groupsSet.size() == 0) {

            if (Game.behaviour == GameBehaviour.COMPETITIVE) {

                groupsSet = new HashSet<>(Arrays.asList(getResources().getStringArray(R.array.groups_id_list)));
            }

            else if (Game.behaviour == GameBehaviour.FREE) {

                // Uses the preferences stored by updateGroups, so updateGroups must run before
                // resetQuiz in free mode.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                groupsSet = new HashSet<>();
                groupsSet.add(getResources().getString(R.string.default_group_id));
                editor.putStringSet("pref_groups", groupsSet);
                editor.commit();
                Toast.makeText(getActivity(), R.string.default_group_message, Toast.LENGTH_LONG).show();
            }
        }

        // add car ID's from the appropriate groups and difficulty to allProperSignsList
        String condition;

        for (String group : groupsSet) {

            // The default complexity level takes every sign in the group, whatever its complexity.
            if (complexity.equals(getString(R.string.default_complexity_level))) {
                // Group "8" matches every co_id of 8 or higher. Any other group matches its co_id
                // exactly.
                condition = "co_id " + (group.equals("8") ? ">=" : "=") + " ?";
                Cursor cursor = database.query("Car", new String[]{"ca_id"}, condition, new String[]{group}, null, null, "RANDOM()");
                cursor.moveToFirst();

                if (!cursor.isAfterLast()) {
                    do {
                        allProperSignsList.add(cursor.getString(0));
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }

            else {
                // Any complexity other than the default level also restricts the results to rows
                // with c_complexity = 1.
                condition = "co_id " + (group.equals("8") ? ">=" : "=") + " ? AND " + "c_complexity" + " = 1";
                Cursor cursor = database.query("Car", new String[]{"ca_id"}, condition, new String[]{group}, null, null, "RANDOM()");
                cursor.moveToFirst();

                if (!cursor.isAfterLast()) {
                    do {
                        allProperSignsList.add(cursor.getString(0));
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        }

        // Counters start from zero for each quiz, in every mode.
        correctAnswers = 0; // reset the number of correct answers made
        totalGuesses = 0; // reset the number of sign guessed in the quiz
        quizSignsList.clear(); // clear prior list of quiz signs

        // add random car ID's from allProperSignsList to quizSignsList
        int SIGNS_IN_DATABASE = allProperSignsList.size(); // number of signs in internal database (for free game mode only)

        if (Game.behaviour == GameBehaviour.COMPETITIVE) {

            // Competitive mode queues every matching sign. The round is ended by the timer, not by
            // running out of questions.
            quizSignsList = new ArrayList<>(allProperSignsList);
        }

        else if (Game.behaviour == GameBehaviour.FREE) {

            // Limits the round to the number of signs available; otherwise the loop below could
            // never collect enough distinct IDs. For example, 7 available and 10 requested gives a
            // 7-question round.
            if (SIGNS_IN_DATABASE < SIGNS_IN_QUIZ) {
                SIGNS_IN_QUIZ_THIS_ROUND = SIGNS_IN_DATABASE;
            }
            else {
                SIGNS_IN_QUIZ_THIS_ROUND = SIGNS_IN_QUIZ;
            }
            int i = 1;

            // Draws random indices until enough distinct IDs are collected. Duplicate draws are
            // ignored and do not advance i, so the loop relies on allProperSignsList holding at
            // least SIGNS_IN_QUIZ_THIS_ROUND distinct IDs.
            while (i <= SIGNS_IN_QUIZ_THIS_ROUND) {
                int randomCarIndex = random.nextInt(SIGNS_IN_DATABASE); // select a random index between 0 and SIGNS_IN_DATABASE (size of allProperSignsList)

                String randomCarId = allProperSignsList.get(randomCarIndex); // extract random sign ID from allProperSignsList via index we got above

                if (!quizSignsList.contains(randomCarId)) { // if new quiz list doesn't contain new random sign

                    quizSignsList.add(randomCarId); // add this sign ID to quizSignsList
                    ++i;
                }
            }
        }

        if (Game.behaviour == GameBehaviour.COMPETITIVE) {

            // Each new competitive quiz starts from a zero score and restarts the countdown.
            score.reset();
            currentScoreTextView.setText(getResources().getString(R.string.current_score, score.getValue()));
            receivedPointsForPreviousAnswerTextView.setText("");
            // Restarting the timer also refills the progress bar on its first tick.
            timer.start();
        }

        loadNextSign(); // start the quiz by loading first sign
    }

    // asks list for a sign ID
    private void loadNextSign() {

        // Shuffling before remove(0) picks a random remaining sign, and removing it means no sign
        // repeats within a quiz.
        Collections.shuffle(quizSignsList); // shuffle quizSignsList
        correctAnswer = quizSignsList.remove(0); // remove & return top sign ID from quizSignsList
        answerTextView.setText(""); // clear prior answer text

        if (Game.behaviour == GameBehaviour.COMPETITIVE) {
            // Competitive mode has no fixed length, so only the current question number is shown.
            questionNumberTextView.setText(getResources().getString(R.string.question_competitive, (totalGuesses + 1)));
        }

        else if (Game.behaviour == GameBehaviour.FREE) {
            // In free yes/no mode every guess moves to the next question, so the number shown
            // counts guesses; in the other modes it counts correct answers.
            questionNumberTextView.setText(getResources().getString(R.string.question, (Game.mode == GameMode.YESNO ? totalGuesses : correctAnswers) + 1, SIGNS_IN_QUIZ_THIS_ROUND));
        }


        // load the next sign, which is at the front of quizSignsList
        // reference to AssetManager (extract sign image from asset)
        AssetManager assets = getActivity().getAssets();

        // Country mode shows the uncovered logo straight away, since the question is about the
        // country, not the logo.
        if (Game.mode == GameMode.GUESSCOUNTRY) {

            // get an InputStream to the asset representing the next sign and try using the InputStream
            InputStream stream;
            try {
                // load the asset as an input stream, then use it to create a Drawable and display it in signImageView
                stream = assets.open("signs/" + correctAnswer + ".png");
                Drawable signDrawable = Drawable.createFromStream(stream, correctAnswer);
                stream.close();
                signImageView.setImageDrawable(signDrawable);
            }
            catch (IOException exception) {
                Log.e("CarLogoQuiz", "ОШИБКА ЗАГРУЗКИ ca_id = " + correctAnswer, exception);
            }
        }

        else {
            // get an InputStream to the asset representing the next sign and try using the InputStream
            InputStream stream;
            // Other modes show the covered image first and fall back to the uncovered one when no
            // covered asset exists.
            try {
                // load the asset as an input stream, then use it to create a Drawable and display it in signImageView
                stream = assets.open("covered/" + correctAnswer + ".png");
                Drawable signDrawable = Drawable.createFromStream(stream, correctAnswer);
                stream.close();
                signImageView.setImageDrawable(signDrawable);
            }
            catch (IOException exception) {
                // fall back to the uncovered image
                try {
                    stream = assets.open("signs/" + correctAnswer + ".png");
                    Drawable signDrawable = Drawable.createFromStream(stream, correctAnswer);
                    stream.close();
                    signImageView.setImageDrawable(signDrawable);
                }
                catch (IOException e) {
                    Log.e("CarLogoQuiz", "ОШИБКА ЗАГРУЗКИ ca_id = " + correctAnswer, e);
                }
            }
        }

        if (Game.mode == GameMode.CLASSIC) {

            Collections.shuffle(allProperSignsList); // shuffle all signs
            // move the correct answer to the end of the list
            int indexOfCorrectAnswer = allProperSignsList.indexOf(correctAnswer);
            // Moves the correct answer to the end of the shuffled list, so the size check below
            // keeps it off every button until it is placed on purpose.
            allProperSignsList.add(allProperSignsList.remove(indexOfCorrectAnswer));

            // add 3, 6, or 9 guess buttons based on the value of guessRows
            List<Button> buttons = new ArrayList<>();
            // district buttons into 3 groups of length 3 (to later make appropriate number of buttons visible in order to display guessRows proper rows)
            for (int row = 0; row < guessRows; row++) {
                for (int column = 0; column < guessLinearLayout[row].getChildCount(); column++) {

                    // get reference to button to configure
                    Button answerButton = (Button) guessLinearLayout[row].getChildAt(column);

                    // if the number of sign IDs in allProperSignsList is greater than index row*3 + column, then assign the row*3 + column's text to answerButton and display them
                    if (allProperSignsList.size() - 1 > row * 3 + column) {

                        answerButton.setEnabled(true);
                        answerButton.setVisibility(View.VISIBLE);
                        answerButton.setBackground(getResources().getDrawable(R.drawable.answer_button_shape));
                        answerButton.setText(getSignName(allProperSignsList.get(row * 3 + column)));
                        answerButton.setHint(allProperSignsList.get(row * 3 + column));
                        buttons.add(answerButton);
                    }

                    else { // hide unused buttons

                        answerButton.setEnabled(false);
                        answerButton.setText("");
                        answerButton.setVisibility(View.GONE);
                    }
                }
            }

            // randomly replace one button with name of correct car
            int randomPosition = random.nextInt(buttons.size());
            Button randomButton = buttons.get(randomPosition);
            randomButton.setText(getSignName(correctAnswer));
            randomButton.setHint(correctAnswer);
        }

        else if (Game.mode == GameMode.YESNO) {

            guessLinearLayout[0].getChildAt(0).setEnabled(true);
            guessLinearLayout[0].getChildAt(0).setBackground(getResources().getDrawable(R.drawable.answer_button_shape));

            guessLinearLayout[0].getChildAt(1).setEnabled(true);
            guessLinearLayout[0].getChildAt(1).setBackground(getResources().getDrawable(R.drawable.answer_button_shape));

            guessSignTextView.setTextColor(Color.BLACK);
            guessSignTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

            // Picks a true or false logo/name pairing with equal odds. The correct answer's ID
            // goes into the hint of the button that is right for that pairing: Yes when the name
            // is true, No when it is false.
            if (random.nextInt(2) == 0) { // true logo/name combination
                guessSignTextView.setText(Html.fromHtml(getString(R.string.question_text, getSignName(correctAnswer))));
                ((Button) guessLinearLayout[0].getChildAt(0)).setHint(correctAnswer);
                ((Button) guessLinearLayout[0].getChildAt(1)).setHint("-1");
            }

            else { // false logo/name combination
                guessSignTextView.setText(Html.fromHtml(getString(R.string.question_text, getWrongSignNameForYesNoGameMode(correctAnswer))));
                ((Button) guessLinearLayout[0].getChildAt(0)).setHint("-1");
                ((Button) guessLinearLayout[0].getChildAt(1)).setHint(correctAnswer);
            }

        }

        else if (Game.mode == GameMode.GUESSCOUNTRY) {

            guessSignTextView.setText(getString(R.string.guess_cars_country));

            Collections.shuffle(allProperSignsList); // shuffle all signs

            // move the correct answer to the end of the list
            int indexOfCorrectAnswer = allProperSignsList.indexOf(correctAnswer);
            allProperSignsList.add(allProperSignsList.remove(indexOfCorrectAnswer));

            List<Button> buttons = new ArrayList<>();

            // get the country ID of the current sign
            Cursor cursor = database.query("Car", new String[]{"co_id"}, "ca_id = ?", new String[]{correctAnswer}, null, null, null);
            cursor.moveToFirst();
            String correctCountryID = cursor.getString(0);
            cursor.close();

            // get 9 random country names other than the correct country
            List<String> allCountryNamesList = new ArrayList<>();
            // The name column is chosen by language, giving co_name_ followed by the value from
            // Game.getLanguage().
            cursor = database.query("Country", new String[]{"co_name_" + Game.getLanguage()}, "co_id != ?", new String[]{correctCountryID}, null, null, "RANDOM()");
            cursor.moveToFirst();
            // Takes the first 9 rows of a random order of every country except the correct one;
            // these become the distractor names.
            for (int i = 0; i < 9; i++) {
                allCountryNamesList.add(cursor.getString(0));
                cursor.moveToNext();
            }
            cursor.close();
            Collections.shuffle(allCountryNamesList);

            // add 3, 6, or 9 guess buttons based on the value of guessRows
            // district buttons into 3 groups of length 3 (to later make appropriate number of buttons visible in order to display guessRows proper rows)
            for (int row = 0; row < guessRows; row++) {

                for (int column = 0; column < guessLinearLayout[row].getChildCount(); column++) {

                    // get reference to button to configure
                    Button answerButton = (Button) guessLinearLayout[row].getChildAt(column);

                    // if the number of sign IDs in allProperSignsList is greater than index row*3 + column, then assign the row*3 + column's text to answerButton and display them
                    if (allProperSignsList.size() - 1 > row * 3 + column) {

                        answerButton.setEnabled(true);
                        answerButton.setVisibility(View.VISIBLE);
                        answerButton.setBackground(getResources().getDrawable(R.drawable.answer_button_shape));
                        answerButton.setText(allCountryNamesList.get(row * 3 + column));
                        answerButton.setHint("-1");
                        buttons.add(answerButton);
                    }

                    else { // hide unused buttons

                        answerButton.setEnabled(false);
                        answerButton.setText("");
                        answerButton.setVisibility(View.GONE);
                    }
                }
            }

            // randomly replace one button with name of country
            int randomPosition = random.nextInt(buttons.size());
            Button randomButton = buttons.get(randomPosition);
            randomButton.setText(getCountryName(correctCountryID));
            // The correct country button gets the sign ID, not the country ID, as its hint,
            // because onClick compares hints with correctAnswer. All other country buttons keep
            // "-1".
            randomButton.setHint(correctAnswer);
        }
    }

    // method for loading next sign
    private void loadNextSignWithDelay() {

        // Runs loadNextSign on this fragment's handler after the pause given by Game; any
        // exception it throws is discarded.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    loadNextSign();
                }
                catch (Exception e) { }
            }
        }, Game.getStopTimeBeforeLoadingNextQuestion(getActivity()));

    }

    // disables all the guess buttons
    private void disableButtons() {

        // Only the rows currently in use are disabled; rows beyond guessRows are already hidden.
        if (Game.mode == GameMode.CLASSIC || Game.mode == GameMode.GUESSCOUNTRY) {
            for (int row = 0; row < guessRows; row++) {
                LinearLayout guessRow = guessLinearLayout[row];
                for (int column = 0; column < guessRow.getChildCount(); column++) {
                    guessRow.getChildAt(column).setEnabled(false);
                }
            }
        }

        else if (Game.mode == GameMode.YESNO) {
            guessLinearLayout[0].getChildAt(0).setEnabled(false);
            guessLinearLayout[0].getChildAt(1).setEnabled(false);
        }
    }

    // gets sign name from database by it's ID
    private String getSignName(String signID) {

        String signName = "";

        // If several rows share the ID, the last row's name wins. When no row matches, the result
        // is "".
        Cursor cursor = database.query("Car", new String[]{"ca_name"}, "ca_id = ?", new String[]{signID}, null, null, null);
        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            do {
                signName = cursor.getString(0).trim();
            }
            while (cursor.moveToNext());
        }
        cursor.close();

        return signName;
    }

    // returns country name based on it's ID
    private String getCountryName(String countryID) {

        Cursor cursor = database.query("Country", new String[]{"co_name_" + Game.getLanguage()}, "co_id = ?", new String[]{countryID}, null, null, null);
        cursor.moveToFirst();
        String countryName = cursor.getString(0);
        cursor.close();

        return countryName;
    }

    // gets random fake sign name from database by it's ID for Yes/No game mode
    private String getWrongSignNameForYesNoGameMode(String signID) {
        String signName;

        // The wrong name is taken at random from the whole Car table, not limited to the selected
        // groups or complexity.
        Cursor cursor = database.query("Car", new String[]{"ca_name"}, "ca_id != ?", new String[]{signID}, null, null, "RANDOM()");
        cursor.moveToFirst();

        signName = cursor.getString(0).trim();

        cursor.close();

        return signName;
    }

    private void showInterstitialAd() {

        // No ad is shown once the ad-free product has been purchased. bp must be set through
        // putBillingProcessor before this is called.
        if (!bp.isPurchased(getString(R.string.product_id_off_ads))) {

            // This block is the fallback used when no behaviour or mode below matches.
            int blockIntegerID = R.string.mobile_ads_block1_id;

            if (Game.behaviour == GameBehaviour.FREE) {
                switch (Game.mode) {
                    case CLASSIC:
                        blockIntegerID = R.string.mobile_ads_block2_id;
                        break;
                    case GUESSCOUNTRY:
                        blockIntegerID = R.string.mobile_ads_block3_id;
                        break;
                    case YESNO:
                        blockIntegerID = R.string.mobile_ads_block4_id;
                        break;
                }
            }
            else if (Game.behaviour == GameBehaviour.COMPETITIVE) {
                switch (Game.mode) {
                    case CLASSIC:
                        blockIntegerID = R.string.mobile_ads_block6_id;
                        break;
                    case GUESSCOUNTRY:
                        blockIntegerID = R.string.mobile_ads_block7_id;
                        break;
                    case YESNO:
                        blockIntegerID = R.string.mobile_ads_block8_id;
                        break;
                }
            }

            mInterstitialAd = new InterstitialAd(getActivity());

            // set the ad unit ID
            mInterstitialAd.setAdUnitId(getString(blockIntegerID));

            // The ad is shown as soon as it finishes loading, whenever that happens.
            AdListener adListener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    // show the ad once it is loaded
                    mInterstitialAd.show();
                }
            };

            // Set the AdListener.
            mInterstitialAd.setAdListener(adListener);

            AdRequest adRequest = new AdRequest.Builder().build();

            // Load ads into Interstitial Ads
            mInterstitialAd.loadAd(adRequest);
        }
    }

    // called when user guesses a sign
    private Button.OnClickListener guessButtonListener = new Button.OnClickListener() {
        @Override
        public void onClick(View v) {

            Button selectedAnswerButton = ((Button) v);
            ++totalGuesses;

            // The hint carries the option's sign ID. Wrong options hold either another sign ID or
            // "-1", so a match with correctAnswer decides the result.
            String receivedAnswer = selectedAnswerButton.getHint().toString();

            if (receivedAnswer.equals(correctAnswer)) { // correct answer chosen

                disableButtons();

                Game.playButtonSound(SoundType.RIGHT, getActivity());

                // A correct guess reveals the uncovered logo.
                try {
                    InputStream stream = getActivity().getAssets().open("signs/" + correctAnswer + ".png");
                    Drawable signDrawable = Drawable.createFromStream(stream, correctAnswer);
                    stream.close();
                    signImageView.setImageDrawable(signDrawable);
                }
                catch (IOException e) {
                }

                ++correctAnswers;

                answerTextView.setText(getString(R.string.correct_answer));
                answerTextView.setTextColor(getResources().getColor(R.color.correct_answer));

                if (Game.behaviour == GameBehaviour.COMPETITIVE) {
                    // The text shows the points returned by Score for a correct answer in this
                    // mode.
                    receivedPointsForPreviousAnswerTextView.startAnimation(rightToLeftShakeAnimation);
                    receivedPointsForPreviousAnswerTextView.setText(score.correctAnswer(Game.mode));
                    receivedPointsForPreviousAnswerTextView.setTextColor(getResources().getColor(R.color.correct_answer));
                }

                if (Game.mode == GameMode.YESNO) {
                    guessSignTextView.setTextColor(getResources().getColor(R.color.green_dark));
                    guessSignTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    guessSignTextView.setText(Html.fromHtml(getString(R.string.question_text_right_answer, getSignName(correctAnswer))));
                }

                selectedAnswerButton.setBackgroundColor(getResources().getColor(R.color.correct_answer));

                if (Game.mode == GameMode.GUESSCOUNTRY) {
                    guessSignTextView.setText(Html.fromHtml(getString(R.string.question_text_right_answer, getSignName(correctAnswer))));
                }

                // In free mode, classic and country rounds end once every question has been
                // answered correctly, because wrong guesses there do not advance. Yes/no rounds
                // end after a fixed number of guesses, right or wrong.
                if ((Game.behaviour != GameBehaviour.COMPETITIVE) && (correctAnswers == SIGNS_IN_QUIZ_THIS_ROUND || (Game.mode == GameMode.YESNO && totalGuesses == SIGNS_IN_QUIZ_THIS_ROUND))) { // quiz is over

                    showInterstitialAd();

                    TestResultDialogFragment quizResults = null;
                    if (Game.mode == GameMode.CLASSIC || Game.mode == GameMode.GUESSCOUNTRY) {
                        // For classic and country modes the dialog receives the total guesses,
                        // wrong ones included, together with the round length.
                        quizResults = TestResultDialogFragment.newInstance(totalGuesses, SIGNS_IN_QUIZ_THIS_ROUND);
                    }

                    else if (Game.mode == GameMode.YESNO) {
                        quizResults = TestResultDialogFragment.newInstance(SIGNS_IN_QUIZ_THIS_ROUND, correctAnswers);
                    }

                    quizResults.show(getChildFragmentManager(), "quiz results");
                }

                else { // continue quiz - load next sign after delay
                    loadNextSignWithDelay();
                }

            }

            else { // answer was incorrect

                // In free classic and country modes only the chosen button is disabled, so the
                // player keeps guessing the same sign.
                selectedAnswerButton.setEnabled(false);

                Game.playButtonSound(SoundType.WRONG, getActivity());

                // The shake animation is loaded only in free mode, and the slide animations below
                // only in competitive mode.
                if (Game.behaviour != GameBehaviour.COMPETITIVE) {
                    signImageView.startAnimation(shakeAnimation); // play shake
                }

                answerTextView.setText(getString(R.string.incorrect_answer));
                answerTextView.setTextColor(getResources().getColor(R.color.incorrect_answer)); // display incorrect in red

                if (Game.behaviour == GameBehaviour.COMPETITIVE) {

                    receivedPointsForPreviousAnswerTextView.startAnimation(leftToRightAnimation);
                    receivedPointsForPreviousAnswerTextView.setText(score.wrongAnswer(Game.mode));
                    receivedPointsForPreviousAnswerTextView.setTextColor(getResources().getColor(R.color.incorrect_answer));
                }

                // In competitive mode and in yes/no mode a wrong answer ends the question: the
                // answer is revealed and the next sign follows.
                if (Game.behaviour == GameBehaviour.COMPETITIVE || Game.mode == GameMode.YESNO) { // in competitive mode and yesno game mode

                    disableButtons();

                    try {
                        InputStream stream = getActivity().getAssets().open("signs/" + correctAnswer + ".png");
                        Drawable signDrawable = Drawable.createFromStream(stream, correctAnswer);
                        stream.close();
                        signImageView.setImageDrawable(signDrawable);
                    }
                    catch (IOException e) {
                    }

                    // if yes/no game mode we have left/right button. if false sign, then right button is clicked, if true, then left
                    if (Game.mode == GameMode.YESNO) {
                        guessSignTextView.setTextColor(getResources().getColor(R.color.red_dark));
                        guessSignTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                        guessSignTextView.setText(Html.fromHtml(getString(R.string.question_text_right_answer, getSignName(correctAnswer))));
                    }

                    else if (Game.behaviour == GameBehaviour.COMPETITIVE) {
                        // highlight the correct answer button
                        for (int row = 0; row < guessRows; row++) {
                            LinearLayout guessRow = guessLinearLayout[row];
                            for (int column = 0; column < guessRow.getChildCount(); column++) {
                                Button guessButton = (Button) guessRow.getChildAt(column);

                                // The break leaves only the current row; the remaining rows are
                                // still scanned.
                                if (guessButton.getHint().toString().equals(correctAnswer)) {
                                    guessButton.setBackgroundColor(getResources().getColor(R.color.correct_answer));
                                    break;
                                }
                            }
                        }

                        if (Game.mode == GameMode.GUESSCOUNTRY) {
                            guessSignTextView.setText(Html.fromHtml(getString(R.string.question_text_right_answer, getSignName(correctAnswer))));
                        }
                    }
                    selectedAnswerButton.setBackgroundColor(getResources().getColor(R.color.incorrect_answer));

                    // This check is reached in free mode only for yes/no, where each guess
                    // consumes a question.
                    if (Game.behaviour != GameBehaviour.COMPETITIVE && totalGuesses == SIGNS_IN_QUIZ_THIS_ROUND) { // quiz is over

                        showInterstitialAd();

                        TestResultDialogFragment quizResults = TestResultDialogFragment.newInstance(SIGNS_IN_QUIZ_THIS_ROUND, correctAnswers);
                        quizResults.show(getChildFragmentManager(), "quiz results");
                        }

                    else { // continue quiz - load next sign after delay
                        loadNextSignWithDelay();
                    }
                }
            } // else
            // The score text is refreshed after every guess in competitive mode.
            if (Game.behaviour == GameBehaviour.COMPETITIVE) currentScoreTextView.setText(getResources().getString(R.string.current_score, score.getValue()));
        } // onClick()
    }; // guessButtonListener
}
