/*
 * Switches a list's empty/error panel between a progress indicator and a tappable message.
 * showLoading sets the loading flag and shows the progress view. showException clears the flag,
 * shows the message and asks the listener to adapt it to the connection state. Taps on the panel
 * reach onReload only while no load is running.
 */
package com.dratazo.cashreward.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.moneyreward.fun.R;
import com.dratazo.common.network.NetworkUtils;

/**
 * Empty/error view of a list: a progress bar while loading, else a message that reloads on tap.
 */
public class ExceptionView extends LinearLayout implements View.OnClickListener {

    public interface ActionListener {
        void onReload();

        void onOffline();

        void onOnline();
    }

    private View progressView;
    private TextView messageView;
    private ActionListener listener;
    /**
     * Set by showLoading and cleared by showException; onClick ignores taps while it is true, so a
     * tap during a load does nothing.
     */
    private boolean loading;

    public ExceptionView(Context context) {
        this(context, null);
    }

    public ExceptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        inflate(context, R.layout.view_exception, this);
        progressView = findViewById(R.id.exception_progress);
        messageView = (TextView) findViewById(R.id.exception_message);
        setOnClickListener(this);
    }

    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setMessage(int resId) {
        messageView.setText(resId);
    }

    public void showLoading() {
        loading = true;
        progressView.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
    }

    /**
     * Shows the message; the listener picks it through onOnline or onOffline.
     */
    public void showException() {
        loading = false;
        progressView.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
        if (listener != null) {
            // Connectivity is checked each time the message appears, so every call picks onOnline
            // or onOffline afresh; with no listener nothing is checked.
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                listener.onOnline();
            } else {
                listener.onOffline();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (!loading && listener != null) {
            listener.onReload();
        }
    }
}
