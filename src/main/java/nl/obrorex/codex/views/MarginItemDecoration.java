package nl.obrorex.codex.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class MarginItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Every option shares the low bits 0xf, e.g. 0x4f & 0x8f = 0x0f, so an option only matches
     * when its own high bit is set too.
     */
    public static final int MARGIN_LEFT = 0x4f;
    public static final int MARGIN_RIGHT = 0x8f;
    public static final int MARGIN_TOP = 0x1f;
    public static final int MARGIN_BOTTOM = 0x2f;

    private final int mMarginPixels;
    private final int mMarginOptions;

    public MarginItemDecoration(int marginPixels, int marginOption) {
        mMarginPixels = marginPixels;
        mMarginOptions = marginOption;
    }

    /**
     * Every matching option is applied. For example, LEFT | RIGHT = 0xcf gives a left and a right
     * offset.
     */
    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        // The options share their low bits, so every bit of an option has to be set
        if((mMarginOptions & MARGIN_LEFT) == MARGIN_LEFT) {
            outRect.left = mMarginPixels;
        }
        if((mMarginOptions & MARGIN_RIGHT) == MARGIN_RIGHT) {
            outRect.right = mMarginPixels;
        }
        if((mMarginOptions & MARGIN_TOP) == MARGIN_TOP) {
            outRect.top = mMarginPixels;
        }
        if((mMarginOptions & MARGIN_BOTTOM) == MARGIN_BOTTOM) {
            outRect.bottom = mMarginPixels;
        }
    }
}
