/*
 * Lets the user pick a birth date on three NumberPicker wheels and returns it only when it is not
 * in the future. onValueChange keeps the day wheel's upper bound in step with the year and month.
 * onClick serves the OK and cancel buttons and the title bar's back icon.
 */
package com.talvivo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.talvivo.widget.CommonTitleBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 出生日期选择: year, month and day wheels; OK returns the date in the "format_date" extra as
 * yyyy/MM/dd, the format PassengerEditorActivity shows and stores.
 */
public class WheelViewDateActivity extends Activity implements View.OnClickListener, NumberPicker.OnValueChangeListener {
	NumberPicker mYearWheel;
	NumberPicker mMonthWheel;
	NumberPicker mDateWheel;
	SimpleDateFormat mDataFormat = new SimpleDateFormat("yyyy/MM/dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DemoApplication.getInstance().addActivity(this);
		setContentView(R.layout.wheel_date);

		CommonTitleBar titleBar = new CommonTitleBar(this);
		titleBar.setTitleView(R.string.date_of_birth);
		// The back icon shares onClick; its id is not the OK id, so it finishes without setting a
		// result.
		titleBar.setBackIconListener(this);
		((LinearLayout) findViewById(R.id.select_date_layout)).addView(titleBar, 0);

		// Pads month and day to two digits, so 7 shows as "07".
		NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return String.format("%02d", value);
			}
		};
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		// Years run from 1900 to the current year and open thirty years back.
		mYearWheel = initWheel(R.id.wheel_year, 1900, thisYear, thisYear - 30);
		mMonthWheel = initWheel(R.id.wheel_month, 1, 12, 1);
		mMonthWheel.setFormatter(twoDigits);
		// Starts with 31 days; the bound narrows only once the year or month wheel moves, and the
		// opening month, January, has 31.
		mDateWheel = initWheel(R.id.wheel_date, 1, 31, 1);
		mDateWheel.setFormatter(twoDigits);

		findViewById(R.id.select_date_ok).setOnClickListener(this);
		findViewById(R.id.select_date_cancel).setOnClickListener(this);
	}

	private NumberPicker initWheel(int id, int min, int max, int value) {
		NumberPicker wheel = (NumberPicker) findViewById(id);
		wheel.setMinValue(min);
		wheel.setMaxValue(max);
		wheel.setValue(value);
		wheel.setOnValueChangedListener(this);
		return wheel;
	}

	private Calendar getSelectedDate() {
		Calendar calendar = Calendar.getInstance();
		// clear() drops the current time, so the result is midnight on the first of the chosen
		// month; Calendar months start at 0, hence the minus one.
		calendar.clear();
		calendar.set(mYearWheel.getValue(), mMonthWheel.getValue() - 1, 1);
		return calendar;
	}

	/**
	 * Keeps the day wheel within the days of the chosen month (February of a leap year has 29).
	 */
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		if (picker != mDateWheel) {
			// NumberPicker lowers its value to a new maximum, so day 31 becomes 30 when the month
			// moves to April, and February 29 becomes 28 when the year moves from a leap year to a
			// common one.
			mDateWheel.setMaxValue(getSelectedDate().getActualMaximum(Calendar.DAY_OF_MONTH));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.select_date_ok) {
			Calendar birth = getSelectedDate();
			birth.set(Calendar.DAY_OF_MONTH, mDateWheel.getValue());
			// The birth date is midnight of the chosen day, so today passes and only a later day
			// is refused.
			if (birth.after(Calendar.getInstance())) {
				Toast.makeText(this, R.string.invalid_birthday, Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("format_date", mDataFormat.format(birth.getTime()));
			setResult(RESULT_OK, intent);
		}
		finish();
	}
}
