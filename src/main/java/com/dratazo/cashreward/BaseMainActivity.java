package com.dratazo.cashreward;

/**
 * Base of the main screen, which sets its own content.
 */
public class BaseMainActivity extends AppBaseActivity {
}
