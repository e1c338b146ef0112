/*
 * Shows Ranking rows from an ORMLite prepared query through the OrmliteAdapter base. createView
 * builds a full-width, wrap-content RankingView for each holder, and bindView refreshes that view
 * with the Ranking at its position.
 */
package nl.taltaro.tweevoortwaalf.adapters;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;

import nl.taltaro.tweevoortwaalf.data.sqlite.models.Ranking;
import nl.taltaro.tweevoortwaalf.views.RankingView;
import nl.taltaro.tweevoortwaalf.views.RankingView_;
import nl.obrorex.codex.adapters.recyclerview.OrmliteAdapter;

public class RankingAdapter extends OrmliteAdapter<Ranking, RankingView>
{
    public RankingAdapter(Dao<Ranking, ?> dao, PreparedQuery<Ranking> preparedQuery) throws SQLException
    {
        super(dao, preparedQuery);
    }


    @Override
    protected void bindView(ViewHolder holder, Ranking ranking, int viewType)
    {
        holder.getView().update(ranking);
    }


    @Override
    protected RankingView createView(ViewGroup parent, int viewType)
    {
        RankingView view = RankingView_.build(parent.getContext());
        // Width fills the parent and height fits the content; LinearLayout params are used
        // whatever the parent's actual type.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }
}
