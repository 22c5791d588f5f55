package com.dratazo.cashreward;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.dratazo.cashreward.control.ShareHelper;

/**
 * Windowless host of a share (extra ShareActivity.KEY_SHARE_TYPE, 255 = Facebook). ShareHelper
 * finishes it when the share ends; results go to the share's CallbackManager.
 */
public class ShareActivity extends Activity {

    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any other type, or a missing extra read as 0, closes the screen at once.
        if (getIntent().getIntExtra("ShareActivity.KEY_SHARE_TYPE", 0) == 255) {
            ShareHelper.shareToFacebook(this);
        } else {
            finish();
        }
    }

    public void setCallbackManager(CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // setCallbackManager must be called before anything that returns a result here, or
        // callbackManager is null.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
