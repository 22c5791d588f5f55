/*
 * Builds the drawer menu, whose items are found by id and mapped by position to the screens they
 * open. A tap on an item highlights it, notifies the optional listener and then starts that item's
 * activity. The Home slot has no screen, so a tap on it only highlights and notifies. selectHome
 * resets the highlight without calling the listener.
 */
package com.dratazo.cashreward.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.moneyreward.fun.R;
import com.dratazo.cashreward.AboutActivity;
import com.dratazo.cashreward.CountrySelectActivity;
import com.dratazo.cashreward.IncomeActivity;
import com.dratazo.cashreward.InviteActivity;
import com.dratazo.cashreward.MessageActivity;
import com.dratazo.cashreward.ProfileActivity;

/**
 * Drawer menu. A tap marks the item, calls the listener, then opens the item's screen; Home only
 * goes back to the home page the drawer lies over.
 */
public class NavigationView extends LinearLayout implements View.OnClickListener {

    public interface NavigationClickListener {
        void onNavigationClick(View v);
    }

    private static final int[] ITEM_IDS = {
            R.id.nav_home, R.id.nav_profile, R.id.nav_income, R.id.nav_reward,
            R.id.nav_invite, R.id.nav_messages, R.id.nav_about
    };

    /**
     * Index-aligned with ITEM_IDS: a tap on item i opens SCREENS[i], so both arrays must keep the
     * same order and length; a null entry opens nothing.
     */
    private static final Class<?>[] SCREENS = {
            null, ProfileActivity.class, IncomeActivity.class, CountrySelectActivity.class,
            InviteActivity.class, MessageActivity.class, AboutActivity.class
    };

    private View[] items = new View[ITEM_IDS.length];
    private NavigationClickListener listener;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // Keeps touches on the open drawer from reaching the page below.
        setClickable(true);
        inflate(context, R.layout.view_navigation, this);
        for (int i = 0; i < ITEM_IDS.length; i++) {
            items[i] = findViewById(ITEM_IDS[i]);
            items[i].setOnClickListener(this);
        }
    }

    public void setNavigationClickListener(NavigationClickListener listener) {
        this.listener = listener;
    }

    public void selectHome() {
        select(0);
    }

    private void select(int index) {
        for (int i = 0; i < items.length; i++) {
            items[i].setSelected(i == index);
            // Exactly one item gets the light blue background and the selected state, and all
            // others are cleared, so the highlight follows the last tap or selectHome.
            items[i].setBackgroundColor(i == index ? 0xFFE3F2FD : Color.TRANSPARENT);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < items.length; i++) {
            if (v == items[i]) {
                select(i);
                if (listener != null) {
                    listener.onNavigationClick(v);
                }
                // The activity starts only after the listener has returned; for Home at index 0
                // nothing is started.
                if (SCREENS[i] != null) {
                    getContext().startActivity(new Intent(getContext(), SCREENS[i]));
                }
            }
        }
    }
}
