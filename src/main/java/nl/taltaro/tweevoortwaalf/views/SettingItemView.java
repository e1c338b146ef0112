/*
 * Shows one settings row whose layout holds a label, a button, a switch and a seek bar, and uses a
 * Mode to choose which of them are visible. Text and mode can be passed to the three-argument
 * constructor. AndroidAnnotations binds the @ViewById fields and then calls initialize, which
 * applies the stored values. After that, setText and setMode can be called at any time, and the
 * getters hand out the controls so callers can attach their own listeners.
 */
package nl.taltaro.tweevoortwaalf.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import nl.taltaro.tweevoortwaalf.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.list_item_setting)
public class SettingItemView extends FrameLayout
{
    public enum Mode
    {
        BUTTON,
        TOGGLE_BUTTON,
        SEEK_BAR
    }

    @ViewById(R.id.text)
    protected TextView mTextView;

    @ViewById(R.id.button)
    protected Button mButton;

    @ViewById(R.id.switch_)
    protected Switch mSwitch;

    @ViewById(R.id.seek_bar)
    protected SeekBar mSeekBar;

    /**
     * Text and mode are held here because the constructor runs before the child views exist.
     * initialize applies them once the views are bound; without a mode the layout's views stay as
     * they are.
     */
    protected String mText;
    protected Mode mMode;


    public SettingItemView(Context context)
    {
        super(context);
    }

    public SettingItemView(Context context, String text, Mode mode)
    {
        super(context);
        mText = text;
        mMode = mode;
    }

    public SettingItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SettingItemView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SettingItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Runs only after the child fields are bound, so setText and setMode never reach a null view
     * from here.
     */
    @AfterViews
    protected void initialize()
    {
        // Called even when no text was given, as with every constructor except the one taking text
        // and mode.
        setText(mText);
        if (mMode != null)
        {
            setMode(mMode);
        }
    }

    public void setText(String text)
    {
        mText = text;
        // Writes the same text to both the button and the label, so whichever of them the mode
        // leaves visible shows it.
        mButton.setText(mText);
        mTextView.setText(mText);
    }

    public void setMode(Mode mode)
    {
        mMode = mode;

        // Mode must not be null, since a switch on a null enum throws NullPointerException. BUTTON
        // shows only the button, which carries the text itself. The other two modes show the label
        // beside a switch or a seek bar.
        switch(mMode)
        {
            case BUTTON:
                mButton.setVisibility(VISIBLE);
                mTextView.setVisibility(GONE);
                mSwitch.setVisibility(GONE);
                mSeekBar.setVisibility(GONE);
                break;

            case TOGGLE_BUTTON:
                mButton.setVisibility(GONE);
                mTextView.setVisibility(VISIBLE);
                mSwitch.setVisibility(VISIBLE);
                mSeekBar.setVisibility(GONE);
                break;

            case SEEK_BAR:
                mButton.setVisibility(GONE);
                mTextView.setVisibility(VISIBLE);
                mSwitch.setVisibility(GONE);
                mSeekBar.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * These return null until the views are bound.
     */
    public SeekBar getSeekBar()
    {
        return mSeekBar;
    }

    public Switch getSwitch()
    {
        return mSwitch;
    }

    public Button getButton()
    {
        return mButton;
    }

}
