/*
 * Builds a two-button dialog from a fixed layout and sends every click through one onClick, which
 * picks the matching stored listener. Callers set text and listeners with the setters. The
 * listener fields are read only at click time, so they can be changed while the dialog is open.
 * The autoDismiss flag applies to all three clickable views alike.
 */
package com.dratazo.cashreward;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.moneyreward.fun.R;

/**
 * Dialog with a title, a message and two buttons. A button runs its listener and then dismisses
 * the dialog unless setAutoDismiss(false). The close mark shows only once a cancel listener is
 * set.
 */
public class CommonDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;
    private TextView messageView;
    private TextView positiveButton;
    private TextView negativeButton;
    private View closeButton;

    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    private View.OnClickListener cancelListener;
    /**
     * Default true. With false, the dialog stays open after any click, and the listener or caller
     * must dismiss it.
     */
    private boolean autoDismiss = true;

    public CommonDialog(Context context) {
        super(context, R.style.CustomNormalDialog);
        setContentView(R.layout.dialog_common);
        titleView = (TextView) findViewById(R.id.dialog_title);
        messageView = (TextView) findViewById(R.id.dialog_message);
        positiveButton = (TextView) findViewById(R.id.dialog_positive);
        negativeButton = (TextView) findViewById(R.id.dialog_negative);
        closeButton = findViewById(R.id.dialog_close);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setMessageRes(int messageId) {
        messageView.setText(messageId);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setPositiveText(int textId) {
        positiveButton.setText(textId);
    }

    public void setNegativeText(int textId) {
        negativeButton.setText(textId);
    }

    public void setNegativeVisibility(int visibility) {
        negativeButton.setVisibility(visibility);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        positiveListener = listener;
    }

    public void setNegativeListener(View.OnClickListener listener) {
        negativeListener = listener;
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelListener = listener;
        // Only this setter makes the close mark visible; until it is called, the close mark keeps
        // the layout's visibility.
        closeButton.setVisibility(View.VISIBLE);
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    @Override
    public void onClick(View v) {
        View.OnClickListener listener;
        if (v == positiveButton) {
            listener = positiveListener;
        } else if (v == negativeButton) {
            listener = negativeListener;
        } else {
            listener = cancelListener;
        }
        if (listener != null) {
            listener.onClick(v);
        }
        // Dismissal comes after the listener, so the listener runs while the dialog is still
        // showing. A button with no listener still dismisses.
        if (autoDismiss) {
            dismiss();
        }
    }
}
