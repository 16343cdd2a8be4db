/*
 * Reuses the two-choice bottom dialog for the gender layout, passing the male row and mark first
 * and the female pair second, so their order sets the choice numbers.
 */
package com.talvivo.view;

import android.content.Context;

import com.talvivo.PassengerEditorActivity;
import com.talvivo.R;

/**
 * Bottom dialog to pick a passenger's gender: 0 male, 1 female.
 */
public class PassengerGenderDialog extends TwoChoiceBottomDialog {
	private PassengerEditorActivity.IPassengerGenderListener mListener;

	public PassengerGenderDialog(Context context, PassengerEditorActivity.IPassengerGenderListener listener) {
		super(context, R.layout.dialog_passenger_gender, R.id.male_layout, R.id.iv_male_selected,
				R.id.female_layout, R.id.iv_female_selected);
		mListener = listener;
	}

	@Override
	protected void onChoice(int gender) {
		// Called by the base dialog's select just before it dismisses.
		mListener.onChangePassengerGender(gender);
	}
}
