/*
 * Builds the app's dialogs in two steps: Builder only records a title, a message, a content view
 * and the text and listener of each of two buttons, and create() inflates ui_custom_dialog, fills
 * or hides each part and wires the buttons. setOKEnable needs a dialog made by create(), since
 * only create() sets the positive button reference it uses.
 */
package com.drasanex.blue.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drasanex.blue.au.R;

/**
 * The app's dialog: a title, a message or a content view, and up to two buttons. Buttons do not
 * dismiss the dialog; their listeners do (a failed scene save keeps the dialog open).
 */
public class CustomDialog extends Dialog {

	/**
	 * Set by Builder.create() even when the button is hidden, so setOKEnable still has a view to
	 * change on a dialog without an OK button.
	 */
	private Button mPositiveButton;

	public CustomDialog(Context context) {
		super(context);
	}

	/** Enables or disables the OK (positive) button; a disabled one is greyed out. */
	public void setOKEnable(boolean enable) {
		// A CustomDialog built with this constructor directly, not through Builder.create(), has
		// no button here yet.
		mPositiveButton.setEnabled(enable);
		// The text colour follows the enabled state, so a disabled OK reads grey as well as
		// ignoring clicks.
		mPositiveButton.setTextColor(getContext().getResources().getColor(
				enable ? R.color.global_white : R.color.dialog_btn_disable));
	}

	/**
	 * Each setter only stores its value and returns this for chaining; nothing is inflated until
	 * create(). The int overloads resolve the string resource at call time through the builder's
	 * context.
	 */
	public static class Builder {

		private Context mContext;
		private CharSequence mTitle;
		private CharSequence mMessage;
		private View mContentView;
		private CharSequence mPositiveText;
		private CharSequence mNegativeText;
		private DialogInterface.OnClickListener mPositiveListener;
		private DialogInterface.OnClickListener mNegativeListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(int resId) {
			return setTitle(mContext.getString(resId));
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(int resId) {
			return setMessage(mContext.getString(resId));
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		public Builder setContentView(View view) {
			mContentView = view;
			return this;
		}

		public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(mContext.getString(resId), listener);
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(mContext.getString(resId), listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			CustomDialog dialog = new CustomDialog(mContext);
			// Android accepts window features only before any content is set, so this must stay
			// ahead of setContentView below.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Inflated with no parent; the layout joins the dialog's window only at
			// setContentView.
			View layout = LayoutInflater.from(mContext).inflate(R.layout.ui_custom_dialog, null);
			((TextView) layout.findViewById(R.id.ui_dialog_title)).setText(mTitle);
			TextView message = (TextView) layout.findViewById(R.id.ui_dialog_message);
			// Without a message the view is GONE and takes no space, so a dialog can show just a
			// content view.
			if (mMessage != null) {
				message.setText(mMessage);
			} else {
				message.setVisibility(View.GONE);
			}
			// The view fills the frame's width and keeps its own height; a view that already has a
			// parent would make addView throw.
			if (mContentView != null) {
				((FrameLayout) layout.findViewById(R.id.ui_dialog_content)).addView(mContentView,
						new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// Kept on the dialog so setOKEnable can reach the button later.
			dialog.mPositiveButton = bindButton(dialog, layout, R.id.ui_dialog_positive,
					mPositiveText, mPositiveListener, DialogInterface.BUTTON_POSITIVE);
			// The negative button's reference is not kept; after create() it changes only through
			// its own listener.
			bindButton(dialog, layout, R.id.ui_dialog_negative,
					mNegativeText, mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		/** A button never set is hidden; one set without a listener just closes the dialog. */
		private static Button bindButton(final CustomDialog dialog, View layout, int id,
				CharSequence text, final DialogInterface.OnClickListener listener, final int which) {
			Button button = (Button) layout.findViewById(id);
			// A null text means the button was never set: it is hidden and has no click handler,
			// but is still returned to the caller.
			if (text == null) {
				button.setVisibility(View.GONE);
				return button;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no listener a click just closes the dialog; with one, the listener gets
					// the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE and decides itself whether
					// to dismiss.
					if (listener == null) {
						dialog.dismiss();
					} else {
						listener.onClick(dialog, which);
					}
				}
			});
			return button;
		}
	}
}
