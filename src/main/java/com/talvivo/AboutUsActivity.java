/*
 * Shows a static About Us screen. It inflates the layout, then puts a CommonTitleBar at the top of
 * the root LinearLayout; the bar has a title and a back icon that finishes the activity.
 */
package com.talvivo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.talvivo.widget.CommonTitleBar;

public class AboutUsActivity extends Activity {


    LinearLayout about_layout_id;
    CommonTitleBar titleBar = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        about_layout_id = (LinearLayout) findViewById(R.id.about_layout_id);

        titleBar = new CommonTitleBar(AboutUsActivity.this);
        titleBar.setTitleView("About Us");

        titleBar.setBackIconListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Index 0 places the title bar above the views the layout already contains.
        about_layout_id.addView(titleBar, 0);


    }
}
