// Stand-in for the HTC UI kit's com.htc.widget.HtcAbsListView, written from how this app uses it
// (no vendor code). Here it only carries the kit's scroll listener type; HtcListView implements it.
package com.htc.widget;

public interface HtcAbsListView {

    /** Same calls and scroll states as android.widget.AbsListView.OnScrollListener. */
    interface OnScrollListener {
        void onScroll(HtcAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        void onScrollStateChanged(HtcAbsListView view, int scrollState);
    }
}
