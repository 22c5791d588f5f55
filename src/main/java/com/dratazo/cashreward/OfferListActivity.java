/*
 * Shows a paged list of offers of one type, loaded ten at a time from ApiService. A header shows
 * the total price, and a footer appears once every offer is loaded. Pulling down reloads page 1,
 * while pulling up or reaching the last item loads the next page as long as totalCount exceeds the
 * items held. Each load runs in an AsyncTask that cancels the previous one. showOffers merges the
 * results into the single offerPage held by the activity: page 1 replaces its items, and later
 * pages are appended.
 */
package com.dratazo.cashreward;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.moneyreward.fun.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dratazo.api.ApiService;
import com.dratazo.api.ResponseHelper;
import com.dratazo.cashreward.adapter.OfferListAdapter;
import com.dratazo.cashreward.view.ExceptionView;
import com.dratazo.common.net.http.HttpResult;
import com.dratazo.common.util.LogUtils;
import com.dratazo.common.util.ThreadUtil;
import com.dratazo.model.Offer;
import com.dratazo.model.PagedList;

import java.util.ArrayList;

public class OfferListActivity extends BaseActivity
{
    private PullToRefreshListView offerList;
    private ExceptionView exceptionView;
    private OfferListAdapter offerAdapter;
    private TextView totalPriceView;
    /**
     * Accumulated state: every offer loaded so far, plus the last page number, total count and
     * total price reported by the server.
     */
    private PagedList<Offer> offerPage;
    private LoadOffersTask loadTask;
    private TextView footerView;

    /**
     * Parsed from the extra_offer_type string, where 0 means unset and is replaced by 1.
     */
    private int offerType;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // ensurePage runs before initViews because the list listeners read offerPage.items.
        ensurePage();
        initViews();
        readOfferType();
        loadPage(1);
    }
    
    /**
     * Example: "3" gives 3, while a missing, empty, non-numeric or "0" value leaves 1.
     */
    private void readOfferType()
    {
        Intent intent = getIntent();
        String type = intent != null ? intent.getStringExtra("extra_offer_type") : null;
        if (!TextUtils.isEmpty(type))
        {
            try
            {
                offerType = Integer.valueOf(type);
            }
            catch (NumberFormatException e)
            {
                LogUtils.error("offerlist", "initOfferType", e);
            }
        }
        if (offerType == 0)
        {
            offerType = 1;
        }
    }

    @Override
    protected void onDestroy()
    {
        cancelLoading();
        super.onDestroy();
    }

    private void initViews()
    {
        titleView.setText(R.string.offer_list_title);

        offerList = new PullToRefreshListView(this);
        offerList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2()
        {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView)
            {
                loadPage(1);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView)
            {
                // Example: totalCount 25 with 20 items held after page 2 loads page 3. When
                // everything is held, the pull animation is simply ended.
                if (offerPage.totalCount > 0 && offerPage.totalCount > offerPage.items.size())
                {
                    loadPage(offerPage.page + 1);
                }
                else
                {
                    offerList.onRefreshComplete();
                }
            }
        });

        offerList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
        {
            
            @Override
            public void onLastItemVisible()
            {
                // Applies the same check as pull-up, but is reached by scrolling. A repeat call
                // cancels the running load and starts that page again.
                if (offerPage.totalCount > 0 && offerPage.totalCount > offerPage.items.size())
                {
                    loadPage(offerPage.page + 1);
                }
            }
        });
        
        View headerView = View.inflate(this, R.layout.view_offer_list_header, null);
        totalPriceView = (TextView) headerView.findViewById(R.id.total_price);
        offerList.getRefreshableView().addHeaderView(headerView);

        View footer = View.inflate(this, R.layout.view_offer_list_foot, null);
        footerView = (TextView) footer.findViewById(R.id.text);
        offerList.getRefreshableView().addFooterView(footer);

        ThreadUtil.setBackground(offerList, getResources().getDrawable(R.color.bg_white));

        offerList.getRefreshableView().setDivider(getResources().getDrawable(R.color.divider_gray));
        offerList.getRefreshableView().setDividerHeight(1);

        exceptionView = new ExceptionView(this);
        // The exception view is the list's empty view, shown only while the adapter has no offers.
        offerList.setEmptyView(exceptionView);

        setContentBody(offerList);

        offerAdapter = new OfferListAdapter(this);
        offerList.setAdapter(offerAdapter);
    }

    private void ensurePage()
    {
        if (offerPage == null)
        {
            offerPage = new PagedList<Offer>();
            offerPage.items = new ArrayList<Offer>();
        }
    }
    
    private void loadPage(int page)
    {
        cancelLoading();
        loadTask = new LoadOffersTask(page);
        loadTask.execute();
    }

    private void cancelLoading()
    {
        if(loadTask != null)
        {
            loadTask.cancel(true);
        }
    }
    
    private class LoadOffersTask extends AsyncTask<Void, Void, HttpResult>
    {
        private int page;
        
        LoadOffersTask(int page)
        {
            this.page = page;
        }
        
        @Override
        protected void onPreExecute()
        {
            exceptionView.showLoading();
        }
        
        @Override
        protected HttpResult doInBackground(Void... params)
        {
            return queryOffers(params);
        }

        protected HttpResult queryOffers(Void... params)
        {
            // Asks for page `page` of offerType with ten offers per page; the empty string is
            // passed through as is.
            return ApiService.getOffers(OfferListActivity.this, "", offerType, page, 10);
        }
        
        @Override
        protected void onPostExecute(HttpResult result)
        {
            showResult(result);
        }
        
        protected void showResult(HttpResult result)
        {
            // The pull animation ends whether or not the call succeeded, and a failed or empty
            // response leaves the held offers unchanged.
            offerList.onRefreshComplete();
            exceptionView.showException();

            if (ResponseHelper.isSuccess(result))
            {
                Object data = ResponseHelper.getData(result);
                if (data != null)
                {
                    // The response data is cast to PagedList<Offer> without a type check.
                    showOffers((PagedList<Offer>) data);
                }
            }
        }
    }
    
    private void showOffers(PagedList<Offer> page)
    {
        // Page 1 starts over, so a pull-down refresh replaces the list rather than appending to
        // it.
        if (page.page == 1)
        {
            offerPage.items.clear();
        }
        offerPage.items.addAll(page.items);
        offerPage.totalCount = page.totalCount;
        offerPage.page = page.page;
        offerPage.totalPrice = page.totalPrice;
        
        offerAdapter.setOffers(offerPage.items);
        String format = getString(R.string.total_price_string);
        // total_price_string is a format filled with totalPrice and rendered as HTML.
        totalPriceView.setText(Html.fromHtml(String.format(format, offerPage.totalPrice)));
        
        // Example: totalCount 25 with 25 items held shows the footer, while 20 held or a
        // totalCount of 0 hides it.
        if (offerPage.totalCount > 0 && offerPage.totalCount == offerPage.items.size())
        {
            footerView.setVisibility(View.VISIBLE);
        }
        else
        {
            footerView.setVisibility(View.GONE);
        }
    }
}
