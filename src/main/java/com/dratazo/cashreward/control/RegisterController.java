/*
 * Runs a chain of checks before registration and reports the outcome through RegisterCallback.
 * startRegistration calls onRegisterStart, then refreshes the VPN state and runs the device check
 * on a background thread. The result comes back on the main thread and is saved. A failed check
 * with a VPN connected shows a blocking warning. A failed check without a VPN goes on to check the
 * device id and the cached profile, fetching the profile when none is cached. A passing device
 * check reports onResult(false) right away. Every error path calls onFailed first and sends
 * onResult(false) once its dialog is closed or the activity is finishing.
 */
package com.dratazo.cashreward.control;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.moneyreward.fun.R;
import com.dratazo.cashreward.CommonDialog;
import com.dratazo.common.net.http.HttpResult;
import com.dratazo.common.security.DeviceChecker;
import com.dratazo.common.security.VpnDetector;
import com.dratazo.common.util.AppInfoUtils;
import com.dratazo.common.util.ProgressUtils;
import com.dratazo.api.DeviceInfo;
import com.dratazo.api.ResponseHelper;
import com.dratazo.model.UserProfile;
import com.dratazo.common.network.NetworkUtils;

public class RegisterController {
	/**
	 * Indexed by showErrorDialog with values 0 to 4. The dialog buttons for index 0
	 * (register_error_network) and index 3 (register_error_read_phone_state_required) also open a
	 * settings screen.
	 */
	private static final int[] errorMessages = {
		R.string.register_error_network, R.string.register_error_retry,
		R.string.register_error_no_device_id, R.string.register_error_read_phone_state_required,
		R.string.register_device_error
	};
	
	private Activity activity;
	private RegisterCallback listener;
	
	public RegisterController(Activity activity, RegisterCallback listener) {
		this.activity  = activity;
		this.listener = listener;
	}
	
	/**
	 * AsyncTask runs onPreExecute and onPostExecute on the main thread, so listener callbacks and
	 * dialogs run on the UI thread while the checks run in the background.
	 */
	public void startRegistration() {
    	AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return checkInBackground(params);
			}
		
			@Override
			protected void onPostExecute(Boolean result) {
				handleResult(result);
			}

			@Override
			protected void onPreExecute() {
				if(listener != null) {
					listener.onRegisterStart();
				}
			}

			protected Boolean checkInBackground(Void... params) {
				// The VPN state is refreshed before the device check, so isVpnConnected in
				// handleResult reflects this same run.
				VpnDetector.update(activity);
				return DeviceChecker.check(activity);
			}
			
