/*
 * Shows the Tapjoy "Mainmenu" placement. initialize connects the Tapjoy SDK, using the placement
 * string as user id. Once connected, show calls showPlacement, which raises a loading dialog and
 * either shows cached content or requests it. PlacementListener drives the rest: onContentReady
 * shows content while a show is pending, failures hide the dialog and toast, dismissal prefetches
 * the next content, and onRewardRequest credits BadgeCounter. The showRequested flag, shared by
 * these paths, decides whether content auto-shows and whether errors reach the user.
 */
package com.dratazo.cashreward.thirdoffer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.moneyreward.fun.R;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;
import com.dratazo.common.util.LogUtils;
import com.dratazo.common.util.ThreadUtil;
import com.dratazo.reward.Analytics;
import com.dratazo.reward.BadgeCounter;

import java.util.Hashtable;

class TapjoyOffer implements TJPlacementVideoListener, Offer {
    private Activity activity;
    /**
     * Created on the first request and then reused; its PlacementListener keeps the context of
     * that first request.
     */
    private TJPlacement placement;
    private ProgressDialog loadingDialog;
    /**
     * True from showPlacement until a request fails or content is dismissed; it gates auto-show in
     * onContentReady and every toast.
     */
    private boolean showRequested;

    @Override
    public void initialize(final Activity activity, String placement) {
        // The loading dialog belongs to the activity it was made on.
        if (activity != this.activity) {
            loadingDialog = null;
        }
        this.activity = activity;
        // Skipped while already connected; the connect listener only logs and reports to
        // Analytics, so a show before the connection completes does nothing.
        if (!Tapjoy.isConnected()) {
            Hashtable<String, Object> connectFlags = new Hashtable<>();
            if (!TextUtils.isEmpty(placement)) {
                connectFlags.put("TJC_OPTION_USER_ID", placement);
            }
            Tapjoy.setDebugEnabled(false);
            Tapjoy.connect(activity.getApplicationContext(), "YOUR_TAPJOY_SDK_KEY", connectFlags, new TJConnectListener() {

                @Override
                public void onConnectSuccess() {
                    LogUtils.log("TapjoyManager", "connect success");
                    Analytics.logEvent("tapjoy", "success");
                }

                @Override
                public void onConnectFailure() {
                    LogUtils.log("TapjoyManager", "connect fail");
                    Analytics.logEvent("tapjoy", "fail");
                }
            });
        }
    }

    @Override
    public void show() {
        // No feedback is given when the SDK is not connected or no activity is set.
        if (activity != null && Tapjoy.isConnected()) {
            showPlacement(activity);
        }
    }

    private void requestPlacement(Context context) {
        if (placement == null) {
            placement = new com.tapjoy.TJPlacement(context, "Mainmenu", new PlacementListener(context));
            placement.setVideoListener(this);
        }

        placement.requestContent();
    }

    public void showPlacement(Context context) {
        showRequested = true;

        showLoadingDialog(context);

        // Content must be both ready and available to show at once; otherwise a request is made,
        // and onContentReady shows it because showRequested is already set.
        if (placement != null && placement.isContentReady() && placement.isContentAvailable()) {
            placement.showContent();
        } else {
            requestPlacement(context);
        }
    }

    private void showToast(final Context context, final int resId) {
        // Only a user-started show produces toasts, so failures of the prefetch after a dismissal
        // stay silent.
        if (this.showRequested) {
            ThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void showLoadingDialog(final Context context) {
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                // No dialog is made for a non-Activity context or a finishing activity.
                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                    // The dialog is created once per activity and reused.
                    if (loadingDialog == null) {
                        loadingDialog = new ProgressDialog(context);
                        loadingDialog.setMessage(context.getResources().getString(R.string.tapjoy_offer_loading));
                    }
                    loadingDialog.show();
                }
            }
        });
    }

    private void hideLoadingDialog() {
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    // hide rather than dismiss keeps the instance that showLoadingDialog reuses.
                    loadingDialog.hide();
                }
            }
        });
    }

    @Override
    public void onVideoStart(TJPlacement tjPlacement) {
        LogUtils.log("TapjoyManager", "Video has started has started for: " + tjPlacement.getName());
    }

    @Override
    public void onVideoError(TJPlacement tjPlacement, String s) {
        LogUtils.log("TapjoyManager", "Video error: " + s + " for " + tjPlacement.getName());
    }

    @Override
    public void onVideoComplete(TJPlacement tjPlacement) {
        LogUtils.log("TapjoyManager", "Video has completed for: " + tjPlacement.getName());
        // The balance response is only logged; crediting happens in onRewardRequest.
        Tapjoy.getCurrencyBalance(new TJGetCurrencyBalanceListener() {
            @Override
            public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
                LogUtils.log("TapjoyManager", "onGetCurrencyBalanceResponse: " + currencyName + ", " + balance);
            }

            @Override
            public void onGetCurrencyBalanceResponseFailure(String error) {
                LogUtils.log("TapjoyManager", "onGetCurrencyBalanceResponseFailure: " + error);
            }
        });
    }

    private class PlacementListener implements TJPlacementListener {

        private Context context;

        PlacementListener(Context context) {
            this.context = context;
        }

        @Override
        public void onRequestSuccess(TJPlacement tjPlacement) {
            LogUtils.log("TapjoyManager", "request success");
            // A successful request with no content available ends the attempt like a failure.
            if (!tjPlacement.isContentAvailable()) {
                hideLoadingDialog();
                showToast(context, R.string.tapjoy_offer_error);
                Analytics.logResult("tapjoy", "fail");
            }
        }

        @Override
        public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
            LogUtils.log("TapjoyManager", "request failure: " + tjError.message);
            hideLoadingDialog();
            // The toast is issued before showRequested is cleared, because showToast checks that
            // flag.
            showToast(context, R.string.tapjoy_offer_error);
            showRequested = false;
            Analytics.logResult("tapjoy", "fail");
        }

        @Override
        public void onContentReady(TJPlacement tjPlacement) {
            LogUtils.log("TapjoyManager", "connect ready");
            if (showRequested) {
                tjPlacement.showContent();
            }
        }

        @Override
        public void onContentShow(TJPlacement tjPlacement) {
            LogUtils.log("TapjoyManager", "content show");
            hideLoadingDialog();
            Analytics.logResult("tapjoy", "success");
        }

        @Override
        public void onContentDismiss(TJPlacement tjPlacement) {
            LogUtils.log("TapjoyManager", "content dismiss");
            // Clearing the flag first keeps the prefetch below from auto-showing content or
            // toasting errors.
            showRequested = false;
            requestPlacement(context);
        }

        @Override
        public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {
            LogUtils.log("TapjoyManager", "onPurchaseRequest: " + s);
            if (tjActionRequest != null) {
                // completed() marks the request handled; no purchase is made here.
                tjActionRequest.completed();
            }
        }

        @Override
        public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {
            LogUtils.log("TapjoyManager", "onRewardRequest: " + s + ", " + i);
            if (tjActionRequest != null) {
                tjActionRequest.completed();
            }
            // A fixed 2000 is credited whatever the quantity i is; i goes only to Analytics.
            BadgeCounter.getInstance().addReward(2000L);
            Analytics.logReward("tapjoy", String.valueOf(i));
        }
    }

}
