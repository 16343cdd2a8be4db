package com.talvivo.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvivo.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Holds the month calendar that pops up over a screen and the listener that receives the picked
 * day; the screens use only these nested types.
 */
public class CalendarActivity {

	public interface onDataSelectedListener {
		/**
		 * @param date the tapped day as yyyy/MM/dd
		 */
		public void onDateSelected(String date);
	}

	/**
	 * A month calendar shown at the bottom of the parent's window as soon as it is made. The
	 * arrows move a month back or forward (not before the current month); days before today
	 * cannot be picked. A tapped day goes to the listener, then the popup closes.
	 */
	public static class PopupWindows extends PopupWindow {
		private Context mContext;
		private TextView mMonthView;
		private View mLastMonthView;
		private LinearLayout mDaysLayout;
		private Calendar mToday;
		private Calendar mMonth;
		private onDataSelectedListener mListener;
		private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
		private SimpleDateFormat mMonthFormat = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);

		public PopupWindows(Context context, View parent) {
			super(context);
			mContext = context;
			View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_calendar, null);
			mMonthView = (TextView) view.findViewById(R.id.popupwindow_calendar_month);
			mDaysLayout = (LinearLayout) view.findViewById(R.id.popupwindow_calendar);
			mLastMonthView = view.findViewById(R.id.popupwindow_calendar_last_month);
			mLastMonthView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mMonth.after(mToday)) {
						mMonth.add(Calendar.MONTH, -1);
						showMonth();
					}
				}
			});
			view.findViewById(R.id.popupwindow_calendar_next_month).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMonth.add(Calendar.MONTH, 1);
					showMonth();
				}
			});

			mToday = Calendar.getInstance();
			mToday.set(Calendar.HOUR_OF_DAY, 0);
			mToday.set(Calendar.MINUTE, 0);
			mToday.set(Calendar.SECOND, 0);
			mToday.set(Calendar.MILLISECOND, 0);
			mMonth = (Calendar) mToday.clone();
			mMonth.set(Calendar.DAY_OF_MONTH, 1);
			showMonth();

			setContentView(view);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setFocusable(true);
			setOutsideTouchable(true);
			// A background lets a touch outside the popup close it.
			setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		}

		public void setDateSelectedListener(onDataSelectedListener listener) {
			mListener = listener;
		}

		/**
		 * Fills the grid with a row of weekday names and a row per week of the shown month.
		 */
		private void showMonth() {
			mMonthView.setText(mMonthFormat.format(mMonth.getTime()));
			mLastMonthView.setEnabled(mMonth.after(mToday));
			mDaysLayout.removeAllViews();

			String[] weekdays = new DateFormatSymbols(Locale.ENGLISH).getShortWeekdays();
			LinearLayout row = newRow();
			for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
				TextView cell = newCell(weekdays[i]);
				cell.setTextColor(mContext.getResources().getColor(R.color.calendar_text_gray));
				row.addView(cell);
			}

			Calendar day = (Calendar) mMonth.clone();
			int blanks = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			row = newRow();
			for (int i = 0; i < blanks; i++) {
				row.addView(newCell(""));
			}
			int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
			for (int d = 1; d <= days; d++) {
				day.set(Calendar.DAY_OF_MONTH, d);
				if (row.getChildCount() == 7) {
					row = newRow();
				}
				row.addView(newDayCell(day));
			}
			while (row.getChildCount() < 7) {
				row.addView(newCell(""));
			}
		}

		private LinearLayout newRow() {
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);
			mDaysLayout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return row;
		}

		private TextView newCell(String text) {
			TextView cell = new TextView(mContext);
			int height = Math.round(40 * mContext.getResources().getDisplayMetrics().density);
			cell.setLayoutParams(new LinearLayout.LayoutParams(0, height, 1));
			cell.setGravity(Gravity.CENTER);
			cell.setText(text);
			return cell;
		}

		private TextView newDayCell(Calendar day) {
			TextView cell = newCell(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
			if (day.before(mToday)) {
				cell.setTextColor(mContext.getResources().getColor(R.color.calendar_text_disable));
				return cell;
			}
			cell.setTextColor(mContext.getResources().getColor(R.color.calendar_text_dark_blue));
			if (day.equals(mToday)) {
				cell.setBackgroundColor(mContext.getResources().getColor(R.color.calendar_day_bg_highlight));
			}
			final String date = mDateFormat.format(day.getTime());
			cell.setTag(date);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onDateSelected(date);
					}
					dismiss();
				}
			});
			return cell;
		}
	}
}
