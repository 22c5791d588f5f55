package com.dratazo.cashreward.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;

import com.moneyreward.fun.R;
import com.dratazo.api.ApiService;
import com.dratazo.api.ResponseHelper;
import com.dratazo.cashreward.ScheduleStore;
import com.dratazo.cashreward.view.GuideTargetLayout;
import com.dratazo.common.net.http.HttpResult;
import com.dratazo.model.TaskItem;
import com.dratazo.model.TaskProgress;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Newbie tasks: loads the task list, takes the first unfinished task's type as the current task
 * type and frames that type's target view with a GuideTargetLayout.
 */
public class TaskManager {

    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_STARTED = 2;

    private static final TaskManager instance = new TaskManager();

    private int state = STATE_IDLE;
    private int currentTask;
    private TaskProgress progress;
    private TaskItem currentItem;
    private Map<Integer, TaskListener> taskListeners = new HashMap<Integer, TaskListener>();
    private Map<Integer, Boolean> enabledTypes = new HashMap<Integer, Boolean>();
    private Map<Integer, TaskClickListener> clickListeners = new HashMap<Integer, TaskClickListener>();
    private GuideTargetLayout guideLayout;
    private View targetView;

    private TaskManager() {
    }

    public static TaskManager getInstance() {
        return instance;
    }

    /**
     * Loads the newbie status unless a load already ran (a started task is framed again on this
     * activity); the listener, if any, is told when the current task has started.
     */
    public void start(final Activity activity, final TaskListener listener) {
        // A started task is framed again on this activity, and the method then returns below. A
        // call made while loading returns at once, and its listener is never told.
        if (state == STATE_STARTED) {
            refreshGuide(activity, null);
        }
        if (state != STATE_IDLE) {
            return;
        }
        state = STATE_LOADING;
        new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... params) {
                return ApiService.getNewbieStatus(activity);
            }

            @Override
            protected void onPostExecute(HttpResult result) {
                Object data = ResponseHelper.getData(result);
                // reset() during the load sets the state back to idle, and then this result is
                // dropped. Failure or a foreign payload also ends idle, so the next start loads
                // again.
                if (state != STATE_LOADING || !(data instanceof TaskProgress)) {
                    state = STATE_IDLE;
                    return;
                }
                progress = (TaskProgress) data;
                currentTask = findCurrentTask(progress);
                if (currentTask == 0) {
                    state = STATE_IDLE;
                    return;
                }
                state = STATE_STARTED;
                // The payment dialog shows only while the schedule dialog has not been shown.
                if (!new ScheduleStore(activity).isScheduleDialogShown()) {
                    DialogHelper.getInstance().showPaymentDialog(activity, progress, false);
                }
                refreshGuide(activity, null);
                if (listener != null) {
                    listener.onStart();
                }
            }
        }.execute();
    }

    /**
     * The type of the first unfinished task (status 0), or 0 when all are finished.
     */
    private int findCurrentTask(TaskProgress progress) {
        // currentItem is set only when an unfinished item is found. When none is left, the
        // previous item stays.
        if (progress.list != null) {
            for (TaskItem item : progress.list) {
                if (item.status == 0) {
                    currentItem = item;
                    return item.type;
                }
            }
        }
        return 0;
    }

    /**
     * One listener per type, and registering again replaces it. The same holds for setEnabled and
     * addListener.
     */
    public void register(int type, TaskListener listener) {
        taskListeners.put(type, listener);
    }

    public void setEnabled(int type, boolean enabled) {
        enabledTypes.put(type, enabled);
    }

    public void addListener(int type, TaskClickListener listener) {
        clickListeners.put(type, listener);
    }

    public int getState() {
        return state;
    }

    public int getCurrentTask() {
        return currentTask;
    }

    /**
     * Marks the current task finished and takes the next unfinished one of the loaded list, so
     * that refreshGuide moves the overlay on; idle when none is left.
     */
    public void clearCurrentTask() {
        // Setting status 1 makes findCurrentTask skip this item, so the next unfinished item of
        // the same loaded list becomes current. Nothing is reloaded from the server.
        if (currentItem != null) {
            currentItem.status = 1;
        }
        currentTask = progress == null ? 0 : findCurrentTask(progress);
        if (currentTask == 0) {
            state = STATE_IDLE;
        }
    }

    /**
     * Neither the overlay nor the loaded progress is touched here, and a load still running is
     * ignored when it ends.
     */
    public void reset() {
        currentTask = 0;
        state = STATE_IDLE;
    }

    /**
     * Removes the overlay, then frames the target (the current type's own view when null) while a
     * task is started.
     */
    public void refreshGuide(Context context, View target) {
        // The old overlay is always removed first, so calling this after the state left
        // STATE_STARTED only clears the screen.
        removeGuide();
        // The context must be an Activity, or this cast throws.
        Activity activity = (Activity) context;
        int targetId = getTargetId(currentTask);
        if (target == null && targetId != 0) {
            target = activity.findViewById(targetId);
        }
        // Kept even when no overlay is shown, so the rect provider follows the latest target.
        targetView = target;
        if (state != STATE_STARTED || target == null) {
            return;
        }
        guideLayout = new GuideTargetLayout(activity);
        guideLayout.setContentLayout(R.layout.layout_guide_target);
        guideLayout.setGuideClickListener(guideClickListener);
        guideLayout.setRectRefresher(new WeakReference<RectProvider>(rectProvider));
        ((ViewGroup) activity.getWindow().getDecorView()).addView(guideLayout,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void removeGuide() {
        if (guideLayout != null && guideLayout.getParent() != null) {
            ((ViewGroup) guideLayout.getParent()).removeView(guideLayout);
        }
    }

    /**
     * Only types 1 and 4 have a view of their own. Other types are framed only when refreshGuide
     * gets an explicit target.
     */
    private int getTargetId(int type) {
        if (type == 1) {
            return R.id.coin_view;
        } else if (type == 4) {
            return R.id.reward_layout;
        }
        return 0;
    }

    /**
     * The target's rect in window coordinates, which are the overlay's since it fills the decor
     * view. Held here because the overlay keeps only a weak reference.
     */
    private RectProvider rectProvider = new RectProvider() {
        @Override
        public Rect getTargetRect() {
            if (targetView == null) {
                return null;
            }
            int[] location = new int[2];
            targetView.getLocationInWindow(location);
            return new Rect(location[0], location[1], location[0] + targetView.getWidth(),
                    location[1] + targetView.getHeight());
        }
    };

    private GuideClickListener guideClickListener = new GuideClickListener() {
        /**
         * Runs the type's click listener, then tells the type's enabled task listener that it
         * started.
         */
        @Override
        public void onTargetClick() {
            // The type is read at click time, so after clearCurrentTask the click goes to the new
            // current type.
            int type = currentTask;
            TaskClickListener clickListener = clickListeners.get(type);
            if (clickListener != null) {
                clickListener.onTargetClick();
            }
            TaskListener listener = taskListeners.get(type);
            // A type never passed to setEnabled counts as disabled.
            if (listener != null && Boolean.TRUE.equals(enabledTypes.get(type))) {
                listener.onStart();
            }
        }

        /**
         * A tap outside the target closes the overlay; the task stays current.
         */
        @Override
        public void onOutsideClick() {
            removeGuide();
        }
    };

    public interface TaskListener {
        void onStart();
    }

    public interface TaskClickListener {
        void onTargetClick();
    }

    public interface GuideClickListener {
        void onTargetClick();

        void onOutsideClick();
    }

    public interface RectProvider {
        Rect getTargetRect();
    }
}
