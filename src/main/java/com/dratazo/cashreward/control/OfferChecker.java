/*
 * Checks the pending offers in the offers table against the installed apps. Each installed one is
 * reported to the server, and the row is set to status 2 only if that call succeeds. A pending
 * offer whose app is missing stays pending for the next check. getNextCheckDelay counts the rows
 * still pending to decide whether another check is needed.
 */
package com.dratazo.cashreward.control;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dratazo.api.ApiService;
import com.dratazo.api.ResponseHelper;
import com.dratazo.common.database.DatabaseHelper;
import com.dratazo.common.util.CursorUtils;
import com.dratazo.model.Offer;

import java.util.ArrayList;
import java.util.List;

/**
 * Finishes pending offers (offerStatus 1) whose app is installed; a finished offer gets
 * offerStatus 2. Runs on CheckerService's worker thread.
 */
public class OfferChecker {
    /**
     * 10 * 60 * 1000 = 600000 ms, ten minutes.
     */
    private static final long CHECK_DELAY = 10 * 60 * 1000L;

    public static void checkOffers(Context context) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        List<Offer> offers = new ArrayList<Offer>();
        Cursor cursor = null;
        try {
            // All pending rows are read into a list first, so the cursor is closed before any slow
            // network call is made.
            cursor = db.query("offers", null, "offer_status=?", new String[]{"1"}, null, null, null);
            while (cursor.moveToNext()) {
                offers.add(Offer.fromCursor(cursor));
            }
        } finally {
            CursorUtils.close(cursor);
        }

        boolean finished = false;
        for (Offer offer : offers) {
            // Because of the short-circuit, the server is asked only about offers whose package is
            // installed.
            if (isInstalled(context, offer.packageName)
                    && ResponseHelper.isSuccess(ApiService.finishOffer(context, offer.id, offer.action, null))) {
                ContentValues values = new ContentValues();
                values.put("offer_status", 2);
                // Only this offer's row changes, matched by _id; a failed server call leaves it at
                // status 1 to be tried again later.
                db.update("offers", values, "_id=?", new String[]{String.valueOf(offer.id)});
                finished = true;
            }
        }
        // The balance is fetched at most once per run, however many offers finished.
        if (finished) {
            UserManager.getInstance().fetchBalance(context, null);
        }
    }

    /**
     * 10 minutes while offers are pending, else 0 (no further check).
     */
    public static long getNextCheckDelay(Context context) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
        // Counts the rows with offer_status 1; for example, one pending row gives 600000 and none
        // gives 0.
        long pending = DatabaseUtils.queryNumEntries(db, "offers", "offer_status=?", new String[]{"1"});
        return pending > 0 ? CHECK_DELAY : 0;
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that isn't installed,
            // which serves as the "not installed" answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
