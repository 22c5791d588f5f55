/*
 * Shows the user's profile inside the BaseActivity frame and keeps it current by observing the
 * UserManager singleton. Each update reloads the user info from UserManager rather than using the
 * notified data. Avatar picking goes to an AvatarHelper that the profile view shares and that
 * receives this activity's results.
 */
package com.dratazo.cashreward;

import android.content.Intent;
import android.os.Bundle;

import com.moneyreward.fun.R;
import com.dratazo.cashreward.avatar.AvatarHelper;
import com.dratazo.cashreward.control.UserManager;
import com.dratazo.cashreward.view.ProfileView;

import java.util.Observable;
import java.util.Observer;

/**
 * Profile page: shows the stored profile and rebinds it whenever UserManager reports a change.
 */
public class ProfileActivity extends BaseActivity implements Observer {

    private ProfileView profileView;
    private AvatarHelper avatarHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText(R.string.profile_screen_title);
        profileView = new ProfileView(this);
        avatarHelper = new AvatarHelper(this);
        profileView.setAvatarHelper(avatarHelper);
        setContentBody(profileView);
        // addObserver calls update at once, which binds the current profile.
        UserManager.getInstance().addObserver(this);
    }

    @Override
    protected void onDestroy() {
        // The observer is removed before super.onDestroy so the singleton stops holding and
        // updating this activity once it is destroyed.
        UserManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object data) {
        // The data argument is ignored and the stored info is read again, so any notification
        // triggers a full rebind.
        profileView.bindUser(UserManager.getInstance().getUserInfo(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the helper first, with no request-code check here.
        avatarHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
