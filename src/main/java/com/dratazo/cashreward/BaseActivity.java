package com.dratazo.cashreward;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.moneyreward.fun.R;

/**
 * Screen with the app's title bar (back, centred title, subtitle, action button) over a body
 * that subclasses fill with setContentBody.
 */
public class BaseActivity extends AppBaseActivity {

    protected View leftView;
    protected TextView titleView;
    protected TextView subTitleView;
    protected TextView actionButton;
    protected ViewGroup contentLayout;

    /**
     * Subclasses must call super.onCreate before using the title views or contentLayout, which are
     * null until then. Calling setContentView again would replace the title bar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        leftView = findViewById(R.id.base_left);
        titleView = (TextView) findViewById(R.id.base_title);
        subTitleView = (TextView) findViewById(R.id.base_subtitle);
        actionButton = (TextView) findViewById(R.id.base_action);
        contentLayout = (ViewGroup) findViewById(R.id.base_content);
        // The back control finishes the screen directly; it does not go through onBackPressed.
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Adds the view to the body at once, filling it, so findViewById finds its children.
     */
    protected void setContentBody(View view) {
        contentLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
