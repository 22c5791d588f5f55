/*
 * Lets the user pick a country from a list fetched from the server, then saves the chosen code and
 * opens the reward screen. LoadCountriesTask fetches the list off the main thread. On success it
 * fills the adapter, prefers a previously saved country and scrolls to it. selectedInfo holds the
 * loaded OfferGroup, whose defaultId is both the selected row and the code saved on confirm. Row
 * clicks write that field and the confirm button reads it. A new load cancels the running one, and
 * destroying the activity cancels any load in flight.
 */
package com.dratazo.cashreward;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.moneyreward.fun.R;
import com.dratazo.api.ApiService;
import com.dratazo.api.ResponseHelper;
import com.dratazo.cashreward.adapter.CountryAdapter;
import com.dratazo.cashreward.view.ExceptionView;
import com.dratazo.common.net.http.HttpResult;
import com.dratazo.model.CountryItem;
import com.dratazo.model.OfferGroup;

public class CountrySelectActivity extends BaseActivity {
    private ExceptionView exceptionView;
    private TextView confirmButton;
    private ListView countryList;
    private CountryAdapter adapter;
    private OfferGroup selectedInfo;
    private LoadCountriesTask loadTask;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews(this);
    }

    private void setupViews(final Context context) {
        titleView.setText(R.string.select_country_title);
        actionButton.setText(null);
        View contentView = View.inflate(context, R.layout.activity_country_select, contentLayout);
        confirmButton = (TextView) contentView.findViewById(R.id.ok_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The button is enabled only after a successful load has assigned selectedInfo, so
                // it is non-null here.
                new ScheduleStore(context).saveCountry(selectedInfo.defaultId);
                Intent intent = new Intent(context, RewardActivity.class);
                startActivity(intent);
                // Finishing removes this screen, so going back from the reward screen does not
                // return to the country list.
                finish();
            }
        });

        countryList = (ListView) contentView.findViewById(R.id.list);
        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CountryItem countryItem = (CountryItem) adapter.getItem(position);
                // The code is written into the same OfferGroup the adapter holds, and the adapter
                // is refreshed so its rows reflect the new choice.
                selectedInfo.defaultId = countryItem.code;
                confirmButton.setEnabled(true);
                adapter.notifyDataSetChanged();
            }
        });
        exceptionView = (ExceptionView)contentView.findViewById(R.id.exception);
        // The exception view takes the list's place whenever the adapter is empty, showing
        // loading, offline or empty messages.
        countryList.setEmptyView(exceptionView);
        exceptionView.setActionListener(new ExceptionView.ActionListener() {
            @Override public void onReload() {
                loadCountries();
            }

            @Override public void onOffline() {
                exceptionView.setMessage(R.string.country_select_network_exception);
            }

            @Override public void onOnline() {
                exceptionView.setMessage(R.string.country_select_empty);
            }
        });
        adapter = new CountryAdapter(this);
        countryList.setAdapter(adapter);
        loadCountries();
        // Confirm starts disabled. loadCountries only starts the task, so the result arrives later
        // and can still enable the button.
        confirmButton.setEnabled(false);
    }

    @Override protected void onDestroy() {
        cancelLoad();
        super.onDestroy();
    }

    private void loadCountries() {
        // cancel(true) means a superseded task never reaches onPostExecute, so an older result
        // cannot overwrite a newer one.
        cancelLoad();
        loadTask = new LoadCountriesTask();
        loadTask.execute();
    }

    private void cancelLoad() {
        if (loadTask != null)
            loadTask.cancel(true);
    }

    private class LoadCountriesTask extends AsyncTask<Void, Void, HttpResult> {

        @Override protected void onPreExecute() {
            exceptionView.showLoading();
        }

        @Override protected HttpResult doInBackground(Void... params) {
            return fetchCountries(params);
        }

        @Override protected void onPostExecute(HttpResult response) {
            applyResult(response);
        }

        protected HttpResult fetchCountries(Void... params) {
            return ApiService.getSupportCountries(CountrySelectActivity.this);
        }

        protected void applyResult(HttpResult response) {
            // Called on every result, so the empty view leaves its loading state; when rows
            // arrive, the list hides that view itself.
            exceptionView.showException();
            if (ResponseHelper.isSuccess(response)) {
                OfferGroup countryInfo = (OfferGroup)ResponseHelper.getData(response);
                String savedCountry = new ScheduleStore(CountrySelectActivity.this).getCountry();
                // A saved country overrides the server's default; for example, a saved "US"
                // replaces a server default of "GB".
                if (!TextUtils.isEmpty(savedCountry))
                    countryInfo.defaultId = savedCountry;
                confirmButton.setEnabled(!TextUtils.isEmpty(countryInfo.defaultId));
                selectedInfo = countryInfo;
                adapter.setCountryList(countryInfo);
                adapter.notifyDataSetChanged();
                scrollToSelected(countryInfo);
            }

            // Confirm is hidden when no list has loaded yet or the list has no entries. After a
            // failed reload the earlier selectedInfo stays, so the button keeps its earlier state.
            if (selectedInfo == null || selectedInfo.offers == null || selectedInfo.offers.isEmpty()) {
                confirmButton.setVisibility(View.GONE);
            } else {
                confirmButton.setVisibility(View.VISIBLE);
            }
        }

        private void scrollToSelected(OfferGroup info) {
            if (TextUtils.isEmpty(info.defaultId) || info.offers == null)
                return;
            // Scans for the first entry isDefault accepts; -1 means none matched and no scroll is
            // scheduled.
            int size = info.offers.size();
            int selectedPosition = -1;
            for (int i = 0; i < size; i++) {
                if (info.isDefault(info.offers.get(i))) {
                    selectedPosition = i;
                    break;
                }
            }
            if (selectedPosition != -1) {
                final int position = selectedPosition;
                // The selection is posted to run 500 ms later on the list's queue, and is skipped
                // if the activity is finishing by then.
                countryList.postDelayed(new Runnable() {
                    @Override public void run() {
                        if (!isFinishing())
                            countryList.setSelection(position);
                    }
                }, 500);
            }
        }
    }

}
