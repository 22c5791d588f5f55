/*
 * Binds notification rows from a database cursor into custom row views. newView builds a
 * MessageItemView. bindView turns the cursor's current row into a Notification2 and fills the view
 * with its time, title, content and colors that depend on its status.
 */
package com.dratazo.cashreward.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.moneyreward.fun.R;
import com.dratazo.model.Notification2;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageAdapter extends CursorAdapter {
    private Context context;
    public MessageAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
        this.context = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The row is built with the context given to the constructor, not the one the framework
        // passes in.
        return new MessageItemView(this.context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        MessageItemView itemView = null;
        if(view instanceof MessageItemView){
            itemView = (MessageItemView)view;
        }else{
            itemView = new MessageItemView(this.context);
        }
        Notification2 notification = Notification2.fromCursor(cursor);
        itemView.bind(notification);
    }

    private static class MessageItemView extends RelativeLayout{

        private ImageView icon;
        private TextView title;
        private TextView subtitle;
        private TextView time;

        public MessageItemView(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context){
            View.inflate(context, R.layout.view_message, this);
            icon = (ImageView)findViewById(R.id.icon);
            time = (TextView)findViewById(R.id.time);
            title = (TextView)findViewById(R.id.title);
            subtitle = (TextView)findViewById(R.id.subtitle);
        }

        public void bind(Notification2 notification){
            //time
            Date date = new Date(notification.createdAt);
            if(date != null){
                long time = date.getTime();
                // createdAt is read as epoch milliseconds. A time from today shows only the hour
                // and minute. A time that falls on today once a day is added was yesterday, so it
                // shows the yesterday string; for example, yesterday at 23:00 plus 24 hours is
                // today at 23:00. Anything older shows a short date.
                if(DateUtils.isToday(time)){
                    this.time.setText(new SimpleDateFormat("HH:mm").format(date));
                }else if(DateUtils.isToday(time + DateUtils.DAY_IN_MILLIS)){
                    this.time.setText(R.string.yesterday);
                }else{
                    this.time.setText(new SimpleDateFormat("yy/MM/dd").format(date));
                }
            }
            //title
            title.setText(notification.title);
            //subtitle
            subtitle.setText(notification.content);
            // Status 0 uses the black and dark gray colors, and any other status uses plain gray
            // for all three texts. Both branches set every text, so recycled rows carry no old
            // colors.
            if(notification.status == 0){
                title.setTextColor(getResources().getColor(R.color.text_color_black));
                subtitle.setTextColor(getResources().getColor(R.color.text_color_gray_dark));
                time.setTextColor(getResources().getColor(R.color.text_color_gray_dark));
            }else{
                title.setTextColor(getResources().getColor(R.color.text_color_gray));
                subtitle.setTextColor(getResources().getColor(R.color.text_color_gray));
                time.setTextColor(getResources().getColor(R.color.text_color_gray));
            }

            // The bound notification is kept as the row's tag, so code that holds the view can
            // read it back.
            setTag(notification);
        }
    }
}
