/*
 * Keeps the signed-in user's profile as one JSON string under "user_info" in the "user_info_store"
 * preferences, with an in-memory copy in userInfo. Background tasks call the server for the
 * profile, the balance or a one-field update. When a call succeeds, any UserProfile it returns is
 * saved. Every save or field update, local or remote, refreshes userInfo, writes the preferences,
 * notifies Observable observers and then tells LoginApi. ResultCallback.onStart runs on the main
 * thread before a request, and onResult runs after the result has been stored.
 */
package com.dratazo.cashreward.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.moneyreward.fun.R;
import com.dratazo.api.ApiService;
import com.dratazo.api.ResponseHelper;
import com.dratazo.common.image.ImageLoader;
import com.dratazo.common.net.http.HttpResult;
import com.dratazo.common.util.JsonUtils;
import com.dratazo.common.util.LogUtils;
import com.dratazo.model.UserProfile;
import com.dratazo.reward.BadgeCounter;
import com.dratazo.reward.LoginApi;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class UserManager extends Observable {
    /**
     * Does every preference read and write, and keeps userInfo and the observers in step with each
     * write.
     */
    private UserInfoHelper helper = new UserInfoHelper();
    private static final UserManager INSTANCE = new UserManager();
    /**
     * Null until the first getUserInfo, save or successful field update.
     */
    private UserProfile userInfo;

    private UserManager() {

    }

    public static UserManager getInstance(){
        return INSTANCE;
    }

    /**
     * On server success the field is also written locally and BadgeCounter is refreshed, both
     * before the callback is told.
     */
    public void updateUserInfoAsync(Context context, String key, String val, UserManager.ResultCallback callback) {
        new UserInfoUpdateTask(context, key, val, callback).execute(new Void[0]);
    }

    /**
     * Local only, with no server call: the field is merged into the stored JSON, then the badge
     * count is refreshed.
     */
    public void updateUserInfo(Context context, String key, String val) {
        helper.updateField(context,key,val);
        BadgeCounter.getInstance().refresh();

    }


    public void saveUserInfo(Context context,UserProfile info) {
        helper.saveToPrefs(context,info);
    }

    /**
     * Loads lazily once. If the stored text gives no UserProfile, this returns null and the next
     * call reads the preferences again.
     */
    public UserProfile getUserInfo(Context context){
        if(userInfo == null){
            userInfo = helper.loadFromPrefs(context);
        }
        return userInfo;
    }

    /**
     * The remote avatar URL wins. Next comes the file at the path in localNote, then the bundled
     * default image.
     */
    public void loadAvatar(Context context, UserProfile user, ImageView view){
        if (user != null && !TextUtils.isEmpty(user.avatar))
            ImageLoader.load(context, user.avatar).placeholder(R.mipmap.ic_userhesd).into(view);
        else if (user != null && !TextUtils.isEmpty(user.localNote)) {
            ImageLoader.load(context, new File(user.localNote)).placeholder(R.mipmap.ic_userhesd).into(view);
        } else {
            ImageLoader.clear(context,view);
            view.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_userhesd));
        }

    }
    /**
     * doInBackground on the worker thread hands off to runRequest. handleResult on the main thread
     * then saves any UserProfile in a successful result.
     */
    public void fetchProfile(Context context, ResultCallback  callback){

        new UserManager.UserAsyncTask(context,callback){
            protected Object doInBackground(Object[] params) {
                return this.runRequest((Void[])params);
            }

            protected HttpResult runRequest(Void... params) {
                return ApiService.register(context);
            }
        }.execute(new Void[0]);
    }

    // A new observer receives the current state right away.
    @Override
    public void addObserver(Observer observer) {
        super.addObserver(observer);
        // Called directly on the caller's thread with a null argument, the same argument
        // notifyObservers() passes.
        observer.update(this,null);
    }

    /**
     * The result is saved only if its data is a UserProfile, so the callback is the main consumer.
     */
    public void fetchBalance(Context context, ResultCallback  callback){

        new UserManager.UserAsyncTask(context,callback){
            protected Object doInBackground(Object[] params) {
                return this.runRequest((Void[])params);
            }

            protected HttpResult runRequest(Void... params) {
                return ApiService.getAccountInfo(context);
            }
        }.execute(new Void[0]);
    }
    /**
     * onResult may get null: an update with an empty key or value makes no request.
     */
    public interface ResultCallback {
        void onStart();

        void onResult(HttpResult response);
    }



    /**
     * An inner class, not a static one, so that handleResult can reach helper and, through it, the
     * singleton's state.
     */
    abstract class UserAsyncTask extends AsyncTask {
        protected Context context;
        protected UserManager.ResultCallback callback;

        protected void onPostExecute(Object result) {
           this.handleResult((HttpResult)result);
        }

        UserAsyncTask(Context context, UserManager.ResultCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        protected void onPreExecute() {
            if(this.callback != null) {
                this.callback.onStart();
            }

        }

        /**
         * The profile is saved before the callback, so onResult already sees the new getUserInfo
         * value and observers have fired.
         */
        protected void handleResult(HttpResult result) {
            if (ResponseHelper.isSuccess(result)) {
                Object data = ResponseHelper.getData(result);
                if(data instanceof UserProfile){
                    helper.saveToPrefs(context,(UserProfile)data);
                }

            }

            if (callback != null) {
                this.callback.onResult(result);
            }
        }
    }

    private class UserInfoUpdateTask extends UserManager.UserAsyncTask {
        private String key;
        private String value;

        protected Object doInBackground(Object[] params) {
            return this.runRequest((Void[])params);
        }

        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
        }

        UserInfoUpdateTask(Context context, String key, String value, UserManager.ResultCallback callback) {
            super(context, callback);
            this.key = key;
            this.value = value;
        }

        /**
         * Runs on the worker thread. The key "inviter_id" goes to trackInviter, and every other
         * key goes to updateAccountField.
         */
        protected HttpResult runRequest(Void... params) {
            if (!TextUtils.isEmpty(this.key) && !TextUtils.isEmpty(this.value)) {
                return "inviter_id".equals(this.key)?ApiService.trackInviter(this.context,this.value):ApiService.updateAccountField(this.context,this.key,this.value);
            } else {
                return null;
            }
        }

        /**
         * The local field is written only on a server success. After that, super saves returned
         * profile data and calls the callback.
         */
        protected void handleResult(HttpResult result) {
            if (ResponseHelper.isSuccess(result)) {
                helper.updateField(context,key,value);
                BadgeCounter.getInstance().refresh();
            }

            super.handleResult(result);
        }
    }

    private class UserInfoHelper {


        /**
         * Returns null when nothing is stored or the stored text does not parse into a
         * UserProfile.
         */
        UserProfile loadFromPrefs(Context context) {
            Object parsed = JsonUtils.fromJson(UserProfile.class, context.getSharedPreferences("user_info_store", Context.MODE_PRIVATE).getString("user_info", null));
            return parsed instanceof UserProfile?(UserProfile)parsed:null;
        }

        /**
         * Order: memory first, then a synchronous commit, then observers, then LoginApi, so
         * listeners read the new data.
         */
        void saveToPrefs(Context context, UserProfile info) {
            UserManager.this.userInfo = info;
            SharedPreferences prefs = context.getSharedPreferences("user_info_store", Context.MODE_PRIVATE);
            String jsonVal = JsonUtils.toJson(info);
            prefs.edit().putString("user_info", jsonVal).commit();
            UserManager.this.setChanged();
            UserManager.this.notifyObservers();
            LoginApi.getInstance().onUserInfoChanged(context);
        }

        /**
         * Merges one key into the stored JSON as a string value, for example {"name":"a"} plus
         * ("nick","b") gives {"name":"a","nick":"b"}. If the stored text is not valid JSON, the
         * exception is logged and the old text is written back unchanged, yet observers and
         * LoginApi are still notified.
         */
        void updateField(Context context, String key, String value) {
            SharedPreferences prefs = context.getSharedPreferences("user_info_store", Context.MODE_PRIVATE);
            String val = prefs.getString("user_info", null);

            try {
                JSONObject json = TextUtils.isEmpty(val)?new JSONObject():new JSONObject(val);
                json.put(key, value);
                Object parsed = JsonUtils.fromJson(UserProfile.class, json.toString());
                val = json.toString();
                if(parsed instanceof UserProfile){
                    // userInfo is replaced only when the merged JSON parses into a UserProfile;
                    // otherwise the old copy stays.
                    UserManager.this.userInfo = (UserProfile)parsed;
                }
            } catch (Exception e) {
                LogUtils.log("UserInfoHelper", "updateUserInfo", e);
            }
            prefs.edit().putString("user_info", val).commit();
            UserManager.this.setChanged();
            UserManager.this.notifyObservers();
            LoginApi.getInstance().onUserInfoChanged(context);
        }
    }
}
