/*
 * Static getters and setters for three boolean settings kept in the private SharedPreferences file
 * "setting_file". When a setting was never written, notifications read as enabled, the
 * system-lock-disabled flag reads false, and the lock screen reads as allowed. Each setter uses
 * commit, which writes synchronously, so the value is stored when the call returns.
 */
package com.dratazo.cashreward.control;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingPrefs {
	
	public static boolean isNotificationEnabled(Context context) {
		SharedPreferences settingStore = context.getSharedPreferences("setting_file", Context.MODE_PRIVATE);
		return settingStore.getBoolean("key_notification", true);
	}
	
	public static void setNotificationEnabled(Context context, boolean enabled) {
		SharedPreferences settingStore = context.getSharedPreferences("setting_file", Context.MODE_PRIVATE);
		// commit blocks the calling thread until the write finishes; its success result is not
		// checked.
		settingStore.edit().putBoolean("key_notification", enabled).commit();
	}
	
	public static boolean isSystemLockDisabled(Context context) {
		SharedPreferences settingStore = context.getSharedPreferences("setting_file", Context.MODE_PRIVATE);
		return settingStore.getBoolean("key_disable_system_lock", false);
	}
	
	public static void setSystemLockDisabled(Context context, boolean disabled) {
		SharedPreferences settingStore = context.getSharedPreferences("setting_file", Context.MODE_PRIVATE);
		settingStore.edit().putBoolean("key_disable_system_lock", disabled).commit();
	}
	
	public static boolean isLockScreenAllowed(Context context) {
		SharedPreferences settingStore = context.getSharedPreferences("setting_file", Context.MODE_PRIVATE);
		return settingStore.getBoolean("key_allow_lock_screen", true);
	}
	
	public static void setLockScreenAllowed(Context context, boolean allowed) {
		SharedPreferences settingStore = context.getSharedPreferences("setting_file", Context.MODE_PRIVATE);
		settingStore.edit().putBoolean("key_allow_lock_screen", allowed).commit();
	}
}
