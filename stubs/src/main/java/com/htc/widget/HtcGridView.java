// Stand-in for the HTC UI kit's com.htc.widget.HtcGridView: a plain GridView that takes the kit's
// item-click listener. Written from how this app uses it (no vendor code).
package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

public class HtcGridView extends GridView implements HtcAdapterView<ListAdapter> {

    public HtcGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(final HtcAdapterView.OnItemClickListener listener) {
        super.setOnItemClickListener((parent, view, position, id) -> listener.onItemClick(this, view, position, id));
    }
}
