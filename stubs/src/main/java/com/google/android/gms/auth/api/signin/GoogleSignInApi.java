// Stand-in for Google sign-in's GoogleSignInApi: the sign-in screen is GoogleSignInActivity, whose result Intent carries the account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), GoogleSignInActivity.class);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        // Any Intent succeeds; Google reads a status it carries.
        return new GoogleSignInResult(data == null ? null : new GoogleSignInAccount(data.getStringExtra(GoogleSignInActivity.EXTRA_ID),
                data.getStringExtra(GoogleSignInActivity.EXTRA_ID_TOKEN)));
    }
}
