/*
 * Notification record that Gson fills from server JSON and that toContentValues and fromCursor
 * move to and from a local database row keyed by id. The nested ExtendInfo is kept as JSON text in
 * the "extend" column. toString writes it, and readCursor parses it back with JsonUtils. Both
 * directions must use the same column names, including "create_at" for createdAt.
 */
package com.dratazo.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.dratazo.common.util.JsonUtils;

public class Notification2
{
    @SerializedName("id")
    public long id;

    @SerializedName("notify_type")
    public int notifyType; // type

    @SerializedName("show_type")
    public int showType;

    @SerializedName("status")
    public int status;

    @SerializedName("title")
    public String title;

    @SerializedName("content")
    public String content;

    @SerializedName("extend")
    public ExtendInfo extend; // extended information

    @SerializedName("created_at")
    public long createdAt;

    /**
     * Reuses the caller's ContentValues after clearing it, so no keys from an earlier row remain.
     * A null argument gets a fresh instance.
     */
    public ContentValues toContentValues(ContentValues cv)
    {
        if (cv == null)
        {
            cv = new ContentValues();
        }
        else
        {
            cv.clear();
        }

        cv.put("_id", id); // _ Indicates the primary key identifier
        cv.put("notify_type", notifyType);
        cv.put("show_type", showType);
        cv.put("status", status);
        cv.put("title", title);
        cv.put("content", content);
        // The column is spelled "create_at", unlike the JSON key "created_at", and readCursor
        // reads the same spelling.
        cv.put("create_at", createdAt);
        // A null extend is stored as a null column value instead of JSON text.
        cv.put("extend", extend == null ? null : extend.toString());

        return cv;
    }

    /**
     * Returns null when the cursor is null. Otherwise it reads the cursor's current row, so the
     * caller must position the cursor first.
     */
    public static Notification2 fromCursor(Cursor cursor)
    {
        Notification2 item = new Notification2();
        return item.readCursor(cursor);
    }

    protected Notification2 readCursor(Cursor cursor)
    {
        if (cursor != null)
        {
            id = cursor.getLong(cursor.getColumnIndex("_id"));
            notifyType = cursor.getInt(cursor.getColumnIndex("notify_type"));
            showType = cursor.getInt(cursor.getColumnIndex("show_type"));
            status = cursor.getInt(cursor.getColumnIndex("status"));
            title = cursor.getString(cursor.getColumnIndex("title"));
            content = cursor.getString(cursor.getColumnIndex("content"));
            createdAt = cursor.getLong(cursor.getColumnIndex("create_at"));

            // Any parse result that is not an ExtendInfo leaves extend null, so readers must allow
            // for a missing extend.
            String json = cursor.getString(cursor.getColumnIndex("extend"));
            Object parsed = JsonUtils.fromJson(ExtendInfo.class, json);
            if (parsed instanceof ExtendInfo)
            {
                this.extend = (ExtendInfo) parsed;
            }
            else
            {
                this.extend = null;
            }
        }
        else
        {
            return null;
        }

        return this;
    }

    /**
     * Card details carried in the extend column, with JSON keys that differ from the field names:
     * type, code and expiration.
     */
    public static class ExtendInfo
    {
        @SerializedName("type")
        public int cardType;

        @SerializedName("code")
        public String cardNumber;

        @SerializedName("amount")
        public int amount;

        @SerializedName("expiration")
        public long expireTime;

        @SerializedName("pin")
        public String pin;

        @Override
        public String toString()
        {
            return JsonUtils.toJson(this);
        }
    }
}
