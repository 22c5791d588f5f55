/*
 * Lets the user redeem a reward. onCreate reads the reward's type, price, unit, sku and image from
 * the launching intent and shows a form with the payout account. onClick checks that account and
 * starts an ExchangeTask. The task shows a blocking progress dialog and sends the exchange request
 * in the background. Back on the UI thread, it either swaps the screen to a success view through
 * onExchangeSucceeded or shows a failure toast. The account shown comes from resolveAccount, and a
 * typed account is saved so later visits prefill it. The task reaches the activity only through a
 * weak reference and reads its fields when the request is made.
 */
package com.dratazo.cashreward;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.moneyreward.fun.R;
import com.dratazo.api.ApiService;
import com.dratazo.api.ResponseHelper;
import com.dratazo.cashreward.control.UserManager;
import com.dratazo.cashreward.view.RewardCardView;
import com.dratazo.common.net.http.HttpResult;
import com.dratazo.common.util.ValidateUtils;
import com.dratazo.model.ExchangeResult;
import com.dratazo.model.UserProfile;
import com.dratazo.reward.Analytics;
import com.dratazo.reward.BadgeCounter;
import com.dratazo.reward.RewardResolver;
import com.dratazo.reward.ShareDialogLauncher;

import java.lang.ref.WeakReference;

public class ExchangeActivity extends BaseActivity implements OnClickListener {

	private EditText accountInput;
	private View clearButton;
	private TextView rewardTip;
	private TextView redeemButton;
	private TextView exchangeNote;
	private RewardCardView rewardCard;

	private TextView successMessage;
	private RewardCardView successCardView;
	private TextView coolButton;

