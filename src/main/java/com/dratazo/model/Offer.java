/*
 * Offer model that Gson fills from server JSON and that toContentValues and fromCursor copy to and
 * from a local database row keyed by id. The Creative is stored as its JSON text and rebuilt with
 * Creative.fromJson on read. offerStatus, action and startTime have no SerializedName key and are
 * read back from the offer_status, action and start_time columns. startTime is not written from
 * the field; the row records the moment of saving instead.
 */
package com.dratazo.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

public class Offer
{
    @SerializedName("id")
    public int id;

    @SerializedName("tag")
    public String tag;

    @SerializedName("status")
    public int status; // 1: valid

    @SerializedName("impress_status")
    public int impressStatus; // 1: valid

    @SerializedName("price")
    public int price;

    @SerializedName("price_model")
    public int priceModel;

    @SerializedName("offer_type")
    public int offerType;

    @SerializedName("creative")
    public Creative creative;

    @SerializedName("package_name")
    public String packageName;

    @SerializedName("click_url")
    public String clickUrl;

    @SerializedName("impression_url")
    public String impressionUrl;

    @SerializedName("download_url")
    public String downloadUrl; // download link

    public int offerStatus;

    @SerializedName("impress_price")
    public int impressPrice; // unit price of exposure

    @SerializedName("convert_price")
    public float convertPrice; // converted

    // exposure price
    @SerializedName("convert_impress_price")
    public float convertImpressPrice;

    public int action;

    // start time
    public long startTime;

    /**
     * Only status 1 counts as active, so any other value is inactive, including the 0 a missing
     * field leaves.
     */
    public boolean isActive()
    {
        return status == 1;
    }

    /**
     * Uses the same rule as isActive, applied to impressStatus.
     */
    public boolean isImpressActive()
    {
        return impressStatus == 1;
    }

    // ================================= Local database ================================


    public ContentValues toContentValues(ContentValues cv)
    {
        // Reuses a passed ContentValues after clearing any earlier keys, or creates one when the
        // argument is null.
        if (cv == null)
        {
            cv = new ContentValues();
        }
        else
        {
            cv.clear();
        }

        cv.put("_id", id); // offer save unique id
        cv.put("price_model", priceModel);
        cv.put("offer_type", offerType);
        cv.put("price", price);
        cv.put("convert_price", convertPrice); // Value after local cash exchange
        cv.put("impress_price", impressPrice);
        cv.put("convert_impress_price", convertImpressPrice); // Value after local cash exchange amount
        cv.put("package_name", packageName); // package name
        cv.put("click_url", clickUrl);
        cv.put("impression_url", impressionUrl);
        cv.put("download_url", downloadUrl); // download link
        // creative must be non-null here, because toString is called on it directly to get its
        // JSON text.
        cv.put("creative", creative.toString()); // serialized JSON text
        cv.put("tag", tag);
        cv.put("offer_status", offerStatus);
        cv.put("action", action);
        // Stores the current time rather than the startTime field, so after a later read startTime
        // holds this save moment.
        cv.put("start_time", System.currentTimeMillis()); // time to save

        return cv;
    }

    public static Offer fromCursor(Cursor cursor)
    {
        Offer offer = new Offer();
        return offer.readCursor(cursor);
    }

    /**
     * Returns null for a null cursor. Otherwise it fills this object from the cursor's current row
     * and returns it.
     */
    protected Offer readCursor(Cursor cursor)
    {
        if (cursor != null)
        {
            id = cursor.getInt(cursor.getColumnIndex("_id"));
            priceModel = cursor.getInt(cursor.getColumnIndex("price_model"));
            offerType = cursor.getInt(cursor.getColumnIndex("offer_type"));
            price = cursor.getInt(cursor.getColumnIndex("price"));
            packageName = cursor.getString(cursor.getColumnIndex("package_name"));
            clickUrl = cursor.getString(cursor.getColumnIndex("click_url"));
            impressionUrl = cursor.getString(cursor.getColumnIndex("impression_url"));
            downloadUrl = cursor.getString(cursor.getColumnIndex("download_url"));
            // Creative.fromJson returns null for text it cannot turn into a Creative, so creative
            // may be null after a read.
            creative = Creative.fromJson(cursor.getString(cursor.getColumnIndex("creative")));
            tag = cursor.getString(cursor.getColumnIndex("tag"));
            offerStatus = cursor.getInt(cursor.getColumnIndex("offer_status"));
            impressPrice = cursor.getInt(cursor.getColumnIndex("impress_price"));
            // The float columns are read as text and parsed, so a stored "0.5" becomes 0.5f.
            convertPrice = Float.valueOf(cursor.getString(cursor.getColumnIndex("convert_price"))) ;
            convertImpressPrice = Float.valueOf(cursor.getString(cursor.getColumnIndex("convert_impress_price")));
            action = cursor.getInt(cursor.getColumnIndex("action"));
            // Gives back the save time that toContentValues wrote.
            startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
        }
        else
        {
            return null;
        }

        return this;
    }
}
