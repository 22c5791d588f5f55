/*
 * Turns a page of withdrawal records into a month-grouped list: setRecords copies and sorts the
 * records newest first, then inserts a month header row each time the calendar month changes
 * between neighbouring records. getView renders header rows as an abbreviated month name and
 * record rows through a RecordHolder that fills weekday, date, icon, title, account, amount and a
 * coloured status. An empty page yields no rows.
 */
package com.dratazo.cashreward.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.moneyreward.fun.R;
import com.dratazo.model.PagedList;
import com.dratazo.model.Withdrawal;
import com.dratazo.reward.RewardResolver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 提现列表
 *
 */
public class RewardAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    // 列表项
    private List<RewardRow> items = new ArrayList<RewardRow>();

    public RewardAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setRecords(PagedList<Withdrawal> data) {
        items.clear();

        // Sorting a copy leaves the order of data.items untouched.
        List<Withdrawal> withdrawals = new ArrayList<Withdrawal>();
        withdrawals.addAll(data.items);

        // 按時間降序排列
        Collections.sort(withdrawals, new Comparator<Withdrawal>() {
            @Override
            public int compare(Withdrawal lhs, Withdrawal rhs) {
                // Compares createdAt directly for a descending order: a record at 2000 ms sorts
                // before one at 1000 ms, and equal times compare as 0.
                return lhs.createdAt > rhs.createdAt ? -1 : (lhs.createdAt < rhs.createdAt ? 1 : 0);
            }
        });

        int size = withdrawals.size();

        // 按月份分组
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH runs from 0 to 11, so -1 never matches and the first record always gets a
        // header.
        int month = -1;
        for (int x = 0; x < size; x++) {
            calendar.setTimeInMillis(withdrawals.get(x).createdAt);
            int curMonth = calendar.get(Calendar.MONTH);
            // Only the month field is compared. Sorted records in months 5, 5, 4 produce
            // MonthRow(5), record, record, MonthRow(4), record.
            if (curMonth != month) {
                items.add(new MonthRow(curMonth));
                month = curMonth;
            }
            items.add(new RecordRow(withdrawals.get(x)));
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        RewardRow item;

        int type = getItemViewType(position);
        if (type == 0) { // 标题行
            // Reuse relies on the month layout's root being a TextView, which the cast below also
            // requires.
            if (null == convertView || !(convertView instanceof TextView)) {
                view = inflater.inflate(R.layout.list_item_reward_month, parent, false);
            } else {
                view = convertView;
            }
            TextView textView = (TextView) view;
            item = items.get(position);
            int month = ((MonthRow) item).month;
            Calendar calendar = Calendar.getInstance();
            // Day 1 is set before the month so the current day can't spill into the following
            // month; on the 31st, moving to a 30-day month would otherwise roll forward.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.MONTH, month);
            // Pattern MMM gives the month's short name in the default locale.
            SimpleDateFormat formatter = new SimpleDateFormat("MMM");
            textView.setText(formatter.format(calendar.getTime()));
        } else {
            view = convertView;
        }

        if (1 == type) { // 提现记录
            if (null == view || !(view.getTag() instanceof RecordHolder)) {
                view = inflater.inflate(R.layout.list_item_reward_record, parent, false);
                RecordHolder holder = new RecordHolder(view);
                view.setTag(holder);
            }
            RecordHolder holder = (RecordHolder) view.getTag();
            item = items.get(position);
            holder.bind((RecordRow) item);

            // Shown on the final row and when another record follows; hidden directly above a
            // month header.
            int next = position + 1;
            boolean showDivider;
            if (next >= getCount()) {
                showDivider = true;
            } else if (getItemViewType(next) == 0) {
                showDivider = false;
            } else {
                showDivider = true;
            }
            holder.setDividerVisible(showDivider);
        }

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).viewType;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * 用于保存列表项数据的父类
     */
    static class RewardRow {
        // 0: 月份标题, 1: 提现记录
        public int viewType;

    }

    /** 标题行 */
    static class MonthRow extends RewardRow {

        public int month;

        public MonthRow(int month) {
            this.viewType = 0;
            this.month = month;
        }

    }

    /** 提现记录行 */
    static class RecordRow extends RewardRow {

        public Withdrawal record;

        public RecordRow(Withdrawal record) {
            this.viewType = 1;
            this.record = record;
        }
    }

    /**
     * Stored as its view's tag and rebound to whichever record that view shows next.
     */
    static class RecordHolder implements View.OnClickListener {
        public View itemView;

        public View divider;

        public TextView weekView;
        public TextView dateView;
        public ImageView iconView;
        public TextView titleView;
        public TextView accountView;
        public TextView amountView;
        public TextView statusView;

        public RecordHolder(View view) {
            itemView = view;
            weekView = (TextView) view.findViewById(R.id.week);
            dateView = (TextView) view.findViewById(R.id.date);
            iconView = (ImageView) view.findViewById(R.id.record_icon);
            titleView = (TextView) view.findViewById(R.id.reward_title);
            accountView = (TextView) view.findViewById(R.id.account_id);
            amountView = (TextView) view.findViewById(R.id.amount);
            divider = view.findViewById(R.id.divider);
            divider.setVisibility(View.GONE);
            itemView.setOnClickListener(this);

            statusView = (TextView) view.findViewById(R.id.status);
        }

        private RecordRow row;

        public void bind(RecordRow row) {
            this.row = row;
            Withdrawal record = row.record;

            Calendar calendar = Calendar.getInstance();
            // Weekday (EEE) and month-day (MM-dd) are both formatted from createdAt in the default
            // time zone and locale.
            calendar.setTimeInMillis(record.createdAt);

            Date date = calendar.getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("EEE");
            weekView.setText(formatter.format(date));
            formatter = new SimpleDateFormat("MM-dd");
            dateView.setText(formatter.format(date));

            // Icon and title format are both chosen by the record's exchangeType; the title format
            // receives the record's price.
            iconView.setImageResource(RewardResolver.getDetailIcon(record.exchangeType));

            String format = itemView.getContext().getString(RewardResolver.getTitle(record.exchangeType));
            titleView.setText(String.format(format, record.price));

            accountView.setText(record.accountId);

            amountView.setText(String.valueOf(record.amount));

            Resources resources = statusView.getResources();
            // Status 0 shows pending in yellow, 1 shows success in grey, and any other value shows
            // failure in red.
            if (record.status == 0) {
                statusView.setText(resources.getString(R.string.status_pending));
                statusView.setTextColor(resources.getColor(R.color.text_color_yellow));
            } else if (record.status == 1) {
                statusView.setText(resources.getString(R.string.status_success));
                statusView.setTextColor(resources.getColor(R.color.text_color_gray));
            } else {
                statusView.setText(resources.getString(R.string.status_fail));
                statusView.setTextColor(resources.getColor(R.color.text_color_red));
            }
        }

        public void setDividerVisible(boolean visible) {
            if (visible) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {

        }
    }

}
