/*
 * Shows one user in a list: avatar, nickname, a Facebook marker and an optional action button.
 * update fills the views from a User and stores it, so that a long press on the row or a tap on
 * the button is reported to the Listener with that user. The layout's children must be bound
 * before update is called, since it writes to them straight away.
 */
package nl.taltaro.tweevoortwaalf.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.makeramen.roundedimageview.RoundedImageView;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.User;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_user)
public class UserView extends LinearLayout implements ModelView<User>
{
    public interface Listener
    {
        void onLongClickUser(User user);
        void onClickUserButton(User user);
    }

    /**
     * Null until the first update; the click handlers do nothing while it or the listener is null.
     */
    private User mUser;

    @ViewById(R.id.roundedimageview)
    protected RoundedImageView mRoundedImageView;

    @ViewById(R.id.textview)
    protected TextView mTextView;

    @ViewById(R.id.facebook_imageview)
    protected ImageView mFacebookImageView;

    @ViewById(R.id.button)
    protected Button mButton;

    private Listener mListener;


    public UserView(Context context)
    {
        super(context);
    }

    public UserView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public UserView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UserView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setListener(Listener listener)
    {
        mListener = listener;
    }


    @LongClick(R.id.root_relativelayout)
    protected void onLongClickRoot()
    {
        if (mListener != null && mUser != null)
        {
            mListener.onLongClickUser(mUser);
        }
    }

    @Click(R.id.button)
    protected void onClickButton()
    {
        if (mListener != null && mUser != null)
        {
            mListener.onClickUserButton(mUser);
        }
    }

    @Override
    public void update(User user)
    {
        mUser = user;
        // The user must not be null, because its fields are read here without a check.
        mTextView.setText(mUser.nickname);

        // Friend status wins over search results, so a user marked as both shows the play label. A
        // user who is neither gets no button.
        if (mUser.is_friend)
        {
            mButton.setText(R.string.button_play);
            mButton.setVisibility(VISIBLE);
        }
        else if (mUser.is_search_result)
        {
            mButton.setText(R.string.button_add);
            mButton.setVisibility(VISIBLE);
        }
        else
        {
            mButton.setVisibility(GONE);
        }

        // Null or empty avatars use the placeholder directly; otherwise the URL is loaded with the
        // same placeholder as its default drawable.
        if (mUser.avatar == null || mUser.avatar.isEmpty())
        {
            mRoundedImageView.setImageResource(R.drawable.avatar_empty);
        }
        else
        {
            UrlImageViewHelper.setUrlDrawable(mRoundedImageView, mUser.avatar, R.drawable.avatar_empty);
        }

        // Only a null facebook_id hides the marker; an empty string still shows it.
        mFacebookImageView.setVisibility(mUser.facebook_id == null ? GONE : VISIBLE);
    }
}
