/*
 * Shows remaining time as m:ss text, next to one of thirty-one progress images chosen by the share
 * of time used. It has a static mode set through updateStaticTime and a live mode, where
 * GameHelper computes total and remaining seconds from the game, the optional current question,
 * the logged-in user and the remote configuration. An attach-state listener added in every
 * constructor starts a repeating UI-thread timer on attach and stops it on detach, so the display
 * refreshes while the view is attached. update(Game, GameQuestion) clears the static values, and
 * the configuration is fetched once per such call.
 */
package nl.taltaro.tweevoortwaalf.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import nl.obrorex.poetry.core.annotations.Nullable;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup (R.layout.view_game_timer)
public class GameTimerView extends LinearLayout
{
    @ViewById (R.id.imageview)
    protected ImageView mImageView;

    @ViewById (R.id.textview)
    protected TextView mTextView;

    @Bean
    protected RemoteConfigurationService mRemoteConfigurationService;

    @Bean
    protected LoginService mLoginService;

    private Game mGame = null;
    private GameQuestion mGameQuestion = null;
    private RemoteConfiguration mRemoteConfiguration;

    // Frames indexed 0 to 30. Frame 0 is shown when no time has been used, and the last frame when
    // all of it has.
    private static final int[] sProgressResources = new int[] {
        R.drawable.game_status_0,
        R.drawable.game_status_1,
        R.drawable.game_status_2,
        R.drawable.game_status_3,
        R.drawable.game_status_4,
        R.drawable.game_status_5,
        R.drawable.game_status_6,
        R.drawable.game_status_7,
        R.drawable.game_status_8,
        R.drawable.game_status_9,
        R.drawable.game_status_10,
        R.drawable.game_status_11,
        R.drawable.game_status_12,
        R.drawable.game_status_13,
        R.drawable.game_status_14,
        R.drawable.game_status_15,
        R.drawable.game_status_16,
        R.drawable.game_status_17,
        R.drawable.game_status_18,
        R.drawable.game_status_19,
        R.drawable.game_status_20,
        R.drawable.game_status_21,
        R.drawable.game_status_22,
        R.drawable.game_status_23,
        R.drawable.game_status_24,
        R.drawable.game_status_25,
        R.drawable.game_status_26,
        R.drawable.game_status_27,
        R.drawable.game_status_28,
        R.drawable.game_status_29,
        R.drawable.game_status_30,
    };

    // Static mode needs both values non-null; if only one is set, update falls through to the live
    // mode.
    private Integer mStaticTimeTotal;
    private Integer mStaticTimeLeft;

    private static final long sViewUpdateInterval = 200;
    private final Runnable mViewUpdateRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            update();
        }
    };
    // Declared after mViewUpdateRunnable because field initializers run in order and the builder
    // needs the runnable.
    private final Timer mViewUpdateTimer = Timer.builder(mViewUpdateRunnable, sViewUpdateInterval)
                                                .threadType(Timer.ThreadType.UI)
                                                .repeat(true)
                                                .build();

    // region Constructors

    public GameTimerView(final Context context)
    {
        super(context);
        this.initialize();
    }

    public GameTimerView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        this.initialize();
    }

    public GameTimerView(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.initialize();
    }

    @TargetApi (Build.VERSION_CODES.LOLLIPOP)
    public GameTimerView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initialize();
    }

    // endregion

    // region Initialization

    private void initialize()
    {
        // The timer is driven by this listener rather than by overriding onAttachedToWindow.
        // Because each constructor adds it, every way of creating the view gets the same
        // behaviour.
        this.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
        {
            @Override
            public void onViewAttachedToWindow(final View view)
            {
                mViewUpdateTimer.start();
                // Shows a value at once instead of waiting for the first tick.
                mViewUpdateRunnable.run();
            }

            @Override
            public void onViewDetachedFromWindow(final View view)
            {
                mViewUpdateTimer.stop();
            }
        });
    }

    // endregion

    // region Life cycle

    public void updateStaticTime(final Integer timeLeft, final Integer timeTotal)
    {
        mStaticTimeTotal = timeTotal;
        mStaticTimeLeft = timeLeft;
        this.update();
    }

    // gameQuestion may be null; it is passed unchanged to GameHelper.getTimeLocal.
    public void update(final Game game, final @Nullable GameQuestion gameQuestion)
    {
        // be explicite
        mStaticTimeTotal = null;
        mStaticTimeLeft = null;
        mGame = game;
        mGameQuestion = gameQuestion;

        // update configuration
        mRemoteConfiguration = mRemoteConfigurationService.getConfiguration();

        // update the view
        this.update();
    }

    // Picks total and remaining seconds from the static values or from GameHelper, then maps them
    // to an image and text. If there is no game, no configuration or no user, it returns without
    // touching the view.
    protected void update()
    {
        final int seconds_total;
        final int seconds_left;

        if (mStaticTimeLeft != null && mStaticTimeTotal != null) {
            this.setVisibility(View.VISIBLE);
            seconds_total = mStaticTimeTotal;
            seconds_left = mStaticTimeLeft;
        } else if (mGame != null && mRemoteConfiguration != null) {
            final User player = mLoginService.getUser();
            if (player == null)
                return;

            seconds_total = GameHelper.getTimeTotal(mGame, player, mRemoteConfiguration);
            // A total of -1 hides the view. INVISIBLE still keeps its space in the layout, unlike
            // GONE.
            if (seconds_total == -1) {
                this.setVisibility(View.INVISIBLE);
                return;
            }

            this.setVisibility(View.VISIBLE);
            // The cast to int drops any fractional part of the remaining time.
            seconds_left = (int) GameHelper.getTimeLocal(mGame, mGameQuestion, player);
        } else {
            return;
        }

        // get the image based on time left compared to total time
        float time_factor = 1.0f - ((float) seconds_left / (float) seconds_total);
        // time_factor is the share of time used: with 120 s total and 30 s left it is 1 - 30/120 =
        // 0.75. Clamping to 0..1 keeps the array index below in range when time left is negative
        // or larger than the total.
        time_factor = Math.max(0, time_factor);
        time_factor = Math.min(1, time_factor);

        final int max_resource_index = sProgressResources.length - 1;
        // Rounds up, so 30 * 0.75 = 22.5 selects frame 23. Any factor above zero shows at least
        // frame 1, and only a factor of exactly zero shows frame 0.
        final int resource_index = (int) Math.ceil((float) max_resource_index * time_factor);
        final int resource_id = sProgressResources[resource_index];
        mImageView.setImageResource(resource_id);

        // get numbers for external text
        final String time_text = this.getTimeString(seconds_left);
        mTextView.setText(time_text);
    }

    private String getTimeString(final int secondsLeft)
    {
        // Splits seconds into minutes and zero-padded seconds, for example 125 gives 2 and 5,
        // formatted as "2:05".
        final int seconds = (secondsLeft % 60);
        final int minutes = (secondsLeft - seconds) / 60;
        return String.format("%d:%02d", minutes, seconds);
    }

    // endregion
}
