package nl.obrorex.codex.adapters.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the items of several adapters one after the other, each section under an optional header
 * made from the header layout with its title in the header's text view. A change in any section
 * refreshes the whole list.
 */
public class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int mHeaderLayoutRes;
    private final int mHeaderTextViewId;
    private final List<Section> mSections = new ArrayList<Section>();
    /** Item view types: the index is the type given to the list, the value {section, type in section}. */
    private final List<int[]> mViewTypes = new ArrayList<int[]>();

    private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    /**
     * A header layout of 0 gives no headers.
     */
    public SectionAdapter(int headerLayoutRes, int headerTextViewId) {
        mHeaderLayoutRes = headerLayoutRes;
        mHeaderTextViewId = headerTextViewId;
    }

    /**
     * Adds a section without a header.
     */
    public void addSection(RecyclerView.Adapter adapter, Class<? extends RecyclerView.ViewHolder> viewHolderClass) {
        Section.Options options = new Section.Options();
        options.hasHeader = false;
        addSection(adapter, null, viewHolderClass, options);
    }

    public void addSection(RecyclerView.Adapter adapter, String title, Class<? extends RecyclerView.ViewHolder> viewHolderClass, Section.Options options) {
        mSections.add(new Section(adapter, title, viewHolderClass, options));
        adapter.registerAdapterDataObserver(mObserver);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : mSections) {
            count += (isHeaderShown(section) ? 1 : 0) + section.mAdapter.getItemCount();
        }
        return count;
    }

    /**
     * Headers have the type -1 - section index.
     */
    @Override
    public int getItemViewType(int position) {
        for (int s = 0; s < mSections.size(); s++) {
            Section section = mSections.get(s);
            if (isHeaderShown(section)) {
                if (position == 0) {
                    return -1 - s;
                }
                position--;
            }
            int count = section.mAdapter.getItemCount();
            if (position < count) {
                int[] type = new int[] {s, section.mAdapter.getItemViewType(position)};
                for (int i = 0; i < mViewTypes.size(); i++) {
                    if (mViewTypes.get(i)[0] == type[0] && mViewTypes.get(i)[1] == type[1]) {
                        return i;
                    }
                }
                mViewTypes.add(type);
                return mViewTypes.size() - 1;
            }
            position -= count;
        }
        throw new IndexOutOfBoundsException("position " + position);
    }

    @Override
    @SuppressWarnings("unchecked")
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType < 0) {
            View header = LayoutInflater.from(parent.getContext()).inflate(mHeaderLayoutRes, parent, false);
            return new HeaderViewHolder(header);
        }
        int[] type = mViewTypes.get(viewType);
        Section section = mSections.get(type[0]);
        return section.mViewHolderClass.cast(section.mAdapter.onCreateViewHolder(parent, type[1]));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        for (Section section : mSections) {
            if (isHeaderShown(section)) {
                if (position == 0) {
                    TextView title = (TextView) holder.itemView.findViewById(mHeaderTextViewId);
                    title.setText(section.mTitle);
                    return;
                }
                position--;
            }
            int count = section.mAdapter.getItemCount();
            if (position < count) {
                section.mAdapter.onBindViewHolder(holder, position);
                return;
            }
            position -= count;
        }
    }

    private boolean isHeaderShown(Section section) {
        return mHeaderLayoutRes != 0 && section.mOptions.hasHeader
                && !(section.mOptions.autoHideHeader && section.mAdapter.getItemCount() == 0);
    }

    public static class Section {
        private final RecyclerView.Adapter mAdapter;
        private final String mTitle;
        private final Class<? extends RecyclerView.ViewHolder> mViewHolderClass;
        private final Options mOptions;

        Section(RecyclerView.Adapter adapter, String title, Class<? extends RecyclerView.ViewHolder> viewHolderClass, Options options) {
            mAdapter = adapter;
            mTitle = title;
            mViewHolderClass = viewHolderClass;
            mOptions = options;
        }

        public static class Options {
            /** Whether the section has a header at all. */
            public boolean hasHeader = true;
            /** Hides the header while the section is empty. */
            public boolean autoHideHeader = false;
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
