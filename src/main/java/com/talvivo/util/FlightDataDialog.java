/*
 * Shows a popup built from the dialog_comm layout with the bubble_dialog style. Each
 * showMessageDialog call inflates a fresh view and builds a new Dialog, so theDialog refers only
 * to the most recent one.
 */
package com.talvivo.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.talvivo.R;
import com.talvivo.data.FlightData;
import com.talvivo.data.RoundFlightData;

public class FlightDataDialog {
	Context mContext;
	Dialog theDialog;

	public FlightDataDialog(Context context) {
		mContext = context;
	}

	public void showMessageDialog(FlightData flightData,
			RoundFlightData roundData) {
		View container = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_comm, null);

		// A Dialog needs a context that can host a window, normally an Activity.
		theDialog = new Dialog(mContext, R.style.bubble_dialog);
		theDialog.getWindow().setContentView(container);
		theDialog.show();
	}
}
