/*
 * A web-view screen that listens for station manager changes from AhaManager while it is in front.
 * When a change reports error code 450 it shows a modal dialog; any other error is only logged.
 */
package com.ralvivia.hir;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallatix.java.sdk.impl.enums.ErrorCode;
import com.ralvivia.hir.manager.AhaManager;
import com.ralvivia.utils.HIRLog;

public class AddStationActivity extends WebViewActivity implements AhaManager.StationManagerChangedListener {

	protected RelativeLayout m_layout;
	protected RelativeLayout m_layoutBack;
	protected Button m_buttonBack;
	protected TextView m_textViewTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AhaManager.getInstance().addStationManagerChangedListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The listener is removed on pause and added back in onResume, so callbacks reach only the
		// activity in the foreground.
		AhaManager.getInstance().removeStationManagerChangedListener(this);
		
	}

	@Override
	protected void onResume() {
		super.onResume();

		AhaManager.getInstance().addStationManagerChangedListener(this);
		
	}

	@Override
	public void stationManagerChanged(ErrorCode error) {
		// A null code is a change without error.
		if (error == null) {
			return;
		}
		HIRLog.debug("AddStationActivity", "AddStationActivity stationManagerChanged error=" + error.getErrorCode() + " " + error.toString());

		if (error.getErrorCode() == 450) {
			showDialogBox();
		}
	}

	/**
	 * Builds a dialog with no title and a transparent window background, so only the layout's own
	 * drawing shows. Its single button just dismisses it.
	 */
	private void showDialogBox() {
		HIRLog.debug("AddStationActivity", "AddStationActivity showing dialog");

		final Dialog alertDialog = new Dialog(this);

		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(com.ralvivia.hondalink.R.layout.too_many_stations_dialog);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		alertDialog.show();

		Button dialogButton = (Button) alertDialog.findViewById(com.ralvivia.hondalink.R.id.btn_dialog);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
}
