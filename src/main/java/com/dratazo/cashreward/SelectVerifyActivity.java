/*
 * Offers SocialLoginActivity's sign-in choices on one layout, with this activity as the click
 * listener of all four buttons. Facebook and Google go to the inherited login methods. Email
 * passes the inherited goToActivity on to VerifyActivity. Only the guest path finishes this
 * screen.
 */
package com.dratazo.cashreward;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.moneyreward.fun.R;

/**
 * Picks how to verify the account: Facebook, Google or email (VerifyActivity). The guest button
 * (extra KEY_SHOW_GUEST_BUTTON) skips verification and opens the main screen.
 */
public class SelectVerifyActivity extends SocialLoginActivity {

    private View facebookButton;
    private View googleButton;
    private View emailButton;
    private View guestButton;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_select_verify);
        // The inherited start runs before any button is wired, so no login can be tapped before
        // it.
        start(this);
        facebookButton = findViewById(R.id.select_facebook);
        googleButton = findViewById(R.id.select_google);
        emailButton = findViewById(R.id.select_email);
        guestButton = findViewById(R.id.select_guest);
        facebookButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        guestButton.setOnClickListener(this);
        // The guest button is made visible only when the extra is true; otherwise it keeps the
        // layout's visibility.
        if (getIntent().getBooleanExtra("KEY_SHOW_GUEST_BUTTON", false)) {
            guestButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == facebookButton) {
            loginWithFacebook();
        } else if (v == googleButton) {
            signInWithGoogle();
        } else if (v == emailButton) {
            Intent intent = new Intent(this, VerifyActivity.class);
            intent.putExtra("KEY_GO_TO_ACTIVITY", goToActivity);
            // This screen stays open under VerifyActivity, so back returns to the choices.
            startActivity(intent);
        } else if (v == guestButton) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
