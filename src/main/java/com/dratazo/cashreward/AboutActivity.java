/*
 * Shows the about screen inside the base activity's frame. It sets the title and clears the action
 * button, inflates the body, and writes the app's version name into two text views. Taps on the
 * check-update, email and follow rows go through one click handler.
 */
package com.dratazo.cashreward;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.moneyreward.fun.R;
import com.dratazo.cashreward.control.DialogHelper;
import com.dratazo.common.util.AppInfoUtils;
import com.dratazo.reward.IntentHelper;
import com.dratazo.reward.ShareDialog;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private TextView versionView;
    private TextView versionNameView;
    private LinearLayout checkUpdateLayout;
    private View emailLayout;
    private View facebookLayout;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        titleView.setText(R.string.about);
        // Passing null clears the action button's text, so this screen shows no toolbar action.
        actionButton.setText(null);
        View layoutView = LayoutInflater.from(this).inflate(R.layout.activity_about, null);
        setContentBody(layoutView);

        checkUpdateLayout = (LinearLayout) layoutView.findViewById(R.id.check_update_layout);
        checkUpdateLayout.setOnClickListener(this);

        // These lookups go through the activity rather than layoutView, so they only find the
        // views after setContentBody has attached the layout above.
        versionView = (TextView)findViewById(R.id.version_view);
        // Both views show the same version name and differ only in format string; for example, a
        // format "Version %s" with name 1.2 gives "Version 1.2".
        versionView.setText(String.format(getString(R.string.version), AppInfoUtils.getVersionName(this)));
        versionNameView = (TextView)findViewById(R.id.version_name);
        versionNameView.setText(String.format(getString(R.string.version_name), AppInfoUtils.getVersionName(this)));

        emailLayout = findViewById(R.id.email_layout);
        emailLayout.setOnClickListener(this);
        facebookLayout = findViewById(R.id.follow_facebook_layout);
        facebookLayout.setOnClickListener(this);
    }

    /**
     * Views are matched by identity against the stored fields, and a view that matches none does
     * nothing.
     */
    @Override public void onClick(View v) {
        if (v == checkUpdateLayout) {
            new ShareDialog(this).show(false);
        } else if (v == emailLayout) {
            sendEmail();
        } else if (v == facebookLayout) {
            DialogHelper.getInstance().showFacebookDialog(this, true);
        }
    }

    public void sendEmail() {
        // Builds a mailto: URI from the email_address string resource and hands it to IntentHelper
        // to open outside the app.
        String to = "mailto:" + this.getString(R.string.email_address);
        IntentHelper.openExternal(this, to);
    }
}
