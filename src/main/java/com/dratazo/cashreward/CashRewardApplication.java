/*
 * Sets up process-wide state. When the base context is attached it installs multidex. On create it
 * initializes the app's libraries, ads, badge counter, analytics and activity tracker, then saves
 * the current locale.
 */
package com.dratazo.cashreward;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.moneyreward.fun.R;
import com.dratazo.cashreward.control.ActivityTracker;
import com.dratazo.reward.Analytics;
import com.dratazo.reward.BadgeCounter;

public class CashRewardApplication extends Application {

    @Override public void onCreate() {
        super.onCreate();
        initSdks();
    }

    @Override protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing here, in attachBaseContext, loads secondary dex files before onCreate runs
        // any code that may live in them.
        android.support.multidex.MultiDex.install(this);
    }

    private void initSdks() {
        com.dratazo.common.app.CommonLib.init(getApplicationContext());
        com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());
        MobileAds.initialize(this, getString(R.string.admob_ad_app_id));
        BadgeCounter.reset();
        BadgeCounter.init(getApplicationContext());
        // From here on, ActivityTracker receives the lifecycle callbacks of every activity in the
        // process.
        registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
        Analytics.init(getApplicationContext());
        com.vendor.sdk.VendorSdk.getInstance().init(getApplicationContext());
        synchronized (this) {
            ScheduleStore scheduleStore = new ScheduleStore(this);
            // Saves the locale's string form, for example "en_US" for US English.
            scheduleStore.setLocale(getResources().getConfiguration().locale.toString());
        }

    }

}
