/*
 * Scrollable profile page listing the user's id, nickname, email, Facebook id, inviter code and
 * PayPal id, plus an avatar and a verification row. bindUser fills the fields and keeps the
 * profile for click handling. Tapping an editable row opens EditActivity with a numeric edit type
 * and the row's current text. The avatar opens the helper's picker, and the verify row starts
 * verification for unverified users. setAvatarHelper must be called before the avatar can be
 * tapped.
 */
package com.dratazo.cashreward.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.moneyreward.fun.R;
import com.dratazo.cashreward.EditActivity;
import com.dratazo.cashreward.SelectVerifyActivity;
import com.dratazo.cashreward.avatar.AvatarHelper;
import com.dratazo.cashreward.control.UserManager;
import com.dratazo.model.UserProfile;
import com.dratazo.reward.LoginApi;

public class ProfileView extends ScrollView implements View.OnClickListener {

    private ImageView avatarView;
    private TextView inviteView;
    private TextView emailView;
    private TextView facebookView;
    private TextView nicknameView;
    private TextView paypalView;
    private TextView idView;

    /**
     * Supplied by the host through setAvatarHelper; onClick uses it directly for avatar taps.
     */
    private AvatarHelper avatarHelper;
    /**
     * Last profile passed to bindUser. Until then, verify taps do nothing and the inviter row
     * stays editable.
     */
    private UserProfile user;

    public ProfileView(Context context) {
        this(context, null);
    }

    public ProfileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    private void setupViews(Context context) {
        View.inflate(context, R.layout.view_profile, this);

        avatarView = (ImageView)findViewById(R.id.avatar);
        emailView = (TextView)findViewById(R.id.email_value);
        facebookView = (TextView)findViewById(R.id.facebook_value);
        idView = (TextView)findViewById(R.id.id_value);
        inviteView = (TextView)findViewById(R.id.invite_value);
        nicknameView = (TextView)findViewById(R.id.nickname_value);
        paypalView = (TextView)findViewById(R.id.paypal_value);

        findViewById(R.id.nickname).setOnClickListener(this);
        findViewById(R.id.email).setOnClickListener(this);
        findViewById(R.id.facebook).setOnClickListener(this);
        findViewById(R.id.invite).setOnClickListener(this);
        findViewById(R.id.paypal).setOnClickListener(this);
        findViewById(R.id.avatar_container).setOnClickListener(this);
        findViewById(R.id.verify).setOnClickListener(this);

        LoginApi.getInstance().bindVerifyHint(getContext(), findViewById(R.id.red_point));
        LoginApi.getInstance().bindVerifyHint(getContext(), findViewById(R.id.verify_arrow));
        LoginApi.getInstance().bindVerifyIcon(getContext(), findViewById(R.id.verify_icon));
    }

    public void setAvatarHelper(AvatarHelper helper) {
        avatarHelper = helper;
    }

    @Override
    public void onClick(View v) {
        // -1 marks a tap on a row with no edit type, which skips EditActivity.
        int type = -1;
        CharSequence text = null;
        int id = v.getId();
        if (id == R.id.avatar_container) {
            avatarHelper.showPickerDialog();
        } else if (id == R.id.verify) {
            if (user != null && !user.verified) {
                Intent intent = new Intent(getContext(), SelectVerifyActivity.class);
                intent.putExtra("KEY_GO_TO_ACTIVITY", 3);
                getContext().startActivity(intent);
            }
        } else {
            // Edit type codes sent to EditActivity: nickname 0, invite 1, email 2, facebook 3,
            // paypal 6.
            switch (id) {
                case R.id.nickname:
                    type = 0;
                    text = nicknameView.getText();
                    break;
                case R.id.invite:
                    type = 1;
                    text = inviteView.getText();
                    break;
                case R.id.facebook:
                    type = 3;
                    text = facebookView.getText();
                    break;
                case R.id.email:
                    type = 2;
                    text = emailView.getText();
                    break;
                case R.id.paypal:
                    type = 6;
                    text = paypalView.getText();
                    break;
            }

            // if user has set inviter code, not allowed edit again
            if (type != 1 || user == null || TextUtils.isEmpty(user.inviterId)) {
                if (type != -1) {
                    Intent intent = new Intent(getContext(), EditActivity.class);
                    intent.putExtra("extra_edit_type", type);
                    // The row's displayed text becomes the editor's starting value.
                    intent.putExtra("extra_edit_value", text != null ? text.toString() : null);
                    getContext().startActivity(intent);
                }
            }
        }
    }

    public void bindUser(UserProfile user) {
        this.user = user;
        if (user != null) {
            idView.setText(String.valueOf(user.userId));
            emailView.setText(user.email);
            inviteView.setText(user.inviterId);
            // Once an inviter id exists, the hint and arrow are hidden so the row no longer looks
            // editable; nothing here shows them again for a later profile without one.
            if (!TextUtils.isEmpty(user.inviterId)) {
                inviteView.setHint(null);
                findViewById(R.id.invite_arrow).setVisibility(View.GONE);
            }
            facebookView.setText(user.facebookId);
            nicknameView.setText(user.nickname);
            paypalView.setText(user.paypalId);
        } else {
            // A null user blanks every field but still reaches the avatar load below.
            idView.setText("");
            emailView.setText("");
            inviteView.setText("");
            facebookView.setText("");
            nicknameView.setText("");
            paypalView.setText("");
        }

        // Called for both branches, with the user possibly null.
        UserManager.getInstance().loadAvatar(getContext(), user, avatarView);
    }

}
