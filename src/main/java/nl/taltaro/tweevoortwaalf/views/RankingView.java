/*
 * Shows one ranking row. update copies the user's nickname and avatar, a Facebook badge and the
 * score from a Ranking into views bound by RankingView_, so the row must be built through
 * RankingView_ before update is called.
 */
package nl.taltaro.tweevoortwaalf.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.makeramen.roundedimageview.RoundedImageView;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Ranking;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_ranking)
public class RankingView extends RelativeLayout implements ModelView<Ranking> {

    @ViewById(R.id.facebook_imageview)
    protected ImageView mFacebookImageView;
    @ViewById(R.id.player_textview)
    protected TextView mPlayerTextView;
    @ViewById(R.id.roundedimageview)
    protected RoundedImageView mRoundedImageView;
    @ViewById(R.id.score_textview)
    protected TextView mScoreTextView;

    // <editor-fold desc="Initialisation">
    public RankingView(Context context) {
        super(context);
    }

    public RankingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RankingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The four-argument constructor only exists from Lollipop on.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RankingView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }
    // </editor-fold>

    @Override
    public void update(Ranking modelUpdate) {
        // Expects a non-null user; the nickname and score are rewritten on every call, so a reused
        // row keeps nothing from its previous ranking.
        mPlayerTextView.setText(modelUpdate.user.nickname);
        // Set the right avatar image:
        if (modelUpdate.user.avatar != null && !modelUpdate.user.avatar.isEmpty()) {
            // A non-empty avatar URL loads remotely with the empty avatar as the default drawable;
            // otherwise the empty avatar is set directly so a reused row is reset.
            UrlImageViewHelper.setUrlDrawable(mRoundedImageView, modelUpdate.user.avatar, R.drawable.avatar_empty);
        } else {
            mRoundedImageView.setImageResource(R.drawable.avatar_empty);
        }
        // The badge shows whenever facebook_id is non-null.
        mFacebookImageView.setVisibility(modelUpdate.user.facebook_id != null ? VISIBLE : GONE);
        // The score is printed as a plain decimal with no grouping; for example, 1200 becomes
        // 1200.
        mScoreTextView.setText(Integer.toString(modelUpdate.score));
    }
}
