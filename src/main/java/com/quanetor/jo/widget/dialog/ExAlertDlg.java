/*
 * Shows an alert dialog fragment with a title, a message, an OK button and an optional cancel
 * button, set up through the nested Builder, which fills the fragment's argument bundle and shows
 * it under a fixed tag. The OK click records that the dialog was not cancelled and tells the
 * listener. Every later dismissal reports to the listener whether it counted as a cancel. The
 * listener lives only in a field, so the bundle records just whether one was set, and onCreate
 * uses that flag to close a copy that was rebuilt without it.
 */
package com.quanetor.jo.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

public class ExAlertDlg extends DialogFragment {

	public interface AlertDlgListener {
		public void onOKButtonClick(ExAlertDlg dlg);

		public void onDismiss(ExAlertDlg dlg, boolean isCancel);
	}

	// the texts are kept in the arguments, so that a dialog that the system makes anew still has them
	private static final String TITLE = "title", MESSAGE = "message", OK = "ok", CANCEL = "cancel", LISTENER = "listener";
	private AlertDlgListener mListener;
	/**
	 * Starts true and only the OK click clears it, so the cancel button and any other dismissal
	 * report a cancel.
	 */
	private boolean mIsCancel = true;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(fragmentManager);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// a listener can't be saved: a dialog made anew without the one it was given closes
		if (mListener == null && getArguments().getBoolean(LISTENER))
			dismiss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(args.getString(TITLE))
				.setMessage(args.getString(MESSAGE))
				.setPositiveButton(args.getString(OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mIsCancel = false;
						if (mListener != null)
							mListener.onOKButtonClick(ExAlertDlg.this);
					}
				});
		// With no cancel title the dialog has only the OK button; the cancel button has no handler
		// of its own, so it just dismisses and leaves mIsCancel true.
		if (args.getString(CANCEL) != null)
			builder.setNegativeButton(args.getString(CANCEL), null);
		return builder.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (mListener != null)
			mListener.onDismiss(this, mIsCancel);
	}

	public static class Builder {

		private final FragmentManager mFragmentManager;
		/**
		 * The fragment and its bundle are made with the builder and bound at once, so each setter
		 * writes straight into the dialog's arguments; one Builder yields one dialog.
		 */
		private final ExAlertDlg mDlg = new ExAlertDlg();
		private final Bundle mArgs = new Bundle();

		private Builder(FragmentManager fragmentManager) {
			mFragmentManager = fragmentManager;
			mDlg.setArguments(mArgs);
		}

		public Builder setDialogTitle(String title) {
			mArgs.putString(TITLE, title);
			return this;
		}

		public Builder setMessage(String message) {
			mArgs.putString(MESSAGE, message);
			return this;
		}

		public Builder setOkButtonTitle(String title) {
			mArgs.putString(OK, title);
			return this;
		}

		public Builder setCancelButtonTitle(String title) {
			mArgs.putString(CANCEL, title);
			return this;
		}

		public Builder setListener(AlertDlgListener listener) {
			mDlg.mListener = listener;
			mArgs.putBoolean(LISTENER, listener != null);
			return this;
		}

		public ExAlertDlg show() {
			mDlg.show(mFragmentManager, "ExAlertDlg");
			return mDlg;
		}
	}

}
