/*
 * Lists offers whose status is still 0 and sends each tap either to the task details screen or to
 * OfferClickHandler. setOffers copies, filters and notifies. getView reuses rows through a holder
 * that is also the click listener for the row and its point area. Each bind stores the offer on
 * the holder, so a tap always acts on the offer the row currently shows.
 */
package com.dratazo.cashreward.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.moneyreward.fun.R;
import com.dratazo.cashreward.TaskDetailsActivity;
import com.dratazo.cashreward.control.OfferClickHandler;
import com.dratazo.common.image.ImageLoader;
import com.dratazo.model.Offer;
import com.dratazo.reward.Analytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OfferListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Offer> offers = new ArrayList<>();

    public OfferListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return offers.size();
    }

    @Override
    public Object getItem(int position) {
        return offers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null){
            convertView = inflater.inflate(R.layout.view_offer_list_item, parent, false);
            OfferListViewHolder holder = new OfferListViewHolder(convertView);
            convertView.setTag(holder);
        }

        OfferListViewHolder holder = (OfferListViewHolder) convertView.getTag();
        holder.bind((Offer) getItem(position));

        return convertView;
    }

    /**
     * The caller's list is copied before filtering, so removeCompleted never changes it; from
     * offers with status 0, 1 and 0, only the two with status 0 are kept.
     */
    public void setOffers(List<Offer> offers) {
        this.offers.clear();
        this.offers.addAll(offers);
        removeCompleted(this.offers);
        notifyDataSetChanged();
    }

    // keeps only offers whose status is 0
    private void removeCompleted(List<Offer> offers){
        // Removal goes through the Iterator because removing from the list inside a for-each loop
        // would throw ConcurrentModificationException.
        for(Iterator<Offer> it = offers.iterator(); it.hasNext(); ){
            if(it.next().status != 0){
                it.remove();
            }
        }
    }

    static class OfferListViewHolder implements View.OnClickListener{

        private View root;
        private ImageView icon;
        private ImageView hotTip;
        private TextView title;
        private ImageView pointIcon;
        private TextView description;
        private TextView point;
        private View pointLayout;

        private Offer offer;

        public OfferListViewHolder(View view) {
            root = view;
            icon = (ImageView) view.findViewById(R.id.app_icon);
            hotTip = (ImageView) view.findViewById(R.id.hot_tip);
            title = (TextView) view.findViewById(R.id.title);
            pointIcon = (ImageView) view.findViewById(R.id.ic_point);
            description = (TextView) view.findViewById(R.id.description);
            point = (TextView) view.findViewById(R.id.point);
            // The whole row and the point area both send clicks to this holder, and onClick tells
            // them apart by comparing the view.
            root.setOnClickListener(this);
            pointLayout = view.findViewById(R.id.point_layout);
            pointLayout.setOnClickListener(this);
        }

        public void bind(Offer offer) {
            this.offer = offer;
            Context context = root.getContext();
            // offer.creative must not be null, since its icon, title and description are read
            // here.
            ImageLoader.load(context, offer.creative.iconUrl).into(icon);
            point.setText("+" + String.valueOf(offer.price));
            pointIcon.setImageDrawable(context.getResources()
                    .getDrawable(R.mipmap.ic_download_offer));
            title.setText(offer.creative.title);
            description.setText(offer.creative.description);
            if(TextUtils.equals(offer.tag, "hot")){
                hotTip.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE rather than GONE keeps the tip's space, so the row layout does not
                // shift between hot offers and the rest.
                hotTip.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            // For priceModel 1 or 2, a tap on the row opens TaskDetailsActivity with the offer id,
            // and a tap on the point area goes to OfferClickHandler. For any other priceModel,
            // both taps go to OfferClickHandler. Every click is then logged with the offer type.
            if(offer.priceModel == 1 || offer.priceModel == 2){
                if(v == root){
                    Intent intent = new Intent(context, TaskDetailsActivity.class);
                    intent.putExtra("TaskDetailsActivity.KEY_OFFER_ID", offer.id);
                    context.startActivity(intent);
                }else if(v == pointLayout){
                    OfferClickHandler.handleClick(context, offer, 1);
                }
            }else{
                OfferClickHandler.handleClick(context, offer, 1);
            }
            Analytics.logOfferClick(offer.offerType);
        }
    }
}
