package nl.obrorex.codex.views.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import bolts.Task;
import bolts.TaskCompletionSource;

/**
 * Error dialogs with an OK button. The variants with a Throwable add its message. createDialog
 * gives a builder whose show() returns a task that completes when the dialog is dismissed.
 */
public class ErrorDialogs {

    public static void show(Context context, int messageRes) {
        show(context, context.getString(messageRes));
    }

    public static void show(Context context, String message) {
        new Builder(context, message).show();
    }

    public static void show(Context context, int messageRes, Throwable caught) {
        createDialog(context, messageRes, caught).show();
    }

    public static void show(Context context, Throwable caught) {
        show(context, caught.getLocalizedMessage() != null ? caught.getLocalizedMessage() : caught.toString());
    }

    public static Builder createDialog(Context context, int messageRes, Throwable caught) {
        String message = context.getString(messageRes);
        if (caught != null && caught.getLocalizedMessage() != null) {
            message += "\n\n" + caught.getLocalizedMessage();
        }
        return new Builder(context, message);
    }

    public static class Builder {
        private final AlertDialog.Builder mBuilder;
        private boolean mHasPositiveButton;

        Builder(Context context, String message) {
            mBuilder = new AlertDialog.Builder(context).setMessage(message);
        }

        /**
         * Replaces the OK button.
         */
        public Builder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
            mBuilder.setPositiveButton(textRes, listener);
            mHasPositiveButton = true;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mBuilder.setCancelable(cancelable);
            return this;
        }

        /**
         * The task completes with the dialog on the thread that dismisses it.
         */
        public Task<DialogInterface> show() {
            if (!mHasPositiveButton) {
                mBuilder.setPositiveButton(android.R.string.ok, null);
            }
            final TaskCompletionSource<DialogInterface> dismissed = new TaskCompletionSource<DialogInterface>();
            AlertDialog dialog = mBuilder.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dismissed.trySetResult(dialog);
                }
            });
            dialog.show();
            return dismissed.getTask();
        }
    }
}
