package nl.obrorex.codex.views.toolbar.items;

import android.content.Context;
import android.view.View;

/**
 * Empty room in a toolbar.
 */
public class ToolbarSpacer extends View {

    public ToolbarSpacer(Context context) {
        super(context);
    }
}
