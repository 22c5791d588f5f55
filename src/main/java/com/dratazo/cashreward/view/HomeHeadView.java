/*
 * Builds the home-screen header: fixed entry tiles, three server-supplied offer tiles, a sliding
 * ad pager, an error panel and an interstitial ad. Construction inflates the layout and registers
 * one task listener with TaskManager for task types 1 and 4. It also starts loading the
 * interstitial, which reloads after each close. While the view is attached, a broadcast receiver
 * shows the interstitial on ACTION_SHOW_AD if one is loaded. Tile clicks all go through onClick,
 * which handles the fixed tiles first and then checks whether the view is one of the offer tiles
 * filled by setOfferData.
 */
package com.dratazo.cashreward.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.moneyreward.fun.R;
import com.dratazo.cashreward.BrowserActivity;
import com.dratazo.cashreward.CountrySelectActivity;
import com.dratazo.cashreward.IncomeActivity;
import com.dratazo.cashreward.InviteActivity;
import com.dratazo.cashreward.RewardActivity;
import com.dratazo.cashreward.SelectVerifyActivity;
import com.dratazo.cashreward.control.AdPagerController;
import com.dratazo.cashreward.control.TaskManager;
import com.dratazo.cashreward.control.UserManager;
import com.dratazo.cashreward.notify.NotifyService;
import com.dratazo.common.image.ImageLoader;
import com.dratazo.common.util.UrlOpener;
import com.dratazo.common.view.UnlimitSlidePager;
import com.dratazo.model.NotifyConfig;
import com.dratazo.model.OfferEntryRecord;
import com.dratazo.model.UserProfile;
import com.dratazo.reward.Analytics;

import java.util.List;

public class HomeHeadView extends LinearLayout implements View.OnClickListener {

    /**
     * Action a sender broadcasts to ask this header to show its interstitial; it is only heard
     * while the view is attached.
     */
    public static String ACTION_SHOW_AD = "HomeHeadView.ACTION_SHOW_AD";

    private View rewardLayout;
    private View inviteFriendsLayout;
    private View gameLayout;
    private ExceptionView exceptionView;
    private HomeActionReceiver actionReceiver;

    /**
     * The four id arrays are parallel: index i names the title, description, icon and container of
     * offer tile i, and initItemViews walks them by titleIds.length.
     */
    int[] titleIds = new int[] {
            R.id.daily_check_in,
            R.id.daily_share,
            R.id.high_paying_text,
    };

    int[] descIds = new int[] {
            R.id.checkin_des,
            R.id.daily_share_des,
            R.id.high_paying_des,
    };

    int[] iconIds = new int[] {
            R.id.checkin_image,
            R.id.daily_share_image,
            R.id.high_paying_image,
    };

    int[] layoutIds = new int[] {
            R.id.daily_check_in_layout,
            R.id.daily_share_layout,
            R.id.high_paying_layout,
    };

    TextView[] titleViews;
    TextView[] descViews;
    ImageView[] iconViews;
    View[] itemLayouts;
    View headOfferLayout;

    /**
     * Offer behind each tile, same index as itemLayouts; entries stay null until setOfferData
     * receives at least three records.
     */
    OfferEntryRecord[] offers;

    InterstitialAd interstitialAd;

    public HomeHeadView(Context context) {
        this(context, null);
    }

