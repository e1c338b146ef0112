/*
 * A collapsible search bar. show makes it visible, focuses the text field and opens the keyboard.
 * hide collapses it, clears the text and closes the keyboard, and toggle picks between the two
 * from the current visibility. Pressing search or enter passes non-empty text to the Listener and
 * reveals the cancel icon, and tapping that icon hides the bar. Each show, hide and query is
 * reported to the listener when one is set.
 */
package nl.taltaro.tweevoortwaalf.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.taltaro.tweevoortwaalf.R;
import nl.obrorex.codex.utils.ActivityUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_search)
public class SearchView extends LinearLayout {

    public interface Listener {
        void onSearchViewShow(SearchView source);

        void onSearchViewHide(SearchView source);

        void onSearchViewQuery(SearchView source, String query);
    }

    /**
     * May be null; each notification checks it first.
     */
    private Listener mListener;

    @ViewById(R.id.editText)
    protected EditText mEditText;
    @ViewById(R.id.cancel_imageview)
    protected ImageView mCancelImageView;

    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SearchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Runs once the view fields are bound, which is why the listeners are attached here and not in
     * the constructors.
     */
    @AfterViews
    protected void onAfterViews() {
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware enter sends a down and an up event, and only the down is handled, so
                // a search fires once. Action ids other than search or IME_NULL return false,
                // which leaves them to the default handling.
                if ((event != null && event.getAction() != KeyEvent.ACTION_DOWN) ||
                        (actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_NULL)) {
                    return false;
                } else {
                    if (v.getText() != null) {
                        String query = v.getText().toString();
                        // Empty text is still consumed but starts no search.
                        if (!query.isEmpty())
                            search(query);
                    }
                    return true;
                }
            }
        });

        mCancelImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    private void search(String query) {
        if (mListener != null)
            mListener.onSearchViewQuery(this, query);
        // The cancel icon is revealed once a query has been made.
        mCancelImageView.setVisibility(VISIBLE);
    }

    private void clear() {
        // Empties the field so the next show starts from a blank query.
        mEditText.setText("");
    }

    public void show() {
        setVisibility(VISIBLE);
        if (mListener != null)
            mListener.onSearchViewShow(this);
        // Focus is requested before the keyboard so that the keyboard targets this field.
        mEditText.requestFocus();
        ActivityUtils.requestSoftKeyBoard(mEditText);
    }

    /**
     * Clears the text and closes the keyboard before notifying, so the listener sees the bar fully
     * reset.
     */
    public void hide() {
        setVisibility(GONE);
        clear();
        ActivityUtils.hideSoftKeyBoard(mEditText);
        if (mListener != null)
            mListener.onSearchViewHide(this);
    }

    /**
     * Only GONE counts as hidden, so an INVISIBLE bar is treated as shown and gets hidden.
     */
    public void toggle() {
        if (getVisibility() == GONE)
            show();
        else
            hide();
    }
}
