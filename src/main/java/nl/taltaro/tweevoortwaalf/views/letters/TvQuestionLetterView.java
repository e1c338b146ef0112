/*
 * Shows a single letter tile whose text is exactly the string given to update, with no game state,
 * user or services involved. Its one text view is assigned by TvQuestionLetterView_ after it
 * inflates view_tvquestion_letter, so update only works on instances built through that subclass.
 */
package nl.taltaro.tweevoortwaalf.views.letters;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.taltaro.tweevoortwaalf.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * TvQuestionLetterView_ inflates the layout named here.
 */
@EViewGroup(R.layout.view_tvquestion_letter)
public class TvQuestionLetterView extends LinearLayout {

    /*
      CONSTRUCTOR(S)
     */
    public TvQuestionLetterView(Context context) {
        super(context);
    }

    public TvQuestionLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvQuestionLetterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TvQuestionLetterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /*
      INTERNAL VARIABLES
     */
    @ViewById(R.id.letter_textview)
    protected TextView mLetterTextView;


    /*
      PUBLIC METHODS.
     */

    public void update(String letter) {

        // The string is shown unchanged; a null or empty value leaves the tile blank.
        mLetterTextView.setText(letter);
    }

}
