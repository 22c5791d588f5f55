/*
 * Row in a language picker with an icon, a title and a selection marker made of two views shown or
 * hidden together. bind fills the row and stores its list position in the public position field
 * for the caller to read back.
 */
package com.dratazo.cashreward.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.moneyreward.fun.R;

public class LanguageItemView extends RelativeLayout {

    ImageView iconView;
    TextView titleView;
    ImageView selectIcon;
    View selectTopView;

    /**
     * Set only by bind; setItemSelected changes the markers without updating this flag.
     */
    boolean selected;
    public int position;

    public LanguageItemView(Context context) {
        this(context, null);
    }

    public LanguageItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LanguageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    private void setupViews(Context context) {
        View view = inflate(context, R.layout.view_language_item, this);
        iconView = (ImageView)view.findViewById(R.id.image_view);
        selectIcon = (ImageView)view.findViewById(R.id.select_view);
        selectTopView = view.findViewById(R.id.select_top);
        titleView = (TextView)view.findViewById(R.id.text_view);
        selected = false;
    }

    public void bind(int position, int iconResId, int titleResId, boolean selected) {
        this.position = position;
        iconView.setImageResource(iconResId);
        titleView.setText(titleResId);
        this.selected = selected;
        setItemSelected(selected);
    }

    public void setItemSelected(boolean isSelected) {
        if (isSelected) {
            selectIcon.setVisibility(View.VISIBLE);
            selectTopView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the markers' space, so the row layout does not
            // shift when selection changes.
            selectIcon.setVisibility(View.INVISIBLE);
            selectTopView.setVisibility(View.INVISIBLE);
        }
    }

}
