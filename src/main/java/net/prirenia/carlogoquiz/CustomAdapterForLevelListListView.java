/*
 * An ArrayAdapter binds each Level to a row, reusing recycled rows through a ViewHolder kept in
 * the row's tag. The row colour is picked by position from the colour array given to the
 * constructor. A tap is checked against the level's availability at click time: an open level
 * starts QuestionListActivity with its number as an extra, and a locked one plays the wrong-answer
 * sound and shakes the row.
 */
package net.prirenia.carlogoquiz;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per level: its number, how many of its questions are guessed and, while it is locked,
 * how many guessed questions it still needs. An open level opens its question list.
 */
public class CustomAdapterForLevelListListView extends ArrayAdapter<Level> {

    /**
     * Indexed by position modulo its length, so it must hold at least one colour, because position
     * % 0 throws.
     */
    private int[] backgroundColors;

    // For improving performance we use the technique called View Holder pattern
    private static class ViewHolder {

        TextView levelNameTextView;
        TextView levelStateTextView;

    }

    public CustomAdapterForLevelListListView(ArrayList<Level> data, Context context, int[] backgroundColors) {
        super(context, R.layout.listrow_details_levels, data);
        this.backgroundColors = backgroundColors;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Level level = getItem(position);

        ViewHolder viewHolder;

        // Only a fresh row is inflated and its two text views looked up; a recycled row brings its
        // holder back from the tag set here.
        if (convertView == null) {

            viewHolder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            // attachToRoot is false because the ListView adds the returned row itself.
            convertView = inflater.inflate(R.layout.listrow_details_levels, parent, false);

            viewHolder.levelNameTextView = convertView.findViewById(R.id.levelNameTextView);
            viewHolder.levelStateTextView = convertView.findViewById(R.id.levelStateTextView);

            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }

        // the colours repeat when there are fewer colours than levels
        convertView.setBackgroundColor(backgroundColors[position % backgroundColors.length]);
        // For example, with 5 colours the row at position 7 takes colour 7 % 5 = 2, the same as
        // position 2.
        viewHolder.levelNameTextView.setText(getContext().getString(R.string.level_name) + " " + level.getLevelNumber());

        if (level.isAvailable()) {
            // For example, a level with 7 guessed questions shows "7/" followed by
            // NUMBER_OF_QUESTIONS_IN_ONE_LEVEL.
            viewHolder.levelStateTextView.setText(level.getNumberOfGuessedQuestions() + "/" + IConst.NUMBER_OF_QUESTIONS_IN_ONE_LEVEL);
        } else {
            viewHolder.levelStateTextView.setText(getContext().getString(R.string.guessed_questions_to_unlock_level,
                    level.getNumberOfQuestionsToUnlockLevel()));
        }

        // A new listener is set on every bind, so a recycled row acts for the level it now shows,
        // not the one it was made for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (level.isAvailable()) {
                    Game.playButtonSound(SoundType.CLICK, getContext());
                    Intent i = new Intent(getContext(), QuestionListActivity.class);
                    // LEVEL_NUMBER tells QuestionListActivity which level's questions to list.
                    i.putExtra(IConst.LEVEL_NUMBER, level.getLevelNumber());
                    getContext().startActivity(i);
                } else {
                    Game.playButtonSound(SoundType.WRONG, getContext());
                    v.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake));
                }
            }
        });

        return convertView;
    }
}
