/*
 * A layout view that shows the logged-in user's avatar and nickname and hides itself when there is
 * no user. Its fields are filled by a subclass, which injects the login service and the User DAO
 * and binds the two child views before calling onAfterViews. update asks the login service for the
 * user, re-reads that user's row from the database and fills the views. Callers can call update
 * again later to refresh the bar.
 */
package nl.taltaro.tweevoortwaalf.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.makeramen.roundedimageview.RoundedImageView;

import java.sql.SQLException;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.sqlite.DatabaseHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.User;
import nl.taltaro.tweevoortwaalf.services.security.LoginService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_action_bar)
public class ActionBarView
    extends LinearLayout
{

    @OrmLiteDao(helper = DatabaseHelper.class)
    protected Dao<User, Integer> mUserDao;

    @Bean
    protected LoginService mLoginService;

    @ViewById(R.id.roundedimageview)
    protected RoundedImageView mRoundedImageView;

    @ViewById(R.id.textview)
    protected TextView mTextView;


    public ActionBarView(Context context) {
        super(context);
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ActionBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @AfterViews
    protected void onAfterViews() {
        update();
    }

    public void update() {
        User user = mLoginService.getUser();

        // Reload the user from the database
        if (user != null) {
            try {
                // Reloading by id picks up fields changed in the database. If the row is gone,
                // queryForId gives null and the bar is hidden. On SQLException the service's own
                // copy of the user is kept.
                user = mUserDao.queryForId(user.id);
            }
            catch(SQLException e) {
                e.printStackTrace();
            }
        }

        if (user != null) {
            setVisibility(View.VISIBLE);

            // A null or empty avatar URL shows the placeholder directly. For a real URL, the same
            // placeholder is passed to the image helper as its default drawable.
            if (user.avatar != null && !user.avatar.isEmpty()) {
                UrlImageViewHelper.setUrlDrawable(mRoundedImageView, user.avatar, R.drawable.avatar_empty);
            }
            else {
                mRoundedImageView.setImageResource(R.drawable.avatar_empty);
            }

            mTextView.setText(user.nickname);

        } else {
            setVisibility(View.GONE);
        }
    }
}
