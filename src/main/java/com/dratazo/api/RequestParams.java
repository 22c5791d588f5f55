/*
 * Collects request fields in a string map that build() turns into JSON. The chained setters fall
 * back to DeviceInfo whenever they get a null or empty value. addBaseParams and addFullParams
 * bundle the common identifiers with a time-based check triple, and a later put to the same key
 * replaces the earlier one, so call order decides which value is sent. Offer and exchange payloads
 * bypass the map and are built as protobuf messages from fresh device readings with their own
 * triple.
 */
package com.dratazo.api;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.text.TextUtils;

import com.device.check.EmulatorCheck;
import com.device.check.SystemCheck;
import com.dratazo.cashreward.ScheduleStore;
import com.dratazo.common.util.AppInfoUtils;
import com.dratazo.common.util.JsonUtils;
import com.dratazo.proto.Params;

import java.util.HashMap;
import java.util.Map;

public class RequestParams {
    /**
     * Keys are the short wire names such as imei, anid, vc and gaid; the map keeps one value per
     * key, so the last put wins.
     */
    private Map<String, String> params;
    private Context context;
    public RequestParams(Context context) {
        this.context = context;
        params = new HashMap<String, String>();
    }

    /**
     * Passing null or "" means "use this device's value"; the anid, did, gaid, ov, lc, mcc, nt and
     * mac setters follow the same rule.
     */
    public RequestParams setImei(String imei) {
        if (TextUtils.isEmpty(imei)) {
            imei = DeviceInfo.getImei(context);
        }
        params.put("imei", imei);
        return this;
    }

    public RequestParams setVersionCode(int versionCode) {
        params.put("vc", String.valueOf(versionCode));
        return this;
    }

    public RequestParams setAnid(String anid) {
        if (TextUtils.isEmpty(anid)) {
            anid = DeviceInfo.getAndroidId(context);
        }
        params.put("anid", anid);
        return this;
    }

    public RequestParams setDid(String did) {
        if (TextUtils.isEmpty(did)) {
            did = DeviceInfo.getDeviceId(context);
        }
        params.put("did", did);
        return this;
    }

    public RequestParams setGaid(String gaid) {
        if (TextUtils.isEmpty(gaid)) {
            gaid = DeviceInfo.getGaid(context);
        }
        params.put("gaid", gaid);
        return this;
    }

    public RequestParams setOv(String ov) {
        if (TextUtils.isEmpty(ov)) {
            ov = DeviceInfo.getOsVersion();
        }
        params.put("ov", ov);
        return this;
    }

    public RequestParams setLc(String lc) {
        if (TextUtils.isEmpty(lc)) {
            lc = DeviceInfo.getLocale(context);
        }
        params.put("lc", lc);
        return this;
    }

    public RequestParams setMcc(String mcc) {
        if (TextUtils.isEmpty(mcc)) {
            mcc = DeviceInfo.getMcc(context);
        }
        params.put("mcc", mcc);
        return this;
    }

    public RequestParams setNt(String nt) {
        if (TextUtils.isEmpty(nt)) {
            nt = DeviceInfo.getNetworkType(context);
        }
        params.put("nt", nt);
        return this;
    }

    public RequestParams setMac(String mac) {
        if (TextUtils.isEmpty(mac)) {
            mac = DeviceInfo.getMac(context);
        }
        params.put("mac", mac);
        return this;
    }

    /**
     * Stored under "pm", a separate key from count.
     */
    public RequestParams setPageSize(int pageSize) {
        params.put("pm", String.valueOf(pageSize));
        return this;
    }

    public RequestParams setPage(int page) {
        params.put("page", String.valueOf(page));
        return this;
    }

    public RequestParams setCount(int count) {
        params.put("count", String.valueOf(count));
        return this;
    }

