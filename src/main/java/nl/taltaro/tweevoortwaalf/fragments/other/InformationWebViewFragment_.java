/*
 * Concrete information web-view fragment. It takes its view from the base class and adds an
 * options menu. init_ injects the remote configuration service and turns on the menu before
 * super.onCreate, and onCreateOptionsMenu inflates the information menu. The notifier is made
 * current during onCreate and fired in onViewCreated, but this fragment registers no listener on
 * it itself.
 */
package nl.taltaro.tweevoortwaalf.fragments.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.data.services.RemoteConfigurationService_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Concrete colophon fragment, created by class name. The web view layout comes from the base
 * class; this adds the information menu and the configuration service used in onCreate.
 */
public final class InformationWebViewFragment_
    extends InformationWebViewFragment
    implements HasViews
{

    private View contentView_;
    /**
     * Fired in onViewCreated, it reaches only listeners that registered while it was current
     * during onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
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
        // There is no fallback layout: whatever the base returns, including null, is stored and
        // returned.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        mRemoteConfigurationService = RemoteConfigurationService_.getInstance_(getActivity());
        // Without this flag the fragment manager never calls onCreateOptionsMenu for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The information items are inflated before the base call, so the base implementation can
        // see and change them.
        inflater.inflate(R.menu.information, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public static InformationWebViewFragment_.FragmentBuilder_ builder() {
        return new InformationWebViewFragment_.FragmentBuilder_();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<InformationWebViewFragment_.FragmentBuilder_, InformationWebViewFragment>
    {


        @Override
        public InformationWebViewFragment build() {
            InformationWebViewFragment_ fragment_ = new InformationWebViewFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
