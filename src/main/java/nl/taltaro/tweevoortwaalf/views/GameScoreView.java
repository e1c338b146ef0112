/*
 * Shows a score as text, above a bar whose width is scaled by a wait-time factor. It has two
 * modes: a fixed number set through updateStaticPoints, or a live score that GameHelper computes
 * from the game, the current question, the logged-in user and the remote configuration passed in
 * through update(Game, GameQuestion). While the view is attached, a repeating timer on the UI
 * thread reruns update, so the live score keeps changing without further calls. Only update(Game,
 * GameQuestion) clears the static score. updateStaticPoints leaves the game fields in place, but
 * they are ignored while a static score is set.
 */
package nl.taltaro.tweevoortwaalf.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.services.RemoteConfigurationService;
import nl.taltaro.tweevoortwaalf.data.sqlite.helpers.GameHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Game;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.GameQuestion;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.RemoteConfiguration;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.User;
import nl.taltaro.tweevoortwaalf.services.security.LoginService;
import nl.obrorex.codex.timer.Timer;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup (R.layout.view_game_score)
public class GameScoreView extends FrameLayout
{
    @ViewById (R.id.textview)
    protected TextView mTextView;

    @ViewById (R.id.progress_animation_framelayout)
    protected FrameLayout mProgressAnimationFrameLayout;

    @Bean
    protected LoginService mLoginService;

    @Bean
    protected RemoteConfigurationService mRemoteConfigurationService;

    private Game mGame = null;
    private GameQuestion mGameQuestion;
    private RemoteConfiguration mRemoteConfiguration = null;
    // When non-null, this takes priority over the live score in update. Passing null to
    // updateStaticPoints returns to the live score, if a game was set earlier.
    private Integer mStaticScore;

    // Period handed to the timer; with repeat(true), update runs once per period while the timer
    // is started.
    private static final long sViewUpdateInterval = 200;
    private final Runnable mViewUpdateRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            update();
        }
    };
    // Field initializers run in order, so mViewUpdateRunnable must be declared above this line or
    // the builder would receive null.
    private final Timer mViewUpdateTimer = Timer.builder(mViewUpdateRunnable, sViewUpdateInterval)
                                                .threadType(Timer.ThreadType.UI)
                                                .repeat(true)
                                                .build();

    // region Constructors

    public GameScoreView(final Context context)
    {
        super(context);
    }

    public GameScoreView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GameScoreView(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi (Build.VERSION_CODES.LOLLIPOP)
    public GameScoreView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // endregion

    // region Lifecycle

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        mViewUpdateTimer.start();
        // Draws a value at once instead of waiting a full period for the first tick.
        mViewUpdateRunnable.run();
    }

    @Override
    public void onDetachedFromWindow()
    {
        // Stops the ticks so update is not run for a view that is no longer attached.
        mViewUpdateTimer.stop();
        super.onDetachedFromWindow();
    }

    // endregion

    // region Life cycle

    public void updateStaticPoints(final Integer staticScore)
    {
        mStaticScore = staticScore;
        this.update();
    }

    public void update(final Game game, final GameQuestion gameQuestion)
    {
        // be explicite
        mStaticScore = null;
        mGame = game;
        // The question may change per call while the game stays the same; both feed GameHelper on
        // every later tick.
        mGameQuestion = gameQuestion;

        // update configuration
        mRemoteConfiguration = mRemoteConfigurationService.getConfiguration();

        // update the view
        this.update();
    }

    // Called on each timer tick and after each setter. In live mode it needs a game, a
    // configuration and a logged-in user; if any is missing it returns and leaves the last text
    // and bar as they were. The configuration used is the one fetched by the last update(Game,
    // GameQuestion), not a fresh one per tick.
    public void update()
    {
        if (mStaticScore != null)
        {
            // The static mode has no wait time, so the bar is hidden.
            mProgressAnimationFrameLayout.setVisibility(View.GONE);
            mTextView.setText(String.valueOf(mStaticScore));
            return;
        }

        final User player = mLoginService.getUser();

        if (mGame != null && mRemoteConfiguration != null && player != null)
        {
            final int score_left = GameHelper.getScoreLocal(getContext(), mGame, mGameQuestion, player, mRemoteConfiguration);
            mTextView.setText(Integer.toString(score_left));
            final float scale_factor = GameHelper.getScoreWaitTimeFactor(mGame, mGameQuestion, mRemoteConfiguration);
            // setScaleX scales around the view's pivot, which is its centre by default, so a
            // factor of 0.5 draws the bar at half its laid-out width. A factor of zero or below
            // hides the bar instead.
            if (scale_factor > 0)
            {
                mProgressAnimationFrameLayout.setVisibility(View.VISIBLE);
                mProgressAnimationFrameLayout.setScaleX(scale_factor);
            }
            else
            {
                mProgressAnimationFrameLayout.setVisibility(View.GONE);
            }
        }
    }

    // endregion
}
