/*
 * Header of the income screen. It shows the cached user's balance, convertible amount and the two
 * income totals above a two-tab selector for task and invite income. Selecting a tab shows the
 * invite table header only off the task tab, then passes the position to an optional outside
 * listener. setUserData and setIncomes refresh the numbers later from the caller's data.
 */
package com.dratazo.cashreward.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.moneyreward.fun.R;
import com.dratazo.cashreward.control.UserManager;
import com.dratazo.model.UserProfile;

public class IncomeHeadView extends RelativeLayout {
    /**
     * Tab positions follow the order of the labels passed to setupTabs: task income first, invite
     * income second.
     */
    public static int TAB_TASK = 0;
    public static int TAB_INVITE = 1;

    private TextView balanceView;
    private TextView convertibleView;
    private TextView taskIncomeView;
    private TextView inviteIncomeView;
    private TabSelectView tabView;

    private View inviteTableHead;

    private TabSelectView.OnItemSelectListener itemSelectListener;

    public IncomeHeadView(Context context) {
        this(context, null);
    }

    public IncomeHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IncomeHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    private void setupViews(Context context) {
        View view = inflate(context, R.layout.income_head_view, this);

        balanceView = (TextView) view.findViewById(R.id.balance_view);
        convertibleView = (TextView) view.findViewById(R.id.convertible);
        taskIncomeView = (TextView) view.findViewById(R.id.task_income);
        inviteIncomeView = (TextView) view.findViewById(R.id.invite_income);

        tabView = (TabSelectView)view.findViewById(R.id.table_view);
        tabView.setupTabs(new int[]{R.string.task_income, R.string.invite_income},
                R.color.bg_blue, R.color.text_color_black);
        tabView.setOnItemSelectListener(new TabSelectView.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                // Any position other than TAB_TASK, not only TAB_INVITE, shows the invite column
                // header.
                if (position == TAB_TASK) {
                    inviteTableHead.setVisibility(GONE);
                } else {
                    inviteTableHead.setVisibility(VISIBLE);
                }
                // The outside listener only hears selections; reselection is handled by the empty
                // method below and not forwarded.
                if (itemSelectListener != null) {
                    itemSelectListener.onItemSelected(position);
                }
            }

            @Override
            public void onItemReselected(int position) {

            }
        });

        inviteTableHead = view.findViewById(R.id.invite_table_head);

        // Fills the balance fields from the cached profile at construction; with no profile they
        // keep the layout's defaults until setUserData is called.
        UserProfile user = UserManager.getInstance().getUserInfo(context);
        if (user != null) {
            setUserData(user);
        }
    }

    public void setItemSelectListener(TabSelectView.OnItemSelectListener listener) {
        itemSelectListener = listener;
    }

    public void setTabSelected(int position) {
        tabView.selectTab(position);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setUserData(UserProfile user) {
        balanceView.setText(user.balance);
        // convertible is placed into the localized format string convertible_value_1.
        convertibleView.setText(String.format(getContext().getString(R.string.convertible_value_1), user.convertible));
    }

    public void setIncomes(int incomeValue, int inviteIncomeValue) {
        // Shown as plain integers with no grouping or currency, e.g. 1250 displays as 1250.
        taskIncomeView.setText(String.valueOf(incomeValue));
        inviteIncomeView.setText(String.valueOf(inviteIncomeValue));
    }
}
