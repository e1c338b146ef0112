/*
 * Concrete game-creation fragment that injects three services, supplies a layout and binds three
 * buttons to the base class's click handlers. In onCreate it makes its own notifier current, so
 * init_ registers this fragment as that notifier's listener. Once the view exists, onViewCreated
 * fires the notifier, which calls onViewChanged to attach the listeners. Progress and failure
 * callbacks may arrive on any thread and are run or posted on the main looper through handler_.
 * builder() creates the fragment with an argument bundle.
 */
package nl.taltaro.tweevoortwaalf.fragments.game;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.services.GameService_;
import nl.taltaro.tweevoortwaalf.services.comscore.ComScoreService_;
import nl.taltaro.tweevoortwaalf.services.security.LoginService_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Concrete fragment that injects the services, inflates the layout, wires the three create
 * buttons and moves the UI calls to the main thread. The host activity instantiates it by class
 * name, so it keeps the implicit public no-arg constructor.
 */
public final class GameCreateFragment_ extends GameCreateFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view used by findViewById, so lookups search only this fragment's layout; set in
     * onCreateView and cleared in onDestroyView.
     */
    private View contentView_;
    /**
     * Per-fragment notifier; it receives this fragment as listener only because onCreate makes it
     * the current one before init_ runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whatever thread posts
     * them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is put back at the end of onCreate, so objects created later
        // outside this fragment do not register on it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the services are set when onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may supply its own view; fragment_game_create is inflated only when it
        // returns null, unattached, because the fragment manager adds the view to the container
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_game_create, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the base teardown, so findViewById returns null rather than a view from
        // the destroyed layout.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on the static current notifier, which is onViewChangedNotifier_ only while
        // onCreate is running.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity() is set here because onCreate runs after the fragment is attached.
        mLoginService = LoginService_.getInstance_(getActivity());
        mComScoreService = ComScoreService_.getInstance_(getActivity());
        mGameService = GameService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which wires the buttons.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        {
            // A button missing from the layout yields null and is skipped, so only the buttons
            // present get a listener.
            View view = hasViews.findViewById(R.id.button_create_game_with_friend);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GameCreateFragment_.this.onClickCreateGameWithFriend();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.button_create_game_with_random);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GameCreateFragment_.this.onClickCreateGameWithRandom();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.button_create_game_solo);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GameCreateFragment_.this.onClickCreateGameSolo();
                    }
                });
            }
        }
    }

    @Override
    public void showProgressDialog(final int stringResource) {
        // Runs at once on the main thread, otherwise it is posted; skipped once detached.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity() != null) {
                super.showProgressDialog(stringResource);
            }
        } else {
            // The activity is checked again when the runnable runs, since the fragment can detach
            // between posting and running.
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    if (getActivity() != null) {
                        GameCreateFragment_.super.showProgressDialog(stringResource);
                    }
                }
            });
        }
    }

    @Override
    public void hideProgressDialog() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity() != null) {
                super.hideProgressDialog();
            }
        } else {
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    if (getActivity() != null) {
                        GameCreateFragment_.super.hideProgressDialog();
                    }
                }
            });
        }
    }

    @Override
    public void onCreateGameFailed(final Throwable caught) {
        // Runs or posts to the main thread, with no check for an attached activity.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onCreateGameFailed(caught);
        } else {
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    GameCreateFragment_.super.onCreateGameFailed(caught);
                }
            });
        }
    }

    /**
     * Collects arguments in the inherited bundle; build returns the concrete subclass typed as the
     * base fragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, GameCreateFragment>
    {


        @Override
        public GameCreateFragment build() {
            GameCreateFragment_ fragment_ = new GameCreateFragment_();
            // Arguments must be set before the fragment is added to a manager, so they are set
            // right after construction.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
