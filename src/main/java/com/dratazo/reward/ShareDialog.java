package com.dratazo.reward;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.moneyreward.fun.R;
import com.dratazo.api.ApiService;
import com.dratazo.api.ResponseHelper;
import com.dratazo.cashreward.control.DialogHelper;
import com.dratazo.common.net.http.HttpResult;
import com.dratazo.common.util.AppInfoUtils;
import com.dratazo.model.VersionInfo;

/**
 * The app update check: asks the server for the latest version and, when its versionCode is
 * newer than this build, shows the update dialog. The answer is kept for that dialog.
 */
public class ShareDialog {
    /**
     * Static, so the update dialog can read the answer whatever instance made the check. It is
     * null until a check returns VersionInfo data, and a later failed check keeps the last answer.
     */
    private static VersionInfo versionInfo;

    private Context context;

    public ShareDialog(Context context) {
        this.context = context;
    }

    public static VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public void init(boolean silent) {
        show(silent);
    }

    /**
     * Unless silent, also tells the user when the installed version is the latest, or that the
     * check failed.
     */
    public void show(final boolean silent) {
        new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... params) {
                return ApiService.checkAppUpdate(context);
            }

            @Override
            protected void onPostExecute(HttpResult result) {
                // A failed request and data of any other type both count as a failed check.
                Object data = ResponseHelper.isSuccess(result) ? ResponseHelper.getData(result) : null;
                if (data instanceof VersionInfo) {
                    versionInfo = (VersionInfo) data;
                    // Only a strictly greater versionCode is an update. An equal one gets the
                    // "latest version" toast unless silent.
                    if (versionInfo.versionCode > AppInfoUtils.getVersionCode(context)) {
                        DialogHelper.getInstance().showUpdateDialog(context);
                    } else if (!silent) {
                        Toast.makeText(context, R.string.update_latest_version, Toast.LENGTH_SHORT).show();
                    }
                } else if (!silent) {
                    Toast.makeText(context, R.string.register_error_network, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }
}
