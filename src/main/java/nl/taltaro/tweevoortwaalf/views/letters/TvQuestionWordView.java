/*
 * A LinearLayout of twelve letter views that shows a word one character per view. Every
 * constructor calls init, which adds the twelve views once, and update later writes characters
 * into them from the left.
 */
package nl.taltaro.tweevoortwaalf.views.letters;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;

import nl.taltaro.tweevoortwaalf.R;

public class TvQuestionWordView extends LinearLayout {

    /**
     * Holds the same twelve views as the layout, in display order, so index i is the i-th letter.
     */
    private ArrayList<TvQuestionLetterView> mLetters = new ArrayList<>(12);
    private String mWord;

    public TvQuestionWordView(Context context) {
        super(context);
        init();

    }

    public TvQuestionWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TvQuestionWordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TvQuestionWordView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    protected void init() {
        for(int i = 0; i < 12; ++i) {
            TvQuestionLetterView letter_view = TvQuestionLetterView_.build(getContext());

            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Each view except the last gets a right margin, which puts a gap between letters and
            // none after the row.
            if(i != 11) {
                lp.rightMargin = this.getResources().getDimensionPixelSize(R.dimen.measure_dp_smaller);
            }
            this.addView(letter_view, lp);
            mLetters.add(letter_view);

        }

    }

    public void update(String word) {
        if(word != null) {
            // A null word changes nothing. Only the first min(12, length) views are updated. For
            // example, "huis" sets views 0 to 3, and views 4 to 11 keep their previous letters.
            for(int i = 0; i < Math.min(12, word.length()); ++i) {
                mLetters.get(i).update(word.substring(i,i+1));
            }

        }
    }
}
