/*
 * Shows the offers of an OfferGroup as a list of country names and marks the entry the group
 * reports as default. setCountryList swaps in the group without notifying the list. getCount and
 * getItem treat a missing group or a missing offers list as empty.
 */
package com.dratazo.cashreward.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.moneyreward.fun.R;
import com.dratazo.model.CountryItem;
import com.dratazo.model.OfferGroup;

public class CountryAdapter extends BaseAdapter {

    private Context context;
    private OfferGroup countryList;

    public CountryAdapter(Context context){
        this.context = context;
    }

    public void setCountryList(OfferGroup list){
        countryList = list;
    }

    @Override
    public int getCount() {
        if(countryList != null && countryList.offers != null){
            return countryList.offers.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if(countryList != null && countryList.offers != null){
            return countryList.offers.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because every row this adapter returns is a CountryItemView created just
        // below.
        CountryItemView countryItem = (CountryItemView)convertView;
        if(convertView == null){
            countryItem = new CountryItemView(context);
        }
        CountryItem item = (CountryItem)getItem(position);
        // The group is asked about each row at bind time, so the marked row follows whatever the
        // group holds then.
        countryItem.bind(item.name, countryList.isDefault(item));
        return countryItem;
    }

    private static class CountryItemView extends RelativeLayout {
        private TextView nameText;
        private ImageView checkIcon;
        public CountryItemView(Context context) {
            super(context);
            View.inflate(context, R.layout.item_country_select, this);
            nameText = (TextView)findViewById(R.id.text);
            checkIcon = (ImageView)findViewById(R.id.image);
        }

        /**
         * Both branches set text size, color and icon visibility, so a recycled row never keeps
         * the look of the row it showed before.
         */
        public void bind(String name, boolean isDefault){
            if(isDefault){
                // getDimensionPixelSize already returns pixels, so the size is set in PX units to
                // avoid scaling it a second time.
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(R.dimen.text_size_18));
                nameText.setTextColor(getResources().getColor(R.color.country_selected_color));
                checkIcon.setVisibility(VISIBLE);
            }else{
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(R.dimen.text_size_normal));
                nameText.setTextColor(getResources().getColor(R.color.text_color_black));
                checkIcon.setVisibility(GONE);
            }
            nameText.setText(name);
        }
    }
}
