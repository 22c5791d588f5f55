/*
 * Builds the home screen as a ListView whose header is a HomeHeadView and whose rows come from an
 * OfferEntryAdapter; one index-tasks request fills both. loadTasks runs that request on an
 * AsyncTask, then on the main thread it either hides the head view's error panel and passes the
 * same record list to head and adapter, or shows the panel. The panel's reload action calls
 * loadTasks again, so a failed load can be retried without recreating the fragment.
 */
package com.dratazo.cashreward;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.moneyreward.fun.R;
import com.dratazo.api.ApiService;
import com.dratazo.api.ResponseHelper;
import com.dratazo.cashreward.adapter.OfferEntryAdapter;
import com.dratazo.cashreward.view.ExceptionView;
import com.dratazo.cashreward.view.HomeHeadView;
import com.dratazo.common.net.http.HttpResult;
import com.dratazo.common.util.UrlOpener;
import com.dratazo.model.OfferEntryRecord;

import java.util.List;

/**
 * Home list: HomeHeadView on top (its three offer slots take the first three index tasks), the
 * remaining index tasks below it.
 */
public class HomeFragment extends Fragment {

    private HomeHeadView headView;
    private OfferEntryAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_home, container, false);
        headView = new HomeHeadView(getActivity());
        // The header is added before setAdapter; older ListView versions reject a header added
        // after the adapter. The header also shifts positions by one, which is why clicks look up
        // the item instead of indexing the list.
        listView.addHeaderView(headView);
        adapter = new OfferEntryAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header row has no item.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof OfferEntryRecord) {
                    UrlOpener.open(getActivity(), ((OfferEntryRecord) item).linkUrl);
                }
            }
        });
        ExceptionView exceptionView = headView.getExceptionView();
        exceptionView.setMessage(R.string.reward_network_exception);
        exceptionView.setActionListener(new ExceptionView.ActionListener() {
            @Override
            public void onReload() {
                loadTasks();
            }

            @Override
            public void onOffline() {
            }

            @Override
            public void onOnline() {
            }
        });
        loadTasks();
        return listView;
    }

    private void loadTasks() {
        // The application context is taken here so that the background request does not hold the
        // activity.
        final Context context = getActivity().getApplicationContext();
        new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... params) {
                return ApiService.getIndexTasks(context);
            }

            @Override
            protected void onPostExecute(HttpResult response) {
                if (ResponseHelper.isSuccess(response)) {
                    // Unchecked cast: on success the data is used as a list of OfferEntryRecord.
                    List<OfferEntryRecord> records = (List<OfferEntryRecord>) ResponseHelper.getData(response);
                    headView.hideExceptionView();
                    // Head and adapter receive the same list object.
                    headView.setOfferData(records);
                    adapter.setEntries(records);
                } else {
                    // On failure the records already shown stay in place; only the error panel is
                    // shown.
                    headView.showExceptionView();
                }
            }
        }.execute();
    }
}
