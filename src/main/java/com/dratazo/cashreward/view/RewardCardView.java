/*
 * Shows a reward method's card picture and its price; showReward is the only way data reaches the
 * two private views.
 */
package com.dratazo.cashreward.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.moneyreward.fun.R;
import com.dratazo.common.image.ImageLoader;
import com.dratazo.reward.RewardResolver;

/**
 * Gift card picture of a reward method with its price.
 */
public class RewardCardView extends FrameLayout {
    private ImageView imageView;
    private TextView priceView;

    public RewardCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_reward_card, this);
        imageView = (ImageView) findViewById(R.id.reward_card_image);
        priceView = (TextView) findViewById(R.id.reward_card_price);
    }

    public void showReward(int exchangeType, int price, String imageUrl) {
        // The exchange type's local card icon shows while the image loads, and it stays when the
        // url is null or empty, because ImageLoader then requests no image.
        ImageLoader.load(getContext(), imageUrl).placeholder(RewardResolver.getCardIcon(exchangeType)).into(imageView);
        priceView.setText(String.format(getContext().getString(R.string.view_card_price), price));
    }
}
