// Stand-in for the HTC video widget's com.htc.videowidget.videoDMC.DMCFgm, the device's fragment
// that plays a file out on a DLNA renderer (a TV) and shows its remote controls. Written from how
// this app uses it (no vendor code). Nothing is sent anywhere: it keeps what it is given (media,
// renderer, thumbnail, status-bar data), shows the title and thumbnail, and fires the close event
// of its IHtcDMCAPI protocol when closed.
package com.htc.videowidget.videoDMC;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.htcdlnainterface.DLNAPushMediaInfo;
import com.htc.htcdlnainterface.DLNAStatusBarData;

public class DMCFgm extends Fragment {

    private static final int EVENT_CLOSE = 13;

    private IHtcDMCAPI.OnEventListener mListener;
    private DLNAPushMediaInfo mMedia;
    private DLNAStatusBarData mStatusBar;
    private String mRendererId;
    private Uri mThumbnail;
    private TextView mTitle;
    private ImageView mThumbnailView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        mThumbnailView = new ImageView(getActivity());
        mTitle = new TextView(getActivity());
        root.addView(mThumbnailView);
        root.addView(mTitle);
        showMedia();
        return root;
    }

    public void setOnEventListener(IHtcDMCAPI.OnEventListener listener) {
        mListener = listener;
    }

    /** 601 simple or 602 full controls; there are no controls drawn here to change. */
    public void setControllerMode(int mode) {
    }

    public void setDLNAStatusBar(DLNAStatusBarData data) {
        mStatusBar = data;
    }

    public void setRendererID(String rendererId) {
        mRendererId = rendererId;
    }

    public void setThumbNailSource(Uri thumbnail) {
        mThumbnail = thumbnail;
        showMedia();
    }

    public void setDataSource(DLNAPushMediaInfo media) {
        mMedia = media;
        showMedia();
    }

    /** Ends the output and reports the close. */
    public void closeDMC() {
        mMedia = null;
        mRendererId = null;
        mStatusBar = null;
        showMedia();
        if (mListener != null) {
            mListener.onEvent(EVENT_CLOSE, null);
        }
    }

    private void showMedia() {
        if (mTitle != null) {
            mTitle.setText(mMedia == null ? null : mMedia.mTitle);
            mThumbnailView.setImageURI(mMedia == null ? null : mThumbnail);
        }
    }
}
