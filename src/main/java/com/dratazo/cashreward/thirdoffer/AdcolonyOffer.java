/*
 * Connects an offer to the AdColony library. initialize hands the activity, app id and zone id to
 * f, passes this object to f as both h and q, and records the zone status and whether a user
 * profile exists. show checks that state again and starts V4VCActivity. That activity passes
 * itself to a new p, forwards its resume and pause to f, and credits the badge counter in a(g).
 */
package com.dratazo.cashreward.thirdoffer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.jirbo.adcolony.f;
import com.jirbo.adcolony.g;
import com.jirbo.adcolony.h;
import com.jirbo.adcolony.i;
import com.jirbo.adcolony.p;
import com.jirbo.adcolony.q;
import com.jirbo.adcolony.r;
import com.moneyreward.fun.R;
import com.dratazo.cashreward.BaseActivity;
import com.dratazo.cashreward.control.UserManager;
import com.dratazo.model.UserProfile;
import com.dratazo.reward.BadgeCounter;

public class AdcolonyOffer implements h, q, Offer {
    /**
     * Starts false and is set by initialize, show and the a(boolean, String) callback, so the
     * last writer wins.
     */
    boolean adActive = false;
    /**
     * Cleared only once a user profile exists; until then show keeps showing the still-loading
     * toast.
     */
    boolean needsLoad = true;
    private final String appId = "YOUR_ADCOLONY_APP_ID";
    private final String zoneId = "YOUR_ADCOLONY_ZONE_ID";
    Activity activity;

    @Override
    public void initialize(Activity activity, String placement) {
        f.a(activity, "version:1.0,store:google", appId, zoneId);
        f.a((h) this);
        f.a((q) this);
        // The profile's userId goes to f only when a profile exists; a null profile leaves
        // needsLoad true, so show keeps refusing until a later initialize finds one.
        UserProfile userProfile = UserManager.getInstance().getUserInfo(activity);
        if (userProfile != null) {
            f.a(String.valueOf(userProfile.userId));
            needsLoad = false;
        }

        // Any exception from the status query leaves adActive false instead of failing
        // initialization.
        try {
            String availability = f.d(zoneId);
            if (availability.equals("active")){
                adActive = true;
            }
        } catch (Exception e){
            adActive = false;
        }
        this.activity = activity;
    }

    @Override
    public void show() {
        String availability = f.d(zoneId);
        boolean availabilityActive = availability.equals("active");
        // A status other than exactly "active", or a missing profile, shows the still-loading
        // toast and stops.
        if (needsLoad | !availabilityActive) {
            Toast.makeText(activity, R.string.admob_reward_ad_still_load, Toast.LENGTH_SHORT).show();
            return;
        } else {
            adActive = true;
        }
        // adActive was just forced true, so this check only filters out a missing or finishing
        // activity.
        if (adActive && activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, V4VCActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    public void a(boolean b, String s) {
        // The callback's flag replaces any availability that initialize or show computed.
        this.adActive = b;
    }

    @Override
    public void a(r r) {

    }

    /**
     * Created by show; a(g) credits a fixed 2000 to BadgeCounter and finishes, returning to the
     * activity that launched it.
     */
    public static class V4VCActivity extends BaseActivity implements i {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            new p().a(this).j();
        }

        @Override
        protected void onResume() {
            super.onResume();
            f.a(this);
        }

        @Override
        protected void onPause() {
            super.onPause();
            f.c();
        }

        @Override
        public void a(g g) {
            BadgeCounter.getInstance().addReward(2000L);
            finish();
        }

        @Override
        public void b(g g) {

        }
    }

}
