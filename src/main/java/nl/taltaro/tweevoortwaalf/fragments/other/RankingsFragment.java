/*
 * Shows one or more ranking types, given as a serialized array argument, as sections of one
 * recycler view. onCreate builds an adapter for each type from the ranking service's prepared
 * query and the ORMLite ranking DAO. It keys that adapter by type and adds it as a section. The
 * section adapter is attached once the views exist, and notifyDataChanged refreshes every
 * adapter's cursor.
 */
package nl.taltaro.tweevoortwaalf.fragments.other;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.HashMap;

import nl.taltaro.tweevoortwaalf.R;
import nl.taltaro.tweevoortwaalf.adapters.RankingAdapter;
import nl.taltaro.tweevoortwaalf.data.services.RankingService;
import nl.taltaro.tweevoortwaalf.data.sqlite.DatabaseHelper;
import nl.taltaro.tweevoortwaalf.data.sqlite.models.Ranking;
import nl.taltaro.tweevoortwaalf.fragments.BaseFragment;
import nl.obrorex.codex.adapters.recyclerview.OrmliteAdapter;
import nl.obrorex.codex.adapters.recyclerview.SectionAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoredWhenDetached;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_rankings)
public class RankingsFragment extends BaseFragment
{
	// Explicit arguments for this fragment.
	public static class Arguments
	{
		/**
		 * Must hold a Ranking.Type array. onCreate casts it and reads its length, so the arguments
		 * have to be set.
		 */
		public static String sType = "nl.taltaro.tweevoortwaalf.fragments.other.RankingsFragment.TYPE";
	}


	@Bean
	protected RankingService mRankingService;


	@ViewById(R.id.recyclerview)
	protected RecyclerView mRecyclerView;

	@OrmLiteDao(helper = DatabaseHelper.class)
	protected Dao<Ranking, Integer> mRankingDao;


	private HashMap<Ranking.Type, RankingAdapter> mAdapterMap;
	private SectionAdapter mSectionAdapter;





	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Ranking.Type[] types = (Ranking.Type[])getArguments().getSerializable(Arguments.sType);

		// Prepare adapters for each ranking to show.
		mAdapterMap = new HashMap<Ranking.Type, RankingAdapter>(types.length);
		mSectionAdapter = new SectionAdapter(R.layout.section_header_ranking, R.id.textview);
		for (Ranking.Type ranking_type : types)
		{
			try
			{
				PreparedQuery<Ranking> query = mRankingService.getRankingsQuery(getActivity(), ranking_type);

				RankingAdapter adapter = new RankingAdapter(mRankingDao, query);
				mAdapterMap.put(ranking_type, adapter);

				// Show the ranking subject names if more than one is shown.
				SectionAdapter.Section.Options section_options = new SectionAdapter.Section.Options();
				// Headers appear only with two or more types. A single type shows a plain list.
				section_options.hasHeader = types.length > 1;
				section_options.autoHideHeader = true;

				mSectionAdapter.addSection(adapter, getSectionName(ranking_type), OrmliteAdapter.ViewHolder.class, section_options);
			}
			catch (SQLException se)
			{
				// A type whose query fails is left out, and the other types still appear.
				se.printStackTrace();
			}
		}
	}


	private String getSectionName(Ranking.Type type)
	{
		String result = null;

		switch (type)
		{
			// Only these two types get a name. Any other type gets a null section name.
			case PERSONAL: result = getActivity().getString(R.string.ranking_section_personal); break;
			case PERSONAL_SINGLEPLAYER: result = getActivity().getString(R.string.ranking_section_personal_singleplayer); break;
		}

		return result;
	}

	@AfterViews
	public void onAfterViews()
	{
		// onCreate has already filled the section adapter, so it is complete when attached.
		mRecyclerView.setAdapter(mSectionAdapter);
	}






	/**
	 * Calls made while the fragment is detached are dropped.
	 */
	@IgnoredWhenDetached
	public void notifyDataChanged()
	{
		for (RankingAdapter ra : mAdapterMap.values())
		{
			ra.updateCursor();
		}
	}
}
