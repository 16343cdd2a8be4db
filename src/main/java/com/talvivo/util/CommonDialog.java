/*
 * Shows message dialogs in the given Context, either from the custom dialog_comm layout or from a
 * standard AlertDialog. The dialog built most recently is kept in one field. The custom layout's
 * OK button dismisses whatever dialog that field holds at click time.
 */
package com.talvivo.util;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talvivo.R;

@TargetApi(11)
public class CommonDialog {
	Context mContext;

	public CommonDialog(Context context) {
		this.mContext = context;
	}

	/**
	 * Each show call overwrites this field.
	 */
	Dialog theDialog;
	/**
	 * 自定义弹出框
	 */
	public void showMessageDialog(String title, String message) {
		LayoutInflater inflater = LayoutInflater.from(this.mContext);
		View dialog = inflater.inflate(R.layout.dialog_comm,
				null);
		TextView TitleView = (TextView) dialog
				.findViewById(R.id.dialog_title_text_view);
		TitleView.setText(title);
		TextView messageView = (TextView) dialog
				.findViewById(R.id.dialog_content_text_view);
		messageView.setText(message);
		Button okBtn = (Button) dialog.findViewById(R.id.dialog_ok_button);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			// This dismisses the latest dialog shown by this instance, which is not necessarily
			// the one that owns this button.
			if(theDialog!=null) {
				theDialog.dismiss();
			}
		}
		});
		// The content view is placed on the dialog's window so the bubble_dialog style frames the
		// custom layout.
		theDialog = new Dialog(this.mContext,
				R.style.bubble_dialog);
		theDialog.getWindow().setContentView(dialog);
		theDialog.show();
	}

	/**
	 * Android 提供显示弹出框插件
	 */
	public void showMessageDialog(String title, String message,
                                     final OnOkButtonListener listener) {
		theDialog = new AlertDialog.Builder(this.mContext).setTitle(title)
				.setMessage(message)
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// The listener runs before dismissal and must be non-null, or the click
						// throws.
						listener.clickBtnCallBack();
						dialogInterface.dismiss();
					}
				}).create();
		theDialog.show();
	}

	public interface OnOkButtonListener {
		void clickBtnCallBack();
	}

}
