package nl.obrorex.codex.views.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Offers a text for sharing: the system's chooser of apps that send text.
 */
public class SocialMediaDialogs {

    public static void show(Context context, int subjectRes, int textRes) {
        show(context, context.getString(subjectRes), context.getString(textRes));
    }

    public static void show(Context context, String subject, String text) {
        Intent share = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(share, subject);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
