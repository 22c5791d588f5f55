package com.dratazo.cashreward.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dratazo.api.ApiService;
import com.dratazo.api.ResponseHelper;
import com.dratazo.cashreward.LockScreenActivity;
import com.dratazo.common.net.http.HttpResult;
import com.dratazo.common.util.JsonUtils;
import com.dratazo.model.GuideConfig;

/**
 * Lock screen guide state: the server's guide config, the step index and the progress of the three
 * guide tasks, all kept in the private file "guide_store_file".
 */
public class GuideManager {

    private static final String PREFS = "guide_store_file";
    private static final String KEY_GUIDE_CONFIG = "guide_config";
    private static final String KEY_STEP_INDEX = "step_index";
    private static final String KEY_TASK_PROGRESS = "task_progress";

    private static final GuideManager instance = new GuideManager();

    private GuideConfig guideConfig;

    private GuideManager() {
    }

    public static GuideManager getInstance() {
        return instance;
    }

    /**
     * Loads the guide status and, while the guide is not finished, opens the lock screen that
     * shows it.
     */
    public void showGuide(final Activity activity) {
        final Context context = activity.getApplicationContext();
        new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... params) {
                return ApiService.getGuideStatus(context);
            }

            @Override
            protected void onPostExecute(HttpResult result) {
                // A failed request or another payload leaves the cached config as it was. A config
                // saved earlier that says unfinished therefore still opens the lock screen without
                // the network.
                Object data = ResponseHelper.getData(result);
                if (data instanceof GuideConfig) {
                    guideConfig = (GuideConfig) data;
                    // Kept in memory and saved as JSON, so a later process starts from this config
                    // until the next successful load.
                    getPrefs(context).edit().putString(KEY_GUIDE_CONFIG, JsonUtils.toJson(data)).commit();
                }
                GuideConfig config = getGuideConfig(context);
                // With no config ever loaded, nothing opens.
                if (config != null && !config.finished) {
                    activity.startActivity(new Intent(activity, LockScreenActivity.class));
                }
            }
        }.execute();
    }

    /**
     * The last loaded config; null until one was loaded.
     */
    public GuideConfig getGuideConfig(Context context) {
        if (guideConfig == null) {
            guideConfig = JsonUtils.fromJson(GuideConfig.class,
                    getPrefs(context).getString(KEY_GUIDE_CONFIG, null));
        }
        return guideConfig;
    }

    public int getStepIndex(Context context) {
        return getPrefs(context).getInt(KEY_STEP_INDEX, 0);
    }

    public void saveStepIndex(Context context, int stepIndex) {
        getPrefs(context).edit().putInt(KEY_STEP_INDEX, stepIndex).commit();
    }

    /**
     * Null until a task has finished.
     */
    public TaskProgress getTaskProgress(Context context) {
        return JsonUtils.fromJson(TaskProgress.class, getPrefs(context).getString(KEY_TASK_PROGRESS, null));
    }

    /**
     * Finishes guide task 1, 2 or 3 on the server. On success the task's progress is saved as 100,
     * the balance is fetched, and the listener, if any, gets progress 100 for the step saved as
     * current.
     */
    public void startTask(Context context, final int taskId, final GuideListener listener) {
        // Only the application context is held by the background work.
        final Context appContext = context.getApplicationContext();
        new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... params) {
                return ApiService.finishGuide(appContext, taskId);
            }

            @Override
            protected void onPostExecute(HttpResult result) {
                // On failure, neither the progress, the balance nor the listener is touched.
                if (!ResponseHelper.isSuccess(result)) {
                    return;
                }
                TaskProgress progress = getTaskProgress(appContext);
                if (progress == null) {
                    // No saved progress yet means all three tasks count as 0.
                    progress = new TaskProgress();
                }
                // A taskId outside 1 to 3 saves the progress unchanged, yet still fetches the
                // balance and notifies the listener.
                if (taskId == 1) {
                    progress.first = 100;
                } else if (taskId == 2) {
                    progress.second = 100;
                } else if (taskId == 3) {
                    progress.third = 100;
                }
                getPrefs(appContext).edit().putString(KEY_TASK_PROGRESS, JsonUtils.toJson(progress)).commit();
                UserManager.getInstance().fetchBalance(appContext, null);
                // The step comes from the saved index, not from taskId. An index at or past the
                // end of stepIds means no listener call.
                int stepIndex = getStepIndex(appContext);
                if (listener != null && stepIndex < GuideController.stepIds.length) {
                    listener.onStepProgress(GuideController.stepIds[stepIndex], 100);
                }
            }
        }.execute();
    }

    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public interface GuideListener {
        void onStepProgress(int stepId, int progress);
    }

    /**
     * Progress of guide tasks 1, 2 and 3; 0 means not finished yet.
     */
    public static class TaskProgress {
        public int first;
        public int second;
        public int third;
    }
}
