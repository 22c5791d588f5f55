/*
 * Turns ExchangeData into a flat list of rows for a ListView: each group adds one title row with
 * its desc, followed by one exchange row per price entry, and getView picks one of two layouts
 * from the row's viewType. Exchange rows show the price text and a reward of points times the
 * data's pointRate. Tapping an exchange row compares that cost with the stored user's balance,
 * then either shows a short "not enough points" toast or passes the row to the ExchangeListener.
 * setData must run before the list is drawn, because getView reads data.pointRate.
 */
package com.dratazo.cashreward.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.moneyreward.fun.R;
import com.dratazo.cashreward.TipToast;
import com.dratazo.common.image.ImageLoader;
import com.dratazo.cashreward.control.UserManager;
import com.dratazo.model.ExchangeData;
import com.dratazo.model.ExchangeInfo;
import com.dratazo.model.SkuPrice;
import com.dratazo.model.UserProfile;
import com.dratazo.reward.RewardResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * 可兑换物品列表Adapter
 *
 */
public class ExchangeAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    // 数据
    private ExchangeData data;
    // 列表项
    private List<ListRow> items = new ArrayList<ListRow>();
    // 事件监听
    private ExchangeListener listener;

    public ExchangeAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setListener(ExchangeListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds every row from scratch and refreshes the list; a null argument is ignored, so the
     * earlier data and rows stay shown. Example: groups A (2 prices) and B (1 price) give Title A,
     * Exchange, Exchange, Title B, Exchange, which is five rows at positions 0 to 4.
     */
    public void setData(ExchangeData data) {
        if (null != data) {
            this.data = data;
            items.clear();
            int size = this.data.groups.size();
            // 标题行
            for (int x = 0; x < size; x++) {
                ExchangeInfo exchangeInfo = this.data.groups.get(x);
                items.add(new TitleRow(exchangeInfo.desc));
                int childSize = exchangeInfo.prices.size();
                // 兑换项
                for (int y = 0; y < childSize; y++) {
                    SkuPrice info = exchangeInfo.prices.get(y);
                    // The row's imageUrl is filled from the group's iconUrl, its name from the sku
                    // and its description from the group's imageUrl; every row of a group shares
                    // the group's exchangeType.
                    items.add(new ExchangeRow(exchangeInfo.exchangeType, exchangeInfo.iconUrl, info.price, info.sku, exchangeInfo.imageUrl));
                }
            }
            notifyDataSetChanged();
        }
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ListRow item;

        int type = getItemViewType(position);
        if (type == 0) { // 标题行
            // A recycled view is reused only when it already holds a TitleHolder tag; otherwise
            // the title layout is inflated and tagged.
            if (null == convertView || !(convertView.getTag() instanceof TitleHolder)) {
                view = inflater.inflate(R.layout.list_item_reward_title, parent, false);
                TitleHolder holder = new TitleHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
            }

            TitleHolder holder = (TitleHolder) view.getTag();
            item = items.get(position);
            String title = ((TitleRow) item).title;
            holder.setTitle(title);

        } else {
            // The recycled view is passed on unchanged so the exchange block can check whether it
            // carries an ExchangeHolder.
            view = convertView;
        }

        if (1 == type) { // 兑换项
            if (null == view || !(view.getTag() instanceof ExchangeHolder)) {
                view = inflater.inflate(R.layout.list_item_reward_exchange, parent, false);
                ExchangeHolder holder = new ExchangeHolder(view, data.pointRate);
                view.setTag(holder);
            }

            ExchangeHolder holder = (ExchangeHolder) view.getTag();
            // A recycled view takes the rate of the current data.
            holder.pointRate = data.pointRate;
            item = items.get(position);
            holder.bind((ExchangeRow) item, listener);

            // The divider shows under the last row and between exchange rows of one group, and is
            // hidden when the next row is a title. In the five-row example, position 1 shows it,
            // position 2 hides it because position 3 is Title B, and position 4 shows it.
            boolean showDivider = (position + 1 >= getCount()) || (getItemViewType(position + 1) != 0);

            holder.setDividerVisible(showDivider);
        }

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 or 1 as set by the row constructors, which keeps it inside the two types
        // reported by getViewTypeCount.
        return items.get(position).viewType;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * 用于保存列表项数据的父类
     */
    static class ListRow {
        // 0: 标题, 1: 兑换项
        public int viewType;

        public ListRow() {
        }
    }

    static class TitleRow extends ListRow {

        public String title;

        public TitleRow(String title) {
            this.viewType = 0;
            this.title = title;
        }

    }

    public static class ExchangeRow extends ListRow {

        public int exchangeType;
        public String imageUrl;
        public int points;
        public String name;
        public String description;

        public ExchangeRow(int exchangeType, String iconUrl, int price, String sku, String imageUrl) {
            this.viewType = 1;
            this.exchangeType = exchangeType;
            this.imageUrl = iconUrl;
            this.points = price;
            this.name = sku;
            this.description = imageUrl;
        }
    }

    /**
     * Serves as both the view's tag and its click listener; bind replaces the row and listener, so
     * a click acts on the row most recently bound to that view.
     */
    static class ExchangeHolder implements View.OnClickListener {
        public View itemView;

        public View divider;

        public ImageView iconView;
        public TextView priceView;
        public TextView rewardView;
        // 积分/奖圈换算率
        public int pointRate;

        public ExchangeHolder(View view, int pointRate) {
            itemView = view;

            iconView = (ImageView) view.findViewById(R.id.exchange_icon);
            priceView = (TextView) view.findViewById(R.id.exchange_price);
            rewardView = (TextView) view.findViewById(R.id.reward);
            divider = view.findViewById(R.id.divider);
            // Starts hidden; getView sets the real visibility after each bind.
            divider.setVisibility(View.GONE);
            this.pointRate = pointRate;

            itemView.setOnClickListener(this);
        }

        private ExchangeRow item;
        private ExchangeListener listener;

        public void bind(ExchangeRow row, ExchangeListener listener) {
            item = row;

            //加载图片
            Context context = itemView.getContext();
            // The placeholder resource shown while loading is chosen by the row's exchange type.
            ImageLoader.load(context, row.imageUrl).placeholder(RewardResolver.getCardIcon(row.exchangeType)).into(iconView);

            String rewardTitle = context.getString(R.string.convertible_value_1);
            priceView.setText(String.format(rewardTitle, String.valueOf(row.points)));

            // Reward equals points times the rate, for example 50 points at a rate of 100 shows
            // 5000.
            rewardView.setText(String.valueOf(row.points * pointRate));

            this.listener = listener;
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
            // When the cost can't be covered, only a centered toast shown for 1000 ms appears and
            // the listener isn't called.
            if (!canAfford()) {
                Context context = itemView.getContext();
                String msg = context.getString(R.string.no_enough_points);
                TipToast toast = new TipToast(context,
                        msg, 1000L);

                toast.setGravity(Gravity.CENTER).show();
            } else if (null != this.listener) {
                listener.onExchangeClick(item);
            }

        }

        /**
         * No stored profile counts as unaffordable. Otherwise the balance string is parsed as a
         * long and compared with points times pointRate: a balance of "5000" just affords 50
         * points at rate 100, "4999" does not.
         */
        public boolean canAfford() {
            UserProfile profile = UserManager.getInstance().getUserInfo(itemView.getContext());
            if (null != profile) {
                long balance = Long.parseLong(profile.balance);
                long cost = this.item.points * this.pointRate;
                return balance >= cost;
            }
            return false;
        }
    }

    static class TitleHolder {

        private TextView titleView;

        public TitleHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.title_view);
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }
    }

    /**
     * Called only from a click on an exchange row whose cost the current balance covers.
     */
    public interface ExchangeListener {
        public void onExchangeClick(ExchangeRow item);
    }
}
