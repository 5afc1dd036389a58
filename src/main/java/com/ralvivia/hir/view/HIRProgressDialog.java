/*
 * A ProgressDialog built with the HirDialog style, plus a helper that creates, fills and shows
 * one.
 */
package com.ralvivia.hir.view;

import android.app.ProgressDialog;
import android.content.Context;

import com.ralvivia.hir.R;

/**
 * The app's loading spinner: a ProgressDialog in the HirDialog theme.
 */
public class HIRProgressDialog extends ProgressDialog {

	public HIRProgressDialog(Context context) {
		super(context, R.style.HirDialog);
	}

	/**
	 * Returns the shown dialog so the caller can dismiss it when the work ends.
	 */
	public static HIRProgressDialog show(Context context, CharSequence title, CharSequence message) {
		HIRProgressDialog dialog = new HIRProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.show();
		return dialog;
	}
}
