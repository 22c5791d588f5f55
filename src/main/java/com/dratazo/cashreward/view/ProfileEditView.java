/*
 * Single-field edit form with an optional tip line, an input box and an OK button whose click
 * handler the caller supplies. The soft keyboard is requested shortly after construction.
 * setContent fills the texts, setInputLimit can then override input type and length, and
 * getEditString returns the trimmed entry or null.
 */
package com.dratazo.cashreward.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.moneyreward.fun.R;
import com.dratazo.common.util.ThreadUtil;

public class ProfileEditView extends LinearLayout {

    private TextView tipsView;
    private EditText editText;
    private View okButton;

    public ProfileEditView(Context context) {
        this(context, null);
    }

    public ProfileEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    private void setupViews(final Context context) {
        View.inflate(context, R.layout.view_profile_edit, this);
        setOrientation(LinearLayout.VERTICAL);
        // The gray background comes from a color resource loaded as a drawable and applied through
        // ThreadUtil.
        ThreadUtil.setBackground(this, getResources().getDrawable(R.color.bg_gray));

        tipsView = (TextView)findViewById(R.id.tips);
        editText = (EditText)findViewById(R.id.edit_text);
        okButton = findViewById(R.id.ok_button);

        // Runs about 100 ms later through the edit text's message queue, after construction and
        // inflation have finished, rather than from the constructor directly.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager mgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(editText, 0);
            }
        }, 100);
    }

    public void setContent(String tips, String content, String hint, OnClickListener listener) {
        if (TextUtils.isEmpty(tips)) {
            tipsView.setVisibility(View.GONE);
        } else {
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText(tips);
        }

        editText.setText(content);
        editText.setHint(hint);
        okButton.setOnClickListener(listener);
        // Sets numeric input on every call, so a caller needing another type or a length cap must
        // call setInputLimit after setContent.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    public void setInputLimit(int type, int maxLimit) {
        editText.setInputType(type);
        // Replaces any existing filters with a single length cap, e.g. maxLimit 20 stops input at
        // 20 characters.
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLimit) });
    }

    public String getEditString() {
        Editable edit = editText.getText();
        String value = null;
        // Empty text yields null, but whitespace-only text yields an empty string after trim, e.g.
        // "  " becomes "".
        if (!TextUtils.isEmpty(edit)) {
            value = edit.toString().trim();
        }
        return value;
    }

}
