/*
 * Keeps one shared instance that holds weak references to bound views and sets their visibility
 * from the stored profile's verified flag. Binding a view adds it to a list and refreshes every
 * bound view at once, and onUserInfoChanged repeats that refresh. The login method runs the server
 * call on an AsyncTask. On success it starts a profile fetch before calling back from
 * onPostExecute.
 */
package com.dratazo.reward;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.dratazo.api.ApiService;
import com.dratazo.api.ResponseHelper;
import com.dratazo.cashreward.control.UserManager;
import com.dratazo.common.net.http.HttpResult;
import com.dratazo.model.UserProfile;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Social login on the server (255 Facebook, 256 Google) and the views that show whether the
 * profile is verified: red points and verify hints while it is not, the verify icon once it is.
 */
public class LoginApi {
    /**
     * The instance is created eagerly and the constructor is private, so the hint and icon lists
     * are shared across the whole app.
     */
    private static final LoginApi instance = new LoginApi();

    /**
     * Weak references let bound views be collected without unbinding. Cleared references stay in
     * the list and are skipped on refresh, so the lists only shrink through release.
     */
    private final List<WeakReference<View>> hintViews = new ArrayList<WeakReference<View>>();
    private final List<WeakReference<View>> iconViews = new ArrayList<WeakReference<View>>();

    private LoginApi() {
    }

    public static LoginApi getInstance() {
        return instance;
    }

    /**
     * Any type other than 255 gets the second provider's name, so 256 and an unknown 0 produce the
     * same text.
     */
    public static String getResultMessage(boolean success, int type) {
        String name = type == 255 ? "Facebook" : "Google";
        return success ? name + " login succeeded" : name + " login failed";
    }

    /**
     * Red points go into the hint list, so they hide and show together with verify hints.
     */
    public void bindRedPoint(Context context, View view) {
        bindVerifyHint(context, view);
    }

    public void bindVerifyHint(Context context, View view) {
        hintViews.add(new WeakReference<View>(view));
        onUserInfoChanged(context);
    }

    public void bindVerifyIcon(Context context, View view) {
        iconViews.add(new WeakReference<View>(view));
        onUserInfoChanged(context);
    }

    public void release() {
        hintViews.clear();
        iconViews.clear();
    }

    /**
     * A null profile counts as unverified, so hints show and icons hide.
     */
    public void onUserInfoChanged(Context context) {
        UserProfile user = UserManager.getInstance().getUserInfo(context);
        boolean verified = user != null && user.verified;
        for (WeakReference<View> ref : hintViews) {
            View view = ref.get();
            if (view != null) {
                view.setVisibility(verified ? View.GONE : View.VISIBLE);
            }
        }
        for (WeakReference<View> ref : iconViews) {
            View view = ref.get();
            if (view != null) {
                view.setVisibility(verified ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Type 255 selects the first login endpoint and every other value goes to the second. The
     * callback must not be null, because both outcomes call it.
     */
    public void login(final Context context, final int type, final String id, final String token,
                      final LoginCallback callback) {
        new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... params) {
                if (type == 255) {
                    return ApiService.loginFacebook(context, id, token);
                }
                return ApiService.loginGooglePlus(context, id, token);
            }

            @Override
            protected void onPostExecute(HttpResult result) {
                if (ResponseHelper.isSuccess(result)) {
                    // A successful login reloads the profile before the caller is told about it.
                    UserManager.getInstance().fetchProfile(context, null);
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(result);
                }
            }
        }.execute();
    }

    /**
     * Each login calls exactly one of these methods and passes it the raw result.
     */
    public interface LoginCallback {
        void onSuccess(HttpResult result);

        void onFailure(HttpResult result);
    }
}
