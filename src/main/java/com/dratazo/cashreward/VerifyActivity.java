/*
 * Runs the two steps of email verification on background tasks, each reading the email field at
 * the moment of the click. Sending a code only reports the outcome in a toast. Submitting shows
 * the progress dialog, checks the code together with the email, and on success fetches the balance
 * before finishing the login. A failed check dismisses the dialog and shows the server's message.
 */
package com.dratazo.cashreward;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.moneyreward.fun.R;
import com.dratazo.api.ApiService;
import com.dratazo.api.ResponseHelper;
import com.dratazo.cashreward.control.UserManager;
import com.dratazo.common.net.http.HttpResult;

/**
 * Email verification: sends a code to the entered address, then checks the entered code. A
 * verified account fetches the balance and ends like a social login (extra KEY_GO_TO_ACTIVITY).
 */
public class VerifyActivity extends SocialLoginActivity {

    /**
     * Both inputs and both buttons are bound in onCreate; onClick tells the buttons apart by
     * comparing against these references.
     */
    private EditText emailInput;
    private EditText codeInput;
    private View sendButton;
    private View submitButton;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_verify);
        start(this);
        emailInput = (EditText) findViewById(R.id.verify_email_input);
        codeInput = (EditText) findViewById(R.id.verify_code_input);
        sendButton = findViewById(R.id.verify_send_button);
        submitButton = findViewById(R.id.verify_submit_button);
        sendButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The email is read again on every click, so a code is checked against whatever address
        // the field holds at submit time, not necessarily the one it was sent to.
        final String email = emailInput.getText().toString();
        if (v == sendButton) {
            // The send path shows no progress dialog, so repeated taps start several parallel
            // requests.
            new AsyncTask<Void, Void, HttpResult>() {
                @Override
                protected HttpResult doInBackground(Void... params) {
                    return ApiService.sendVerificationEmail(VerifyActivity.this, email);
                }

                @Override
                protected void onPostExecute(HttpResult response) {
                    if (ResponseHelper.isSuccess(response)) {
                        Toast.makeText(VerifyActivity.this, R.string.verify_code_sent, Toast.LENGTH_SHORT).show();
                    } else {
                        showFailure(response);
                    }
                }
            }.execute();
        } else if (v == submitButton) {
            final String code = codeInput.getText().toString();
            // On success the dialog is not dismissed here; it stays up through onVerified.
            showProgress();
            new AsyncTask<Void, Void, HttpResult>() {
                @Override
                protected HttpResult doInBackground(Void... params) {
                    return ApiService.verifyEmailCode(VerifyActivity.this, code, email);
                }

                @Override
                protected void onPostExecute(HttpResult response) {
                    if (ResponseHelper.isSuccess(response)) {
                        onVerified();
                    } else {
                        // Only the failure branch dismisses the dialog, so the user can edit the
                        // code and submit again.
                        progressDialog.dismiss();
                        showFailure(response);
                    }
                }
            }.execute();
        }
    }

    private void onVerified() {
        // finishLogin runs from onResult whatever the fetched response holds, so a failed balance
        // fetch still completes the login.
        UserManager.getInstance().fetchBalance(this, new UserManager.ResultCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(HttpResult response) {
                // 257: email verification, not one of the social login types
                finishLogin(257);
            }
        });
    }

    /**
     * TextUtils.isEmpty covers both a null and an empty server message, and either falls back to
     * the generic verify_failed text.
     */
    private void showFailure(HttpResult response) {
        String message = ResponseHelper.getMessage(response);
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.verify_failed);
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
