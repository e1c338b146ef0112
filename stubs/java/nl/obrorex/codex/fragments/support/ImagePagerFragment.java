package nl.obrorex.codex.fragments.support;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the pages of createAdapter() in the ViewPager that is the root of the layout getLayoutId().
 */
public abstract class ImagePagerFragment extends Fragment {

    protected abstract int getLayoutId();

    protected abstract PagerAdapter createAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewPager pager = (ViewPager) inflater.inflate(getLayoutId(), container, false);
        pager.setAdapter(createAdapter());
        return pager;
    }
}
