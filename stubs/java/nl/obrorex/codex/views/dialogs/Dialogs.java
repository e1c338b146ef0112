package nl.obrorex.codex.views.dialogs;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Message dialogs: create gives a builder to add buttons to, show shows the message with OK.
 */
public class Dialogs {

    public static AlertDialog.Builder create(Context context, int messageRes) {
        return new AlertDialog.Builder(context).setMessage(messageRes);
    }

    public static AlertDialog.Builder create(Context context, int titleRes, int messageRes) {
        return create(context, messageRes).setTitle(titleRes);
    }

    public static AlertDialog.Builder create(Context context, String title, String message) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message);
    }

    public static void show(Context context, int messageRes) {
        create(context, messageRes).setPositiveButton(android.R.string.ok, null).show();
    }

    public static void show(Context context, String title, String message) {
        create(context, title, message).setPositiveButton(android.R.string.ok, null).show();
    }
}
