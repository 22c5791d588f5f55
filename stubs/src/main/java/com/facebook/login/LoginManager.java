// Stand-in for the Facebook SDK's LoginManager: every login succeeds with a generated user id and token.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Random;
import java.util.UUID;

/**
 * Login succeeds inside the call, ignoring activity and permissions, whereas the SDK opens a login
 * screen first.
 */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String userId = String.valueOf(1000000000L + new Random().nextInt(Integer.MAX_VALUE));
        String token = UUID.randomUUID().toString();
        callback.onSuccess(new LoginResult(new AccessToken(token, userId)));
    }
}
