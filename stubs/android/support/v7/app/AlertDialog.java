// Stand-in for the support library's AlertDialog (obfuscated name c) and its builder (a_2):
// a platform AlertDialog with a message, an OK and a Cancel button.
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class c extends AlertDialog {

    c(Context context) {
        super(context);
    }

    public static class a_2 {
        private final Context context;
        private CharSequence message;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public a_2(Context context) {
            this.context = context;
        }

        /** The message. */
        public a_2 b(CharSequence message) {
            this.message = message;
            return this;
        }

        /** The OK button's listener. */
        public a_2 a(DialogInterface.OnClickListener listener) {
            positiveListener = listener;
            return this;
        }

        /** The Cancel button's listener. */
        public a_2 b(DialogInterface.OnClickListener listener) {
            negativeListener = listener;
            return this;
        }

        /** Creates the dialog. */
        public c d() {
            c dialog = new c(context);
            dialog.setMessage(message);
            dialog.setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), positiveListener);
            dialog.setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), negativeListener);
            return dialog;
        }
    }
}
