/*
 * Binds each list row, an array of Question objects, to a layout with three image slots and three
 * check marks. Images of questions not yet guessed are drawn in grayscale, and guessed ones show
 * their check mark. Row views are recycled through a ViewHolder stored in the view's tag, and one
 * grayscale filter is shared by every row. Tapping an image plays the click sound and starts
 * GuessImageByLetterActivity, passing that question's number as a string extra.
 */
package net.prirenia.carlogoquiz;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class CustomAdapterForQuestionsListListView extends ArrayAdapter<Question[]>
        implements View.OnClickListener{

    /**
     * Saturation is set to 0 before the filter is built from the matrix, so this single filter
     * turns any image gray; it is created once per adapter and reused for every row.
     */
    ColorMatrix matrix = new ColorMatrix();
    ColorMatrixColorFilter filter;
    {
        // grayscale filter for questions that are not guessed yet
        matrix.setSaturation(0);

        filter = new ColorMatrixColorFilter(matrix);


    }

    // For improving performance we use the technique called View Holder pattern
    private static class ViewHolder {

        /**
         * Question images for slots 0, 1 and 2 of a row, found once per inflated view.
         */
        ImageView question1InListRowDetailsImageView;
        ImageView question2InListRowDetailsImageView;
        ImageView question3InListRowDetailsImageView;

        /**
         * Check marks that pair with the question slots of the same index.
         */
        ImageView checkImage1InListRowDetailsImageView;
        ImageView checkImage2InListRowDetailsImageView;
        ImageView checkImage3InListRowDetailsImageView;

    }

    /**
     * The list passed in becomes the adapter's backing data, and the layout id given to super is
     * the one getView inflates.
     */
    public CustomAdapterForQuestionsListListView(ArrayList<Question[]> data, Context context) {
        super(context, R.layout.listrow_details_questions, data);
    }

    /**
     * Empty: taps are handled by the listener set on each question image in getView.
     */
    @Override
    public void onClick(View v) {
        // do nothing
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The array length decides how many of the three slots are filled; slots past that length
        // stay hidden.
        final Question[] questionsRowInList = getItem(position);

        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row
        ViewHolder viewHolder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {

            // The holder is attached to the new view through setTag, so later reuse can read its
            // children without findViewById.
            viewHolder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.listrow_details_questions, parent, false);

            viewHolder.question1InListRowDetailsImageView = convertView.findViewById(R.id.question1InListRowDetailsImageView);
            viewHolder.question2InListRowDetailsImageView = convertView.findViewById(R.id.question2InListRowDetailsImageView);
            viewHolder.question3InListRowDetailsImageView = convertView.findViewById(R.id.question3InListRowDetailsImageView);

            viewHolder.checkImage1InListRowDetailsImageView = convertView.findViewById(R.id.checkImage1InListRowDetailsImageView);
            viewHolder.checkImage2InListRowDetailsImageView = convertView.findViewById(R.id.checkImage2InListRowDetailsImageView);
            viewHolder.checkImage3InListRowDetailsImageView = convertView.findViewById(R.id.checkImage3InListRowDetailsImageView);

            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }

        // Every slot is hidden first because a recycled view keeps whatever the previous row
        // showed; if a three-question row is reused for a two-question row, the third image would
        // stay visible without this.
        viewHolder.question1InListRowDetailsImageView.setVisibility(View.GONE);
        viewHolder.question2InListRowDetailsImageView.setVisibility(View.GONE);
        viewHolder.question3InListRowDetailsImageView.setVisibility(View.GONE);

        viewHolder.checkImage1InListRowDetailsImageView.setVisibility(View.GONE);
        viewHolder.checkImage2InListRowDetailsImageView.setVisibility(View.GONE);
        viewHolder.checkImage3InListRowDetailsImageView.setVisibility(View.GONE);

        // Index i picks slot i, so only indexes 0 to 2 have a slot.
        for (int i = 0; i < questionsRowInList.length; i++) {

            ImageView questionImageView = null;
            ImageView checkImageView = null;

            switch (i) {
                case 0:
                    questionImageView = viewHolder.question1InListRowDetailsImageView;
                    checkImageView = viewHolder.checkImage1InListRowDetailsImageView;
                    break;
                case 1:
                    questionImageView = viewHolder.question2InListRowDetailsImageView;
                    checkImageView = viewHolder.checkImage2InListRowDetailsImageView;
                    break;
                case 2:
                    questionImageView = viewHolder.question3InListRowDetailsImageView;
                    checkImageView = viewHolder.checkImage3InListRowDetailsImageView;
                    break;
            }

            questionImageView.setVisibility(View.VISIBLE);
            questionImageView.setImageDrawable(questionsRowInList[i].getImage());

            // Not guessed: gray image and no check mark. Guessed: the filter is cleared because a
            // recycled view may still carry it from an earlier row, and the check mark is shown.
            if (!questionsRowInList[i].isAlreadyGuessed()) {
                questionImageView.setColorFilter(filter);
            } else {
                questionImageView.clearColorFilter();
                checkImageView.setVisibility(View.VISIBLE);
            }
            // The number is kept in the view's tag, so the listener reads it from the clicked view
            // rather than from the loop state.
            questionImageView.setTag(questionsRowInList[i].getNumber());
            // Each bind sets a new listener, replacing the one left by the row the view showed
            // before.
            questionImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Game.playButtonSound(SoundType.CLICK, CustomAdapterForQuestionsListListView.this.getContext());
                    Intent i = new Intent(CustomAdapterForQuestionsListListView.this.getContext(), GuessImageByLetterActivity.class);
                    // The tag is sent as a string under IConst.QUESTION_NUMBER.
                    i.putExtra(IConst.QUESTION_NUMBER, v.getTag().toString());
                    CustomAdapterForQuestionsListListView.this.getContext().startActivity(i);
                }
            });
        }
        // Return the completed view to render on screen
        return convertView;
    }
}
