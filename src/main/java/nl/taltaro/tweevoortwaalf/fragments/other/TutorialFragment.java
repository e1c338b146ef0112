/*
 * Supplies a fixed ten-page tutorial to an image pager base class. It provides the layout and an
 * adapter whose items each pair an image, a title resource and a description.
 */
package nl.taltaro.tweevoortwaalf.fragments.other;

import android.support.v4.view.PagerAdapter;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.adapters.TutorialPagerAdapter;
import nl.obrorex.codex.fragments.support.ImagePagerFragment;

public class TutorialFragment extends ImagePagerFragment {
	@Override protected int getLayoutId() { return R.layout.fragment_tutorial; }

	@Override
	protected PagerAdapter createAdapter() {
		// Titles are passed as resource ids while descriptions are resolved to strings here, so
		// this needs the fragment attached to an activity. Adding a page means adding one item to
		// this array; the array order is the page order.
		return new TutorialPagerAdapter(getActivity(), new TutorialPagerAdapter.Item[] {
			new TutorialPagerAdapter.Item(R.drawable.tutorial_01, R.string.tutorial_title_01, getString(R.string.tutorial_description_01)),
			new TutorialPagerAdapter.Item(R.drawable.tutorial_02, R.string.tutorial_title_02, getString(R.string.tutorial_description_02)),
			new TutorialPagerAdapter.Item(R.drawable.tutorial_03, R.string.tutorial_title_03, getString(R.string.tutorial_description_03)),
			new TutorialPagerAdapter.Item(R.drawable.tutorial_04, R.string.tutorial_title_04, getString(R.string.tutorial_description_04)),
			new TutorialPagerAdapter.Item(R.drawable.tutorial_05, R.string.tutorial_title_05, getString(R.string.tutorial_description_05)),
			new TutorialPagerAdapter.Item(R.drawable.tutorial_06, R.string.tutorial_title_06, getString(R.string.tutorial_description_06)),
			new TutorialPagerAdapter.Item(R.drawable.tutorial_07, R.string.tutorial_title_07, getString(R.string.tutorial_description_07)),
			new TutorialPagerAdapter.Item(R.drawable.tutorial_08, R.string.tutorial_title_08, getString(R.string.tutorial_description_08)),
			new TutorialPagerAdapter.Item(R.drawable.tutorial_09, R.string.tutorial_title_09, getString(R.string.tutorial_description_09)),
			new TutorialPagerAdapter.Item(R.drawable.tutorial_10, R.string.tutorial_title_10, getString(R.string.tutorial_description_10))
		});
	}
}
