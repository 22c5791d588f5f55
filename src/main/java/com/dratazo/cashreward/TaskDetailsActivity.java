/*
 * Loads one offer by id on an AsyncTask and fills the BaseActivity body with its icon, title,
 * description and price. showOffer runs only after a successful load and binds the button to
 * OfferClickHandler with the loaded offer. Any failed response closes the screen instead.
 */
package com.dratazo.cashreward;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.moneyreward.fun.R;
import com.dratazo.api.ApiService;
import com.dratazo.api.ResponseHelper;
import com.dratazo.cashreward.control.OfferClickHandler;
import com.dratazo.common.image.ImageLoader;
import com.dratazo.common.net.http.HttpResult;
import com.dratazo.model.AppOffer;

/**
 * Details of one offer (extra TaskDetailsActivity.KEY_OFFER_ID); its button runs the offer.
 * The screen closes when the details cannot be loaded.
 */
public class TaskDetailsActivity extends BaseActivity {

    private int offerId;
    private View body;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives id 0, which is still requested; the response decides whether the
        // screen stays open.
        offerId = getIntent().getIntExtra("TaskDetailsActivity.KEY_OFFER_ID", 0);
        titleView.setText(R.string.offer_details_title);
        // A null parent is fine because setContentBody gives the view MATCH_PARENT params.
        body = LayoutInflater.from(this).inflate(R.layout.activity_task_details, null);
        setContentBody(body);
        new LoadDetailTask().execute();
    }

    private void showOffer(final AppOffer offer) {
        // Views are looked up in the inflated body. The price is shown with a plus sign, e.g. a
        // price of 50 shows "+50".
        ImageLoader.load(this, offer.creative.iconUrl).into((ImageView) body.findViewById(R.id.details_icon));
        ((TextView) body.findViewById(R.id.details_title)).setText(offer.creative.title);
        ((TextView) body.findViewById(R.id.details_desc)).setText(offer.creative.description);
        ((TextView) body.findViewById(R.id.details_price)).setText("+" + offer.price);
        body.findViewById(R.id.details_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OfferClickHandler.handleClick(TaskDetailsActivity.this, offer, 1);
            }
        });
    }

    private class LoadDetailTask extends AsyncTask<Void, Void, HttpResult> {
        @Override
        protected HttpResult doInBackground(Void... params) {
            // A null gaid makes the request fill in the device's own.
            return ApiService.getOfferDetail(TaskDetailsActivity.this, offerId, null);
        }

        @Override
        protected void onPostExecute(HttpResult response) {
            if (ResponseHelper.isSuccess(response)) {
                showOffer((AppOffer) ResponseHelper.getData(response));
            } else {
                // On failure the screen finishes instead of showing an error, returning to the
                // previous screen.
                finish();
            }
        }
    }
}
