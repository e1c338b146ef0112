/*
 * Shows month, week and personal rankings as three swipeable tabs and opens on the week tab. Once
 * the views are bound, it asks the ranking service to refresh. On success it tells every tab
 * fragment that the data changed; on failure it shows an error dialog. The adapter keeps one
 * fragment array, used both by the pager and by that change notification.
 */
package nl.taltaro.tweevoortwaalf.activities.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.activities.BaseActivity;
import nl.taltaro.tweevoortwaalf.data.services.RankingService;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Ranking;
import nl.taltaro.tweevoortwaalf.fragments.other.RankingsFragment;
import nl.taltaro.tweevoortwaalf.fragments.other.RankingsFragment_;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.obrorex.poetry.core.concurrent.callbacks.UiThreadCallback;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_rankings)
public class RankingsActivity
    extends BaseActivity
{
  @ViewById(R.id.pagertabstrip)
  protected PagerTabStrip mPagerTabStrip;

  @ViewById(R.id.viewpager)
  protected ViewPager mViewPager;

  @Bean
  protected RankingService mRankingService;


  @AfterViews
  protected void onAfterViews()
  {
    final PagerAdapter adapter = new PagerAdapter();
    mViewPager.setAdapter(adapter);
    // Index 1 is the week tab, given the order in which the adapter fills its arrays.
    mViewPager.setCurrentItem(1);

    // On success all three tab fragments are notified, not only the visible one.
    mRankingService.updateRankings(this, new UiThreadCallback<Void>()
    {
      @Override
      public void onSuccessUiThread(Void object)
      {
        adapter.notifyDataChanged();
      }

      @Override
      public void onFailureUiThread(Throwable caught)
      {
        ErrorDialogs.show(RankingsActivity.this, R.string.error_update_rankings, caught);
      }
    });
  }

  class PagerAdapter
      extends FragmentPagerAdapter
  {
    /**
     * Index order is month, week, personal and must match mTitles. getCount takes the tab count
     * from this array's length.
     */
    final RankingsFragment[] mFragments = new RankingsFragment[3];
    final String[]           mTitles    = new String[3];

    public PagerAdapter()
    {
      super(getSupportFragmentManager());

      mFragments[0] = RankingsFragment_.builder().arg(RankingsFragment.Arguments.sType,
          new Ranking.Type[]{Ranking.Type.MONTH}).build();
      mFragments[1] = RankingsFragment_.builder().arg(RankingsFragment.Arguments.sType,
          new Ranking.Type[]{Ranking.Type.WEEK}).build();
      // The personal tab holds two ranking types in one fragment, while the other tabs each hold a
      // single type.
      mFragments[2] = RankingsFragment_.builder().arg(RankingsFragment.Arguments.sType,
          new Ranking.Type[]{Ranking.Type.PERSONAL, Ranking.Type.PERSONAL_SINGLEPLAYER}).build();

      mTitles[0] = getString(R.string.tabbar_ranking_month);
      mTitles[1] = getString(R.string.tabbar_ranking_week);
      mTitles[2] = getString(R.string.tabbar_ranking_personal);
    }

    @Override
    public Fragment getItem(int position)
    {
      return mFragments[position];
    }

    /**
     * After the activity is recreated the pager hands back its restored fragments; they replace
     * the new ones here, so notifyDataChanged reaches the fragments on screen.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
      mFragments[position] = (RankingsFragment) super.instantiateItem(container, position);
      return mFragments[position];
    }

    @Override
    public int getCount()
    {
      return mFragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
      return mTitles[position];
    }

    public void notifyDataChanged()
    {
      // Loops over every slot. A slot holds the fragment built in the constructor until
      // instantiateItem replaces it with the pager's own.
      for (RankingsFragment rf : mFragments)
        rf.notifyDataChanged();
    }
  }
}


/* EOF */
