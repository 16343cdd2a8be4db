/*
 * Reuses the two-choice bottom dialog for the ID type layout, passing the passport row and mark
 * first and the identity pair second, so their order sets the choice numbers.
 */
package com.talvivo.view;

import android.content.Context;

import com.talvivo.PassengerEditorActivity;
import com.talvivo.R;

/**
 * Bottom dialog to pick the type of a passenger's ID: 0 passport, 1 identity card.
 */
public class PassengerIDTypeDialog extends TwoChoiceBottomDialog {
	private PassengerEditorActivity.IPassengerIDTypeListener mListener;

	public PassengerIDTypeDialog(Context context, PassengerEditorActivity.IPassengerIDTypeListener listener) {
		super(context, R.layout.dialog_passenger_id_type, R.id.passport_layout, R.id.iv_passport_selected,
				R.id.identify_layout, R.id.iv_identify_selected);
		mListener = listener;
	}

	@Override
	protected void onChoice(int idType) {
		// Called by the base dialog's select just before it dismisses.
		mListener.onChangePassengerIDType(idType);
	}
}
