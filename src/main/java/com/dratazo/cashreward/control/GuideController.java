/*
 * Drives a step-by-step guide overlay on a host FrameLayout, alternating intro screens with tasks
 * that keep the screen locked while they run. show reads the saved step index and guide config
 * from GuideManager and builds an overlay that holds the intro, task-button and finish views. If
 * the saved index is already past the last step, show builds no overlay and only starts the tasks
 * that have not started yet. show only builds the views: showCurrentStep picks which one is
 * visible for the current index, switches LockScreenController unlock on or off, starts
 * GuideManager tasks and saves the index. nextStep and task-button clicks advance the index, and
 * GuideManager progress callbacks update the button for the current step.
 */
package com.dratazo.cashreward.control;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.moneyreward.fun.R;
import com.dratazo.cashreward.screenlock.LockScreenController;
import com.dratazo.cashreward.view.GuideButtonView;
import com.dratazo.cashreward.view.GuideFinishView;
import com.dratazo.cashreward.view.GuideIntroView;
import com.dratazo.common.util.ThreadUtil;
import com.dratazo.model.GuideConfig;

public class GuideController implements View.OnClickListener, GuideManager.GuideListener {
    /**
     * Step ids 1 to 6 alternate between intro screens and tasks: 1 intro, 2 task 1, 3 intro, 4
     * task 2, 5 finish, 6 task 3.
     */
    public static final int[] stepIds;

    static {
        // Each id here equals its index plus one, so getCurrentStepId returns stepIndex + 1 for
        // indexes 0 to 5 and 0 for anything else.
        stepIds = new int[]{
                1, 2,
                3, 4,
                5, 6
        };
    }

    /**
     * Loaded in show. When it is null or finished, no overlay is built, and getTask(n) supplies
     * the content for task steps 2, 4 and 6.
     */
    private GuideConfig guideConfig;
    /**
     * This is the overlay created in addViews, not the host passed to show. While it is null,
     * nextStep and showCurrentStep do nothing and return false.
     */
    private FrameLayout container;
    private GuideIntroView introView;
    private GuideFinishView finishView;
    private GuideButtonView guideButtonView;
    private Context context;
    /**
     * Position in stepIds, loaded from GuideManager and saved back by every showCurrentStep. It
     * may fall outside the array, and such a value maps to step id 0.
     */
    private int stepIndex;
    /**
     * Becomes true once showCurrentStep displays a real step, and false again after clearViews or
     * the default case; isShowing reports it.
     */
    private boolean shown;

    public void show(Context context, FrameLayout container) {
        this.context = context;
        stepIndex = GuideManager.getInstance().getStepIndex(context);
        // Tears down the overlay from any earlier show call before the config is checked, so
        // repeated calls never stack overlays, and a finished guide leaves none behind.
        clearViews();
        guideConfig = GuideManager.getInstance().getGuideConfig(context);
        if (guideConfig == null || guideConfig.finished) {
            return;
        }

        // Any saved index below 6, negatives included, builds the overlay. An index of 6 or more
        // means the guide screens were completed, so only the tasks are resumed.
        if (stepIndex < stepIds.length) {
            addViews(context, container);
        } else {
            initState(context);
        }
    }

    /**
     * Starts each of the three tasks whose progress counter is still 0, with no listener because
     * no task button exists to update. A null progress counts as all zero, so all three tasks
     * start.
     */
    private void initState(Context context) {
        GuideManager.TaskProgress progress = GuideManager.getInstance().getTaskProgress(context);
        if (progress == null) {
            progress = new GuideManager.TaskProgress();
        }
        if (progress.first == 0) {
            GuideManager.getInstance().startTask(context, 1, null);
        }
        if (progress.second == 0) {
            GuideManager.getInstance().startTask(context, 2, null);
        }
        if (progress.third == 0) {
            GuideManager.getInstance().startTask(context, 3, null);
        }
    }

    /**
     * Stacks three full-size views in a fresh overlay in the order intro, button, finish, so the
     * finish view is drawn on top. Their visibility stays at its default until showCurrentStep
     * sets it. This controller is registered as the button view's listener, so clicks reach
     * onClick.
     */
    private void addViews(Context context, FrameLayout container) {
        this.container = new FrameLayout(context);
        introView = new GuideIntroView(context);
        finishView = new GuideFinishView(context);
        guideButtonView = new GuideButtonView(context);
        guideButtonView.setGuideButtonListener(this);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        ThreadUtil.setBackground(this.container, context.getResources().getDrawable(R.color.guide_bg_color));
        this.container.addView(introView, layoutParams);
        this.container.addView(guideButtonView, layoutParams);
        this.container.addView(finishView, layoutParams);

        // The overlay is attached to the caller's container, matching its size.
        container.addView(this.container, layoutParams);
    }

    /**
     * Advances the index by one and shows that step. It then tells LockScreenController the guide
     * is finished whenever nothing was shown. Example: at index 5, next is 6, which maps to id 0,
     * so the default case clears the views, shown is false, and setGuideFinished(true) is called.
     */
    public boolean nextStep() {
        boolean shown = false;
        if (container != null) {
            int next = stepIndex + 1;
            if ((next >= 0 && next < stepIds.length) || container != null) {
                stepIndex = next;
                shown = showCurrentStep();
                LockScreenController.getInstance().setGuideFinished(!shown);
            }
        }
        return shown;
    }

