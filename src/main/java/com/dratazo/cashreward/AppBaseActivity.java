package com.dratazo.cashreward;

import android.app.Activity;

/**
 * Common root of the app's screens.
 */
public class AppBaseActivity extends Activity {
}
