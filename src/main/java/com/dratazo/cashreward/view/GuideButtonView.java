/*
 * Fills one page of the lock screen guide with a numbered task. The three showXTask methods differ
 * only in their label string, and all of them go through showTask. showTask fills the title and
 * reward and resets the progress bar to zero, and setProgress then advances it for the shown task.
 * Click handling is left to the caller through setGuideButtonListener.
 */
package com.dratazo.cashreward.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.moneyreward.fun.R;
import com.dratazo.model.TaskItem;

/**
 * Task page of the lock screen guide: the task, its reward, its progress and a button.
 */
public class GuideButtonView extends FrameLayout {
    private TextView labelView;
    private TextView titleView;
    private TextView rewardView;
    private ProgressBar progressBar;
    private View button;

    public GuideButtonView(Context context) {
        super(context);
        inflate(context, R.layout.view_guide_button, this);
        labelView = (TextView) findViewById(R.id.guide_task_label);
        titleView = (TextView) findViewById(R.id.guide_task_title);
        rewardView = (TextView) findViewById(R.id.guide_task_reward);
        progressBar = (ProgressBar) findViewById(R.id.guide_task_progress);
        button = findViewById(R.id.guide_task_button);
    }

    public void setGuideButtonListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    public void showFirstTask(TaskItem task) {
        showTask(R.string.view_guide_task_first, task);
    }

    public void showSecondTask(TaskItem task) {
        showTask(R.string.view_guide_task_second, task);
    }

    public void showThirdTask(TaskItem task) {
        showTask(R.string.view_guide_task_third, task);
    }

    /**
     * A missing task (GuideConfig.getTask gives null) leaves title and reward empty.
     */
    private void showTask(int labelRes, TaskItem task) {
        labelView.setText(labelRes);
        titleView.setText(task != null ? task.title : null);
        // The reward is inserted into the points_reward format string, so that string must hold
        // one placeholder that accepts task.reward.
        rewardView.setText(task != null
                ? String.format(getContext().getString(R.string.points_reward), task.reward) : null);
        // Resetting here keeps the previous task's progress from showing on the new one.
        progressBar.setProgress(0);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }
}