	/**
	 * -1 means no type was passed, and onCreate then finishes the screen.
	 */
	private int exchangeType = -1;
	private int price = 0;
	private int unit = 0;
	private String sku;
	private String account;
	private String imageUrl;
	private UserProfile userInfo;
	ExchangeTask exchangeTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		exchangeType = getIntent().getIntExtra("ExchangeActivity.KEY_EXCHANGE_TYPE", -1);
		price = getIntent().getIntExtra("ExchangeActivity.KEY_PRICE", 0);
		unit = getIntent().getIntExtra("ExchangeActivity.KEY_UNIT", 0);
		sku = getIntent().getStringExtra("ExchangeActivity.KEY_SKU");
		imageUrl = getIntent().getStringExtra("ExchangeActivity.KEY_IMG");
		userInfo = UserManager.getInstance().getUserInfo(this);
		// A missing extra, a zero price or unit, or no stored profile closes the screen before any
		// view is built, so the rest of the class can rely on all of them being set.
		if (exchangeType == -1 || price == 0 || unit == 0 || userInfo == null || sku == null || TextUtils.isEmpty(sku)) {
			finish();
			return;
		}
		// Stored so a redeem without edits still has an account; onClick overwrites it from the
		// input field before each request.
		account = resolveAccount(exchangeType, userInfo);
		showExchangeView();
	}

	private void showExchangeView() {
		titleView.setText(R.string.reward);
		subTitleView.setText(null);
		View contentView = LayoutInflater.from(this).inflate(R.layout.activity_exchange, null);
		setContentBody(contentView);

		accountInput = (EditText) contentView.findViewById(R.id.account_id);
		rewardTip = (TextView) contentView.findViewById(R.id.reward_tip);
		redeemButton = (TextView) contentView.findViewById(R.id.redeem_button);
		redeemButton.setOnClickListener(this);
		exchangeNote = (TextView) contentView.findViewById(R.id.exchange_note);
		// type 1 uses the account stored in the profile, so it cannot be edited
		if (exchangeType == 1) {
			exchangeNote.setVisibility(View.VISIBLE);
			accountInput.setEnabled(false);
			accountInput.setFocusable(false);
		} else {
			accountInput.setEnabled(true);
			accountInput.setFocusable(true);
		}
		// An empty resolved account leaves the field blank with an email hint instead.
		if (TextUtils.isEmpty(resolveAccount(exchangeType, userInfo))) {
			accountInput.setHint(R.string.email_hint);
		} else {
			accountInput.setText(resolveAccount(exchangeType, userInfo));
		}
		rewardTip.setText(getString(RewardResolver.getTipText(exchangeType)));
		rewardCard = (RewardCardView) contentView.findViewById(R.id.reward_card);
		rewardCard.showReward(exchangeType, price, imageUrl);
		clearButton = contentView.findViewById(R.id.clear);
		clearButton.setOnClickListener(this);
	}

	private void onExchangeSucceeded(ExchangeResult exchangeResult) {
		// Logs the amount the server returned, then refreshes the badge count and the balance so
		// other screens reflect the spent points.
		Analytics.logExchange(exchangeType, String.valueOf(exchangeResult.amount));
		com.facebook.appevents.AppEventsLogger.newLogger(this).logEvent("reward_price", exchangeResult.amount);
		BadgeCounter.getInstance().refresh();
		UserManager.getInstance().fetchBalance(this, null);
		showSuccessView();
	}

	private void showSuccessView() {
		// Centers the title and hides the left header view; the cool button is the way out of the
		// success screen.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleView.setLayoutParams(params);
		titleView.requestLayout();
		titleView.setText(R.string.reward_success);
		leftView.setVisibility(View.GONE);

		// The form views are removed before the success layout is added, so only the success
		// content remains.
		contentLayout.removeAllViews();
		View contentView = LayoutInflater.from(this).inflate(R.layout.activity_redeem_success, null);
		setContentBody(contentView);
		
		successMessage = (TextView) contentView.findViewById(R.id.success_message);
		coolButton = (TextView) contentView.findViewById(R.id.cool_button);
		coolButton.setOnClickListener(this);
		// The message is formatted with price, not with price times unit.
		successMessage.setText(getSuccessMessage(exchangeType, price));
		successCardView = (RewardCardView) contentView.findViewById(R.id.card_view);
		successCardView.showReward(exchangeType, price, imageUrl);
	}

	@Override
	public void onClick(View view) {
		if (view == redeemButton) {
			// A pending exchange is cancelled before a new one starts, so only the latest task
			// reports back.
			if (exchangeTask != null) {
				exchangeTask.cancel(true);
			}
			account = accountInput.getText().toString();
			// Type 1 skips the email check because its field is fixed to the profile's paypalId;
			// every other type needs a valid email.
			if (exchangeType != 1 && !ValidateUtils.isValidEmail(account)) {
				Toast.makeText(this, R.string.error_email_invalid_message, Toast.LENGTH_SHORT).show();
			} else {
				ScheduleStore scheduleStore = new ScheduleStore(this);
				// Saving the account makes resolveAccount return it on the next visit for any type
				// other than 1.
				if (!TextUtils.isEmpty(account)) {
					scheduleStore.saveAccount(account);
				}
				exchangeTask = new ExchangeTask(this);
				exchangeTask.execute();
			}
		} else if (view == coolButton) {
			// The cool button opens the share dialog and then closes this screen.
			ShareDialogLauncher shareDialogLauncher = new ShareDialogLauncher(this);
			shareDialogLauncher.show();
			this.finish();
		} else if (view == clearButton) {
			accountInput.setText(null);
		}
	}

	/**
	 * Runs one exchange request; it holds the activity weakly so a closed screen is not kept alive
	 * by the running request.
	 */
	static class ExchangeTask extends AsyncTask<Void, Void, HttpResult> {
		private WeakReference<ExchangeActivity> activityRef;
		ProgressDialog progressDialog;

		public ExchangeTask(ExchangeActivity activity) {
			this.activityRef = new WeakReference<ExchangeActivity>(activity);
			// The dialog is shown as soon as the task is built, from onClick on the UI thread, and
			// the user cannot cancel it; only onExchangeResult dismisses it.
			progressDialog = new ProgressDialog(activity, R.style.ProgressDialogBg);
			progressDialog.show();
			progressDialog.setContentView(R.layout.dialog_custom_progress);
			progressDialog.setCancelable(false);
		}

		@Override
		protected void onPreExecute() {
			ExchangeActivity activity = activityRef.get();
			if (activity != null) {
				// Disabled until onExchangeResult, which blocks double taps while a request runs.
				activity.redeemButton.setEnabled(false);
			}
		}

		@Override
		protected HttpResult doInBackground(Void... params) {
			return doExchange(params);
		}

		protected HttpResult doExchange(Void... params) {
			HttpResult response = null;
			// No request is sent if the activity is gone or finishing; the null result then takes
			// the failure path in onExchangeResult.
			if (activityRef.get() != null && !activityRef.get().isFinishing()) {
				// The amount sent is price times unit, e.g. price 5 and unit 100 send 500.
				response = ApiService.exchange(activityRef.get(), activityRef.get().exchangeType, activityRef.get().price * activityRef.get().unit,
						activityRef.get().account, activityRef.get().sku);
			}
			return response;
		}

		@Override
		protected void onPostExecute(HttpResult response) {
			onExchangeResult(response);
		}

		protected void onExchangeResult(HttpResult response) {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					try {
						// Dismiss errors are swallowed, since the dialog's window may already be
						// gone.
						progressDialog.dismiss();
					} catch (Exception e) {
						// ignored
					}
				}
			}
			ExchangeActivity activity = activityRef.get();
			// Toasts and the success view are only shown while the screen is still open.
			if (activity != null && !activity.isFinishing()) {
				if (ResponseHelper.isSuccess(response)) {
					activity.onExchangeSucceeded((ExchangeResult) ResponseHelper.getData(response));
				} else if (ResponseHelper.getHttpCode(response) == 403 && ResponseHelper.getResultCode(response) == 201) {
					String message = ResponseHelper.getMessage(response);
					if (TextUtils.isEmpty(message)) {
						message = activity.getString(R.string.exchange_limit);
					}
					new TipToast(activity, message, 1000).show();
				} else {
					new TipToast(activity, R.string.reward_failed, 1000).show();
				}
			}
			if (activity != null) {
				// Re-enabled after any failure so the user can retry; after success it stays
				// disabled while the success view shows.
				activity.redeemButton.setEnabled(!ResponseHelper.isSuccess(response));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// App events logging is activated here and deactivated in onPause, matching the screen's
		// visible time.
		com.facebook.appevents.AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.facebook.appevents.AppEventsLogger.deactivateApp(this);
	}

	/**
	 * Type 1 returns the profile's paypalId; other types prefer the account last saved by onClick
	 * and fall back to the profile email, so the result may still be null or empty.
	 */
	private String resolveAccount(int exchangeType, UserProfile userProfile) {
		String account;
		if (exchangeType == 1) {
			account = userProfile.paypalId;
		} else {
			account = new ScheduleStore(this).getSavedAccount();
			if (TextUtils.isEmpty(account)) {
				account = userProfile.email;
			}
		}
		return account;
	}

	/**
	 * Types 1 to 6 each pick their own format string, filled with reward by String.format; any
	 * other type yields an empty string. For example, type 3 with reward 500 formats its resource
	 * with 500.
	 */
	private String getSuccessMessage(int exchangeType, int reward) {
		int messageId = 0; // first, get message id
		if (exchangeType == 1) {
			messageId = R.string.paypal_success_exchange_message;
		} else if (exchangeType == 2) {
			messageId = R.string.amazon_success_exchange_message;
		} else if (exchangeType == 3) {
			messageId = R.string.googleplay_success_exchange_message;
		} else if (exchangeType == 4) {
			messageId = R.string.itunes_success_exchange_message;
		} else if (exchangeType == 5) {
			messageId = R.string.facebook_success_exchange_message;
		} else if (exchangeType == 6) {
			messageId = R.string.rixty_success_exchange_message;
		}
		// then, format message id
		if (messageId == 0) {
			return ""; // return empty if messageId is not valid
		}
		String formatString = getString(messageId);
		return String.format(formatString, reward);
	}
}
