// Stand-in for the support library's AlertDialog and its Builder, over the platform
// android.app.AlertDialog, with both the long and the shortened member names that the app calls.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    /** getButton under its shortened name. */
    public Button a(int whichButton) {
        return getButton(whichButton);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private int iconId;
        private CharSequence message;
        private View view;
        private int viewLayoutId;
        private boolean cancelable = true;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnDismissListener dismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder a(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder a(int titleId) {
            return a(context.getText(titleId));
        }

        public Builder c(int iconId) {
            this.iconId = iconId;
            return this;
        }

        public Builder b(int messageId) {
            this.message = context.getText(messageId);
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder b(View view) {
            return setView(view);
        }

        /** A layout, inflated when the dialog is created, as the dialog's view. */
        public Builder d(int layoutId) {
            this.viewLayoutId = layoutId;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder a(boolean cancelable) {
            return setCancelable(cancelable);
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            this.positiveText = context.getText(textId);
            this.positiveListener = listener;
            return this;
        }

        public Builder a(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(textId, listener);
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            this.negativeText = context.getText(textId);
            this.negativeListener = listener;
            return this;
        }

        public Builder b(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(textId, listener);
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context);
            dialog.setTitle(title);
            if (iconId != 0) {
                dialog.setIcon(iconId);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (viewLayoutId != 0) {
                view = LayoutInflater.from(context).inflate(viewLayoutId, null);
            }
            if (view != null) {
                dialog.setView(view);
            }
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            dialog.setCancelable(cancelable);
            dialog.setOnDismissListener(dismissListener);
            return dialog;
        }

        /** create() under its shortened name. */
        public AlertDialog b() {
            return create();
        }

        /** Creates the dialog and shows it. */
        public AlertDialog c() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
