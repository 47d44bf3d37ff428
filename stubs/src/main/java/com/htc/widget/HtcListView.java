// Stand-in for the HTC UI kit's com.htc.widget.HtcListView: a plain ListView that takes the kit's
// listener types and hands out the kit's context-menu info. Written from how this app uses it (no
// vendor code).
package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class HtcListView extends ListView implements HtcAdapterView<ListAdapter>, HtcAbsListView {

    public HtcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(final HtcAdapterView.OnItemClickListener listener) {
        super.setOnItemClickListener((parent, view, position, id) -> listener.onItemClick(this, view, position, id));
    }

    public void setOnScrollListener(final HtcAbsListView.OnScrollListener listener) {
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listener.onScrollStateChanged(HtcListView.this, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                listener.onScroll(HtcListView.this, first, visible, total);
            }
        });
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        ContextMenu.ContextMenuInfo info = super.getContextMenuInfo();
        if (info instanceof AdapterView.AdapterContextMenuInfo) {
            AdapterView.AdapterContextMenuInfo i = (AdapterView.AdapterContextMenuInfo) info;
            return new HtcAdapterView.AdapterContextMenuInfo(i.targetView, i.position, i.id);
        }
        return info;
    }
}
