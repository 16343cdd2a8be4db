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

import com.talvivo.R;

/**
 * Bottom dialog with two choices, 0 and 1: a row and a mark for each, and a cancel button. The
 * current choice is marked; a tap on a row reports its choice to onChoice and closes the dialog.
 */
public abstract class TwoChoiceBottomDialog extends Dialog {
	private Context mContext;
	private int mLayoutId;
	private int[] mRowIds;
	private int[] mMarkIds;
	private LinearLayout mMainView;
	private View[] mMarks;
	private int mSelected = -1;

	protected TwoChoiceBottomDialog(Context context, int layoutId, int firstRowId, int firstMarkId,
			int secondRowId, int secondMarkId) {
		super(context, R.style.cabin_class_dialog);
		mContext = context;
		mLayoutId = layoutId;
		mRowIds = new int[] { firstRowId, secondRowId };
		mMarkIds = new int[] { firstMarkId, secondMarkId };
	}

	protected abstract void onChoice(int choice);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		mMainView = (LinearLayout) LayoutInflater.from(mContext).inflate(mLayoutId, null);
		mMarks = new View[] { mMainView.findViewById(mMarkIds[0]), mMainView.findViewById(mMarkIds[1]) };
		for (int i = 0; i < 2; i++) {
			final int choice = i;
			mMainView.findViewById(mRowIds[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					select(choice);
				}
			});
		}
		mMainView.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(mMainView);
		markSelected();
	}

	private void select(int choice) {
		mSelected = choice;
		markSelected();
		onChoice(choice);
		dismiss();
	}

	private void markSelected() {
		if (mMainView != null) {
			for (int i = 0; i < 2; i++) {
				mMarks[i].setVisibility(mSelected == i ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}

	/**
	 * Shows the dialog at the bottom of the screen with the given choice marked (none for -1).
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
