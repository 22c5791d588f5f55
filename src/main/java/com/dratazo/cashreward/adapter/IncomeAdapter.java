/*
 * Lists withdrawal records newest first, each row showing an icon, a title, a timestamp and an
 * amount. setRecords copies the given list into the adapter's own list, sorts it and notifies the
 * view. getView reuses rows through a view holder stored in each row's tag.
 */
package com.dratazo.cashreward.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.moneyreward.fun.R;
import com.dratazo.common.image.ImageLoader;
import com.dratazo.model.Withdrawal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class IncomeAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater inflater;
    private List<Withdrawal> records = new ArrayList<>();

    public IncomeAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The caller's list is copied, so later changes to it reach the adapter only through another
     * setRecords call. withdrawals must not be null, since addAll would throw.
     */
    public void setRecords(List<Withdrawal> withdrawals){
        records.clear();
        records.addAll(withdrawals);
        Collections.sort(records, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByCreatedAt((Withdrawal) lhs, (Withdrawal) rhs);
            }

            // Sorts by createdAt in descending order: with createdAt 200 and 100, the record with
            // 200 comes first, and equal times compare as 0. Returning -1 or 1 instead of
            // subtracting the longs keeps the int result from overflowing.
            public int compareByCreatedAt(Withdrawal w1, Withdrawal w2){
                if(w1.createdAt == w2.createdAt){
                    return 0;
                }
                return w1.createdAt > w2.createdAt ? -1 : 1;
            }
        });
        notifyDataSetChanged();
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
        // A holder is built only for a newly inflated row; a recycled row already carries one in
        // its tag.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.list_item_income, parent,false);
            IncomeViewHolder holder = new IncomeViewHolder(convertView);
            convertView.setTag(holder);
        }
        IncomeViewHolder holder = (IncomeViewHolder)convertView.getTag();
        holder.bind(records.get(position));
        return convertView;
    }

    private static class IncomeViewHolder{
        View root;
        ImageView icon;
        TextView title;
        TextView createdAt;
        TextView point;

        public IncomeViewHolder(View view){
            root = view;
            icon = (ImageView)view.findViewById(R.id.image_view);
            title = (TextView)view.findViewById(R.id.title);
            createdAt = (TextView)view.findViewById(R.id.created_at);
            point = (TextView)view.findViewById(R.id.point);
        }

        public void bind(Withdrawal item){
            // The placeholder drawable shows until the icon has loaded.
            ImageLoader.load(root.getContext(), item.iconUrl)
                    .placeholder(R.drawable.income_icon_circle)
                    .into(icon);
            title.setText(item.title);
            Calendar c = Calendar.getInstance();
            // createdAt is read as epoch milliseconds and formatted in the device's default time
            // zone as a two-digit year, then month, day, hour and minute.
            c.setTimeInMillis(item.createdAt);
            Date d = c.getTime();
            createdAt.setText(new SimpleDateFormat("yy-MM-dd HH:mm").format(d));
            point.setText(String.valueOf(item.amount));
        }
    }
}
