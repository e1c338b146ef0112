/*
 * Concrete settings list fragment. It injects the login and analytics services, supplies the
 * fragment_settings_list layout, and builds its rows once the view exists. onCreate makes its own
 * notifier current so init_ can register this fragment. onViewCreated fires that notifier, and
 * onViewChanged binds the container and calls initialize. Progress dialog calls run at once on the
 * main thread, or are posted to it through handler_, and are skipped if the fragment has no
 * activity by then.
 */
package nl.taltaro.tweevoortwaalf.fragments.other;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.services.comscore.ComScoreService_;
import nl.taltaro.tweevoortwaalf.services.security.LoginService_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Concrete settings list, named by the fragment tag in activity_settings. Its rows are built when
 * its view exists, before SettingsActivity sets the listener.
 */
public final class SettingsListFragment_
    extends SettingsListFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view searched by findViewById; null before onCreateView and after onDestroyView.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Services are set before super.onCreate so the base onCreate can use them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The settings layout is used only when the base class supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_settings_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on the current notifier, which during onCreate is onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mLoginService = LoginService_.getInstance_(getActivity());
        mComScoreService = ComScoreService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // mContainer must be bound before initialize runs. A missing id leaves it null, because
        // casting null succeeds.
        mContainer = ((ViewGroup) hasViews.findViewById(R.id.container));
        initialize();
    }

    @Override
    public void showProgressDialog(final int string_resource_id) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity() != null) {
                super.showProgressDialog(string_resource_id);
            }
        } else {
            // Calls from worker threads are posted to the main looper, and the activity is checked
            // again when the runnable runs.
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    if (getActivity() != null) {
                        SettingsListFragment_.super.showProgressDialog(string_resource_id);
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
            // Same pattern as showProgressDialog: the activity is checked when the runnable runs,
            // so a detached fragment skips the hide.
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    if (getActivity() != null) {
                        SettingsListFragment_.super.hideProgressDialog();
                    }
                }

            });
        }
    }

    public static SettingsListFragment_.FragmentBuilder_ builder() {
        return new SettingsListFragment_.FragmentBuilder_();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SettingsListFragment_.FragmentBuilder_, SettingsListFragment>
    {


        @Override
        public SettingsListFragment build() {
            // The concrete class is created so that onCreate injection and view binding happen;
            // the builder's bundle becomes its arguments.
            SettingsListFragment_ fragment_ = new SettingsListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