    /**
     * Intro steps 1 and 3 and finish step 5 allow unlocking. Task steps 2, 4 and 6 block unlocking
     * and start task 1, 2 or 3 with this controller as listener, so progress comes back through
     * onStepProgress. Returns whether a step is now displayed.
     */
    public boolean showCurrentStep() {
        boolean shown = false;
        if (container != null) {
            int stepId = 0;
            if (stepIndex >= 0 && stepIndex < stepIds.length) {
                stepId = stepIds[stepIndex];
            }
            this.shown = true;
            switch (stepId) {
                case 1:
                    introView.setVisibility(View.VISIBLE);
                    introView.showFirstIntro();
                    guideButtonView.setVisibility(View.GONE);
                    finishView.setVisibility(View.GONE);
                    LockScreenController.getInstance().enableUnlock();
                    break;
                case 2:
                    // The intro animation is stopped before the view is hidden, so it does not
                    // keep running unseen.
                    introView.stopAnimation();
                    introView.setVisibility(View.GONE);
                    guideButtonView.setVisibility(View.VISIBLE);
                    guideButtonView.showFirstTask(guideConfig.getTask(1));
                    finishView.setVisibility(View.GONE);
                    LockScreenController.getInstance().disableUnlock();
                    GuideManager.getInstance().startTask(context, 1, this);
                    break;
                case 3:
                    introView.setVisibility(View.VISIBLE);
                    introView.showSecondIntro();
                    guideButtonView.setVisibility(View.GONE);
                    finishView.setVisibility(View.GONE);
                    LockScreenController.getInstance().enableUnlock();
                    break;
                case 4:
                    introView.stopAnimation();
                    introView.setVisibility(View.GONE);
                    guideButtonView.setVisibility(View.VISIBLE);
                    guideButtonView.showSecondTask(guideConfig.getTask(2));
                    finishView.setVisibility(View.GONE);
                    LockScreenController.getInstance().disableUnlock();
                    GuideManager.getInstance().startTask(context, 2, this);
                    break;
                case 5:
                    introView.stopAnimation();
                    introView.setVisibility(View.GONE);
                    guideButtonView.setVisibility(View.GONE);
                    finishView.setVisibility(View.VISIBLE);
                    finishView.startAnimation();
                    LockScreenController.getInstance().enableUnlock();
                    break;
                case 6:
                    introView.stopAnimation();
                    introView.setVisibility(View.GONE);
                    guideButtonView.setVisibility(View.VISIBLE);
                    guideButtonView.showThirdTask(guideConfig.getTask(3));
                    finishView.setVisibility(View.GONE);
                    // Step 5 started the finish animation, so it is stopped here before the third
                    // task takes over.
                    finishView.stopAnimation();
                    LockScreenController.getInstance().disableUnlock();
                    GuideManager.getInstance().startTask(context, 3, this);
                    break;
                default:
                    // clearViews nulls the container, so later nextStep and showCurrentStep calls
                    // return false until show builds a new overlay.
                    clearViews();
                    this.shown = false;
                    LockScreenController.getInstance().enableUnlock();
                    break;
            }
            // The index is saved even when out of range. Example: index 6 is saved after the last
            // step, so the next show goes straight to initState instead of building the overlay.
            GuideManager.getInstance().saveStepIndex(context, stepIndex);
            shown = this.shown;
        }
        return shown;
    }

    /**
     * Acts only while an overlay exists. It stops both animations before dropping the view
     * references, then hides and empties the overlay; the emptied overlay itself stays attached to
     * the host.
     */
    private void clearViews() {
        if (container != null) {
            introView.stopAnimation();
            finishView.stopAnimation();
            introView = null;
            finishView = null;
            guideButtonView = null;
            container.setVisibility(View.GONE);
            container.removeAllViews();
            container = null;
            shown = false;
        }
    }

    public boolean isShowing() {
        return shown;
    }

    public int getCurrentStepId() {
        int stepId = 0;
        if (stepIndex >= 0 && stepIndex < stepIds.length) {
            stepId = stepIds[stepIndex];
        }
        return stepId;
    }

    @Override
    public void onClick(View v) {
        // Only task steps 2, 4 and 6 advance on a click; clicks during intro or finish steps are
        // ignored. Example: at step id 2 a click moves to index 2, step id 3, the second intro.
        if (getCurrentStepId() == 2) {
            nextStep();
        } else if (getCurrentStepId() == 4) {
            nextStep();
        } else if (getCurrentStepId() == 6) {
            nextStep();
        }
    }

    @Override
    public void onStepProgress(int stepId, int progress) {
        // Progress reaches the button only when the reported id equals the current step id and the
        // overlay still exists.
        if (stepId == getCurrentStepId() && guideButtonView != null) {
            guideButtonView.setProgress(progress);
        }
    }
}
