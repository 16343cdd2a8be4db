package com.talvivo.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.talvivo.PassengerEditorActivity;
import com.talvivo.R;

/**
 * Bottom dialog to pick a passenger's gender: 0 male, 1 female. The current choice is marked;
 * a tap reports the choice to the listener and closes the dialog.
 */
public class PassengerGenderDialog extends Dialog {
	private static final int MALE = 0;
	private static final int FEMALE = 1;

	private Context mContext;
	private PassengerEditorActivity.IPassengerGenderListener mListener;
	private LinearLayout mMainView;
	private View mMaleSelected;
	private View mFemaleSelected;
	private int mSelected = -1;

	public PassengerGenderDialog(Context context, PassengerEditorActivity.IPassengerGenderListener listener) {
		super(context, R.style.cabin_class_dialog);
		mContext = context;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		mMainView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_passenger_gender, null);
		mMaleSelected = mMainView.findViewById(R.id.iv_male_selected);
		mFemaleSelected = mMainView.findViewById(R.id.iv_female_selected);
		mMainView.findViewById(R.id.male_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select(MALE);
			}
		});
		mMainView.findViewById(R.id.female_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select(FEMALE);
			}
		});
		mMainView.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(mMainView);
		markSelected();
	}

	private void select(int gender) {
		mSelected = gender;
		markSelected();
		mListener.onChangePassengerGender(gender);
		dismiss();
	}

	private void markSelected() {
		if (mMainView != null) {
			mMaleSelected.setVisibility(mSelected == MALE ? View.VISIBLE : View.INVISIBLE);
			mFemaleSelected.setVisibility(mSelected == FEMALE ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Shows the dialog at the bottom of the screen with the given gender marked (none for -1).
	 */
	public void show(int selected) {
		mSelected = selected;
		show();
		markSelected();
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.25f;
		lp.width = dm.widthPixels;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		Window window = getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setGravity(Gravity.BOTTOM);
	}
}
