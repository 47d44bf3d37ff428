// Stand-in for the HTC UI kit's com.htc.widget.HtcAdapterView, written from how this app uses it
// (no vendor code). Here it only carries the kit's item-click listener and context-menu info types;
// HtcListView and HtcGridView implement it.
package com.htc.widget;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

public interface HtcAdapterView<T extends Adapter> {

    interface OnItemClickListener {
        void onItemClick(HtcAdapterView<?> parent, View view, int position, long id);
    }

    /** The context-menu info the kit's lists hand out: the platform one under the kit's name. */
    class AdapterContextMenuInfo extends AdapterView.AdapterContextMenuInfo {
        public AdapterContextMenuInfo(View targetView, int position, long id) {
            super(targetView, position, id);
        }
    }
}
