/*
 * Renders one notification either as a plain title-and-content message or, for notifyType 1, as a
 * gift-card panel. The panel shows the card icon, amount and host, card number, expiry and PIN.
 * CARD_TABLE maps the card type in the message's extend data to resources, and both bindMessage
 * and the card click handler accept only types from 1 up to the table's last index. Tapping the
 * card copies its number to the clipboard and shows a toast naming the card.
 */
package com.dratazo.cashreward.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.moneyreward.fun.R;
import com.dratazo.common.util.ClipboardHelper;
import com.dratazo.model.Notification2;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TextMessageView extends LinearLayout {

    private View container;
    private TextView titleView;
    private TextView contentView;

    private View cardContainer;
    private ImageView cardIcon;
    private TextView amountView;
    private TextView cardNumberView;
    private TextView leftView;
    private TextView rightView;

    // indexed by card type: icon, host name, card name
    private static final int[][] CARD_TABLE = {
        { 0, 0 },
        { R.mipmap.ic_detail_paypal, R.string.message_card_paypal_host, R.string.message_card_paypal },
        { R.mipmap.ic_detail_amazon, R.string.message_card_amazon_host, R.string.message_card_amazon },
        { R.mipmap.ic_detail_googleplay, R.string.message_card_google_host, R.string.message_card_google_play },
        { R.mipmap.ic_detail_itunes, R.string.message_card_itunes_host, R.string.message_card_itunes },
        { R.mipmap.ic_detail_facebook, R.string.message_card_facebook_host, R.string.message_card_facebook },
        { R.mipmap.ic_detail_rixty, R.string.message_card_rixty_host, R.string.message_card_rixty },
    };

    /**
     * Last item passed to bindMessage; the card click handler reads it, so taps before binding do
     * nothing.
     */
    private Notification2 message;

    public TextMessageView(Context context) {
        super(context);
        setupView(context);
    }

    private void setupView(Context context) {
        View.inflate(context, R.layout.activity_text_message, this);

        container = findViewById(R.id.text_message_container);
        titleView = (TextView)findViewById(R.id.message_title);
        contentView = (TextView)findViewById(R.id.message_content);
        cardContainer = findViewById(R.id.card_container);
        cardIcon = (ImageView)findViewById(R.id.card_icon);

        amountView = (TextView)findViewById(R.id.message_amount);
        cardNumberView = (TextView)findViewById(R.id.card_number);
        leftView = (TextView)findViewById(R.id.left);
        rightView = (TextView)findViewById(R.id.right);

        cardContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message != null && message.notifyType == 1
                        && message.extend != null) {
                    int cardType = message.extend.cardType;
                    // The lower bound excludes row 0, so a type of 0, a negative type or one past
                    // the table's end gives no toast and no copy.
                    if (cardType > 0 && cardType < CARD_TABLE.length) {
                        String msg = String.format(
                                getResources().getString(R.string.message_card_copy_format),
                                getResources().getString(CARD_TABLE[cardType][2]));
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                        ClipboardHelper.copy(getContext(), message.extend.cardNumber);
                    }
                }
            }
        });
    }

    public void bindMessage(Notification2 item) {
        if (item != null) {
            message = item;

            // The card layout is shown for type 1 even when extend is missing or its card type is
            // out of range; the card views are then left unset by this call.
            if (message.notifyType == 1) {

                if (message.extend != null) {
                    int cardType = message.extend.cardType;
                    if (cardType > 0 && cardType < CARD_TABLE.length) {
                        cardIcon.setImageDrawable(getResources().getDrawable(CARD_TABLE[cardType][0]));

                        String format = getResources().getString(R.string.message_card_title_format);
                        String host = getResources().getString(CARD_TABLE[cardType][1]);
                        // The format receives the amount first and the host name second.
                        String data = String.format(format, item.extend.amount, host);
                        amountView.setText(data);

                        cardNumberView.setText(item.extend.cardNumber);
                        format = getResources().getString(R.string.message_expiration_format);
                        // Year/month/day with 24-hour time, in the default time zone.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                        // expireTime is read as epoch milliseconds; 0 means no expiry and shows
                        // the literal none.
                        String date = (item.extend.expireTime == 0) ? "none" : dateFormat.format(new Date(item.extend.expireTime));
                        data = String.format(format, date);
                        leftView.setText(data);

                        format = getResources().getString(R.string.message_pin_format);
                        // A null or empty PIN also shows none.
                        String pin = TextUtils.isEmpty(item.extend.pin) ? "none" : item.extend.pin;
                        data = String.format(format, pin);
                        rightView.setText(data);
                    }
                }

                container.setVisibility(View.GONE);
                cardContainer.setVisibility(View.VISIBLE);
            } else {
                titleView.setText(item.title);
                contentView.setText(item.content);

                container.setVisibility(View.VISIBLE);
                cardContainer.setVisibility(View.GONE);
            }
        }
    }
}
