package nl.obrorex.codex.views.toolbar.items;

import android.content.Context;
import android.view.View;
import android.widget.Button;

/**
 * A borderless text button in a toolbar.
 */
public class ToolbarButton extends Button {

    public ToolbarButton(Context context, int textRes, View.OnClickListener listener) {
        super(context, null, android.R.attr.borderlessButtonStyle);
        setText(textRes);
        setOnClickListener(listener);
    }
}
