/*
 * Static client for the reward backend. Each endpoint method fills a fresh RequestParams with
 * device identifiers, a time-based check triple and its own fields, then passes the payload to one
 * of four transport helpers. Most payloads are JSON maps; offer accept/finish and exchange send
 * protobuf bytes instead. Either form is encrypted with the single class key and sent as the
 * parameter "p": in the query string for GET, or in the form body for POST. The generic type
 * captured through TypeHolder goes to JsonResponseParser, so the HttpResult body is the parsed
 * ApiResponse that ResponseHelper unwraps; two methods only build URLs and make no request.
 */
package com.dratazo.api;

import android.content.Context;
import android.text.TextUtils;

import com.dratazo.model.AppOffer;
import com.dratazo.model.ApiResponse;
import com.dratazo.model.BannerItem;
import com.dratazo.model.ExchangeResult;
import com.dratazo.model.ExchangeData;
import com.dratazo.model.FileParam;
import com.dratazo.model.GuideConfig;
import com.dratazo.model.InviteList;
import com.dratazo.model.InviteStats;
import com.dratazo.model.Notification2;
import com.dratazo.model.OfferGroup;
import com.dratazo.model.Offer;
import com.dratazo.model.OfferEntryRecord;
import com.dratazo.model.PagedList;
import com.dratazo.model.RewardResult;
import com.dratazo.model.TaskProgress;
import com.dratazo.model.NotifyConfig;
import com.dratazo.model.UserProfile;
import com.dratazo.model.VersionInfo;
import com.dratazo.model.Withdrawal;
import com.dratazo.cashreward.ScheduleStore;
import com.dratazo.common.net.RequestExecutor;
import com.dratazo.common.net.http.HttpRequest;
import com.dratazo.common.net.http.HttpResult;
import com.dratazo.common.net.parser.JsonResponseParser;
import com.dratazo.common.util.CryptoUtils;
import com.dratazo.common.util.EncodeUtils;
import com.dratazo.common.util.TypeHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiService {

    /**
     * Shared by encrypt and encryptBytes, so every payload here and the QR code URL use this same
     * key; the server has to use the matching key to read "p".
     */
    private static final String ENCRYPT_KEY = "<encrypt-key>";

    /**
     * 广告列表
     */
    public static HttpResult getOffers(Context context, String gaid, int pageSize, int page, int count) {
        // The anonymous TypeHolder subclass keeps the full generic type
        // ApiResponse<PagedList<Offer>> at runtime, which JsonResponseParser needs to build the
        // nested objects; a plain class literal would lose the type arguments.
        Type type = new TypeHolder<ApiResponse<PagedList<Offer>>>() {
        }.getType();
        RequestParams requestParams = new RequestParams(context);
        // setMac("") counts as empty, so the MAC is read from DeviceInfo; the same fallback fills
        // gaid when the caller passes null or "". addFullParams runs last and adds identity,
        // locale, network, version and check fields next to the paging keys pm, page and count.
        String params = requestParams.
                setGaid(gaid).
                setMac("").
                setPageSize(pageSize).
                setPage(page).
                setCount(count).
                addFullParams().build();
        // Sent as GET, so the encrypted JSON travels as the query parameter p rather than in a
        // body.
        return getEncrypted("http://api-server.example/api/v1/offers", params, type);
    }

    /**
     * 公共接口 广告获取
     */
    public static HttpResult getOfferDetail(Context context, int offerId, String gaid) {
        Type type = new TypeHolder<ApiResponse<AppOffer>>() {
        }.getType();
        RequestParams requestParams = new RequestParams(context);
        // The offer id is sent twice: as "offer_id" inside the encrypted payload and in the URL
        // path, e.g. offerId 42 gives ".../offer/42".
        String p = requestParams.setGaid(gaid).setMac("").put("offer_id", String.valueOf(offerId))
                .addFullParams().build();
        String url = String.format("http://api-server.example/api/v1/offer/%s", offerId);
        return getEncrypted(url, p, type);
    }

    public static HttpResult getScreenAds(Context context, int count, String gaid) {
        // The body is a bare list of offers, not a paged wrapper; count is the number requested
        // from the server.
        Type type = new TypeHolder<ApiResponse<ArrayList<Offer>>>() {
        }.getType();
        RequestParams requestParams = new RequestParams(context);
        String p = requestParams.setGaid(gaid).setMac("").put("count", String.valueOf(count))
                .addFullParams().build();
        return getEncrypted("http://api-server.example/api/v1/screen_ads", p, type);
    }

    /**
     * 用户接收广告
     */
    public static HttpResult acceptOffer(Context context, int offerId, int offerType, String gaid) {
        Type type = new TypeHolder<ApiResponse<Object>>() {
        }.getType();
        RequestParams requestParams = new RequestParams(context);
        // Unlike the JSON endpoints, the payload is a protobuf message from buildOfferParams,
        // which reads device identifiers fresh and carries offerType as its action field.
        // postEncrypted then encrypts these bytes and encodes them as text.
        byte[] bytes = requestParams.buildOfferParams(context, gaid, offerId, offerType);
        String url = String.format("http://api-server.example/api/v1/offer/%s/accept", offerId);
        return postEncrypted(url, bytes, type);
    }

    /**
     * 用户完成广告
     */
    public static HttpResult finishOffer(Context context, int offerId, int offerType, String gaid) {
        // Same protobuf payload as acceptOffer; only the path suffix and the expected RewardResult
        // body differ.
        Type type = new TypeHolder<ApiResponse<RewardResult>>() {
        }.getType();
        RequestParams requestParams = new RequestParams(context);
        byte[] bytes = requestParams.buildOfferParams(context, gaid, offerId, offerType);
        String url = String.format("http://api-server.example/api/v1/offer/%s/finish", offerId);
        return postEncrypted(url, bytes, type);
    }

    /**
     * 提现
     */
    public static HttpResult exchange(Context context, int exchangeType, int amount, String exchangeAccount, String exchangeCurt) {
        Type type = new TypeHolder<ApiResponse<ExchangeResult>>() {
        }.getType();
        RequestParams requestParams = new RequestParams(context);
        // Protobuf payload with the exchange type, amount, account and the SKU string
        // exchangeCurt. The ct value is read from ScheduleStore inside buildExchangeParams and is
        // not passed by the caller.
        byte[] bytes = requestParams.buildExchangeParams(context, exchangeType, amount, exchangeAccount, exchangeCurt);
        return postEncrypted("http://api-server.example/api/v1/exchange", bytes, type);
    }

    public static HttpResult getTransactions(Context context, int type, int page, int count) {
        Type t = new TypeHolder<ApiResponse<PagedList<Withdrawal>>>() {
        }.getType();
        RequestParams requestParams = new RequestParams(context);
        // The type filter is sent as a decimal string under "type"; paging uses page and count but
        // not the pm key that getOffers adds.
        String p = requestParams.addBaseParams().put("type", String.valueOf(type)).setPage(page)
                .setCount(count).build();
        return getEncrypted("http://api-server.example/api/v1/transactions", p, t);
    }

    /**
     * 获取通知列表
     */
    public static HttpResult getNotifications(Context context, int status, int page, int count) {
        Type type = new TypeHolder<ApiResponse<PagedList<Notification2>>>() {
        }.getType();
        RequestParams requestParams = new RequestParams(context);
        // The status filter goes under the short key "st".
        String p = requestParams.addBaseParams().put("st", String.valueOf(status)).setPage(page)
                .setCount(count).build();
        return getEncrypted("http://api-server.example/api/v1/notifications", p, type);
    }

    /**
     * 获取最新通知
     */
    public static HttpResult getNewestNotifications(Context context, int status, long nid, int count) {
        Type type = new TypeHolder<ApiResponse<PagedList<Notification2>>>() {
        }.getType();
        RequestParams requestParams = new RequestParams(context);
        // nid is sent in place of page, so no page key goes out; count still limits the result
        // size.
        String p = requestParams.addBaseParams().put("st", String.valueOf(status)).
                put("nid", String.valueOf(nid)).setCount(count).build();
        return getEncrypted("http://api-server.example/api/v1/notification/newest", p, type);
    }

    /**
     * 标记通知已读
     */
    public static HttpResult markNotificationsRead(Context context, List<Long> nids) {
        Type type = new TypeHolder<ApiResponse<Object>>() {
        }.getType();
        RequestParams requestParams = new RequestParams(context);
        // Joins the ids with commas and no trailing comma: [5, 7, 9] becomes "5,7,9", because the
        // loop stops before the last id, which is appended on its own. A null or empty list leaves
        // "", and the request is still sent.
        StringBuilder sb = new StringBuilder();
        if (nids != null && nids.size() > 0) {
            for (int i = 0; i < nids.size() - 1; i++) {
                sb.append(String.valueOf(nids.get(i))).append(",");
            }
            sb.append(nids.get(nids.size() - 1));
        }
        String p = requestParams.addBaseParams().put("nids", sb.toString()).build();
        // The payload is JSON text, so postEncryptedText is used rather than the byte variant.
        return postEncryptedText("http://api-server.example/api/v1/notification/mark_as_read", p, type);
    }

    /**
     * 跟踪邀请人
     */
    public static HttpResult trackInviter(Context context, String uid) {
        Type type = new TypeHolder<ApiResponse<Object>>() {
        }.getType();
        RequestParams requestParams = new RequestParams(context);
        String p = requestParams.addBaseParams().put("uid", uid).build();
        return postEncryptedText("http://api-server.example/api/v1/inviter/track", p, type);
    }

    /**
     * 获取邀请信息
     */
    public static HttpResult getInviterInfo(Context context) {
        Type type = new TypeHolder<ApiResponse<InviteStats>>() {
        }.getType();
        RequestParams requestParams = new RequestParams(context);
        // Only the base params are sent, so no locale, gaid or network fields go with this
        // request.
        String p = requestParams.addBaseParams().build();
        return getEncrypted("http://api-server.example/api/v1/inviter/info", p, type);
    }

    /**
     * 获取新人任务状况
     */
    public static HttpResult getNewbieStatus(Context context) {
        Type type = new TypeHolder<ApiResponse<TaskProgress>>() {
        }.getType();
        RequestParams requestParams = new RequestParams(context);
        String p = requestParams.addBaseParams().build();
        return getEncrypted("http://api-server.example/api/v1/newbie/status", p, type);
    }

    /**
     * 账号注册
     */
    public static HttpResult register(Context context) {
        Type type = new TypeHolder<ApiResponse<UserProfile>>() {
        }.getType();
        RequestParams requestParams = new RequestParams(context);
        // Registration adds battery, system-app and emulator fields through addDeviceState, and
        // setGaid(null) makes the advertising id come from DeviceInfo. dailySign and dailyShare
        // use the same chain.
        String p = requestParams.addBaseParams().addDeviceState().setGaid(null).build();

        return postEncryptedText("http://api-server.example/api/v1/account/register", p, type);
    }

    /**
     * 获取个人信息
     */
    public static HttpResult getAccountInfo(Context context) {
        Type type = new TypeHolder<ApiResponse<UserProfile>>() {
        }.getType();
        RequestParams requestParams = new RequestParams(context);
        String p = requestParams.addBaseParams().build();
        return getEncrypted("http://api-server.example/api/v1/account/info", p, type);

    }

    /**
     * 更新个人信息
     */
    public static HttpResult updateAccountField(Context context, String key, String value) {
        // A null or empty key sends nothing and returns null, which ResponseHelper reports as
        // failure (isSuccess false, result code 1).
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put(key, value);
        // Wraps the pair in a one-entry map so it follows updateAccount's request path.
        return updateAccount(context, params);
    }

    /**
     * Caller entries are put in before addBaseParams, so a caller key named imei, anid, vc, a, b
     * or c is replaced by the base value. params must not be null, since entrySet is called on it
     * directly.
     */
    public static HttpResult updateAccount(Context context, Map<String, String> params) {
        Type type = new TypeHolder<ApiResponse<Object>>() {
        }.getType();
        RequestParams requestParams = new RequestParams(context);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            requestParams.put(entry.getKey(), entry.getValue());
        }
        String p = requestParams.addBaseParams().build();
        return postEncryptedText("http://api-server.example/api/v1/account/update", p, type);
    }

    public static HttpResult getExchangeTypes(Context context) {
        // ScheduleStore supplies the ct value sent here; buildExchangeParams reads ct from the
        // same store, so the type list and the exchange request carry the same value.
        ScheduleStore scheduleStore = new ScheduleStore(context);
        Type type = new TypeHolder<ApiResponse<ExchangeData>>() {
        }.getType();
        RequestParams requestParams = new RequestParams(context);
        // setLc(null) adds the device locale, which addBaseParams alone does not include.
        String p = requestParams.addBaseParams().setLc(null).put("ct", scheduleStore.getCt()).build();
        return getEncrypted("http://api-server.example/api/v1/exchange/types", p, type);
    }

    public static String getInviterQrCodeUrl(Context context) {
        RequestParams requestParams = new RequestParams(context);
        String p = requestParams.addBaseParams().build();
        // Only builds the URL, with the encrypted base params appended as p; no request is made
        // here.
        return "http://api-server.example/api/v1/inviter/qr_code?p=" + encrypt(p);
    }

    public static HttpResult finishGuide(Context context, int step) {
        Type type = new TypeHolder<ApiResponse<RewardResult>>() {
        }.getType();
        RequestParams requestParams = new RequestParams(context);
        // step is sent as a decimal string under "step".
        String p = requestParams.addBaseParams().put("step", String.valueOf(step)).build();

        return postEncryptedText("http://api-server.example/api/v1/newbie/finish_guide", p, type);
    }

    public static HttpResult getIndexTasks(Context context) {
        Type type = new TypeHolder<ApiResponse<List<OfferEntryRecord>>>() {
        }.getType();
        RequestParams requestParams = new RequestParams(context);
        // setLc(null) adds the device locale to the base params; the body is a list of
        // OfferEntryRecord.
        String p = requestParams.addBaseParams().setLc(null).build();
        return getEncrypted("http://api-server.example/api/v1/index_tasks", p, type);
    }

    public static HttpResult dailySign(Context context) {
        Type type = new TypeHolder<ApiResponse<RewardResult>>() {
        }.getType();
        RequestParams requestParams = new RequestParams(context);
        String p = requestParams.addBaseParams().addDeviceState().setGaid(null).build();
        return postEncryptedText("http://api-server.example/api/v1/task/daily_sign", p, type);
    }

    public static HttpResult dailyShare(Context context) {
        Type type = new TypeHolder<ApiResponse<RewardResult>>() {
        }.getType();
        RequestParams requestParams = new RequestParams(context);
        String p = requestParams.addBaseParams().addDeviceState().setGaid(null).build();
        return postEncryptedText("http://api-server.example/api/v1/task/daily_share", p, type);
    }

    public static HttpResult getPreset(Context context, int dataVersion) {
        Type type = new TypeHolder<ApiResponse<NotifyConfig>>() {
        }.getType();
        RequestParams requestParams = new RequestParams(context);
        // dataVersion is sent as a decimal string under "data_version".
        String p = requestParams.addBaseParams().put("data_version", String.valueOf(dataVersion))
                .build();
        return getEncrypted("http://api-server.example/api/v1/preset", p, type);
    }

    public static HttpResult getGuideStatus(Context context) {
        Type type = new TypeHolder<ApiResponse<GuideConfig>>() {
        }.getType();
        RequestParams requestParams = new RequestParams(context);
        String p = requestParams.addBaseParams().build();
        return getEncrypted("http://api-server.example/api/v1/newbie/guide_status", p, type);
    }

    public static String getShareRedirectUrl(long inviteId, String source) {
        // Plain formatting with no encryption or request: inviteId 12 and source "sms" give
        // "...?invite_id=12&source=sms".
        return String.format("http://api-server.example/api/v1/share/redirect?invite_id=%s&source=%s",
                String.valueOf(inviteId), source);
    }

    public static HttpResult slideRightTask(Context context) {
        Type type = new TypeHolder<ApiResponse<Integer>>() {
        }.getType();
        RequestParams requestParams = new RequestParams(context);
        // The only chain that combines addFullParams with device state, so it also carries did,
        // ov, lc, mcc and nt; the expected body is a bare Integer.
        String p = requestParams.addFullParams().addDeviceState().setGaid(null).build();
        return postEncryptedText("http://api-server.example/api/v1/task/slide_right", p, type);
    }

    public static HttpResult getSupportCountries(Context context) {
        Type type = new TypeHolder<ApiResponse<OfferGroup>>() {
        }.getType();
        RequestParams requestParams = new RequestParams(context);
        String p = requestParams.addBaseParams().setLc(null).build();
        return getEncrypted("http://api-server.example/api/v1/support_countries", p, type);
    }

    public static HttpResult checkAppUpdate(Context context) {
        Type type = new TypeHolder<ApiResponse<VersionInfo>>() {
        }.getType();
        RequestParams requestParams = new RequestParams(context);
        // Sends this app's own package name under "pn", so the update check is made for the
        // running package.
        String packageName = context.getPackageName();
        String p = requestParams.addBaseParams().put("pn", packageName).build();
        return getEncrypted("http://api-server.example/api/v1/app_update", p, type);
    }

    public static HttpResult loginFacebook(Context context, String uid, String token) {
        Type type = new TypeHolder<ApiResponse<Object>>() {
        }.getType();
        RequestParams requestParams = new RequestParams(context);
        // The caller's uid and token go into the encrypted body next to the base params;
        // loginGooglePlus differs only in the path.
        String p = requestParams.addBaseParams().put("uid", uid).put("token", token).build();
        return postEncryptedText("http://api-server.example/api/v1/account/sso_login/facebook", p, type);
    }

    public static HttpResult loginGooglePlus(Context context, String uid, String token) {
        Type type = new TypeHolder<ApiResponse<Object>>() {
        }.getType();
        RequestParams requestParams = new RequestParams(context);
        String p = requestParams.addBaseParams().put("uid", uid).put("token", token).build();
        return postEncryptedText("http://api-server.example/api/v1/account/sso_login/google_plus", p, type);
    }

    public static HttpResult sendVerificationEmail(Context context, String email) {
        Type type = new TypeHolder<ApiResponse<Object>>() {
        }.getType();
        RequestParams requestParams = new RequestParams(context);
        // The email is sent inside the encrypted payload; verifyEmailCode sends the same email
        // together with the code.
        String p = requestParams.addBaseParams().put("email", email).build();
        return postEncryptedText("http://api-server.example/api/v1/account/send_verification_email", p, type);
    }

    public static HttpResult verifyEmailCode(Context context, String code, String email) {
        Type type = new TypeHolder<ApiResponse<Object>>() {
        }.getType();
        RequestParams requestParams = new RequestParams(context);
        String p = requestParams.addBaseParams().put("code", code).put("email", email).build();
        return postEncryptedText("http://api-server.example/api/v1/account/verify_email_code", p, type);
    }

    public static HttpResult uploadAvatar(Context context, String filepath) {
        Type type = new TypeHolder<ApiResponse<UserProfile>>() {
        }.getType();
        RequestParams requestParams = new RequestParams(context);
        String p = requestParams.addBaseParams().build();
        // The file is attached through setFiles under the name "avatar", while the encrypted base
        // params still go as body param p.
        HashMap<String, FileParam> params = new HashMap<String, FileParam>();
        FileParam fileParam = new FileParam(filepath);
        params.put("avatar", fileParam);
        return postEncryptedWithImage("http://api-server.example/api/v1/account/upload_avatar", p, params, type);
    }

    public static HttpResult getBanners(Context context) {
        Type type = new TypeHolder<ApiResponse<ArrayList<BannerItem>>>() {
        }.getType();
        RequestParams requestParams = new RequestParams(context);
        String p = requestParams.addBaseParams().build();
        // The body is a bare list of BannerItem with no paging.
        return getEncrypted("http://api-server.example/api/v1/banners", p, type);
    }

    public static HttpResult getRewardDetails(Context context, int page, int count) {
        Type type = new TypeHolder<ApiResponse<InviteList>>() {
        }.getType();
        RequestParams requestParams = new RequestParams(context);
        // Paging keys are written with put directly, which gives the same entries as setPage and
        // setCount.
        String params = requestParams.addBaseParams().put("page", String.valueOf(page)).put("count", String.valueOf(count)).build();
        return getEncrypted("http://api-server.example/api/v1/inviter/reward_details", params, type);
    }

    /**
     * Encrypts raw bytes (the protobuf payloads) through encryptBytes. If encryption fails it
     * returns null and sends nothing; otherwise it posts the encoded ciphertext as body param p
     * and parses the reply as responseType.
     */
    public static HttpResult postEncrypted(String url, byte[] content, Type responseType) {
        String p = encryptBytes(content);
        if (p == null) {
            return null;
        }
        HttpRequest request = new HttpRequest();
        request.setUrl(url);
        request.setMethod(HttpRequest.Method.POST);
        request.setParser(new JsonResponseParser(responseType));
        request.addBodyParam("p", p);
        return RequestExecutor.getInstance().execute(request);
    }

    /**
     * Text counterpart of postEncrypted for JSON payloads, with the same
     * null-on-encryption-failure rule.
     */
    public static HttpResult postEncryptedText(String url, String content, Type responseType) {
        String p = encrypt(content);
        if (p == null) {
            return null;
        }
        HttpRequest request = new HttpRequest();
        request.setUrl(url);
        request.setMethod(HttpRequest.Method.POST);
        request.setParser(new JsonResponseParser(responseType));
        request.addBodyParam("p", p);
        return RequestExecutor.getInstance().execute(request);
    }

    /**
     * Same as postEncryptedText, but also attaches the given files to the request before it runs.
     */
    public static HttpResult postEncryptedWithImage(String url, String content,
                                                    HashMap<String, FileParam> images,
                                                    Type responseType) {
        String p = encrypt(content);
        if (p == null) {
            return null;
        }
        HttpRequest request = new HttpRequest();
        request.setUrl(url);
        request.setMethod(HttpRequest.Method.POST);
        request.setParser(new JsonResponseParser(responseType));
        request.addBodyParam("p", p);
        request.setFiles(images);
        return RequestExecutor.getInstance().execute(request);
    }

    /**
     * Puts the ciphertext in the URL as query param p and sends it with GET; returns null if
     * encryption fails.
     */
    public static HttpResult getEncrypted(String url, String content, Type responseType) {
        String p = encrypt(content);
        if (p == null) {
            return null;
        }
        HttpRequest request = new HttpRequest();
        request.setUrl(url);
        request.setMethod(HttpRequest.Method.GET);
        request.setParser(new JsonResponseParser(responseType));
        request.addUrlParam("p", p);
        return RequestExecutor.getInstance().execute(request);
    }

    /**
     * Public so the URL builder getInviterQrCodeUrl can reuse it. Any exception from CryptoUtils
     * is printed and swallowed, and null is returned; the four request helpers check for null
     * before sending.
     */
    public static final String encrypt(String s) {
        String p = null;
        try {
            p = CryptoUtils.encrypt(s, ENCRYPT_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return p;
    }

    // 加密后再编码为字符串
    private static final String encryptBytes(byte[] src) {
        // Exceptions from either the encryption or the encoding step leave p null, which
        // postEncrypted turns into a null result.
        String p = null;
        try {
            p = EncodeUtils.encode(CryptoUtils.encryptBytes(src, ENCRYPT_KEY));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return p;
    }
}