    public HomeHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);

        interstitialAd = new InterstitialAd(getContext());
        interstitialAd.setAdUnitId(getContext().getString(R.string.admob_ad_interstitial_ad));
        loadInterstitialAd();
        // After an ad is closed a fresh one is requested, so a later ACTION_SHOW_AD has something
        // to show.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }
        });

        // Created here but registered only in onAttachedToWindow.
        actionReceiver = new HomeActionReceiver();
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void setupViews(Context context) {
        View view = inflate(context, R.layout.view_home_head, this);
        rewardLayout = view.findViewById(R.id.reward_layout);
        rewardLayout.setOnClickListener(this);
        inviteFriendsLayout = view.findViewById(R.id.invite_friends_layout);
        inviteFriendsLayout.setOnClickListener(this);
        gameLayout = view.findViewById(R.id.game_layout);
        gameLayout.setOnClickListener(this);

        exceptionView = (ExceptionView)findViewById(R.id.exception_view);
        exceptionView.setVisibility(View.GONE);

        // One listener serves both task types; its onTargetClick tells them apart through
        // TaskManager.getCurrentTask.
        TaskManager.getInstance().addListener(1, taskListener);
        TaskManager.getInstance().addListener(4, taskListener);

        initItemViews();

        UnlimitSlidePager pager = (UnlimitSlidePager)findViewById(R.id.unlimit_pager);
        // The controller is not stored; it is given the pager and not referenced again here.
        new AdPagerController(getContext(), pager);

    }

    public ExceptionView getExceptionView() {
        return exceptionView;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered while attached and unregistered on detach, so a reattached view hears
        // broadcasts again.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SHOW_AD);
        getContext().registerReceiver(actionReceiver, filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Unregistering a receiver that is not registered throws, so the error is swallowed to
            // keep detach from failing.
            getContext().unregisterReceiver(actionReceiver);
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void onClick(View v) {
        if (v == rewardLayout) {
            Analytics.trackRewardClick();

            // reward tab
            UserProfile user = UserManager.getInstance().getUserInfo(getContext());
            // With no cached user profile the reward tile does nothing beyond the analytics call.
            if (user != null) {
                NotifyConfig config = NotifyService.loadConfig(getContext());
                // Unverified users are sent to verification first when the saved config sets
                // verifyLimit, with KEY_GO_TO_ACTIVITY set to 2 for SelectVerifyActivity;
                // otherwise they go straight to country selection.
                if (!user.verified && config != null && config.verifyLimit) {
                    Intent intent = new Intent(getContext(), SelectVerifyActivity.class);
                    intent.putExtra("KEY_GO_TO_ACTIVITY", 2);
                    getContext().startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), CountrySelectActivity.class);
                    getContext().startActivity(intent);
                }
            }
        } else if (v == inviteFriendsLayout) {
            Analytics.trackInviteClick();

            // invite tab
            Intent intent = new Intent(getContext(), InviteActivity.class);
            getContext().startActivity(intent);
        } else if (v == gameLayout) {
            Intent intent = new Intent(getContext(), BrowserActivity.class);
            intent.putExtra("extra_url", "http://games.example/page/mini_game");
            getContext().startActivity(intent);
        }
        // Runs for every click, the fixed tiles included; it only acts when v is one of the three
        // offer containers.
        handleOfferClick(v);
    }

    private TaskManager.TaskClickListener taskListener = new TaskManager.TaskClickListener() {
        @Override
        public void onTargetClick() {
            TaskManager mgr = TaskManager.getInstance();
            int type = mgr.getCurrentTask();
            // Type 1 opens income and type 4 opens rewards; either way the current task is cleared
            // and the guide refreshed. Any other task type is ignored.
            if (type == 1) {
                Intent intent = new Intent(getContext(), IncomeActivity.class);
                getContext().startActivity(intent);

                mgr.clearCurrentTask();
                mgr.refreshGuide(getContext(), null);
            } else if (type == 4) {
                Intent intent = new Intent(getContext(), RewardActivity.class);
                getContext().startActivity(intent);

                mgr.clearCurrentTask();
                mgr.refreshGuide(getContext(), null);
            }
        }
    };

    public void showExceptionView() {
        exceptionView.setVisibility(View.VISIBLE);
        exceptionView.showException();
    }

    public void hideExceptionView() {
        exceptionView.setVisibility(View.GONE);
    }

    private void initItemViews() {
        titleViews = new TextView[titleIds.length];
        descViews = new TextView[descIds.length];
        iconViews = new ImageView[iconIds.length];
        itemLayouts = new View[layoutIds.length];
        offers = new OfferEntryRecord[layoutIds.length];

        headOfferLayout = findViewById(R.id.head_offer_layout);
        // Hidden until setOfferData supplies enough records to fill all three tiles.
        headOfferLayout.setVisibility(GONE);
        for (int i = 0; i < titleIds.length; ++i) {
            titleViews[i] = (TextView)findViewById(titleIds[i]);
            descViews[i] = (TextView)findViewById(descIds[i]);
            iconViews[i] = (ImageView)findViewById(iconIds[i]);
            itemLayouts[i] = findViewById(layoutIds[i]);
            itemLayouts[i].setOnClickListener(this);
        }
    }

    public void setOfferData(List<OfferEntryRecord> recordList) {
        // Null or fewer than three records leave the tiles as they were; with more than three,
        // only the first three are shown.
        if (recordList != null && recordList.size() >= 3) {
            headOfferLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < 3; ++i) {
                OfferEntryRecord record = recordList.get(i);
                titleViews[i].setText(record.title);
                descViews[i].setText(record.description);
                ImageLoader.load(getContext(), Uri.parse(record.iconUrl)).into(iconViews[i]);
                offers[i] = record;
            }
        }
    }

    private void handleOfferClick(View v) {
        // The length check matches the three tile ids; a click opens the link of the offer at the
        // matching index through UrlOpener.
        if (offers != null && offers.length == 3) {
            for (int i = 0; i < offers.length; ++i) {
                if (v == itemLayouts[i]) {
                    OfferEntryRecord record = offers[i];
                    UrlOpener.open(getContext(), record.linkUrl);
                }
            }
        }
    }

    private class HomeActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_SHOW_AD.equals(action)) {
                // If no ad has finished loading, the broadcast is dropped rather than remembered
                // for later.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        }
    }
}
