// Stand-in for the Tapjoy SDK's TJPlacement: a request makes content ready; showing it reports shown then dismissed, and never a reward.
package com.tapjoy;

import android.content.Context;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private boolean contentReady;

    public TJPlacement(Context context, String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public void setVideoListener(TJPlacementVideoListener videoListener) {
    }

    public void requestContent() {
        contentReady = true;
        // Both callbacks run before this returns; Tapjoy's request answers asynchronously.
        listener.onRequestSuccess(this);
        listener.onContentReady(this);
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public boolean isContentAvailable() {
        return contentReady;
    }

    public void showContent() {
        contentReady = false;
        listener.onContentShow(this);
        listener.onContentDismiss(this);
    }

    public String getName() {
        return name;
    }
}
