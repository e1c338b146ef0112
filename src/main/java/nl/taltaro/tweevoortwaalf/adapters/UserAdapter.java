/*
 * Shows User rows from an ORMLite prepared query through the OrmliteAdapter base. createView
 * builds a UserView per holder and gives it the listener passed to the constructor. bindView then
 * updates that view with the User at the holder's position. Unlike the other adapters here, no
 * layout params are set on the created view.
 */
package nl.taltaro.tweevoortwaalf.adapters;

import android.view.ViewGroup;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;

import nl.taltaro.tweevoortwaalf.data.sqlite.models.User;
import nl.taltaro.tweevoortwaalf.views.UserView;
import nl.taltaro.tweevoortwaalf.views.UserView_;
import nl.obrorex.codex.adapters.recyclerview.OrmliteAdapter;

public class UserAdapter extends OrmliteAdapter<User, UserView>
{
    private final UserView.Listener mListener;


    public UserAdapter(Dao<User, ?> dao, PreparedQuery<User> preparedQuery, UserView.Listener listener) throws SQLException
    {
        super(dao, preparedQuery);
        mListener = listener;
    }


    @Override
    protected void bindView(ViewHolder holder, User user, int viewType)
    {
        holder.getView().update(user);
    }


    @Override
    protected UserView createView(ViewGroup parent, int viewType)
    {
        UserView view = UserView_.build(parent.getContext());
        view.setListener(mListener);
        return view;
    }
}
