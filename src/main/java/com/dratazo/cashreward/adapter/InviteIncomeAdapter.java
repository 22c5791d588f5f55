/*
 * Shows invite records in their given order as a ranked list; each row holds its 1-based rank,
 * username, income and rewards. setSummary replaces the rows with the summary's items and keeps
 * the summary itself. getView reuses rows through a holder in the view tag. It passes the row's
 * position and the list size so the holder can style the row by rank.
 */
package com.dratazo.cashreward.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.moneyreward.fun.R;
import com.dratazo.model.InviteList;

import java.util.ArrayList;
import java.util.List;

public class InviteIncomeAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater inflater;
    private List<InviteList.InviteItem> records = new ArrayList<>();
    private InviteList summary;

    public InviteIncomeAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * summary and its items list must both be non-null, since items is read before anything else.
     */
    public void setSummary(InviteList summary){
        records.clear();
        records.addAll(summary.items);
        notifyDataSetChanged();
        this.summary = summary;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = inflater.inflate(R.layout.view_invite_income_item, parent, false);
            InviteIncomeViewHolder holder = new InviteIncomeViewHolder(convertView);
            convertView.setTag(holder);
        }
        InviteIncomeViewHolder holder = (InviteIncomeViewHolder)convertView.getTag();
        holder.bind(records.get(position), position, records.size());
        return convertView;
    }

    private static class InviteIncomeViewHolder{
        View root;
        TextView order;
        TextView username;
        TextView income;
        TextView bonus;
        View divider;

        /**
         * Indexes 0 to 2 color the first three rows, index 3 colors every later row, and index 4
         * colors the divider of the last row; the array is built once and shared by all holders.
         */
        static int[] rankColors = new int[]{
                Color.parseColor("#ffc107"),
                Color.parseColor("#74879d"),
                Color.parseColor("#c8804d"),
                Color.parseColor("#212121"),
                Color.parseColor("#a5b6d0")
        };

        public InviteIncomeViewHolder(View view){
            root = view;
            order = (TextView)view.findViewById(R.id.order);
            username = (TextView)view.findViewById(R.id.username);
            income = (TextView)view.findViewById(R.id.income);
            bonus = (TextView)view.findViewById(R.id.bonus);
            divider = view.findViewById(R.id.divider);
        }

        /**
         * Every row gets a text color and a divider background, so a recycled row drops the
         * styling of its earlier position. In a list of 5, position 0 shows rank 1 in the first
         * color. Position 4 shows rank 5 in the fourth color and takes the last-row divider.
         */
        public void bind(InviteList.InviteItem item, int position, int size){
            order.setText(String.valueOf(position + 1));
            username.setText(item.username);
            income.setText(String.valueOf(item.income));
            bonus.setText(String.valueOf(item.rewards));
            if(position == 0) {
                setTextColorAll(rankColors[0]);
            }else if(position == 1){
                setTextColorAll(rankColors[1]);
            }else if(position == 2){
                setTextColorAll(rankColors[2]);
            }else{
                setTextColorAll(rankColors[3]);
            }
            if(position == size - 1){
                divider.setBackgroundColor(rankColors[4]);
            }else{
                divider.setBackgroundResource(R.color.divider_gray);
            }
        }

        void setTextColorAll(int color){
            order.setTextColor(color);
            username.setTextColor(color);
            income.setTextColor(color);
            bonus.setTextColor(color);
        }
    }
}
