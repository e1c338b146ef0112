package nl.obrorex.codex.views;

import android.content.Context;

/**
 * Draws the theme's list divider between the items, for orientation 0 (horizontal) or 1
 * (vertical).
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
