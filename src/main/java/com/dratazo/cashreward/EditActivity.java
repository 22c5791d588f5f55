/*
 * Edits one profile field, chosen by the extra_edit_type index into two parallel tables.
 * fieldTable gives the title, tip, hint, validation type and error text, and keyNames gives the
 * key sent to the server. applyIntent sets up the edit view for that index, and closes the screen
 * when the intent is missing or the index is outside the table. A click validates the text,
 * applies extra checks to invitation codes, and sends the update through UserManager. A progress
 * dialog shows until the callback reports back: success finishes with RESULT_OK, failure shows a
 * toast.
 */
package com.dratazo.cashreward;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.moneyreward.fun.R;
import com.dratazo.api.ResponseHelper;
import com.dratazo.cashreward.control.UserManager;
import com.dratazo.cashreward.view.ProfileEditView;
import com.dratazo.common.net.http.HttpResult;
import com.dratazo.common.util.LogUtils;
import com.dratazo.common.util.ProgressUtils;
import com.dratazo.common.util.ValidateUtils;

public class EditActivity extends BaseActivity implements View.OnClickListener {

    // Per edit type: title, tips, hint, validation type, error message.
    private static final int[][] fieldTable = {
            {R.string.modify_name_title, 0, R.string.nick_name_hint, 0, R.string.error_content_empty},
            {R.string.invitation_code, 0, R.string.invitation_edit_hint, 1, R.string.error_invalid_code},
            {R.string.email, R.string.email_tips, R.string.email_edit_hint, 2, R.string.error_email_invalid_message},
            {R.string.facebook, R.string.facebook_tips, R.string.facebook_edit_hint, 2, R.string.error_email_invalid_message},
            {R.string.amazon, R.string.amazon_tips, R.string.amazon_edit_hint, 2, R.string.error_email_invalid_message},
            {R.string.google_play, R.string.googleplay_tips, R.string.googleplay_edit_hint, 2, R.string.error_email_invalid_message},
            {R.string.paypal, R.string.paypal_tips, R.string.paypal_hint, 2, R.string.error_email_invalid_message}
    };

    /**
     * Entry i is the server key for row i of fieldTable, so both arrays must keep the same order
     * and length; for example, type 2 edits "email".
     */
    private static final String[] keyNames = {
        "nickname", "inviter_id", "email", "facebook_id", "amazon_id", "google_id", "paypal_id"};
    private ProfileEditView editView;
    private ProgressDialog progressDialog;
    private int editType;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editView = new ProfileEditView(this);
        actionButton.setText(null);
        setContentBody(editView);
        applyIntent(getIntent());
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        applyIntent(intent);
    }

    private void applyIntent(Intent intent) {
        if (intent == null) {
            finish();
        } else {
            // The -1 default for a missing extra falls outside the table, so the screen closes.
            editType = intent.getIntExtra("extra_edit_type", -1);
            if (editType >= 0 && editType < fieldTable.length) {
                int titleRes = fieldTable[editType][0];
                int tipRes = fieldTable[editType][1];
                int hintRes = fieldTable[editType][2];
                String content = intent.getStringExtra("extra_edit_value");
                // A zero resource id marks an empty slot, such as the missing tip for the name and
                // invitation rows, so null is passed instead of calling getString.
                titleView.setText(titleRes != 0 ? getString(titleRes) : null);
                editView.setContent(tipRes != 0 ? getString(tipRes) : null, content, hintRes != 0 ? getString(hintRes):null, this);
                int type = fieldTable[editType][3];
                // Limits follow the validation column: names get (96, 40), invitation codes (2,
                // 20), and address-style fields (32, 64).
                if (type == 0) {
                    editView.setInputLimit(96, 40);
                } else if (type == 1) {
                    editView.setInputLimit(2, 20);
                } else {
                    editView.setInputLimit(32, 64);
                }
            } else {
                finish();
            }
        }
    }

    @Override public void onClick(View v) {
        // Checking against keyNames also guards fieldTable, which has the same seven rows.
        if (editType >= 0 && editType < keyNames.length) {
            String key = keyNames[editType];
            String value = editView.getEditString();
            if (!validate(fieldTable[editType][3], value)) {
                Toast.makeText(this, fieldTable[editType][4], Toast.LENGTH_SHORT).show();
            } else {
                // Index 1 is the invitation code, which needs the numeric and self checks before
                // it is sent.
                if (editType != 1) {
                    updateField(key, value);
                } else {
                    updateInvitationCode(key, value);
                }
            }
        }
    }

    /**
     * Reads column 3 of fieldTable: 1 checks an invitation code, 2 an email-style address, and any
     * other value a name.
     */
    private boolean validate(int fieldType, String value) {
        if (fieldType == 1) {
            return ValidateUtils.isValidInvitationCode(value);
        } else if (fieldType == 2) {
            return ValidateUtils.isValidEmail(value);
        } else {
            return ValidateUtils.isValidName(value);
        }
    }

    private void updateInvitationCode(String key, String value) {
        // code stays 0 when parsing fails, so input such as "abc", a number too large for a long,
        // or "0" all produce the invalid-code toast.
        long code = 0;
        try {
            code = Long.valueOf(value);
        } catch (Exception e) {
            LogUtils.error("EditActivity", "updateInvitationCode", e);
        }
        if (code == 0) {
            Toast.makeText(this, R.string.error_invalid_code, Toast.LENGTH_SHORT).show();
        }else if (UserManager.getInstance().getUserInfo(this).userId == code) {
            Toast.makeText(this, R.string.error_invalid_code_no_self, Toast.LENGTH_SHORT).show();
        } else {
            updateField(key, value);
        }
    }

    private void updateField(String key, String value) {
        // Only emptiness is checked here, since onClick has already run the field's validator.
        if (TextUtils.isEmpty(value)) {
            Toast.makeText(this, R.string.error_content_empty, Toast.LENGTH_SHORT).show();
        } else {
            UserManager.getInstance().updateUserInfoAsync(getApplicationContext(), key, value, new UserManager.ResultCallback() {
                @Override public void onStart() {
                    showProgress();
                }

                @Override public void onResult(HttpResult response) {
                    String message = null;
                    // Only an HTTP 400 passes the server's message on to the user; other failures
                    // leave message null and get the generic toast.
                    if (ResponseHelper.getHttpCode(response) == 400) {
                        message = ResponseHelper.getMessage(response);
                    }
                    boolean success = ResponseHelper.isSuccess(response);
                    onUpdateResult(success, message);
                }
            });
        }
    }

    private void onUpdateResult(boolean success, String message) {
        // The dialog is hidden before either outcome is handled.
        hideProgress();
        if (success) {
            Toast.makeText(this, R.string.msg_update_success, Toast.LENGTH_SHORT).show();
            // RESULT_OK tells the calling screen that the field was saved.
            setResult(RESULT_OK);
            finish();
        } else {
            if (TextUtils.isEmpty(message))
                Toast.makeText(this, R.string.error_update_fail, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    private void showProgress() {
        // Nothing is shown once the activity is finishing, and a single ProgressDialog is created
        // lazily and reused across updates.
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            ProgressUtils.show(progressDialog, this);
        }
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            ProgressUtils.dismiss(progressDialog);
        }
    }

}
