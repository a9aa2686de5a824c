/*
 * Shows the About screen with a title, a back action that closes it, and a version line filled
 * into label_version from AppUtils.getVersionName.
 */
package com.jalbero.mobileplatform;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;

import app.util.AppUtils;

/** About page: the app name and its version. */
public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_about);
        // The call with 0 sets the title text; the call with -1 attaches a listener that only
        // finishes this activity.
        setTitleAction(0, -11, getString(R.string.label_about), null);
        setTitleAction(-1, -11, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_about_version)).setText(
                getString(R.string.label_version, AppUtils.getVersionName(this)));
    }
}
