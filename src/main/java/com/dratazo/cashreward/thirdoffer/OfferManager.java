/*
 * Keeps one shared registry of Offer objects keyed by type and runs the daily sign tasks.
 * startOfferFromConfig parses a config string and hands supported types to startOffer. startOffer
 * creates each offer through OfferFactory once, caches it, and initializes it again with the
 * current activity and placement on every call; showOffer later shows the cached offer for a type.
 * The static onActivity methods pass host lifecycle events to the ad libraries. The two AsyncTasks
 * call the API behind a progress dialog and bump BadgeCounter on success.
 */
package com.dratazo.cashreward.thirdoffer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.moneyreward.fun.R;
import com.supersonic.c.e.q;
import com.tapjoy.Tapjoy;
import com.trialpay.android.e_2;
import com.dratazo.api.ApiService;
import com.dratazo.api.ResponseHelper;
import com.dratazo.common.net.http.HttpResult;
import com.dratazo.common.util.ProgressUtils;
import com.dratazo.common.util.UrlOpener;
import com.dratazo.reward.BadgeCounter;

import java.util.HashMap;
import java.util.Map;

public class OfferManager {
    private static final OfferManager instance = new OfferManager();
    /**
     * Not synchronized; entries live until clearOffers, so one offer object and its state are
     * reused across activities.
     */
    private Map<String, Offer> offers = new HashMap<>();

    private OfferManager() {
    }

    public static OfferManager getInstance() {
        return instance;
    }

    /**
     * Returns false for an empty or unparsable config, and for a "6" config that is not exactly
     * two parts naming a supported type; a config whose first part is anything else returns true
     * without starting an offer. E.g. parts "6" and "tapjoy" start the Tapjoy offer.
     */
    public boolean startOfferFromConfig(Activity activity, String placement, String config) {
        boolean ret = true;
        if (!TextUtils.isEmpty(config)) {
            String[] parts = UrlOpener.parseConfig(config);
            if (parts != null) {
                if (TextUtils.equals(parts[0], "6")) {
                    if (parts.length == 2 && OfferFactory.isSupported(parts[1])) {
                        ret = startOffer(parts[1], activity, placement);
                    } else {
                        ret = false;
                    }
                }
            } else {
                ret = false;
            }
        } else {
            ret = false;
        }
        return ret;
    }

    public boolean startOffer(String type, Activity activity, String placement) {
        boolean ret = true;
        // An empty type, null activity or empty placement fails before any offer is created or
        // cached.
        if (!TextUtils.isEmpty(type) && activity != null && !TextUtils.isEmpty(placement)) {
            Offer offer = offers.get(type);
            // An unknown type yields null from the factory and nothing is stored, so each later
            // call fails the same way.
            if (offer == null) {
                offer = OfferFactory.createOffer(type);
                if (offer != null) {
                    offers.put(type, offer);
                }
            }
            if (offer != null) {
                // Runs for cached offers too, so every start binds the offer to the new activity
                // and placement.
                offer.initialize(activity, placement);
            }
            ret = offer != null;
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Works only after a successful startOffer for the same type; otherwise the user sees the
     * unsupported toast with the type filled in. A shown type is also logged as a Facebook app
     * event.
     */
    public void showOffer(Context context, String type) {
        Offer offer = offers.get(type);
        if (offer != null) {
            offer.show();
            com.facebook.appevents.AppEventsLogger.newLogger(context).logEvent(type);
        } else {
            Toast.makeText(context, String.format(context.getString(R.string.offer_not_support_error), type), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Dropped offers are built from scratch by the next startOffer for their type.
     */
    public void clearOffers() {
        offers.clear();
    }

    public static void onActivityResume(Activity activity) {
        q.a().onResume(activity);
        e_2.a(activity);
    }

    public static void onActivityPause(Activity activity) {
        q.a().onPause(activity);
        e_2.a();
    }

    public static void onActivityStart(Activity activity) {
        Tapjoy.onActivityStart(activity);
    }

    public static void onActivityStop(Activity activity) {
        Tapjoy.onActivityStop(activity);
    }

    /**
     * Makes the same call as onActivityStop.
     */
    public static void onTapjoyActivityStop(Activity activity) {
        Tapjoy.onActivityStop(activity);
    }

    /**
     * A running task is cancelled first, so only the latest one is tracked; the cancelled task's
     * onCancelled dismisses its dialog in place of onPostExecute.
     */
    public void startDailySign(Context context) {
        if (dailySignTask != null) {
            dailySignTask.cancel(true);
        }
        dailySignTask = new DailySignTask(context);
        dailySignTask.execute();
    }

    /**
     * Same rule as startDailySign, tracked in its own field, so one task of each kind can run at a
     * time.
     */
    public void startDailySignWithCallback(Context context, DailySignCallback callback) {
        if (callbackSignTask != null) {
            callbackSignTask.cancel(true);
        }
        callbackSignTask = new DailySignWithCallbackTask(context, callback);
        callbackSignTask.execute();
    }

    private DailySignWithCallbackTask callbackSignTask;

    private DailySignTask dailySignTask;

    /**
     * Shows a progress dialog, calls ApiService.dailySign off the UI thread, then increments
     * BadgeCounter on success or shows a failure toast.
     */
    private class DailySignTask extends AsyncTask<Void, Void, HttpResult> {
        private Context context;
        private ProgressDialog progressDialog;

        DailySignTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.daily_sign));
            progressDialog.show();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (progressDialog != null) {
                ProgressUtils.dismiss(progressDialog);
            }
        }

        @Override
        protected HttpResult doInBackground(Void... params) {
            return ApiService.dailySign(context);
        }

        @Override
        protected void onPostExecute(HttpResult apiResponse) {
            if (progressDialog != null) {
                ProgressUtils.dismiss(progressDialog);
            }
            if (ResponseHelper.isSuccess(apiResponse)) {
                BadgeCounter.getInstance().increment();
            } else if (ResponseHelper.getHttpCode(apiResponse) == 400) {
                // An HTTP 400 gets its own message; any other failure, such as a 500, gets the
                // generic daily_sign_error.
                Toast.makeText(context, R.string.daily_sign_error_signed, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.daily_sign_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Calls ApiService.dailyShare, shows no failure toast, and notifies the callback on completion
     * and on cancellation; AsyncTask runs only one of onPostExecute and onCancelled, so the
     * callback fires once per finished task.
     */
    private class DailySignWithCallbackTask extends AsyncTask<Void, Void, HttpResult> {
        private Context context;
        private ProgressDialog progressDialog;
        private DailySignCallback callback;

        DailySignWithCallbackTask(Context context, DailySignCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.daily_sign));
            progressDialog.show();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (progressDialog != null) {
                ProgressUtils.dismiss(progressDialog);
            }

            if (callback != null) {
                callback.onFinished();
            }
        }

        @Override
        protected HttpResult doInBackground(Void... params) {
            return ApiService.dailyShare(context);
        }

        @Override
        protected void onPostExecute(HttpResult apiResponse) {
            if (progressDialog != null) {
                ProgressUtils.dismiss(progressDialog);
            }
            if (ResponseHelper.isSuccess(apiResponse)) {
                BadgeCounter.getInstance().increment();
            }

            if (callback != null) {
                callback.onFinished();
            }
        }
    }

    /**
     * Tells a caller that a share task has ended, whether it succeeded, failed or was cancelled.
     */
    public interface DailySignCallback {
        void onFinished();
    }


}
