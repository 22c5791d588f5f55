/*
 * Signs a user in through Facebook or Google and hands the provider's user id and token to the
 * app's own login call. A subclass calls start with the activity that holds the login buttons.
 * start registers the Facebook callback, records whether Google Play services is usable, and
 * builds the Google client only in that case. Both providers end in loginWithSocialToken, which
 * shows a progress dialog, logs in and refreshes the balance, then runs finishLogin to open the
 * screen chosen by goToActivity and close this activity.
 */
package com.dratazo.cashreward;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.moneyreward.fun.R;
import com.dratazo.cashreward.control.ActivityTracker;
import com.dratazo.cashreward.control.DialogHelper;
import com.dratazo.cashreward.control.UserManager;
import com.dratazo.common.net.http.HttpResult;
import com.dratazo.common.util.ThreadUtil;
import com.dratazo.reward.LoginApi;

import java.util.Arrays;

public class SocialLoginActivity extends FragmentActivity
        implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Picks the screen finishLogin opens; onCreate reads it from KEY_GO_TO_ACTIVITY and uses 1
     * when the extra is absent.
     */
    protected int goToActivity;
    /**
     * Created in registerFacebookCallback. onActivityResult uses it on every result, so start must
     * run before any result comes back.
     */
    CallbackManager callbackManager;
    /**
     * The activity passed to start: the Facebook login screen is launched from it, and finishLogin
     * checks its type.
     */
    FragmentActivity host;
    /**
     * Stays null unless Play services reported SUCCESS; signInWithGoogle checks that same status
     * before it touches the client.
     */
    GoogleApiClient googleApiClient;
    int playServicesStatus;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        Intent i = getIntent();
        goToActivity = i.getIntExtra("KEY_GO_TO_ACTIVITY", 1);
    }

    /**
     * Must be called before either sign-in method. The status read here decides whether
     * initGoogleClient builds a client and whether signInWithGoogle shows an error dialog instead
     * of signing in.
     */
    protected void start(FragmentActivity host){
        this.host = host;
        registerFacebookCallback();
        GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
        playServicesStatus = googleApi.isGooglePlayServicesAvailable(this);
        initGoogleClient();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    private void registerFacebookCallback(){
        callbackManager = CallbackManager.Factory.create();
        // Receives logins started by loginWithFacebook once onActivityResult forwards the result
        // to callbackManager; cancel and error leave the screen as it is.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                final AccessToken accessToken = result.getAccessToken();
                final String token = accessToken.getToken();
                final String userId = accessToken.getUserId();
                // The login starts on the UI thread because showProgress creates and shows a
                // dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 255: Facebook login type
                        loginWithSocialToken(255, userId, token);
                    }
                });
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });
    }

    private void initGoogleClient(){
        if(playServicesStatus != ConnectionResult.SUCCESS) return;
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
                .build();
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle,
        // and connection failures arrive in onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, gso).build();
    }

    protected void loginWithFacebook(){
        LoginManager.getInstance().logInWithReadPermissions(host,
                Arrays.asList("public_profile","email"));
    }

    protected void signInWithGoogle(){
        if(playServicesStatus != ConnectionResult.SUCCESS) {
            // When Play services is missing or unusable, the library's error dialog for the stored
            // status is shown and no sign-in starts.
            GoogleApiAvailability.getInstance()
                    .showErrorDialogFragment(this, playServicesStatus, 37);
            return;
        }
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // 255: request code of the Google sign-in screen
        startActivityForResult(signInIntent, 255);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the Facebook callback manager first; only results with request code
        // 255 are also parsed as a Google sign-in.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 255){
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleResult(result);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void openMainActivity(){
        Intent intent = new Intent(SocialLoginActivity.this, MainActivity.class);
        startActivity(intent);
    }

    private void openCountrySelect(){
        Intent intent = new Intent(SocialLoginActivity.this, CountrySelectActivity.class);
        startActivity(intent);
    }

    private void dismissProgress(){
        // An exception from dismiss is ignored, so finishLogin still goes on to open the next
        // screen and finish.
        if(progressDialog != null && progressDialog.isShowing()){
            try{
                progressDialog.dismiss();
            }catch (Exception e){}
        }
    }
    /**
     * Runs once the login and the balance fetch have both answered. The progress dialog closes
     * first, and when the host is VerifyActivity any open SelectVerifyActivity screens are
     * finished. The next screen then opens, and the Facebook dialog shows for type 255, before
     * this activity finishes.
     */
    protected void finishLogin(final int type){
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                if(host instanceof VerifyActivity){
                    ActivityTracker.getInstance().finishActivitiesOf(SelectVerifyActivity.class);
                }
                // 1: main screen, 2: country selection, 3: no screen is opened
                if(goToActivity == 1){
                    openMainActivity();
                }else if(goToActivity == 2){
                    openCountrySelect();
                }else if(goToActivity == 3){

                }
                // only after a Facebook login
                if(type == 255) {
                    DialogHelper.getInstance().showFacebookDialog(SocialLoginActivity.this, false);
                }
                SocialLoginActivity.this.finish();
            }
        });

    }

    /**
     * Creates the dialog once and reuses it; a dialog already on screen is not shown again, so
     * repeated calls do no harm.
     */
    protected void showProgress(){
        if(progressDialog == null){
            progressDialog = new ProgressDialog(SocialLoginActivity.this);
            progressDialog.setMessage(getString(R.string.newbie_loading));
        }
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    /**
     * type is 255 for Facebook or 256 for Google. A successful login is followed by a balance
     * fetch, and finishLogin runs from its onResult whatever that result holds. A failed login
     * only closes the progress dialog and leaves this screen open.
     */
    private void loginWithSocialToken(final int type, String id, String token){
        showProgress();
        LoginApi.getInstance().login(SocialLoginActivity.this,
                type, id, token, new LoginApi.LoginCallback() {
                    @Override
                    public void onSuccess(HttpResult response) {
                        UserManager.getInstance().fetchBalance(SocialLoginActivity.this, new UserManager.ResultCallback() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onResult(HttpResult response) {
                                finishLogin(type);
                            }
                        });
                    }

                    @Override
                    public void onFailure(HttpResult response) {
                        dismissProgress();
                    }
                });
    }


    private void handleGoogleResult(GoogleSignInResult result){
        // A null result counts as a failure and shows the same message as a rejected sign-in.
        boolean success = result != null && result.isSuccess();
        if(success){
            GoogleSignInAccount acct = result.getSignInAccount();
            String idToken = acct.getIdToken();
            // 256: Google login type
            loginWithSocialToken(256, acct.getId(), idToken);
        }else{
            Toast.makeText(this, LoginApi.getResultMessage(false, 256),
                    Toast.LENGTH_LONG).show();
        }
    }
}
