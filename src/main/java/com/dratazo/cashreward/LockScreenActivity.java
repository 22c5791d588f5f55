/*
 * Runs a full-screen activity over the keyguard with one ad and a slider, and does its network
 * work in two AsyncTasks. In onCreate it enables unlocking in the LockScreenController singleton,
 * starts the guide if the controller reports it unfinished, and starts LoadAdTask to fill the icon
 * and title. Releasing the slider at its maximum calls onSlideRight, which checks the controller
 * and the guide before starting SlideRightTask. That task shows a toast and refreshes the balance
 * on success, and finishes the activity whatever the result.
 */
package com.dratazo.cashreward;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.moneyreward.fun.R;
import com.dratazo.api.ApiService;
import com.dratazo.api.ResponseHelper;
import com.dratazo.cashreward.control.GuideController;
import com.dratazo.cashreward.control.UserManager;
import com.dratazo.cashreward.screenlock.LockScreenController;
import com.dratazo.common.image.ImageLoader;
import com.dratazo.common.net.http.HttpResult;
import com.dratazo.model.Offer;

import java.util.List;

/**
 * Shown over the keyguard: the first screen ad and a slider. Sliding right advances the guide while
 * it shows; otherwise, when unlocking is enabled, it earns the slide reward and closes the screen.
 */
public class LockScreenActivity extends Activity {

    private ImageView adIcon;
    private TextView adTitle;
    /**
     * One controller per activity instance; whether it is showing decides if a slide advances the
     * guide.
     */
    private GuideController guideController = new GuideController();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SHOW_WHEN_LOCKED puts the window above the lock screen, and FLAG_DISMISS_KEYGUARD
        // removes a non-secure keyguard while it shows.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_lock_screen);
        adIcon = (ImageView) findViewById(R.id.lock_ad_icon);
        adTitle = (TextView) findViewById(R.id.lock_ad_title);

        SeekBar slider = (SeekBar) findViewById(R.id.lock_slider);
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only a release at the very end counts: with a max of 100, a release at 99 does
                // nothing.
                if (seekBar.getProgress() >= seekBar.getMax()) {
                    onSlideRight();
                }
                // The thumb snaps back after every release, whether or not the slide counted.
                seekBar.setProgress(0);
            }
        });

        // The guide steps turn unlocking off and on; without a guide it stays on.
        LockScreenController controller = LockScreenController.getInstance();
        controller.enableUnlock();
        if (!controller.isGuideFinished()) {
            guideController.show(this, (FrameLayout) findViewById(R.id.lock_guide_frame));
            // If showCurrentStep returns false, the flag is set to finished, so the next onCreate
            // skips the guide. If it returns true, the flag stays unfinished.
            controller.setGuideFinished(!guideController.showCurrentStep());
        }

        new LoadAdTask().execute();
    }

    private void onSlideRight() {
        if (!LockScreenController.getInstance().isUnlockEnabled()) {
            return;
        }
        // While the guide shows, a true result from nextStep uses up the slide. A false result, or
        // no guide, lets the slide go on to the reward task.
        if (guideController.isShowing() && guideController.nextStep()) {
            return;
        }
        new SlideRightTask().execute();
    }

    private class LoadAdTask extends AsyncTask<Void, Void, HttpResult> {
        @Override
        protected HttpResult doInBackground(Void... params) {
            return ApiService.getScreenAds(LockScreenActivity.this, 1, null);
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            Object data = ResponseHelper.getData(result);
            // Only the first offer is used. When the data is not a non-empty list, the views keep
            // their laid-out content.
            if (data instanceof List && !((List<?>) data).isEmpty()) {
                Offer offer = (Offer) ((List<?>) data).get(0);
                adTitle.setText(offer.creative.title);
                ImageLoader.load(LockScreenActivity.this, offer.creative.iconUrl).into(adIcon);
            }
        }
    }

    private class SlideRightTask extends AsyncTask<Void, Void, HttpResult> {
        @Override
        protected HttpResult doInBackground(Void... params) {
            return ApiService.slideRightTask(LockScreenActivity.this);
        }

        @Override
        protected void onPostExecute(HttpResult result) {
            Object data = ResponseHelper.getData(result);
            // Both checks are needed: a successful response is used only when its payload is an
            // Integer, which fills the points_reward format.
            if (ResponseHelper.isSuccess(result) && data instanceof Integer) {
                Toast.makeText(getApplicationContext(), getString(R.string.points_reward, data),
                        Toast.LENGTH_SHORT).show();
                // A null callback refetches the balance without waiting on the result.
                UserManager.getInstance().fetchBalance(getApplicationContext(), null);
            }
            // Placed outside the if, so a failed or non-Integer response still closes the lock
            // screen.
            finish();
        }
    }
}
