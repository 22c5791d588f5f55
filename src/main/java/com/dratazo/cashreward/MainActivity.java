/*
 * Hosts the home screen: a navigation drawer, a coin balance label that opens IncomeActivity, an
 * unread-message badge, and a HomeFragment in the content frame. onCreate builds the views, starts
 * background services and a balance fetch, and registers as an Observer of BadgeCounter and
 * UserManager. From then on, update() redraws the balance or the badge through ThreadUtil.post.
 * Each launching intent, at creation or through onNewIntent, is routed by its action to a command
 * handler, a launch of an embedded Intent, or a shutdown of the other tracked activities.
 * Lifecycle callbacks are passed on to the offer, analytics and SDK managers, and onDestroy undoes
 * the observer and task-listener registrations.
 */
package com.dratazo.cashreward;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.moneyreward.fun.R;
import com.white.mobi.sdk.WMManager;
import com.dratazo.api.ResponseHelper;
import com.dratazo.cashreward.control.ActivityTracker;
import com.dratazo.cashreward.control.DialogHelper;
import com.dratazo.cashreward.control.GuideManager;
import com.dratazo.cashreward.control.SyncManager;
import com.dratazo.cashreward.control.TaskManager;
import com.dratazo.cashreward.control.UpdateChecker;
import com.dratazo.cashreward.control.UserManager;
import com.dratazo.cashreward.screenlock.ScreenLockManager;
import com.dratazo.cashreward.screenlock.ScreenLockService;
import com.dratazo.cashreward.view.NavigationView;
import com.dratazo.common.lifecycle.LifecycleHooks;
import com.dratazo.common.net.http.HttpResult;
import com.dratazo.common.util.AppInfoUtils;
import com.dratazo.common.util.FormatUtils;
import com.dratazo.common.util.LogUtils;
import com.dratazo.common.util.StatusBarUtils;
import com.dratazo.common.util.ThreadUtil;
import com.dratazo.common.util.UrlOpener;
import com.dratazo.googlereferrer.ReferrerService;
import com.dratazo.model.UserProfile;
import com.dratazo.reward.Analytics;
import com.dratazo.reward.BadgeCounter;
import com.dratazo.reward.LoginApi;
import com.dratazo.reward.ShareDialog;
import com.dratazo.reward.ShareDialogLauncher;
import com.dratazo.cashreward.thirdoffer.OfferManager;

import java.util.Observable;
import java.util.Observer;

import net.adxmi.android.os.OffersManager;

/**
 * Acts as View.OnClickListener only for the navigation button, and as Observer for both balance
 * and badge changes.
 */
public class MainActivity extends BaseMainActivity implements View.OnClickListener,Observer
{

    // cleared when a navigation item closes the drawer, so that this close is not tracked
    private boolean trackDrawerClose = true;


    private static final String TAG = "MainActivity";

    private HomeFragment fragment;

    private View navigationButton;
    private TextView coinView;
    private TextView messageTips;

    private NavigationView navigationView;

    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // initViews must run first, because the observers registered below and the callbacks set
        // up in initComponents write into coinView, messageTips and the drawer, which would
        // otherwise still be null.
        initViews(savedInstanceState);
        initComponents();
        BadgeCounter.getInstance().addObserver(this);
        UserManager.getInstance().addObserver(this);
        // The launching intent goes through the same routing as any later intent delivered to
        // onNewIntent.
        handleIntent(getIntent());

