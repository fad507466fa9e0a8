/*
 * Runs a car-logo quiz where the logo is hidden behind four quarter tiles that the player opens by
 * tapping, then picks the brand from rows of answer buttons. The code needs a call order:
 * onCreateView first, then the update methods (groups, complexity, guess rows, and the question
 * count for free mode) and putBillingProcessor, and only then resetQuiz, which builds the question
 * list from the Car table and calls loadNextSign. Each press goes through guessButtonListener,
 * which reveals the logo, scores it and either loads the next question after a delay or shows the
 * result dialog. Behaviour branches on Game.behaviour: competitive mode is timed and scored, while
 * free mode counts a set number of questions. cutImage draws every tile, whether from the question
 * image, a covered variant or the full logo.
 */
package net.prirenia.carlogoquiz;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * Shares one SecureRandom, one open database and the current correctAnswer across all handlers.
 * The listeners read correctAnswer, so loadNextSign must set it before any tile or button is
 * tapped.
 */
public class QuizFragmentSeveralPictures extends Fragment implements IConst {
    /**
     * Question count requested for free mode. SIGNS_IN_QUIZ_THIS_ROUND holds the same value capped
     * to the number of logos found, e.g. 20 requested but 12 found gives 12 for this round.
     */
    private int SIGNS_IN_QUIZ = 10;
    private int SIGNS_IN_QUIZ_THIS_ROUND = 10;

    /**
     * Every ca_id matching the selected groups and complexity. resetQuiz rebuilds it, and
     * loadNextSign reshuffles it for each question to supply the wrong choices.
     */
    private List<String> allProperSignsList;
    /**
     * Questions still to ask; loadNextSign removes one per question.
     */
    private List<String> quizSignsList;
    private SecureRandom random;
    private Score score;

    private TextView currentScoreTextViewSeveralPictures;
    private TextView receivedPointsForPreviousAnswerTextViewSeveralPictures;
    private TextView questionsNumberTextViewSeveralPictures;
    private ProgressBar timerProgressBarSeveralPictures;
    private ImageView partImageView1;
    private ImageView partImageView2;
    private ImageView partImageView3;
    private ImageView partImageView4;
    private TextView answerTextView;
    private LinearLayout[] guessLinearLayout;

    private String correctAnswer;
    /**
     * totalGuesses counts every button press, including wrong ones. correctAnswers counts only
     * right ones, and in free mode the round ends when it reaches SIGNS_IN_QUIZ_THIS_ROUND.
     */
    private int totalGuesses;
    private int correctAnswers;
    /**
     * Number of visible answer rows, set by updateGuessRows; loadNextSign and disableButtons touch
     * only these rows.
     */
    private int guessRows;

    private Handler handler;
    private Animation shakeAnimation;
    private Animation leftToRightAnimation;
    private Animation rightToLeftShakeAnimation;

    private SharedPreferences sharedPreferences;
    private Set<String> groupsSet;
    private String complexity;

    private ExternalDbOpenHelper dbOpenHelper;
    private SQLiteDatabase database;

    BillingProcessor bp;

    private CountDownTimer timer;

    /**
     * Tiles opened for the current question in competitive mode. The value is passed to Score to
     * weigh the points, and loadNextSign resets it to zero.
     */
    private int numberOfOpenedPartsOfImage = 0;
    /**
     * Size of one tile view in pixels. It stays zero until getPartImageViewSize runs after layout,
     * and while it is zero cutImage returns unscaled quarters.
     */
    private int partImageViewWidth = 0;
    private int partImageViewHeight = 0;

    private InterstitialAd mInterstitialAd;

