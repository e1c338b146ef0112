/*
 * FriendListActivity subclass that, during onCreate, registers itself for view changes, copies the
 * mode and gameId extras into the base fields and subscribes to request-failure broadcasts. It
 * then sets the layout so that onViewChanged can find the friend list fragment. IntentBuilder_
 * writes the two extras under the same keys that injectExtras_ reads, so the two must change
 * together.
 */
package nl.taltaro.tweevoortwaalf.activities.friend;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import java.io.Serializable;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.fragments.friend.FriendListFragment;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Concrete friend list activity. The extras mode and gameId are read before the base onCreate; a
 * missing extra leaves its field null.
 */
public final class FriendListActivity_
    extends FriendListActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Listeners registered through the static registerOnViewChangedListener while this notifier is
     * installed end up here; the setContentView overrides notify it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public final static String MODE_EXTRA = "mode";
    public final static String GAME_ID_EXTRA = "gameId";
    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final BroadcastReceiver onRequestFailedReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            FriendListActivity_.this.onRequestFailed(intent);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier so the registration in init_ lands on it; the previous
        // notifier is restored once the base onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the notifier is restored; onViewChanged still runs because the setContentView
        // override notifies the field directly.
        setContentView(R.layout.activity_friend_list);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        // LoginActivity's @Receiver: server failures (session invalid, forced update) reach
        // onRequestFailed from here until onDestroy.
        intentFilter1_.addAction("nl.taltaro.tweevoortwaalf.data.rest.RequestHandler.FAILURE");
        LocalBroadcastManager.getInstance(this).registerReceiver(onRequestFailedReceiver_, intentFilter1_);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroy() {
        // Unregistered before the base onDestroy, so onRequestFailed gets no further failure
        // broadcasts while the base class tears down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onRequestFailedReceiver_);
        super.onDestroy();
    }

    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    private void injectExtras_() {
        // getExtras is null when the intent carries no extras; each field then keeps its current
        // value, which stays null if it was never set.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // Enum and Integer extras travel as Serializable.
            if (extras_.containsKey(MODE_EXTRA)) {
                // The value is cast without a type check, so an extra of another type under this
                // key throws ClassCastException, and a null value stored under the key sets the
                // field to null.
                this.mode = ((FriendListActivity.Mode) extras_.getSerializable(MODE_EXTRA));
            }
            if (extras_.containsKey(GAME_ID_EXTRA)) {
                this.gameId = ((Integer) extras_.getSerializable(GAME_ID_EXTRA));
            }
        }
    }

    /**
     * Re-reads the extras whenever the intent is replaced, so the fields track the newest intent;
     * keys absent from the new intent leave the old values in place.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looks the fragment up in the support fragment manager by its layout id; the result is
        // null if the current layout holds no such fragment.
        mFriendListFragment = ((FriendListFragment) findSupportFragmentById(R.id.fragment_friend_list));
    }

    public static FriendListActivity_.IntentBuilder_ intent(Context context) {
        return new FriendListActivity_.IntentBuilder_(context);
    }

    public static FriendListActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new FriendListActivity_.IntentBuilder_(fragment);
    }

    public static FriendListActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new FriendListActivity_.IntentBuilder_(supportFragment);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<FriendListActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, FriendListActivity_.class);
        }

        /**
         * fragment.getActivity supplies the context and is null for a detached fragment; the
         * fragment is kept so that startForResult can route the result back to it.
         */
        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), FriendListActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), FriendListActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Precedence is support fragment, platform fragment, activity context, then plain
         * startActivity, where requestCode is dropped because a non-activity context cannot take a
         * result. The support fragment path passes no lastOptions.
         */
        @Override
        public void startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
        }

        /**
         * Stored as Serializable under MODE_EXTRA; passing null still adds the key, so
         * injectExtras_ will then set mode to null.
         */
        public FriendListActivity_.IntentBuilder_ mode(FriendListActivity.Mode mode) {
            return super.extra(MODE_EXTRA, ((Serializable) mode));
        }

        /**
         * Boxed Integer stored as Serializable, matching the Integer cast in injectExtras_; e.g.
         * gameId(42) gives gameId 42 in the started activity.
         */
        public FriendListActivity_.IntentBuilder_ gameId(Integer gameId) {
            return super.extra(GAME_ID_EXTRA, ((Serializable) gameId));
        }

    }

}
