/*
 * Accepts an offer on the server in a background task and stores the offer locally on success.
 * Back on the UI thread it then opens the offer's click url and starts CheckerService. On failure
 * it only shows a toast. The order matters: the pending row exists before the service starts.
 */
package com.dratazo.cashreward.control;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.moneyreward.fun.R;
import com.dratazo.api.ApiService;
import com.dratazo.api.ResponseHelper;
import com.dratazo.cashreward.CheckerService;
import com.dratazo.common.database.DatabaseHelper;
import com.dratazo.common.net.http.HttpResult;
import com.dratazo.model.Offer;
import com.dratazo.reward.IntentHelper;

/**
 * Accepts an offer on the server, keeps it in the offers table as pending (offerStatus 1), opens
 * its click url and starts the install check. A refusal shows the server's message.
 */
public class OfferClickHandler {

    public static void handleClick(final Context context, final Offer offer, final int action) {
        new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... params) {
                // Runs off the UI thread, together with the database write that depends on its
                // result.
                HttpResult result = ApiService.acceptOffer(context, offer.id, action, null);
                if (ResponseHelper.isSuccess(result)) {
                    // Mutates the caller's Offer object, which then carries the chosen action and
                    // status 1.
                    offer.action = action;
                    offer.offerStatus = 1;
                    // CONFLICT_REPLACE replaces a conflicting row instead of failing the insert.
                    DatabaseHelper.getInstance().getWritableDatabase().insertWithOnConflict("offers",
                            null, offer.toContentValues(null), SQLiteDatabase.CONFLICT_REPLACE);
                }
                return result;
            }

            @Override
            protected void onPostExecute(HttpResult result) {
                if (ResponseHelper.isSuccess(result)) {
                    IntentHelper.openExternal(context, offer.clickUrl);
                    // Started only after the row was written in doInBackground, so the service can
                    // see the new pending offer.
                    context.startService(new Intent(context, CheckerService.class));
                } else {
                    // A null or empty message falls back to the network error string.
                    String message = ResponseHelper.getMessage(result);
                    Toast.makeText(context, TextUtils.isEmpty(message)
                            ? context.getString(R.string.register_error_network) : message, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }
}
