// Stand-in for the app's API server: the server-side state of one account (one device).
package com.dratazo.stub;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Public fields so that tests can read and change the state (for example {@code points = 5000}
 * or {@code signDay = null}). Lock the server ({@code synchronized (server)}) while a request may run.
 */
public class Account {
    public final long userId;
    /** Device ids the account was created with; {@code did} is filled once a request carries it. */
    public String did, imei, anid, gaid;
    /** Profile fields by their JSON key: nickname, email, paypal_id, facebook_id, google_id, amazon_id, avatar. */
    public final Map<String, String> fields = new LinkedHashMap<String, String>();
    public int points;
    public long totalRevenue;
    public boolean verified;
    /** The inviter's user id (0 = none), when it was set, and what this account earned for the inviter. */
    public long inviterId, invitedAt;
    public float inviterRewards;
    /** What this account earned from its own invitees. */
    public int inviteRewards;
    /** Pending email verification (code sent to pendingEmail). */
    public String emailCode, pendingEmail;
    /** Last day of the daily check-in, of the daily share and of slide-right rewards. */
    public LocalDate signDay, shareDay, slideDay;
    public int slideCount;
    /** Accepted offer id -> action; finished offer ids. */
    public final Map<Integer, Integer> acceptedOffers = new HashMap<Integer, Integer>();
    public final Set<Integer> finishedOffers = new HashSet<Integer>();
    /** Finished newbie task events and lock screen guide steps. */
    public final Set<String> newbieDone = new HashSet<String>();
    public final Set<Integer> guideDone = new HashSet<Integer>();
    /** Transactions (Withdrawal JSON plus "kind": 2 exchange, 3 income) and notifications (Notification2 JSON). */
    public final List<JsonObject> records = new ArrayList<JsonObject>();
    public final List<JsonObject> notifications = new ArrayList<JsonObject>();

    Account(long userId, String did, String imei, String anid) {
        this.userId = userId;
        this.did = did;
        this.imei = imei;
        this.anid = anid;
        fields.put("nickname", "User" + userId);
    }

    boolean hasId(String id) {
        return id != null && !id.isEmpty() && (id.equals(did) || id.equals(imei) || id.equals(anid));
    }
}
