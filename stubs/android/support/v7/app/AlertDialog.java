// Stand-in for the support library's AlertDialog and its Builder:
// a platform AlertDialog with a message, an OK and a Cancel button.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog extends android.app.AlertDialog {

    AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private CharSequence message;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        /** The message. */
        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /** The OK button's listener. */
        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            positiveListener = listener;
            return this;
        }

        /** The Cancel button's listener. */
        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            negativeListener = listener;
            return this;
        }

        /** Creates the dialog. */
        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context);
            dialog.setMessage(message);
            // Both buttons are always added with OK and Cancel labels, even when no listener was
            // set. The library's builder adds only the buttons given text, and its button setters
            // take that text.
            dialog.setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), positiveListener);
            dialog.setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), negativeListener);
            return dialog;
        }
    }
}
