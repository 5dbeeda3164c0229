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

	private String mTitle, mMessage, mOkButtonTitle, mCancelButtonTitle;
	private AlertDlgListener mListener;
	private boolean mIsCancel = true;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(fragmentManager);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(mTitle).setMessage(mMessage)
				.setPositiveButton(mOkButtonTitle, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mIsCancel = false;
						if (mListener != null)
							mListener.onOKButtonClick(ExAlertDlg.this);
					}
				});
		if (mCancelButtonTitle != null)
			builder.setNegativeButton(mCancelButtonTitle, null);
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
		private final ExAlertDlg mDlg = new ExAlertDlg();

		private Builder(FragmentManager fragmentManager) {
			mFragmentManager = fragmentManager;
		}

		public Builder setDialogTitle(String title) {
			mDlg.mTitle = title;
			return this;
		}

		public Builder setMessage(String message) {
			mDlg.mMessage = message;
			return this;
		}

		public Builder setOkButtonTitle(String title) {
			mDlg.mOkButtonTitle = title;
			return this;
		}

		public Builder setCancelButtonTitle(String title) {
			mDlg.mCancelButtonTitle = title;
			return this;
		}

		public Builder setListener(AlertDlgListener listener) {
			mDlg.mListener = listener;
			return this;
		}

		public ExAlertDlg show() {
			mDlg.show(mFragmentManager, "ExAlertDlg");
			return mDlg;
		}
	}

}
