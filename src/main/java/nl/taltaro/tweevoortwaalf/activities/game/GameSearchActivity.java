/*
 * Lets the player search the web during a question while the score, timer and current question
 * number stay on screen. onAfterViews loads the game and its current question; if that fails the
 * screen closes before the WebView is set up. The WebView keeps every link inside itself and
 * starts at a search home page, with buttons to go back, forward and home. A looping click sound
 * plays only between resume and pause, and the stop button plays a bell and closes the screen.
 */
package nl.taltaro.tweevoortwaalf.activities.game;

import android.media.MediaPlayer;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.activities.LoginActivity;
import nl.taltaro.tweevoortwaalf.data.Preferences_;
import nl.taltaro.tweevoortwaalf.data.services.GameService;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Game;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.GameQuestion;
import nl.taltaro.tweevoortwaalf.views.GameScoreView;
import nl.taltaro.tweevoortwaalf.views.GameTimerView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity(R.layout.activity_game_search)
public class GameSearchActivity extends LoginActivity {
    private static final Logger sLogger = LoggerFactory.getLogger(GamePlayQuestionActivity.class);

    @Extra
    protected int gameId;

    @Bean
    protected GameService mGameService;

    @ViewById(R.id.gametimerview)
    protected GameTimerView mGameTimerView;
    @ViewById(R.id.gamescoreview)
    protected GameScoreView mGameScoreView;

    @ViewById(R.id.toolbar_title_textview)
    protected TextView mToolbarTitleTextView;

    @ViewById(R.id.webview)
    protected WebView mWebView;

    @Pref
    protected Preferences_ mPreferences;

    private MediaPlayer mClickMediaPlayer;

    private Game mGame;

    @AfterViews
    protected void onAfterViews() {
        try {
            mGame = mGameService.getGame(gameId);
            // The current question drives both the score and timer views here and the toolbar
            // title in updateViews.
            final GameQuestion question = mGameService.getCurrentGameQuestion(mGame);
            mGameScoreView.update(mGame, question);
            mGameTimerView.update(mGame, question);
        } catch (final Exception e) {
            sLogger.error("failed to retrieve data for game id {}", gameId);
            if (!isDestroyedCompat()) {
                finish();
            }
            // Returning here skips the WebView setup when the game could not be loaded.
            return;
        }

        mWebView.setBackgroundColor(getResources().getColor(R.color.material_0));
        // The WebView is set to draw with software rendering.
        mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Loading the URL in the same view and returning true keeps navigation inside this
                // screen instead of handing the link to another app.
                view.loadUrl(url);
                return true;
            }
        });

        openHome();

        updateViews();
    }

    /**
     * The looping click sound is created on every resume and released on pause, so it only plays
     * while the screen is visible.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            final float volume = mPreferences.audioVolume().get();
            mClickMediaPlayer = MediaPlayer.create(this, R.raw.click);
            mClickMediaPlayer.setVolume(volume, volume);
            mClickMediaPlayer.setLooping(true);
            mClickMediaPlayer.start();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers both a sound that failed to create in onResume and a player
        // already released by an earlier pause.
        if (mClickMediaPlayer != null) {
            // The player is stopped only while it is playing, then always released and cleared, so
            // the next resume creates a fresh one.
            if (mClickMediaPlayer.isPlaying()) {
                mClickMediaPlayer.stop();
            }
            mClickMediaPlayer.release();
            mClickMediaPlayer = null;
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void updateViews() {
        final GameQuestion question = mGameService.getCurrentGameQuestion(mGame);
        // The title shows the current question's ordering number.
        mToolbarTitleTextView.setText(getString(R.string.game_question_title, question.ordering));
    }

    @Click(R.id.button_navigate_back)
    protected void onClickNavigateBack() {
        mWebView.goBack();
    }

    @Click(R.id.button_navigate_forward)
    protected void onClickNavigateForward() {
        mWebView.goForward();
    }

    @Click(R.id.button_stop)
    protected void onClickStop() {
        try {
            final float volume = mPreferences.audioVolume().get();
            // The bell player is not kept in a field; its completion listener releases it, so it
            // is independent of this activity's pause handling.
            final MediaPlayer music = MediaPlayer.create(this, R.raw.bell);
            music.setVolume(volume, volume);
            music.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(final MediaPlayer player) {
                    player.release();
                }
            });
            music.start();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        // The screen closes whether or not the bell could be played.
        finish();
    }

    @Click(R.id.button_home)
    protected void onClickHome() {
        openHome();
    }

    private void openHome() {
        // The home button and the first load both open this page, so home also resets where the
        // player is on the web.
        mWebView.loadUrl("https://www.google.nl");
    }
}
