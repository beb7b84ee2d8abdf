/*
 * Builds a styled message dialog from a fluent Builder, whose build() inflates the layout and
 * applies the chosen texts, colours and button backgrounds. Unset texts fall back to string
 * resources. Each button's click runs the caller's listener, if there is one, and then dismisses.
 * The cancel button is shown unless hideCancelButton comes after any setCancelButton call, since
 * the last call of the two decides.
 */
package com.sellevan.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellevan.appcommon.R;

/**
 * A caption, a message and an OK button, with an optional cancel button, in day or night colours.
 * Made through {@link Builder}. A button's listener gets this dialog; the dialog is dismissed after
 * the listener has run, and a null listener only dismisses it.
 */
public class MessageDialog extends Dialog {

    public MessageDialog(Context context) {
        // Every dialog uses the MessageDialog theme style.
        super(context, R.style.MessageDialog);
    }

    public static class Builder {
        private Context mContext;
        private String mCaption;
        private String mMessage;
        private boolean mNightMode = false;
        /**
         * The dialog is cancelable by default, and the cancel button is shown by default.
         */
        private boolean mCancelable = true;
        private String mOkCaption;
        private DialogInterface.OnClickListener mOkListener;
        private boolean mShowCancel = true;
        private String mCancelCaption;
        private DialogInterface.OnClickListener mCancelListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setCaption(int resId) {
            // Resource ids are turned into text right away, with the builder's context.
            mCaption = mContext.getString(resId);
            return this;
        }

        public Builder setCaption(String caption) {
            mCaption = caption;
            return this;
        }

        public Builder setMessage(int resId) {
            mMessage = mContext.getString(resId);
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setNightMode(boolean nightMode) {
            mNightMode = nightMode;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setOkButton(int captionId, DialogInterface.OnClickListener listener) {
            mOkCaption = mContext.getString(captionId);
            mOkListener = listener;
            return this;
        }

        public Builder setCancelButton(int captionId, DialogInterface.OnClickListener listener) {
            return setCancelButton(mContext.getString(captionId), listener);
        }

        /**
         * A null caption keeps the default one.
         */
        public Builder setCancelButton(String caption, DialogInterface.OnClickListener listener) {
            // Shows the cancel button again even after hideCancelButton, so the later call wins.
            mShowCancel = true;
            mCancelCaption = caption;
            mCancelListener = listener;
            return this;
        }

        /**
         * Leaves only the OK button, for dialogs that just inform.
         */
        public Builder hideCancelButton() {
            mShowCancel = false;
            return this;
        }

        public MessageDialog build() {
            // Each build makes a new dialog and a new view, so the same builder can produce
            // several dialogs.
            final MessageDialog dialog = new MessageDialog(mContext);
            View root = LayoutInflater.from(mContext).inflate(R.layout.widget_message_dialog, null);
            TextView caption = (TextView) root.findViewById(R.id.message_dialog_caption);
            TextView content = (TextView) root.findViewById(R.id.message_dialog_content);
            TextView ok = (TextView) root.findViewById(R.id.message_dialog_button_ok);
            TextView cancel = (TextView) root.findViewById(R.id.message_dialog_button_cancel);
            View split = root.findViewById(R.id.message_dialog_button_split);

            // The caption, OK text and cancel text fall back to string resources when they are
            // unset.
            caption.setText(mCaption != null ? mCaption : mContext.getString(R.string.title_message_dialog));
            content.setText(mMessage);
            ok.setText(mOkCaption != null ? mOkCaption : mContext.getString(R.string.caption_message_dialog_ok_button));
            // The OK listener gets BUTTON_POSITIVE, and the cancel listener gets BUTTON_NEGATIVE.
            ok.setOnClickListener(clickOf(dialog, mOkListener, DialogInterface.BUTTON_POSITIVE));

            root.setBackgroundResource(mNightMode ? R.drawable.widget_message_dialog_night : R.drawable.widget_message_dialog_day);
            setTextColor(caption, mNightMode ? R.drawable.widget_selector_message_title_text_night : R.drawable.widget_selector_message_title_text_day);
            // The message uses the same colour selector as the caption.
            setTextColor(content, mNightMode ? R.drawable.widget_selector_message_title_text_night : R.drawable.widget_selector_message_title_text_day);
            setTextColor(ok, mNightMode ? R.drawable.widget_selector_message_ok_button_text_night : R.drawable.widget_selector_message_ok_button_text_day);

            if (mShowCancel) {
                cancel.setText(mCancelCaption != null ? mCancelCaption : mContext.getString(R.string.caption_message_dialog_cancel_button));
                cancel.setOnClickListener(clickOf(dialog, mCancelListener, DialogInterface.BUTTON_NEGATIVE));
                setTextColor(cancel, mNightMode ? R.drawable.widget_selector_message_cancel_button_text_night : R.drawable.widget_selector_message_cancel_button_text_day);

                // The left/right backgrounds follow the order the layout gives the two buttons.
                ViewGroup parent = (ViewGroup) ok.getParent();
                // When the layout puts OK before cancel, OK gets the left background and cancel
                // the right one; otherwise the two are swapped.
                boolean okLeft = parent.indexOfChild(ok) < parent.indexOfChild(cancel);
                int left = mNightMode ? R.drawable.widget_selector_message_button_background_night2_left : R.drawable.widget_selector_message_button_background_day2_left;
                int right = mNightMode ? R.drawable.widget_selector_message_button_background_night2_right : R.drawable.widget_selector_message_button_background_day2_right;
                ok.setBackgroundResource(okLeft ? left : right);
                cancel.setBackgroundResource(okLeft ? right : left);
            } else {
                cancel.setVisibility(View.GONE);
                // The split view is guarded because the layout may not have one.
                if (split != null) {
                    split.setVisibility(View.GONE);
                }
                // With only the OK button, it takes the single-button background instead of a left
                // or right one.
                ok.setBackgroundResource(mNightMode ? R.drawable.widget_selector_message_button_background_night : R.drawable.widget_selector_message_button_background_day);
            }

            dialog.setContentView(root);
            // This flag decides whether back or an outside tap can close the dialog.
            dialog.setCancelable(mCancelable);
            return dialog;
        }

        /**
         * The listener runs while the dialog is still showing, and the dismissal always follows,
         * even without a listener.
         */
        private View.OnClickListener clickOf(final MessageDialog dialog, final DialogInterface.OnClickListener listener, final int which) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    dialog.dismiss();
                }
            };
        }

        /**
         * The text colour drawables are colour selectors.
         */
        private void setTextColor(TextView view, int resId) {
            // The resources are read through the builder's context.
            view.setTextColor(mContext.getResources().getColorStateList(resId));
        }
    }
}
