package nl.obrorex.codex.views.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import nl.obrorex.codex.views.toolbar.items.ToolbarSpacer;

/**
 * A horizontal bar of items, left to right; spacers share the free room.
 */
public class Toolbar extends LinearLayout {

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Replaces the items shown.
     */
    public void setItems(View... items) {
        removeAllViews();
        for (View item : items) {
            if (item instanceof ToolbarSpacer) {
                addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
            } else {
                addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
