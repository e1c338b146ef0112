/*
 * Shows Game rows from an ORMLite prepared query through the OrmliteAdapter base, which receives
 * the DAO and query in the constructor. createView builds one full-width, wrap-content GameView
 * per holder and attaches the shared listener. bindView then pushes each row's Game into the
 * holder's view with update.
 */
package nl.taltaro.tweevoortwaalf.adapters;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;

import nl.taltaro.tweevoortwaalf.data.sqlite.models.Game;
import nl.taltaro.tweevoortwaalf.views.GameView;
import nl.taltaro.tweevoortwaalf.views.GameView_;
import nl.obrorex.codex.adapters.recyclerview.OrmliteAdapter;

public class GameAdapter extends OrmliteAdapter<Game, GameView>
{
    private final GameView.Listener mListener;


    public GameAdapter(Dao<Game, ?> dao, PreparedQuery<Game> preparedQuery, GameView.Listener listener) throws SQLException
    {
        super(dao, preparedQuery);
        mListener = listener;
    }


    @Override
    protected void bindView(ViewHolder holder, Game game, int viewType)
    {
        holder.getView().update(game);
    }


    @Override
    protected GameView createView(ViewGroup parent, int viewType)
    {
        GameView view = GameView_.build(parent.getContext());
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The single listener from the constructor is set on every created view, so one handler
        // serves all rows.
        view.setListener(mListener);
        return view;
    }
}
