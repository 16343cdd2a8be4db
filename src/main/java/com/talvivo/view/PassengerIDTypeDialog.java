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
 * Bottom dialog to pick the type of a passenger's ID: 0 passport, 1 identity card. The current
 * choice is marked; a tap reports the choice to the listener and closes the dialog.
 */
public class PassengerIDTypeDialog extends Dialog {
	private static final int PASSPORT = 0;
	private static final int IDENTITY_CARD = 1;

	private Context mContext;
	private PassengerEditorActivity.IPassengerIDTypeListener mListener;
	private LinearLayout mMainView;
	private View mPassportSelected;
	private View mIdentitySelected;
	private int mSelected = -1;

	public PassengerIDTypeDialog(Context context, PassengerEditorActivity.IPassengerIDTypeListener listener) {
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
		mMainView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_passenger_id_type, null);
		mPassportSelected = mMainView.findViewById(R.id.iv_passport_selected);
		mIdentitySelected = mMainView.findViewById(R.id.iv_identify_selected);
		mMainView.findViewById(R.id.passport_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select(PASSPORT);
			}
		});
		mMainView.findViewById(R.id.identify_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select(IDENTITY_CARD);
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

	private void select(int idType) {
		mSelected = idType;
		markSelected();
		mListener.onChangePassengerIDType(idType);
		dismiss();
	}

	private void markSelected() {
		if (mMainView != null) {
			mPassportSelected.setVisibility(mSelected == PASSPORT ? View.VISIBLE : View.INVISIBLE);
			mIdentitySelected.setVisibility(mSelected == IDENTITY_CARD ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Shows the dialog at the bottom of the screen with the given ID type marked.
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
