/*
 * Binding moves each fixed view into its FrameLayout holder, first detaching it from any other
 * parent, as a view may have only one.
 */
package nl.obrorex.codex.adapters.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows fixed views as the items of a list, in the given order. Each view is taken from its
 * current parent into the item that shows it.
 */
public class MultipleViewsAdapter extends RecyclerView.Adapter<MultipleViewsAdapter.ViewHolder> {

    private final View[] mViews;

    public MultipleViewsAdapter(View... views) {
        mViews = views;
    }

    @Override
    public int getItemCount() {
        return mViews.length;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout container = new FrameLayout(parent.getContext());
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(container);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        View view = mViews[position];
        FrameLayout container = (FrameLayout) holder.itemView;
        if (view.getParent() != container) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.removeAllViews();
            container.addView(view);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
