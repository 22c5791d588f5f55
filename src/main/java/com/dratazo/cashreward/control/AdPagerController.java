/*
 * Shows server-supplied banners in an UnlimitSlidePager. The constructor hides the pager, attaches
 * an empty adapter and starts AdLoadTask. The task fetches the banner list off the UI thread and
 * then passes it to addAds on the UI thread. Each banner becomes either an ad container view,
 * added only once its ad reports loaded, or an image view that is added at once and opens the
 * banner's actionUrl when tapped. The pager becomes visible when the first page is added, so a
 * failed fetch or a list that yields no views leaves it hidden.
 */
package com.dratazo.cashreward.control;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.moneyreward.fun.R;
import com.dratazo.api.ApiService;
import com.dratazo.api.ResponseHelper;
import com.dratazo.cashreward.view.AdContainerView;
import com.dratazo.cashreward.view.FacebookAdView;
import com.dratazo.cashreward.view.NativeAdView;
import com.dratazo.common.image.ImageLoader;
import com.dratazo.common.net.http.HttpResult;
import com.dratazo.common.util.ThreadUtil;
import com.dratazo.common.util.UrlOpener;
import com.dratazo.common.view.CustomImageView;
import com.dratazo.common.view.UnlimitSlidePager;
import com.dratazo.model.BannerItem;

import java.util.ArrayList;
import java.util.List;

public class AdPagerController {

    /**
     * A non-static inner task, so it reads the controller's context and calls addAds directly.
     * doInBackground runs fetchAds on a worker thread, and onPostExecute runs handleResult on the
     * UI thread.
     */
    class AdLoadTask extends AsyncTask<Void, Integer, HttpResult> {

        @Override
        protected HttpResult doInBackground(Void... params) {
            return fetchAds(params);
        }

        @Override
        protected void onPostExecute(HttpResult apiResponse) {
            handleResult(apiResponse);
        }


        protected HttpResult fetchAds(Void... params) {
            return ApiService.getBanners(context);
        }

        /**
         * On a failed response nothing is added, and the pager stays hidden.
         */
        protected void handleResult(HttpResult response) {
            if(ResponseHelper.isSuccess(response)) {
                List<BannerItem> list = (List<BannerItem>) ResponseHelper.getData(response);
                addAds(list);
            }
            super.onPostExecute(response);
        }
    }

    /**
     * Pages are the stored views themselves. isViewFromObject compares by identity, and the list
     * is created on the first addView.
     */
    private class AdPagerAdapter extends PagerAdapter {

        private List<View> views;
        Context context;

        public AdPagerAdapter(Context context) {
            this.context = context;
        }

        public void addView(View view) {
            if(views == null) {
                views = new ArrayList<View>();
            }
            views.add(view);
            // Notifies after each addition so the pager picks up the new count.
            notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // Before any view is added the list is null and the adapter reports zero pages.
            return views == null ? 0 : views.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // Keeps the PagerAdapter default (POSITION_UNCHANGED), so notifyDataSetChanged leaves
            // existing pages in place and only appends new ones.
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view for the position is returned as its own page key.
            container.addView(views.get(position), 0);
            return views.get(position);
        }

    }

    /**
     * Substrings searched in a banner's actionUrl to choose which ad view class to build.
     */
    static String facebookKeyword = "facebook";
    static String admobKeyword = "admob";

    Context context;
    UnlimitSlidePager pager;
    AdPagerAdapter adapter;

    public AdPagerController(Context context, UnlimitSlidePager pager) {
        this.context = context;
        this.pager = pager;
        // Hidden until addAds adds a first page.
        this.pager.setVisibility(View.GONE);

        adapter = new AdPagerAdapter(this.context);
        this.pager.setPagerAdapter(adapter);

        // Each controller issues exactly one banner request, from its constructor.
        new AdLoadTask().execute();
    }

    private void addAds(List<BannerItem> list) {
        // Expects a non-null list and a non-null actionUrl on every item, because both are
        // dereferenced without checks.
        for (int i = 0, n = list.size(); i < n; i++) {
            final BannerItem item = list.get(i);
            // Items whose actionUrl starts with "12" become ad container views; every other item
            // becomes an image banner.
            if(item.actionUrl.startsWith("12")) {
                AdContainerView view = null;
                // Facebook is checked first, so an actionUrl with both keywords gets a
                // FacebookAdView. A URL with neither keyword builds no view and the item is
                // skipped.
                if(item.actionUrl.contains(facebookKeyword)) {
                    view = new FacebookAdView(context);
                } else if(item.actionUrl.contains(admobKeyword)) {
                    view = new NativeAdView(context);
                }
                if(view != null) {
                    // The ad view is not added here. Only the loaded callback adds it, so an ad
                    // that never loads never takes a page. The work is posted with
                    // ThreadUtil.runOnUiThread because the adapter and pager must be changed on
                    // the UI thread.
                    view.setOnAdLoadedCallback(new AdContainerView.OnAdLoadedCallback() {
                        @Override
                        public void onAdLoaded(final View adView) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.addView(adView);
                                    pager.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    });
                }
            } else {
                CustomImageView imageView = new CustomImageView(context);
                imageView.setRadius(3.0F);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // The placeholder shows until ImageLoader fills the view, and the page is added
                // right away without waiting for the image.
                ImageLoader.load(context, Uri.parse(item.imageUrl))
                        .placeholder(R.mipmap.img_default)
                        .into(imageView);
                adapter.addView(imageView);
                pager.setVisibility(View.VISIBLE);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // item is captured as final, so each click opens the actionUrl of its own
                        // banner.
                        UrlOpener.open(context, item.actionUrl);
                    }
                });
            }
        }
    }
}
