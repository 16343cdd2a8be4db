/*
 * Shows a contact screen with two tappable phone numbers and a title bar whose back icon closes
 * the activity. Both number views share onClick, which picks the number by view id, reads it from
 * string resources and tries to place the call. If the call is refused with a SecurityException,
 * the dial action is used instead.
 */
package com.talvivo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvivo.widget.CommonTitleBar;

public class ContactUs extends Activity implements OnClickListener{
TextView first_number_call_text_view;
TextView scander_number_call_text_view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_us);
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.contact_us_main_layout);
		first_number_call_text_view = (TextView) findViewById(R.id.first_number_call_text_view);
		first_number_call_text_view.setOnClickListener(this);
		scander_number_call_text_view= (TextView) findViewById(R.id.scander_number_call_text_view);
		scander_number_call_text_view.setOnClickListener(this);
		CommonTitleBar commonTitleBar = new CommonTitleBar(this);
		commonTitleBar.setTitleView("Contact Us");
		commonTitleBar.setBackIconListener(new OnClickListener() {
			public void onClick(View v) {
				ContactUs.this.finish();
			}
		});
		// Index 0 puts the code-built title bar above the children defined in the layout file.
		mainLayout.addView(commonTitleBar, 0);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.first_number_call_text_view:
			Intent intent = new Intent();
            // ACTION_CALL places the call directly, without showing the dialer, and requires the
            // CALL_PHONE permission; without it the dialer opens.
            intent.setAction("android.intent.action.CALL");
            // The resource string is parsed as-is, so it must already carry a scheme the call
            // action accepts, such as tel:.
            intent.setData(Uri.parse(getResources().getString(R.string.number)));
           try {
               startActivity(intent);
           } catch (SecurityException e) {
               // setAction returns the same intent, so only the action changes and the parsed
               // number is kept for the dialer.
               startActivity(intent.setAction(Intent.ACTION_DIAL));
           }
			break;
		// Same call-then-dial flow as the first number, using the international number resource.
		case R.id.scander_number_call_text_view:
			Intent internationalIntent = new Intent();
		      internationalIntent.setAction("android.intent.action.CALL");
		       internationalIntent.setData(Uri.parse(getResources().getString(R.string.call_number_international)));
		       try {
		           startActivity(internationalIntent);
		       } catch (SecurityException e) {
		           startActivity(internationalIntent.setAction(Intent.ACTION_DIAL));
		       }
			
		default:
			break;
		}
	}
}