    /**
     * Keeps getPartImageViewSize from redrawing the question-mark tiles more than once; the setter
     * lets a caller reset it.
     */
    private boolean isFirstImageWithQuestionMarkAlreadyShown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_quiz_fragment_several_pictures, container, false);
        // Views are looked up and listeners attached before any quiz state exists; the quiz itself
        // starts only when resetQuiz is called.
        allProperSignsList = new ArrayList<String>();
        quizSignsList = new ArrayList<String>();
        random = new SecureRandom();
        handler = new Handler();
        currentScoreTextViewSeveralPictures = view.findViewById(R.id.currentScoreTextViewSeveralPictures);
        receivedPointsForPreviousAnswerTextViewSeveralPictures = view.findViewById(R.id.
                receivedPointsForPreviousAnswerTextViewSeveralPictures);
        timerProgressBarSeveralPictures = view.findViewById(R.id.timerProgressBarSeveralPictures);
        questionsNumberTextViewSeveralPictures = view.findViewById(R.id.questionsNumberTextViewSeveralPictures);
        partImageView1 = view.findViewById(R.id.partImageView1);
        partImageView2 = view.findViewById(R.id.partImageView2);
        partImageView3 = view.findViewById(R.id.partImageView3);
        partImageView4 = view.findViewById(R.id.partImageView4);
        guessLinearLayout = new LinearLayout[3];
        guessLinearLayout[0] = view.findViewById(R.id.row1LinearLayoutSeveralPictures);
        guessLinearLayout[1] = view.findViewById(R.id.row2LinearLayoutSeveralPictures);
        guessLinearLayout[2] = view.findViewById(R.id.row3LinearLayoutSeveralPictures);
        answerTextView = view.findViewById(R.id.answerTextViewSeveralPictures);
        partImageView1.setOnClickListener(partImageViewListener);
        partImageView2.setOnClickListener(partImageViewListener);
        partImageView3.setOnClickListener(partImageViewListener);
        partImageView4.setOnClickListener(partImageViewListener);
        // Every child of each row is treated as an answer button, and the listener casts it to
        // Button.
        for (LinearLayout row : guessLinearLayout) {
            for (int col = 0; col < row.getChildCount(); ++col)
                row.getChildAt(col).setOnClickListener(guessButtonListener);
        }
        questionsNumberTextViewSeveralPictures.setText(getResources().getString(R.string.first_question));
        // The database stays open for the fragment's life and is closed through the helper in
        // onDestroy; resetQuiz and getSignName both query it.
        dbOpenHelper = new ExternalDbOpenHelper(getActivity(), DB_NAME);
        database = dbOpenHelper.openDataBase();
        // Competitive mode gets a score, a countdown and slide animations. Free mode hides the
        // timer and score views and uses a shake animation for wrong answers instead.
        if (Game.behaviour == GameBehaviour.COMPETITIVE) {
            score = new Score();
            timerProgressBarSeveralPictures.setMax(Game.NUMBER_OF_SECONDS_IN_COMPETITIVE_MODE);
            // Runs one second longer than the bar's maximum and ticks every second. Each tick
            // shows whole seconds left by integer division, e.g. 4500 ms left sets the bar to 4.
            timer = new CountDownTimer((Game.NUMBER_OF_SECONDS_IN_COMPETITIVE_MODE + 1) * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    try {
                        timerProgressBarSeveralPictures.setProgress((int) (millisUntilFinished / 1000));
                    }
                    catch (Exception e) {}
                }

                @Override
                public void onFinish() {
                    // In competitive mode the round ends here when time runs out, not by question
                    // count. Buttons are locked, the ad routine runs, the final score dialog is
                    // shown and the score is submitted to the leaderboard; any exception is
                    // dropped.
                    try {
                        disableButtons();
                        showInterstitialAd();
                        TestResultDialogFragment testResult = TestResultDialogFragment.newInstance(score.getValue());
                        testResult.show(getChildFragmentManager(), "quiz results");
                        Games.getLeaderboardsClient(getActivity(), GoogleSignIn.
                                getLastSignedInAccount(getActivity())).submitScore
                                (getString(R.string.leaderboard_arcade_top_players), score.getValue());
                    } catch (Exception e) {}
                }
            };
            leftToRightAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.left_to_right);
            rightToLeftShakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.right_to_left);
        }
        else if (Game.behaviour == GameBehaviour.FREE) {
            timerProgressBarSeveralPictures.setVisibility(View.GONE);
            currentScoreTextViewSeveralPictures.setVisibility(View.GONE);
            receivedPointsForPreviousAnswerTextViewSeveralPictures.setVisibility(View.GONE);
            shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        }
        return view;
    }

    /**
     * Must run after the tile views have been measured, since getWidth and getHeight return zero
     * before layout. The size of tile 1 is used for all four tiles.
     */
    public void getPartImageViewSize() {
        partImageViewWidth = partImageView1.getWidth();
        partImageViewHeight = partImageView1.getHeight();
        // On the first call the question image is redrawn at the measured size with a black fill,
        // replacing any unscaled tiles drawn before the size was known.
        if (!isFirstImageWithQuestionMarkAlreadyShown) {
            AssetManager assets = getActivity().getAssets();
            try {
                InputStream stream = assets.open("question.png");
                Drawable sign = Drawable.createFromStream(stream, "question.png");
                stream.close();
                partImageView1.setImageDrawable(cutImage(sign, 1, Color.BLACK));
                partImageView2.setImageDrawable(cutImage(sign, 2, Color.BLACK));
                partImageView3.setImageDrawable(cutImage(sign, 3, Color.BLACK));
                partImageView4.setImageDrawable(cutImage(sign, 4, Color.BLACK));
                isFirstImageWithQuestionMarkAlreadyShown = true;
            } catch (IOException e) {
                Log.e("CarLogoQuiz", "ОШИБКА ЗАГРУЗКИ question.png", e);
            }
        }
    }

    public void setFirstImageWithQuestionMarkAlreadyShown(boolean isFirstImageWithQuestionMarkAlreadyShown) {
        this.isFirstImageWithQuestionMarkAlreadyShown = isFirstImageWithQuestionMarkAlreadyShown;
    }

    @Override
    public void onDestroy() {
        // Cleanup failures are ignored. The timer exists only in competitive mode, so it is
        // cancelled only there.
        super.onDestroy();
        if (Game.behaviour == GameBehaviour.COMPETITIVE) {
            try {
                timer.cancel();
            } catch (Exception e) {}
        }
        try {
            dbOpenHelper.close();
        } catch (Exception e) {}
    }

    /**
     * Hides all rows first so that lowering the choice count leaves no stale row visible.
     * Competitive mode always uses three rows; free mode divides the chosen count by three, e.g.
     * "6" gives two rows.
     */
    public void updateGuessRows(SharedPreferences sharedPreferences) {
        for (LinearLayout row : guessLinearLayout)
            row.setVisibility(View.GONE);
        if (Game.behaviour == GameBehaviour.COMPETITIVE)
            guessRows = 3;
        else if (Game.behaviour == GameBehaviour.FREE) {
            String choices = sharedPreferences.getString(
                    "pref_numberOfChoices", getString(R.string.default_number_of_choices));
            guessRows = Integer.parseInt(choices) / 3;
        }
        for (int row = 0; row < guessRows; ++row) {
            guessLinearLayout[row].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also stores the preferences for resetQuiz, which writes the fallback group to them in free
     * mode, so this must be called first. Competitive mode always uses every group id. Free mode
     * reads the saved set and, when none is saved yet, saves and uses every group id.
     */
    public void updateGroups(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
        if (Game.behaviour == GameBehaviour.COMPETITIVE) {
            groupsSet = new HashSet<>(Arrays.asList(getResources().getStringArray(R.array.groups_id_list)));
        }
        else if (Game.behaviour == GameBehaviour.FREE) {
            groupsSet = sharedPreferences.getStringSet("pref_groups", null);
            if (groupsSet == null) {
                groupsSet = new HashSet<String>(Arrays.asList(getResources().getStringArray(R.array.groups_id_list)));
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putStringSet("pref_groups", groupsSet);
                editor.commit();
            }
        }
    }

    /**
     * Competitive mode forces the hard level, and free mode reads the saved one. resetQuiz
     * compares this value with the default level string, so it must be set before resetQuiz runs.
     */
    public void updateComplexity(SharedPreferences sharedPreferences) {
        if (Game.behaviour == GameBehaviour.COMPETITIVE) {
            complexity = getString(R.string.hard_complexity_level);
        }
        else if (Game.behaviour == GameBehaviour.FREE) {
            complexity = sharedPreferences.getString("pref_complexityLevel", getString(R.string.default_complexity_level));
        }
    }

    /**
     * Sets both counts to the saved value, which must parse as an integer. resetQuiz may later
     * lower SIGNS_IN_QUIZ_THIS_ROUND to the number of logos found.
     */
    public void updateNumberOfQuestionsInFreeGameMode(SharedPreferences sharedPreferences) {
        String number = sharedPreferences.getString("pref_numberOfQuestionsFreeMode", getString(R.string.default_number_of_questions_free_mode));
        SIGNS_IN_QUIZ = Integer.parseInt(number);
        SIGNS_IN_QUIZ_THIS_ROUND = SIGNS_IN_QUIZ;
    }

    /**
     * showInterstitialAd checks the ad-removal purchase through this processor, so it must be
     * supplied before any round can end.
     */
    public void putBillingProcessor(BillingProcessor bp) {
        this.bp = bp;
    }

    /**
     * Builds the pool of logos, picks this round's questions and resets the counters (and, in
     * competitive mode, the score and timer), then shows the first question.
     */
    public void resetQuiz() {
        allProperSignsList.clear();
        // An empty group selection falls back to all groups in competitive mode. In free mode it
        // falls back to the single default group, which is saved and announced with a toast.
        if (groupsSet == null || groupsSet.size() == 0) {
            if (Game.behaviour == GameBehaviour.COMPETITIVE)
                groupsSet = new HashSet<String>(Arrays.asList(getResources().getStringArray(R.array.groups_id_list)));
            else if (Game.behaviour == GameBehaviour.FREE) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                groupsSet = new HashSet<String>();
                groupsSet.add(getResources().getString(R.string.default_group_id));
                editor.putStringSet("pref_groups", groupsSet);
                editor.commit();
                Toast.makeText(getActivity(), R.string.default_group_message, Toast.LENGTH_LONG).show();
            }
        }
        for (String group : groupsSet) {
            Cursor cursor;
            // group "8" covers every country id from 8 upwards
            if (complexity.equals(getString(R.string.default_complexity_level))) {
                cursor = database.query("Car",
                        new String[] {"ca_id"},
                        "co_id" + (group.equals("8") ? " >=" : " =") + " ?",
                        new String[] {group}, null, null, "RANDOM()");
            }
            else {
                cursor = database.query("Car",
                        new String[] {"ca_id"},
                        "co_id" + (group.equals("8") ? " >=" : " =")  + " ? AND "
                                + "c_complexity = 1", new String[] {group}, null, null, "RANDOM()");
            }
            // Appends every ca_id in the result; an empty result adds nothing.
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                do {
                    allProperSignsList.add(cursor.getString(cursor.getColumnIndex("ca_id")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        correctAnswers = 0;
        totalGuesses = 0;
        quizSignsList.clear();

        if (Game.behaviour == GameBehaviour.COMPETITIVE) {
            // Competitive mode queues the whole pool, so the timer limits the round, not a
            // question count.
            quizSignsList = new ArrayList<>(allProperSignsList);
        }
        else if (Game.behaviour == GameBehaviour.FREE) {
            // Draws random indices and keeps only logos not yet chosen until the round count is
            // reached. The count is first capped to the pool size, e.g. a pool of 7 with 10
            // requested gives a 7-question round.
            int allProperSignsListSize = allProperSignsList.size();
            if (allProperSignsListSize < SIGNS_IN_QUIZ)
                SIGNS_IN_QUIZ_THIS_ROUND = allProperSignsListSize;
            else
                SIGNS_IN_QUIZ_THIS_ROUND = SIGNS_IN_QUIZ;
            int i = 1;
            while (i <= SIGNS_IN_QUIZ_THIS_ROUND) {
                int randomIndex = random.nextInt(allProperSignsListSize);
                String randomSign = allProperSignsList.get(randomIndex);
                if (!quizSignsList.contains(randomSign)) {
                    quizSignsList.add(randomSign);
                    ++i;
                }
            }
        }
        if (Game.behaviour == GameBehaviour.COMPETITIVE) {
            score.reset();
            currentScoreTextViewSeveralPictures.setText(getResources().getString(R.string.current_score, score.getValue()));
            receivedPointsForPreviousAnswerTextViewSeveralPictures.setText("");
            // The countdown starts just before the first question is shown.
            timer.start();
        }
        loadNextSign();
    }

    private void loadNextSign() {
        // Shuffling before removing the first entry makes each question a random pick from those
        // left.
        Collections.shuffle(quizSignsList);
        correctAnswer = quizSignsList.remove(0);
        answerTextView.setText("");

        // In competitive mode each question ends after one press, right or wrong, so totalGuesses
        // + 1 is the current question number. Free mode allows retries, so it numbers questions by
        // correctAnswers + 1 out of the round size.
        if (Game.behaviour == GameBehaviour.COMPETITIVE) {
            questionsNumberTextViewSeveralPictures.setText(getResources().getString(R.string.
                    question_competitive, (totalGuesses + 1)));
            // Only competitive mode counts opened tiles, so only it resets the counter for each
            // new question.
            numberOfOpenedPartsOfImage = 0;
        }
        else if (Game.behaviour == GameBehaviour.FREE) {
            questionsNumberTextViewSeveralPictures.setText(getResources().getString(R.string.
                    question, (correctAnswers + 1), SIGNS_IN_QUIZ_THIS_ROUND));
        }

        // All four tiles go back to the question image with a black fill and are re-enabled so
        // they can be opened again.
        AssetManager assets = getActivity().getAssets();
        try {
            InputStream stream = assets.open("question.png");
            Drawable sign = Drawable.createFromStream(stream, "question.png");
            stream.close();
            partImageView1.setImageDrawable(cutImage(sign, 1, Color.BLACK));
            partImageView2.setImageDrawable(cutImage(sign, 2, Color.BLACK));
            partImageView3.setImageDrawable(cutImage(sign, 3, Color.BLACK));
            partImageView4.setImageDrawable(cutImage(sign, 4, Color.BLACK));
        } catch (IOException e) {
            Log.e("CarLogoQuiz", "ОШИБКА ЗАГРУЗКИ question.png", e);
        }
        partImageView1.setEnabled(true);
        partImageView2.setEnabled(true);
        partImageView3.setEnabled(true);
        partImageView4.setEnabled(true);

        // Wrong choices come from a freshly shuffled pool.
        Collections.shuffle(allProperSignsList);
        // move the correct answer to the end so it is not picked as a wrong choice
        int correct = allProperSignsList.indexOf(correctAnswer);
        allProperSignsList.add(allProperSignsList.remove(correct));
        List<Button> buttons = new ArrayList<Button>();
        for (int row = 0; row < guessRows; ++row) {
            for (int col = 0; col < guessLinearLayout[row].getChildCount(); ++col) {
                Button newGuessButton = (Button)guessLinearLayout[row].getChildAt(col);
                // A button is filled only while its slot index row * 3 + col is below the pool
                // size minus one. The last entry, the correct answer, is therefore never used as a
                // wrong choice, and surplus buttons are hidden when the pool is short; e.g. a pool
                // of 5 fills slots 0 to 3 and hides the rest.
                if (allProperSignsList.size() - 1 > row * 3 + col) {
                    newGuessButton.setEnabled(true);
                    newGuessButton.setVisibility(View.VISIBLE);
                    newGuessButton.setBackground(getResources().getDrawable(R.drawable.answer_button_shape));
                    // The text shows the car name, while the hint carries its ca_id, which the
                    // guess listener compares with correctAnswer.
                    newGuessButton.setText(getSignName(allProperSignsList.get(row * 3 + col)));
                    newGuessButton.setHint(allProperSignsList.get(row * 3 + col));
                    buttons.add(newGuessButton);
                } else {
                    newGuessButton.setEnabled(false);
                    newGuessButton.setText("");
                    newGuessButton.setVisibility(View.GONE);
                }
            }
        }
        // One filled button, picked at random, is overwritten with the correct answer, so the
        // answer's position changes from question to question.
        Button correctButton = buttons.get(random.nextInt(buttons.size()));
        correctButton.setText(getSignName(correctAnswer));
        correctButton.setHint(correctAnswer);
    }

    /**
     * Waits the delay given by Game so the revealed logo and colours stay visible before the next
     * question replaces them. Any exception from loadNextSign is dropped, so the posted callback
     * does not throw.
     */
    private void loadNextSignWithDelay() {
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadNextSign();
                        }
                        catch (Exception e) {}
                    }
                }, Game.getStopTimeBeforeLoadingNextQuestion(getActivity())
        );
    }

    /**
     * Judges an answer press by comparing the pressed button's hint, a ca_id, with correctAnswer.
     */
    private OnClickListener guessButtonListener = new OnClickListener() {
        public void onClick(View v) {
            Button guessButton = ((Button) v);
            ++totalGuesses;
            String guess = guessButton.getHint().toString();
            if (guess.equals(correctAnswer)) {
                disableButtons();
                Game.playButtonSound(SoundType.RIGHT, getActivity());
                Drawable sign;
                // The full logo replaces all four tiles with no fill colour, revealing the answer;
                // if the asset is missing, the tiles stay as they were.
                try (InputStream stream = getActivity().getAssets().open("signs/" + correctAnswer + ".png")) {
                    sign = Drawable.createFromStream(stream, correctAnswer);
                    partImageView1.setImageDrawable(cutImage(sign, 1, -1));
                    partImageView2.setImageDrawable(cutImage(sign, 2, -1));
                    partImageView3.setImageDrawable(cutImage(sign, 3, -1));
                    partImageView4.setImageDrawable(cutImage(sign, 4, -1));
                } catch (IOException e) {}
                ++correctAnswers;
                answerTextView.setText(R.string.correct_answer);
                answerTextView.setTextColor(getResources().
                        getColor(R.color.correct_answer));
                // Score receives the game mode and the number of tiles opened, and its return
                // value is shown in the points view.
                if (Game.behaviour == GameBehaviour.COMPETITIVE) {
                    receivedPointsForPreviousAnswerTextViewSeveralPictures.startAnimation(rightToLeftShakeAnimation);
                    receivedPointsForPreviousAnswerTextViewSeveralPictures.setText(score.correctAnswer(
                            Game.mode, numberOfOpenedPartsOfImage));
                    receivedPointsForPreviousAnswerTextViewSeveralPictures.setTextColor(getResources().
                            getColor(R.color.correct_answer));
                }
                guessButton.setBackgroundColor(getResources().
                        getColor(R.color.correct_answer));
                // Free mode ends when the last question of the round is answered correctly and
                // shows the guesses made against the round size. Otherwise, and always in
                // competitive mode, the next question follows after the delay.
                if (Game.behaviour != GameBehaviour.COMPETITIVE &&
                        correctAnswers == SIGNS_IN_QUIZ_THIS_ROUND) {
                    showInterstitialAd();
                    TestResultDialogFragment testResult = TestResultDialogFragment.
                            newInstance(totalGuesses, SIGNS_IN_QUIZ_THIS_ROUND);
                    testResult.show(getChildFragmentManager(), "quiz results");
                } else {
                    loadNextSignWithDelay();
                }
            }
            else {
                // Free mode only disables the wrong button and lets the player try again on the
                // same logo. Competitive mode instead scores the miss, reveals the logo, marks the
                // correct button and moves on.
                guessButton.setEnabled(false);
                Game.playButtonSound(SoundType.WRONG, getActivity());
                answerTextView.setText(R.string.incorrect_answer);
                answerTextView.setTextColor(getResources().
                        getColor(R.color.incorrect_answer));
                if (Game.behaviour != GameBehaviour.COMPETITIVE)
                    answerTextView.startAnimation(shakeAnimation);
                if (Game.behaviour == GameBehaviour.COMPETITIVE) {
                    receivedPointsForPreviousAnswerTextViewSeveralPictures.startAnimation(leftToRightAnimation);
                    receivedPointsForPreviousAnswerTextViewSeveralPictures.setText(score.wrongAnswer(
                            Game.mode, numberOfOpenedPartsOfImage));
                    receivedPointsForPreviousAnswerTextViewSeveralPictures.setTextColor(getResources().
                            getColor(R.color.incorrect_answer));
                    disableButtons();
                    Drawable sign;
                    try (InputStream stream = getActivity().getAssets().open("signs/" + correctAnswer + ".png")) {
                        sign = Drawable.createFromStream(stream, correctAnswer);
                        partImageView1.setImageDrawable(cutImage(sign, 1, -1));
                        partImageView2.setImageDrawable(cutImage(sign, 2, -1));
                        partImageView3.setImageDrawable(cutImage(sign, 3, -1));
                        partImageView4.setImageDrawable(cutImage(sign, 4, -1));
                    } catch (IOException e) {}
                    // highlight the correct answer in each row
                    for (int row = 0; row < guessRows; ++row) {
                        for (int col = 0; col < guessLinearLayout[row].getChildCount(); ++col) {
                            if (((Button) guessLinearLayout[row].getChildAt(col)).getHint().toString().equals(correctAnswer)) {
                                guessLinearLayout[row].getChildAt(col).setBackgroundColor(
                                        getResources().getColor(R.color.correct_answer));
                                break;
                            }
                        }
                    }
                    guessButton.setBackgroundColor(getResources().
                            getColor(R.color.incorrect_answer));
                    loadNextSignWithDelay();
                }
            }
            // Refreshed after both outcomes so the displayed total includes the points just
            // awarded.
            if (Game.behaviour == GameBehaviour.COMPETITIVE)
                currentScoreTextViewSeveralPictures.setText(getResources().getString(
                        R.string.current_score, score.getValue()));
        }
    };

    /**
     * Reveals the tapped quarter of the current logo.
     */
    private OnClickListener partImageViewListener = new OnClickListener() {
        public void onClick(View v) {
            Game.playButtonSound(SoundType.CLICK, getActivity());
            // The tile is disabled once tapped, so in competitive mode the count per question
            // stays at most four.
            if (Game.behaviour == GameBehaviour.COMPETITIVE)
                ++numberOfOpenedPartsOfImage;
            Drawable sign = null;
            AssetManager assets = getActivity().getAssets();
            // prefer the covered variant of the logo, fall back to the plain one
            try {
                // If the arcade variant is missing, the inner catch opens the covered variant. If
                // that is missing too, its exception reaches the outer catch, which opens the
                // plain logo. If all three fail, sign stays null and only an error is logged.
                try {
                    InputStream stream = assets.open("coveredforarcade/" + correctAnswer + ".png");
                    sign = Drawable.createFromStream(stream, correctAnswer);
                    stream.close();
                } catch (IOException e) {
                    InputStream stream = assets.open("covered/" + correctAnswer + ".png");
                    sign = Drawable.createFromStream(stream, correctAnswer);
                    stream.close();
                }
            } catch (IOException e) {
                try {
                    InputStream stream = assets.open("signs/" + correctAnswer + ".png");
                    sign = Drawable.createFromStream(stream, correctAnswer);
                    stream.close();
                } catch (IOException e1) {
                    Log.e("CarLogoQuiz", "ОШИБКА ЗАГРУЗКИ ca_id = " + correctAnswer, e1);
                }
            }
            // The view id picks which quarter to cut, so each tile shows its own corner of the
            // logo.
            switch (v.getId()) {
                case R.id.partImageView1:
                    partImageView1.setImageDrawable(cutImage(sign, 1, -1));
                    break;
                case R.id.partImageView2:
                    partImageView2.setImageDrawable(cutImage(sign, 2, -1));
                    break;
                case R.id.partImageView3:
                    partImageView3.setImageDrawable(cutImage(sign, 3, -1));
                    break;
                case R.id.partImageView4:
                    partImageView4.setImageDrawable(cutImage(sign, 4, -1));
                    break;
            }
            // Disabling the tile stops it from being opened twice; loadNextSign enables it again.
            v.setEnabled(false);
        }
    };

    /**
     * Only rows in use are disabled, since the others are hidden. The tiles are locked too, so
     * nothing more can be opened after an answer.
     */
    private void disableButtons() {
        for (int row = 0; row < guessRows; row++) {
            LinearLayout guessRow = guessLinearLayout[row];
            for (int i = 0; i < guessRow.getChildCount(); i++)
                guessRow.getChildAt(i).setEnabled(false);
        }
        partImageView1.setEnabled(false);
        partImageView2.setEnabled(false);
        partImageView3.setEnabled(false);
        partImageView4.setEnabled(false);
    }

    /**
     * Looks up the display name of a ca_id and trims surrounding whitespace. With several matching
     * rows the last one wins; with none, an empty string is returned.
     */
    private String getSignName(String ca_id) {
        String signName = "";
        Cursor cursor = database.query("Car",
                new String[]{"ca_name"}, "ca_id = ?",
                new String[]{ca_id}, null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                signName = cursor.getString(0).trim();
            } while (cursor.moveToNext());
        }
        cursor.close();
        return signName;
    }

    // Cuts one quarter of the image and fits it into a part view, aligned towards the centre of the grid
    private Drawable cutImage(Drawable dr, int part, int backgroundColor) {
        // The cast requires a BitmapDrawable, which is what the PNG assets passed by the callers
        // decode to.
        Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap cut = null;
        // Odd sizes give the extra pixel to the right and bottom quarters, e.g. width 101 splits
        // into 50 and 51, so no column is lost.
        int halfwidth = width / 2;
        int halfheight = height / 2;
        switch (part) {
            case 1:
                cut = Bitmap.createBitmap(bitmap, 0, 0, halfwidth, halfheight);
                break;
            case 2:
                cut = Bitmap.createBitmap(bitmap, halfwidth, 0, width - halfwidth, halfheight);
                break;
            case 3:
                cut = Bitmap.createBitmap(bitmap, 0, halfheight, halfwidth, height - halfheight);
                break;
            case 4:
                cut = Bitmap.createBitmap(bitmap, halfwidth, halfheight, width - halfwidth, height - halfheight);
                break;
        }
        // Before the tile size is known, the raw quarter is returned without scaling or fill.
        if (partImageViewWidth == 0 || partImageViewHeight == 0) {
            return new BitmapDrawable(getResources(), cut);
        }
        else {
            // The four steps fit the quarter inside the tile while keeping its aspect ratio: first
            // enlarge to cover, then shrink to fit. E.g. a 50x40 quarter and a 100x100 tile: the
            // width step gives 100x80, the height step 125x100, and the width step again 100x80,
            // which fits.
            double newWidth = cut.getWidth();
            double newHeight = cut.getHeight();
            if (newWidth < partImageViewWidth) {
                double p = partImageViewWidth / newWidth;
                newWidth *= p;
                newHeight *= p;
            }
            if (newHeight < partImageViewHeight) {
                double p = partImageViewHeight / newHeight;
                newWidth *= p;
                newHeight *= p;
            }
            if (newWidth > partImageViewWidth) {
                double p = newWidth / partImageViewWidth;
                newWidth /= p;
                newHeight /= p;
            }
            if (newHeight > partImageViewHeight) {
                double p = newHeight / partImageViewHeight;
                newWidth /= p;
                newHeight /= p;
            }
            Bitmap rescaledCut = Bitmap.createScaledBitmap(cut, (int) newWidth, (int) newHeight, true);
            // A new ARGB_8888 bitmap starts fully transparent. With backgroundColor -1, the
            // no-fill value, the space around the quarter stays see-through; any other colour,
            // such as black, is painted first.
            Bitmap finalCut = Bitmap.createBitmap(partImageViewWidth, partImageViewHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(finalCut);
            if (backgroundColor != -1) {
                Paint paint = new Paint();
                paint.setColor(backgroundColor);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPaint(paint);
            }
            // Each quarter is pushed to the tile's inner corner: part 1 to bottom-right, part 2 to
            // bottom-left, part 3 to top-right and part 4 to top-left, so any leftover space lies
            // on the outer edges.
            switch (part) {
                case 1:
                    canvas.drawBitmap(rescaledCut, partImageViewWidth - (int) newWidth, partImageViewHeight - (int) newHeight, null);
                    break;
                case 2:
                    canvas.drawBitmap(rescaledCut, 0, partImageViewHeight - (int) newHeight, null);
                    break;
                case 3:
                    canvas.drawBitmap(rescaledCut, partImageViewWidth - (int) newWidth, 0, null);
                    break;
                case 4:
                    canvas.drawBitmap(rescaledCut, 0, 0, null);
                    break;
            }
            return new BitmapDrawable(getResources(), finalCut);
        }
    }

    private void showInterstitialAd() {
        // Skipped once the ad-removal product has been bought. Otherwise the ad unit is picked by
        // mode, and the listener shows the ad only after it loads, so nothing appears if loading
        // fails.
        if (!bp.isPurchased(getString(R.string.product_id_off_ads))) {
            // Free mode and the fallback both use the first block id; only competitive mode
            // switches to the fifth.
            int adBlockId = R.string.mobile_ads_block1_id;
            if (Game.behaviour == GameBehaviour.FREE) {
                adBlockId = R.string.mobile_ads_block1_id;
            }
            else if (Game.behaviour == GameBehaviour.COMPETITIVE) {
                adBlockId = R.string.mobile_ads_block5_id;
            }
            mInterstitialAd = new InterstitialAd(getActivity());
            mInterstitialAd.setAdUnitId(getString(adBlockId));
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAd.show();
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }
}
