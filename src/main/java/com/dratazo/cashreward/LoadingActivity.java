/*
 * Runs the launch screen. It counts launches, shows a four-image splash pager on the first launch
 * only, starts NotifyService and begins registration through RegisterController. A main-looper
 * handler drives the timing: message 1 advances the splash and message 2 tries to leave the
 * screen. Leaving waits for onResult to report a successful registration, retrying every 50 ms
 * behind a progress dialog, and a failed registration just finishes the screen. Once registered,
 * the second launch sends an unverified user to the verify screen; any other launch opens
 * MainActivity.
 */
package com.dratazo.cashreward;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.moneyreward.fun.R;
import com.dratazo.cashreward.control.RegisterController;
import com.dratazo.cashreward.control.RegisterController.RegisterCallback;
import com.dratazo.cashreward.control.UserManager;
import com.dratazo.cashreward.notify.NotifyService;
import com.dratazo.common.util.ProgressUtils;
import com.dratazo.model.UserProfile;

public class LoadingActivity extends AppBaseActivity implements OnClickListener, OnTouchListener, RegisterCallback {
	/**
	 * The splash pages in order; their count bounds both the pager and showNextSplash.
	 */
	private static final int[] splashImages = new int[] { R.mipmap.splash_1, R.mipmap.splash_2, R.mipmap.splash_3, R.mipmap.splash_4 };
	private ViewPager splashPager;
	private ProgressDialog progressDialog;
	/**
	 * Set by onResult; navigateNext keeps retrying until it is true.
	 */
	private boolean registered;
	/**
	 * Set by onFailed so navigateNext does not show the progress dialog again after it was
	 * dismissed.
	 */
	private boolean dialogCancelled;
	private Handler handler = new SplashHandler(Looper.getMainLooper());
	private long launchCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature is requested before setContentView, which the platform requires for
		// window features.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.activity_loading);

		splashPager = (ViewPager) findViewById(R.id.view_pager);

		ScheduleStore scheduleStore = new ScheduleStore(this);
		// The stored count goes up on each launch, so the first launch stores 1 and the second 2,
		// which navigateNext checks.
		launchCount = scheduleStore.getLaunchCount() + 1;
		scheduleStore.setLaunchCount(launchCount);

		boolean splashShown = scheduleStore.isSplashShown();
		if (splashShown) {
			// Later launches skip the splash and try to leave after one second; the first launch
			// shows the pager and advances it every 2.5 seconds.
			handler.sendEmptyMessageDelayed(2, 1000);
			splashPager.setVisibility(View.GONE);
		} else {
			scheduleStore.setSplashShown(true);
			splashPager.setVisibility(View.VISIBLE);
			splashPager.setAdapter(pagerAdapter);
			handler.sendEmptyMessageDelayed(1, 2500);
		}
		startNotifyService();
		new RegisterController(this, this).startRegistration();
	}

	@Override
	protected void onDestroy() {
		// Nothing pending may open a screen after the user left this one.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void startNotifyService() {
		Intent notifyIntent = new Intent(this, NotifyService.class);
		startService(notifyIntent);
	}

	private PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return splashImages.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(LoadingActivity.this);
			// Keeps the index within the four images.
			position = position % splashImages.length;
			imageView.setImageDrawable(getResources().getDrawable(splashImages[position]));
			imageView.setScaleType(ScaleType.FIT_XY);
			// Each page gets both listeners: a tap advances, and a held touch pauses the
			// auto-advance.
			imageView.setOnClickListener(LoadingActivity.this);
			imageView.setOnTouchListener(LoadingActivity.this);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	};

	@Override
	public void onRegisterStart() {
	}

	@Override
	public void onResult(boolean succeeded) {
		this.registered = succeeded;
		// On failure, pending advance and leave messages are dropped so nothing opens another
		// screen after this one closes.
		if (!succeeded) {
			handler.removeMessages(1);
			handler.removeMessages(2);
			finish();
		}
	}

	@Override
	public void onFailed() {
		dialogCancelled = true;
		if (progressDialog != null) {
			ProgressUtils.dismiss(progressDialog);
		}
	}

	private void navigateNext() {
		if (registered) {
			UserProfile userProfile = UserManager.getInstance().getUserInfo(this);
			// Only the second launch sends an unverified user to verification; every other launch
			// goes straight to MainActivity.
			if (launchCount == 2 && !userProfile.verified) {
				openVerifyScreen();
			} else {
				startActivity(new Intent(LoadingActivity.this, MainActivity.class));
				overridePendingTransition(0, 0);
			}
			ProgressUtils.dismiss(progressDialog);
			finish();
		} else {
			// The dialog is created at most once while waiting for registration, and never after
			// onFailed or while finishing.
			if (!dialogCancelled && progressDialog == null && !isFinishing()) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getResources().getString(R.string.preparing));
				progressDialog.show();
			}
			// Retries in 50 ms until registration reports success.
			handler.sendEmptyMessageDelayed(2, 50);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A finger down stops the auto-advance, and lifting or cancelling restarts the 2.5
			// second timer.
			handler.removeMessages(1);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			handler.sendEmptyMessageDelayed(1, 2500);
			break;
		default:
			break;
		}
		// Returns false so the touch still reaches the click listener.
		return false;
	}

	@Override
	public void onClick(View v) {
		showNextSplash(true);
	}

	private class SplashHandler extends Handler {

		SplashHandler(Looper looper) {
			super(looper);
		}

		// message 2 leaves the splash screen, message 1 advances to the next splash page
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				navigateNext();
			} else if (msg.what == 1) {
				showNextSplash(false);
			}
		}

	}

	private void showNextSplash(boolean finishIfFinished) {
		handler.removeMessages(1);
		int currentItem = splashPager.getCurrentItem();
		// With four images, page 3 is last: from page 2 the pager moves on, while on page 3 the
		// timer stops and only a tap leaves the screen.
		int nextIndex = currentItem + 1;
		if (nextIndex < splashImages.length) {
			splashPager.setCurrentItem(nextIndex, true);
			handler.sendEmptyMessageDelayed(1, 2500);
		} else if (finishIfFinished && !isFinishing()) {
			// One check chain at a time, however often the last page is tapped.
			handler.removeMessages(2);
			navigateNext();
		}
	}

	private void openVerifyScreen() {
		Intent intent = new Intent(this, SelectVerifyActivity.class);
		// Extras for the verify screen: show its guest button and pass 1 as its go-to target.
		intent.putExtra("KEY_SHOW_GUEST_BUTTON", true);
		intent.putExtra("KEY_GO_TO_ACTIVITY", 1);
		startActivity(intent);
	}
}
