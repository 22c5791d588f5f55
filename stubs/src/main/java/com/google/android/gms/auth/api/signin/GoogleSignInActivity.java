// Stand-in for Google sign-in's sign-in screen: it signs in at once with a generated account id and ID token and returns them in its result Intent.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class GoogleSignInActivity extends Activity {
    static final String EXTRA_ID = "id";
    static final String EXTRA_ID_TOKEN = "id_token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        // New each time, unlike Google's fixed per-account id.
        data.putExtra(EXTRA_ID, UUID.randomUUID().toString().replace("-", ""));
        data.putExtra(EXTRA_ID_TOKEN, UUID.randomUUID().toString());
        setResult(RESULT_OK, data);
        finish();
    }
}
