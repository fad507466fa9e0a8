/*
 * Builds the end-of-quiz result dialog. A quiz creates it through one of two factories: points
 * only for competitive play, or guesses and right answers otherwise. The counts travel in the
 * argument Bundle, so they survive re-creation of the fragment. onCreateDialog reads
 * Game.behaviour and Game.mode to pick the message, and its buttons either restart the parent quiz
 * fragment or close the host activity.
 */
package net.prirenia.carlogoquiz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class TestResultDialogFragment extends DialogFragment {
    /**
     * Arguments for the percentage and yes/no messages; NUMBER_OF_POINTS stays unset.
     */
    public static TestResultDialogFragment newInstance(int totalGuesses, int numberOfRightAnswers){
        TestResultDialogFragment  dialogFragment = new TestResultDialogFragment ();
        // добавить аргументы
        Bundle args = new Bundle();
        args.putInt("TOTAL_NUMBER_OF_GUESSES", totalGuesses);
        args.putInt("NUMBER_OF_RIGHT_ANSWERS", numberOfRightAnswers);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    /**
     * Arguments for the competitive message only; the guess counts stay unset, and Bundle.getInt
     * returns 0 for unset keys.
     */
    public static TestResultDialogFragment newInstance(int points){
        TestResultDialogFragment  dialogFragment = new TestResultDialogFragment ();
        // добавить аргументы
        Bundle args = new Bundle();
        args.putInt("NUMBER_OF_POINTS", points);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Not cancellable (the fragment's flag: DialogFragment overrides the builder's), and not
        // closed by an outside touch below, so one of the two buttons must be pressed.
        setCancelable(false);

        // Behaviour is checked before mode, so in competitive play only the points argument is
        // read, whatever mode is active. When no branch matches, no message is set and the dialog
        // shows only its buttons.
        if(Game.behaviour == GameBehaviour.COMPETITIVE) {
            builder.setMessage(getResources().getString(R.string.results_competitive,
                    getArguments().getInt("NUMBER_OF_POINTS")));
        }
        else if(Game.mode == GameMode.ARCADE || Game.mode == GameMode.CLASSIC || Game.mode == GameMode.GUESSCOUNTRY) {
            // Casting 100 to double makes the division fractional: 7 right of 10 guesses gives
            // 700.0 / 10 = 70.0, not an integer quotient.
            builder.setMessage(getResources().getString(R.string.results,
                    getArguments().getInt("TOTAL_NUMBER_OF_GUESSES"),
                    (double) 100 * getArguments().getInt("NUMBER_OF_RIGHT_ANSWERS") /
                            getArguments().getInt("TOTAL_NUMBER_OF_GUESSES")));
        }
        else if(Game.mode == GameMode.YESNO) {
            // Yes/no mode shows raw counts, right answers then total, instead of a percentage.
            builder.setMessage(getResources().getString(R.string.results_yes_no,
                    getArguments().getInt("NUMBER_OF_RIGHT_ANSWERS"),
                    getArguments().getInt("TOTAL_NUMBER_OF_GUESSES")));
        }

        builder.setPositiveButton(R.string.play_again, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i){
                Game.playButtonSound(SoundType.CLICK, getActivity());
                // getParentFragment must be the quiz fragment that showed this dialog through its
                // child fragment manager. ARCADE expects the several-pictures quiz; all other
                // modes expect QuizFragment.
                if(Game.mode == GameMode.ARCADE) {
                    ((QuizFragmentSeveralPictures) getParentFragment()).resetQuiz();
                } else {
                    ((QuizFragment) getParentFragment()).resetQuiz();
                }

            }
        });

        builder.setNeutralButton(R.string.go_back_to_menu, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Game.playButtonSound(SoundType.CLICK, getActivity());
                // Ends the quiz's host activity rather than just dismissing the dialog, which
                // returns to the screen that started the quiz.
                getActivity().finish();
            }
        });

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // The buttons exist only once the dialog is shown, so they are styled in the show
        // listener.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                AlertDialog dialog = (AlertDialog)dialogInterface;
                // The system click sound is turned off because both click handlers already play
                // Game.playButtonSound.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setSoundEffectsEnabled(false);
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setSoundEffectsEnabled(false);
                // Play again is tinted with the correct-answer color, and back to menu is black.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(getResources().getColor(R.color.correct_answer));
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                        .setTextColor(getResources().getColor(R.color.black));
            }
        });

        return dialog;
    }
}