			protected void handleResult(Boolean result) {
				// The check result is stored whether it passed or failed, before any branching.
				DeviceChecker.saveCheckResult(activity, result);
				if(!result) {
					if(VpnDetector.isVpnConnected()) {
						showLoadingError();
					} else {
						checkRequirements();
					}
				} else {
					if(listener != null) {
						listener.onResult(false);
					}
				}
			}
		};
		asyncTask.execute();
	}
	
	/**
	 * If the activity is finishing, no dialog can be shown, so onResult(false) is sent at once.
	 * Otherwise the non-cancelable single-button dialog delays it until the user taps OK.
	 */
	private void showLoadingError() {
		if(listener != null) {
			listener.onFailed();
		}
		
		if(activity.isFinishing()) {
			if(listener != null) {
				listener.onResult(false);
			}
		} else {
			final CommonDialog dialog = new CommonDialog(activity);
			dialog.setTitle(R.string.warning);
			dialog.setMessageRes(R.string.vpn_error_app_loading);
			// Back-cancel is disabled and the negative button is hidden, so OK is the only way out
			// and onResult is delivered through its listener.
			dialog.setCancelable(false);
			dialog.setNegativeVisibility(View.GONE);
			dialog.setPositiveText(R.string.button_ok);
			dialog.setPositiveListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ProgressUtils.dismiss(dialog);
					if(listener != null) {
						listener.onResult(false);
					}
				}
			});
			dialog.show();
		}
	}
	
	/**
	 * An empty device id leads to error 3 when the phone state permission is missing, otherwise to
	 * error 2. With a device id, a cached profile reports onResult(true) at once; otherwise the
	 * outcome arrives later in networkCallback.
	 */
	private void checkRequirements() {
		String deviceId = DeviceInfo.getDeviceId(activity);
		if(TextUtils.isEmpty(deviceId)) {
			// without a device id, ask for the phone state permission if it is missing
			if(!AppInfoUtils.hasPhoneStatePermission(activity)) {
				showErrorDialog(3);
			} else {
				showErrorDialog(2);
			}
		} else {
			UserProfile userProfile = UserManager.getInstance().getUserInfo(activity);
			if(userProfile == null) {
				UserManager.getInstance().fetchProfile(activity, networkCallback);
			} else {
				if(listener != null) {
					listener.onResult(true);
				}
			}
		}
	}
	
	/**
	 * Each button tap dismisses the dialog and reports onResult(false), after index 0 opens
	 * wireless settings and index 3 opens this app's details page so the permission can be
	 * granted.
	 */
	private void showErrorDialog(final int errorIndex) {
		if(listener != null) {
			listener.onFailed();
		}
		
		if(errorIndex > errorMessages.length) {
			if(listener != null) {
				listener.onResult(false);
			}
		} else {
			if(activity.isFinishing()) {
				if(listener != null) {
					listener.onResult(false);
				}
			} else {
				final CommonDialog dialog = new CommonDialog(activity);
				dialog.setTitle(R.string.register_error_title);
				dialog.setMessageRes(errorMessages[errorIndex]);
				dialog.setCancelable(false);
				dialog.setNegativeVisibility(View.GONE);
				dialog.setPositiveText(R.string.button_ok);
				View.OnClickListener buttonClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(errorIndex == 0) {
							Intent intent = null;
							// Honeycomb and newer use the public settings action; older releases
							// address the wireless settings component by its class name.
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
							} else {
								intent = new Intent();
								intent.setComponent(new ComponentName("com.android.settings","com.android.settings.WirelessSettings"));
								intent.setAction(Intent.ACTION_VIEW);
							}
							AppInfoUtils.startActivitySafely(activity, intent);
						} else if(errorIndex == 3) {
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							// The package: URI selects this app's own entry in the system app
							// details screen.
							intent.setData(Uri.parse("package:" + activity.getPackageName()));
							activity.startActivity(intent);
						}
						ProgressUtils.dismiss(dialog);
						if(listener != null) {
							listener.onResult(false);
						}
					}
				};
				dialog.setPositiveListener(buttonClickListener);
				dialog.show();
			}
		}
	}
	
	/**
	 * Success reports onResult(true). HTTP 403 with result code 101 shows the server message and
	 * finishes the activity without calling onResult. Result code 102 shows error 4. Any other
	 * failure shows error 1 when the network is available and error 0 when offline.
	 */
	private UserManager.ResultCallback networkCallback = new UserManager.ResultCallback() {
		@Override
		public void onStart() {}

		@Override
		public void onResult(HttpResult response) {
			if(ResponseHelper.isSuccess(response)) {
				if(listener != null) {
					listener.onResult(true);
				}
			} else {
				if (ResponseHelper.getHttpCode(response) == 403
						&& ResponseHelper.getResultCode(response) == 101) {
					DialogHelper.getInstance().showErrorDialog(
							activity, ResponseHelper.getMessage(response));
					activity.finish();
				} else if (ResponseHelper.getResultCode(response) == 102) {
					showErrorDialog(4);
				} else {
					boolean networkAvailable = NetworkUtils.isNetworkAvailable(activity);
					showErrorDialog(networkAvailable ? 1 : 0);
				}
			}
		}
	};
	
	/**
	 * onRegisterStart fires once per startRegistration before background work, onFailed comes
	 * before each error dialog, and onResult carries the final outcome.
	 */
	public interface RegisterCallback {
		public void onRegisterStart();
		public void onResult(boolean registered);
		public void onFailed();
	};
}