        Analytics.trackScreen(this);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Besides routing the intent, this re-enables the TaskManager listeners and starts the
        // manager again each time a new intent arrives.
        handleIntent(intent);
        registerTaskListeners();
    }

    private void handleIntent(Intent intent)
    {
        // The screen-lock manager is started for every intent, including one with no action,
        // because this call comes before the early returns.
        ScreenLockManager.getInstance(this).start();


        if(intent == null)
        {
            return;
        }
        String action = intent.getAction();
        if(TextUtils.isEmpty(action))
        {
            return;
        }
        // COMMAND hands its extra_command string to UrlOpener, and a missing extra is passed on as
        // null.
        if(TextUtils.equals(action, "com.dratazo.cashreward.COMMAND"))
        {
            String cmd = intent.getStringExtra("extra_command");
            UrlOpener.handleCommand(this, cmd);
        }
        else if(TextUtils.equals(action, "com.dratazo.cashreward.INNER_START"))
        {
            // The extra is read as a plain Parcelable and launched only if it turns out to be an
            // Intent.
            Object innerIntent = intent.getParcelableExtra("extra_inner_intent");
            startInnerActivity(innerIntent);
        }
        else if(TextUtils.equals(action, "com.dratazo.cashreward.EXIT"))
        {
            // EXIT first closes every tracked activity except this one, then finishes this one as
            // well.
            ActivityTracker.getInstance().finishAllExceptMain();
            finish();
        }
    }

    /**
     * Anything that is not an Intent, null included, is ignored. A launch that throws, for example
     * ActivityNotFoundException, is logged instead of crashing the caller.
     */
    private void startInnerActivity(Object innerIntent)
    {
        if(innerIntent instanceof Intent)
        {
            Intent intent = (Intent)innerIntent;
            try
            {
                startActivity(intent);
            }
            catch(Exception e)
            {
                LogUtils.error(TAG, "startActivityInner", e);
            }
        }
    }

    /**
     * savedInstanceState is not consulted, so a new HomeFragment is created and placed on every
     * call.
     */
    private void initViews(Bundle savedInstanceState)
    {
        navigationButton = findViewById(R.id.navigation_button);
        navigationButton.setOnClickListener(this);

        messageTips = (TextView)findViewById(R.id.message_tips);

        coinView = (TextView)findViewById(R.id.coin_view);
        coinView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MainActivity.this, IncomeActivity.class);
                startActivity(intent);
            }
        });

        drawerLayout = (DrawerLayout)findViewById(R.id.drawer);
        navigationView = (NavigationView)findViewById(R.id.navigation);
        navigationView.setNavigationClickListener(new NavigationView.NavigationClickListener()
        {

            @Override
            public void onNavigationClick(View v)
            {
                trackDrawerClose = false;
                drawerLayout.closeDrawers();
            }
        });

        drawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener()
        {

            @Override
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView)
            {
                // Skips tracking once after a navigation click, then resets the flag so that the
                // next close, by swipe or by back press, is tracked again.
                if(trackDrawerClose)
                {
                    Analytics.trackDrawerClosed();
                }
                trackDrawerClose = true;
                super.onDrawerClosed(drawerView);
            }
        });

        fragment = new HomeFragment();
        // commitAllowingStateLoss does not throw if the activity state has already been saved, and
        // the new fragment replaces whatever R.id.frame held.
        getFragmentManager().beginTransaction().replace(R.id.frame, fragment).commitAllowingStateLoss();

        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.PrimaryColor), 75);
        LoginApi.getInstance().bindRedPoint(this, findViewById(R.id.red_point_nav));
    }

    /**
     * Runs the one-time start-up work: the usage-access prompt, the update check, the screen-lock
     * and invite services, the balance fetch, the task listeners, the guide and the share dialog.
     */
    private void initComponents()
    {
        checkUsageAccess();
        UpdateChecker.checkUpdate(getApplicationContext());
        startScreenLockService();
        startInviteService();
        // The fetched balance reaches this class through the UserManager observer path in
        // update(). rewardCallback only handles the error case.
        UserManager.getInstance().fetchBalance(this, rewardCallback);
        registerTaskListeners();
        GuideManager.getInstance().showGuide(this);

        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.init(true);
        new ShareDialogLauncher(this).launch();

        // Sync starts disabled here, yet update() still calls SyncManager.refresh whenever a
        // profile with a balance arrives.
        SyncManager.getInstance(this).setEnabled(false);
    }

    /**
     * Starts ReferrerService with the INVITE action. onDestroy starts the same service with
     * REFERRER, so the action is the only thing that differs between the two starts.
     */
    private void startInviteService()
    {
        Intent intent = new Intent(this, ReferrerService.class);
        intent.setAction("com.dratazo.cashreward.INVITE");
        startService(intent);
    }

    /**
     * Called from every onResume. The extra asks MessageService to schedule its next refresh 5 *
     * 60 * 1000 = 300000 ms, or five minutes, ahead.
     */
    private void startMessageService()
    {
        Intent intent = new Intent(this, MessageService.class);
        intent.putExtra("extra_delay", 5 * 60 * 1000L);
        startService(intent);
    }

    private void startScreenLockService()
    {
        Intent intent = new Intent(this, ScreenLockService.class);
        startService(intent);
    }

    private void checkUsageAccess()
    {
        // Usage access exists only from Lollipop (API 21) on, so older devices skip the check and
        // never see the dialog.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            if(!AppInfoUtils.hasUsageAccess(this))
            {
                DialogHelper.getInstance().showUsageAccessDialog(this);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Only the navigation button uses this listener; the coin view has its own anonymous
        // listener.
        if(v == navigationButton)
        {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Resets the drawer selection to the home entry each time the screen returns to the front.
        navigationView.selectHome();
        OfferManager.onActivityResume(this);
        startMessageService();
        // The refresh results in a BadgeCounter notification, which update() turns into the badge
        // text.
        BadgeCounter.getInstance().refresh();
        AppEventsLogger.activateApp(this);
        WMManager.onResume(this);
    }

    @Override
    protected void onPause()
    {
        // The offer manager is told about the pause before super.onPause, while in onResume it is
        // told after super.onResume.
        OfferManager.onActivityPause(this);
        super.onPause();
        AppEventsLogger.deactivateApp(this);
        WMManager.onPause();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        OfferManager.onActivityStart(this);
        LifecycleHooks.onStart(this);
    }

    @Override
    protected void onStop()
    {
        OfferManager.onActivityStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // Disables the three task types and removes both observers, so that no later update posts
        // work against this destroyed activity's views.
        setTaskListenersEnabled(false);
        BadgeCounter.getInstance().deleteObserver(this);
        UserManager.getInstance().deleteObserver(this);
        OfferManager.getInstance().clearOffers();

        // Starts ReferrerService with the REFERRER action as the home screen is destroyed.
        startReferrerService();
        LoginApi.getInstance().release();
        OffersManager.getInstance(this).onAppExit();
        super.onDestroy();
    }

    private void startReferrerService()
    {
        Intent intent = new Intent(this, ReferrerService.class);
        intent.setAction("com.dratazo.cashreward.REFERRER");
        startService(intent);
    }

    /**
     * Reads the new value on the calling thread, then posts the view change through
     * ThreadUtil.post; the data argument is ignored.
     */
    @Override
    public void update(Observable observable, Object data)
    {
        if(observable instanceof UserManager)
        {
            final UserProfile profile = UserManager.getInstance().getUserInfo(this);
            ThreadUtil.post(new Runnable()
            {

                @Override
                public void run()
                {
                    // A null profile leaves the balance text and sync state unchanged.
                    if(profile != null)
                    {
                        coinView.setText(FormatUtils.format(profile.balance));
                        SyncManager.getInstance(MainActivity.this).refresh();
                    }
                }
            });
        }
        else if(observable instanceof BadgeCounter)
        {
            final int count = BadgeCounter.getInstance().getCount();
            ThreadUtil.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Example: 150 unread shows "99+", 7 shows "7", and 0 hides the badge.
                    if(count > 99)
                    {
                        messageTips.setText("99+");
                        messageTips.setVisibility(View.VISIBLE);
                    }
                    else if(count > 0)
                    {
                        messageTips.setText(String.valueOf(count));
                        messageTips.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        messageTips.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes an open drawer; only when the drawer is already closed does it leave
        // the activity.
        if(drawerLayout.isDrawerOpen(Gravity.START))
        {
            drawerLayout.closeDrawers();
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Only a 403 HTTP status carrying result code 101 shows the server's message in an error
     * dialog. Every other response, success included, is ignored, and onStart does nothing.
     */
    private UserManager.ResultCallback rewardCallback = new UserManager.ResultCallback()
    {

        @Override
        public void onStart()
        {
        }

        @Override
        public void onResult(final HttpResult response)
        {
            ThreadUtil.post(new Runnable()
            {
                @Override
                public void run()
                {
                    int code = ResponseHelper.getHttpCode(response);
                    if(code == 403)
                    {
                        int result = ResponseHelper.getResultCode(response);
                        if(result == 101)
                        {
                            String msg = ResponseHelper.getMessage(response);
                            DialogHelper.getInstance().showErrorDialog(MainActivity.this, msg);
                        }
                    }
                }
            });
        }
    };

    /**
     * Enables task types 1, 2 and 4, starts TaskManager, then attaches the same taskListener to
     * each type. setTaskListenersEnabled(false) in onDestroy turns off the same three types.
     */
    private void registerTaskListeners()
    {
        TaskManager manager = TaskManager.getInstance();
        setTaskListenersEnabled(true);
        manager.start(this, null);
        manager.register(1, taskListener);
        manager.register(4, taskListener);
        manager.register(2, taskListener);
    }

    /**
     * When any registered task starts and the manager's state is anything but 2, the manager is
     * reset and started again for this activity.
     */
    private TaskManager.TaskListener taskListener = new TaskManager.TaskListener()
    {

        @Override
        public void onStart()
        {
            TaskManager manager = TaskManager.getInstance();
            if (manager.getState() != 2)
            {
                manager.reset();
                manager.start(MainActivity.this, null);
            }
        }
    };

    /**
     * The ids here must match those registered above, so that disabling in onDestroy covers every
     * registered type.
     */
    private void setTaskListenersEnabled(boolean enabled)
    {
        TaskManager manager = TaskManager.getInstance();
        manager.setEnabled(1, enabled);
        manager.setEnabled(2, enabled);
        manager.setEnabled(4, enabled);
    }
}
