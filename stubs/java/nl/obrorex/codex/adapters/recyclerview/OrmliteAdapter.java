/*
 * Holds the query's rows as a list fetched in the constructor and again by updateCursor();
 * subclasses create and bind the row views, which each holder keeps typed as V.
 */
package nl.obrorex.codex.adapters.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.List;

/**
 * Shows the rows of a prepared ORMLite query, one view per row. updateCursor() runs the query
 * again and refreshes the list.
 */
public abstract class OrmliteAdapter<T, V extends View> extends RecyclerView.Adapter<OrmliteAdapter<T, V>.ViewHolder> {

    private final Dao<T, ?> mDao;
    private final PreparedQuery<T> mQuery;
    private List<T> mItems;

    public OrmliteAdapter(Dao<T, ?> dao, PreparedQuery<T> query) throws SQLException {
        mDao = dao;
        mQuery = query;
        mItems = dao.query(query);
    }

    protected abstract void bindView(ViewHolder holder, T item, int viewType);

    protected abstract V createView(ViewGroup parent, int viewType);

    /**
     * A failing query keeps the rows shown before.
     */
    public void updateCursor() {
        try {
            mItems = mDao.query(mQuery);
        } catch (SQLException e) {
            Log.e("OrmliteAdapter", "query failed", e);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(createView(parent, viewType));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindView(holder, mItems.get(position), getItemViewType(position));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final V mView;

        public ViewHolder(V view) {
            super(view);
            mView = view;
        }

        public V getView() {
            return mView;
        }
    }
}
