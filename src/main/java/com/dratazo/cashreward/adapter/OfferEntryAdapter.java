/*
 * Lists offer entry records; each row holds an app icon, a title, a description, and either a
 * point amount or a tag label. setEntries fills the adapter's own list and notifies the view.
 * getView reuses rows through a holder kept in the view tag.
 */
package com.dratazo.cashreward.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.moneyreward.fun.R;
import com.dratazo.common.image.ImageLoader;
import com.dratazo.model.OfferEntryRecord;

import java.util.ArrayList;
import java.util.List;

public class OfferEntryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<OfferEntryRecord> entries = new ArrayList<>();

    public OfferEntryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null){
            convertView = inflater.inflate(R.layout.view_offer_entry_item, parent, false);
            OfferEntryViewHolder holder = new OfferEntryViewHolder(convertView);
            convertView.setTag(holder);
        }

        OfferEntryViewHolder holder = (OfferEntryViewHolder) convertView.getTag();
        holder.bind((OfferEntryRecord) getItem(position));

        return convertView;
    }

    // skips the first three entries
    public void setEntries(List<OfferEntryRecord> entries) {
        this.entries.clear();
        // With three or fewer entries the list ends up empty; with five, only the entries at
        // positions 3 and 4 are shown. The given list must not be null.
        if(entries.size() > 3) {
            this.entries.addAll(entries.subList(3, entries.size()));
        }
        notifyDataSetChanged();
    }

    static class OfferEntryViewHolder{

        private View root;
        private ImageView appIcon;
        private TextView title;
        private ImageView pointIcon;
        private TextView description;
        private TextView point;
        private TextView text;

        public OfferEntryViewHolder(View view) {
            root = view;
            appIcon = (ImageView) view.findViewById(R.id.app_icon);
            title = (TextView) view.findViewById(R.id.title);
            pointIcon = (ImageView) view.findViewById(R.id.ic_point);
            description = (TextView) view.findViewById(R.id.description);
            point = (TextView) view.findViewById(R.id.point);
            text = (TextView) view.findViewById(R.id.text);
        }

        public void bind(OfferEntryRecord record) {
            Context context = root.getContext();
            // With no icon URL, a recycled row drops its previous app icon.
            if(!TextUtils.isEmpty(record.iconUrl)) {
                ImageLoader.load(context, record.iconUrl).into(appIcon);
            } else {
                ImageLoader.clear(context, appIcon);
                appIcon.setImageDrawable(null);
            }
            // After the ImageLoader clear call, pointIcon always receives one of three resource
            // drawables below.
            ImageLoader.clear(context, pointIcon);
            // An empty point string hides the amount and shows the tag instead. The tag "hot"
            // picks the hot icon, and any other tag, even an empty one, picks the quality icon;
            // the tag text itself fills text. A non-empty point such as "50" shows "+50" with the
            // point icon and the point label string.
            if(TextUtils.isEmpty(record.point)){
                point.setVisibility(View.GONE);
                if(TextUtils.equals(record.tag, "hot")){
                    pointIcon.setImageDrawable(context.getResources()
                            .getDrawable(R.mipmap.ic_hot_2));
                }else {
                    pointIcon.setImageDrawable(context.getResources()
                            .getDrawable(R.mipmap.ic_quality));
                }
                text.setText(record.tag);
            }else {
                point.setVisibility(View.VISIBLE);
                point.setText("+" + record.point);
                pointIcon.setImageDrawable(context.getResources()
                        .getDrawable(R.mipmap.ic_point));
                text.setText(R.string.offer_entry_point);
            }
            // Title and description are set on every bind, so a recycled row shows only the
            // current record.
            title.setText(record.title);
            description.setText(record.description);
        }
    }
}
