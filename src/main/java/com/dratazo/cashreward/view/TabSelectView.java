/*
 * Lays out a horizontal row of equal-width text tabs built at runtime from string resources.
 * setupTabs rebuilds the row and marks tab 0 as selected without notifying the listener. After
 * that, taps and selectTab change the selection, recolour the tabs, and report either a new
 * selection or a repeat tap. Until setupTabs runs, the tab array is empty, so there is nothing to
 * tap.
 */
package com.dratazo.cashreward.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of text tabs; the selected one takes the selected colour.
 */
public class TabSelectView extends LinearLayout implements View.OnClickListener {

    public interface OnItemSelectListener {
        void onItemSelected(int position);

        void onItemReselected(int position);
    }

    private TextView[] tabs = new TextView[0];
    private int selectedColor;
    private int normalColor;
    /**
     * Stays -1 until setupTabs runs, so no index matches and no tab shows as selected.
     */
    private int selected = -1;
    private OnItemSelectListener listener;

    public TabSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Builds one tab per title and selects the first without calling the listener.
     */
    @SuppressWarnings("deprecation")
    public void setupTabs(int[] titleRes, int selectedColorRes, int normalColorRes) {
        selectedColor = getResources().getColor(selectedColorRes);
        normalColor = getResources().getColor(normalColorRes);
        removeAllViews();
        // 12 dp of vertical padding converted to pixels; at density 2.0 this gives 24 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        tabs = new TextView[titleRes.length];
        for (int i = 0; i < titleRes.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titleRes[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, padding, 0, padding);
            tab.setOnClickListener(this);
            // A width of 0 with weight 1 gives each tab an equal share of the row's width.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            tabs[i] = tab;
        }
        selected = 0;
        updateTabs();
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public void selectTab(int position) {
        // A tap on the tab that is already selected changes nothing on screen and only reports
        // onItemReselected.
        if (position == selected) {
            if (listener != null) {
                listener.onItemReselected(position);
            }
        } else {
            selected = position;
            updateTabs();
            if (listener != null) {
                listener.onItemSelected(position);
            }
        }
    }

    private void updateTabs() {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == selected);
            tabs[i].setTextColor(i == selected ? selectedColor : normalColor);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (v == tabs[i]) {
                selectTab(i);
            }
        }
    }
}
