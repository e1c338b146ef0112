/*
 * A linear layout built from view_user_not_found whose only behaviour is an invite button;
 * AndroidAnnotations inflates the layout and ties invite_button to onInvite.
 */
package nl.taltaro.tweevoortwaalf.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import nl.taltaro.tweevoortwaalf.R;
import nl.obrorex.codex.views.dialogs.SocialMediaDialogs;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.view_user_not_found)
public class UserNotFoundView extends LinearLayout
{
    public UserNotFoundView(Context context)
    {
        super(context);
    }

    public UserNotFoundView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public UserNotFoundView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UserNotFoundView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Opens SocialMediaDialogs with the view's context, passing the invite message and invite URL
     * as string resource ids rather than as resolved text.
     */
    @Click(R.id.invite_button)
    protected void onInvite()
    {
        SocialMediaDialogs.show(getContext(), R.string.invite_message, R.string.invite_url);
    }
}