    public RequestParams put(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * Stores a, b and c as decimal strings; each call draws new values, so calling it again
     * overwrites the earlier triple.
     */
    public RequestParams addSignature() {
        int[] abc = randomSignatureParts();
        params.put("a", String.valueOf(abc[0]));
        params.put("b", String.valueOf(abc[1]));
        params.put("c", String.valueOf(abc[2]));
        return this;
    }

    // 时间戳低 28 位、1~1000 的随机数及两者取余，作为请求校验参数
    private static int[] randomSignatureParts() {
        // Example: a = 1000005 and b = 7 give c = 1000005 % 7 = 6, since 7 × 142857 = 999999. a is
        // between 0 and 268435455, so c always lies in 0..b-1.
        int a = (int) (System
                .currentTimeMillis() & 0xFFFFFFF);
        // Math.random() is in [0, 1), so the product lies in [1, 1001) and the int cast yields
        // 1..1000; b is never zero, so the modulo below cannot divide by zero.
        int b = (int) (Math.random() * 1000 + 1);
        int c = a % b;
        return new int[] {a, b, c};
    }

    public RequestParams addDeviceState() {
        // A null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
        // registering anything. Level 0, status unknown and plugged 0 are used when an extra is
        // absent.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
         int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
         // sys is "1" or "0" from SystemCheck, and em is the emulator check result written as a
         // string.
         params.put("sys", SystemCheck.isSystem(context) ? "1" : "0");
         params.put("bs", String.valueOf(status));
         params.put("ps", String.valueOf(plugged));
         params.put("bp", String.valueOf(level));
        params.put("em", String.valueOf(EmulatorCheck.check(context)));

        return this;
    }

    /**
     * Only identity, version code and check triple; locale, network and gaid are left out, which
     * is why several endpoints call setLc or setGaid after this.
     */
    public RequestParams addBaseParams() {
        return setImei(null)
                .setAnid(null)
                .setVersionCode(AppInfoUtils.getVersionCode(context))
                .addSignature();
    }

    public RequestParams addFullParams() {
        return setImei(null)
                .setAnid(null)
                .setDid(null)
                .setOv(null)
                .setLc(null)
                .setMcc(null)
                .setNt(null)
                .setVersionCode(AppInfoUtils.getVersionCode(context))
                .addSignature();
    }

    public String build() {
        // Serializes the current map without clearing it, so build can be called more than once.
        return JsonUtils.toJson(params);
    }

    /**
     * The context argument, not the field, is used for all device readings. nt must be a decimal
     * string, because Integer.valueOf parses it and throws NumberFormatException otherwise; gaid
     * falls back to DeviceInfo when empty, as setGaid does.
     */
    public byte[] buildOfferParams(Context context, String gaid, int offerId, int action) {
        Params.OfferParams.Builder builder = Params.OfferParams.newBuilder();
        int[] abc = randomSignatureParts();
        builder.setImei(DeviceInfo.getImei(context))
                .setAnid(DeviceInfo.getAndroidId(context))
                .setDid(DeviceInfo.getDeviceId(context))
                .setGaid(TextUtils.isEmpty(gaid) ? DeviceInfo.getGaid(context) : gaid)
                .setOv(DeviceInfo.getOsVersion())
                .setLc(DeviceInfo.getLocale(context))
                .setMcc(DeviceInfo.getMcc(context))
                .setNt(Integer.valueOf(DeviceInfo.getNetworkType(context)))
                .setOfferId(offerId)
                .setA(abc[0])
                .setB(abc[1])
                .setC(abc[2])
                .setVc(AppInfoUtils.getVersionCode(context))
                .setAction(action);
        return builder.build().toByteArray();
    }

    public byte[] buildExchangeParams(Context context, int exchangeType, int amount, String exchangeAccount, String exchangeCurt) {
        ScheduleStore scheduleStore = new ScheduleStore(context);
        Params.ExchangeParams.Builder builder = Params.ExchangeParams.newBuilder();
        int[] abc = randomSignatureParts();
        // Only these message fields are sent, none of the map entries; ct comes from ScheduleStore
        // and sku from exchangeCurt.
        builder.setImei(DeviceInfo.getImei(context))
                .setAnid(DeviceInfo.getAndroidId(context))
                .setEt(exchangeType)
                .setAmount(amount)
                .setA(abc[0])
                .setB(abc[1])
                .setC(abc[2])
                .setVc(AppInfoUtils.getVersionCode(context))
                .setLc(DeviceInfo.getLocale(context))
                .setEa(exchangeAccount)
                .setCt(scheduleStore.getCt())
                .setSku(exchangeCurt);
        return builder.build().toByteArray();
    }


}
