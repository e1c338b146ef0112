/*
 * Feeds a pager a fixed array of tutorial pages, each an Item holding an image resource, a title
 * resource and a description. instantiateItem inflates the tutorial layout, fills its image and
 * text, adds it to the container and returns the view itself as the page key. destroyItem removes
 * that same view, and getPageTitle resolves the title string on demand.
 */
package nl.taltaro.tweevoortwaalf.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import nl.taltaro.tweevoortwaalf.R;

public class TutorialPagerAdapter extends PagerAdapter
{
    private final Context mContext;
    private final Item[] mItems;


    /**
     * Items arrive as varargs; the array order is the page order, and passing no items gives a
     * count of zero.
     */
    public TutorialPagerAdapter(Context context, Item ... items)
    {
        mContext = context;
        mItems = items;
    }


    @Override
    public int getCount()
    {
        return mItems.length;
    }


    @Override
    public boolean isViewFromObject(View view, Object o)
    {
        // The identity check works because instantiateItem returns the page view itself as its key
        // object.
        return view == o;
    }


    @Override
    public Object instantiateItem(ViewGroup parent, int position)
    {
        // The view is inflated without a root, so it is attached only by the explicit addView
        // below.
        View containerView = LayoutInflater.from(mContext).inflate(R.layout.view_tutorial, null);

        int imageResourceId = mItems[position].getImageResourceId();
        ImageView imageView = (ImageView) containerView.findViewById(R.id.imageview);
        imageView.setImageResource(imageResourceId);

        String description = mItems[position].getDescription();
        TextView textView = (TextView) containerView.findViewById(R.id.textview);
        textView.setText(description);

        parent.addView(containerView);

        return containerView;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }


    @Override
    public CharSequence getPageTitle(int position)
    {
        // The title is looked up through the context on each call rather than stored as a string.
        int titleResId = mItems[position].getTitleResourceId();
        return mContext.getString(titleResId);
    }


    public static class Item
    {
        private final int mImageResourceId;
        private final int mTitleResourceId;
        private final String mDescription;


        public Item(int imageResourceId, int titleResourceId, String description)
        {
            mImageResourceId = imageResourceId;
            mTitleResourceId = titleResourceId;
            mDescription = description;
        }


        public int getImageResourceId()
        {
            return mImageResourceId;
        }


        public int getTitleResourceId()
        {
            return mTitleResourceId;
        }


        public String getDescription()
        {
            return mDescription;
        }
    }
}
