package nl.obrorex.codex.listeners;

import android.view.KeyEvent;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

/**
 * Builds the editor action listener of a text field that runs one action on the chosen IME
 * actions and, if added, on the Enter key.
 */
public class OnEditorActionListenerBuilder {

    private final TextView mTextView;
    private final Set<Integer> mActionIds = new HashSet<Integer>();
    private boolean mReturnKey;

    public OnEditorActionListenerBuilder(TextView textView) {
        mTextView = textView;
    }

    public OnEditorActionListenerBuilder addActionId(int actionId) {
        mActionIds.add(actionId);
        return this;
    }

    public OnEditorActionListenerBuilder addReturnKeyAction() {
        mReturnKey = true;
        return this;
    }

    /**
     * Installs the listener on the text field.
     */
    public void build(final Runnable action) {
        mTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (mActionIds.contains(actionId)) {
                    action.run();
                    return true;
                }
                if (mReturnKey && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // Runs on the key press; its release is consumed too.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        action.run();
                    }
                    return true;
                }
                return false;
            }
        });
    }
}
