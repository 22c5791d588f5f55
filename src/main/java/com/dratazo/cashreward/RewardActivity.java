/*
 * LoadExchangeTask loads the exchange catalogue into an ExchangeAdapter. On request, the same
 * ListView switches to a RewardAdapter filled by LoadRecordsTask. Row clicks come back through
 * onExchangeClick, which checks the user's info with RewardResolver. It either prompts for the
 * missing account or starts ExchangeActivity with the row's values and the catalogue's point rate.
 * exchangeData is shared between the load task and the click handler and stays null until a load
 * succeeds.
 */
package com.dratazo.cashreward;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.moneyreward.fun.R;
import com.dratazo.api.ApiService;
import com.dratazo.api.ResponseHelper;
import com.dratazo.cashreward.adapter.ExchangeAdapter;
import com.dratazo.cashreward.adapter.RewardAdapter;
import com.dratazo.cashreward.control.UserManager;
import com.dratazo.common.net.http.HttpResult;
import com.dratazo.model.ExchangeData;
import com.dratazo.model.PagedList;
import com.dratazo.model.Withdrawal;
import com.dratazo.reward.RewardResolver;

/**
 * Reward list: the exchange items of the saved country. A row opens ExchangeActivity, or first
 * asks for the account the reward type needs. "Records" swaps the list to the withdrawal records.
 */
public class RewardActivity extends BaseActivity implements ExchangeAdapter.ExchangeListener {

    private ListView listView;
    private ExchangeAdapter exchangeAdapter;
    private RewardAdapter recordAdapter;
    /**
     * Set only by a successful LoadExchangeTask; onExchangeClick reads its pointRate.
     */
    private ExchangeData exchangeData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText(R.string.reward);
        actionButton.setText(R.string.reward_records);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecords();
            }
        });
        // Inflating with a null parent works because setContentBody supplies MATCH_PARENT layout
        // params when it adds the list.
        listView = (ListView) LayoutInflater.from(this).inflate(R.layout.activity_reward, null);
        setContentBody(listView);
        exchangeAdapter = new ExchangeAdapter(this);
        exchangeAdapter.setListener(this);
        listView.setAdapter(exchangeAdapter);
        new LoadExchangeTask().execute();
    }

    @Override
    public void onExchangeClick(ExchangeAdapter.ExchangeRow item) {
        // RewardResolver decides from the row's type and the stored user info. When the user is
        // not eligible, promptEdit runs and no exchange screen opens.
        if (!RewardResolver.isEligible(item.exchangeType, UserManager.getInstance().getUserInfo(this))) {
            RewardResolver.promptEdit(this, item.exchangeType);
        } else {
            Intent intent = new Intent(this, ExchangeActivity.class);
            // ExchangeActivity receives type, price, point rate, name and image under these
            // literal string keys.
            intent.putExtra("ExchangeActivity.KEY_EXCHANGE_TYPE", item.exchangeType);
            intent.putExtra("ExchangeActivity.KEY_PRICE", item.points);
            intent.putExtra("ExchangeActivity.KEY_UNIT", exchangeData.pointRate);
            intent.putExtra("ExchangeActivity.KEY_SKU", item.name);
            // ExchangeRow keeps the group's image URL in description.
            intent.putExtra("ExchangeActivity.KEY_IMG", item.description);
            startActivity(intent);
        }
    }

    private void showRecords() {
        // Once the button is hidden, records can be opened only once per screen. A new
        // RewardAdapter replaces the exchange adapter on the same list.
        actionButton.setVisibility(View.GONE);
        recordAdapter = new RewardAdapter(this);
        listView.setAdapter(recordAdapter);
        new LoadRecordsTask().execute();
    }

    private class LoadExchangeTask extends AsyncTask<Void, Void, HttpResult> {
        @Override
        protected HttpResult doInBackground(Void... params) {
            return ApiService.getExchangeTypes(RewardActivity.this);
        }

        @Override
        protected void onPostExecute(HttpResult response) {
            // A failed load leaves the adapter without data and exchangeData null.
            if (ResponseHelper.isSuccess(response)) {
                exchangeData = (ExchangeData) ResponseHelper.getData(response);
                exchangeAdapter.setData(exchangeData);
            }
        }
    }

    private class LoadRecordsTask extends AsyncTask<Void, Void, HttpResult> {
        @Override
        protected HttpResult doInBackground(Void... params) {
            // Type 2: withdrawals; the first page of up to 100 records.
            return ApiService.getTransactions(RewardActivity.this, 2, 1, 100);
        }

        @Override
        protected void onPostExecute(HttpResult response) {
            if (ResponseHelper.isSuccess(response)) {
                // Unchecked cast to a page of withdrawals; on failure the records list stays
                // empty.
                recordAdapter.setRecords((PagedList<Withdrawal>) ResponseHelper.getData(response));
            }
        }
    }
}
