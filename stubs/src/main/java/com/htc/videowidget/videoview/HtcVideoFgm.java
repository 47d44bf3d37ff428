// Stand-in for the HTC video widget's com.htc.videowidget.videoview.HtcVideoFgm, the device's
// video player fragment. Written from how this app uses it (no vendor code). It decodes and shows
// no video: it keeps the player state (idle 0, prepared 1, playing 2, paused 4), the position it
// was sought to, the properties it was given and the controller flag, and fires its
// IHtcPlayerAPI events from the calls it gets: prepared after setDataSource (posted, as a real
// prepare is asynchronous), play, pause, stop and seek complete. The length of a video that is not
// decoded is unknown, so getDuration is 0 and no completion comes.
package com.htc.videowidget.videoview;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class HtcVideoFgm extends Fragment {

    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARED = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 4;

    private static final int EVENT_PREPARED = 4;
    private static final int EVENT_SEEK_COMPLETE = 5;
    private static final int EVENT_PLAY = 10;
    private static final int EVENT_PAUSE = 11;
    private static final int EVENT_STOP = 12;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Bundle> mProperties = new HashMap<String, Bundle>();
    private final Runnable mPrepared = () -> {
        mState = STATE_PREPARED;
        fire(EVENT_PREPARED);
    };
    private IHtcPlayerAPI.OnEventListener mListener;
    private Uri mUri;
    private int mState = STATE_IDLE;
    private int mPosition;
    private boolean mControllerShowing;
    private TextView mWaitingCursor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout root = new RelativeLayout(getActivity());
        mWaitingCursor = new TextView(getActivity());
        mWaitingCursor.setVisibility(View.GONE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mWaitingCursor.setGravity(Gravity.CENTER);
        root.addView(mWaitingCursor, lp);
        return root;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mPrepared);
        super.onDestroy();
    }

    public void setOnEventListener(IHtcPlayerAPI.OnEventListener listener) {
        mListener = listener;
    }

    /** Keeps a copy of the bundle (an empty one for null) under tag. */
    public void setProperty(String tag, Bundle bundle) {
        mProperties.put(tag, bundle == null ? new Bundle() : new Bundle(bundle));
    }

    /** The bundle last set for tag, or null. */
    public Bundle getProperty(String tag) {
        return mProperties.get(tag);
    }

    public void setDataSource(Uri uri, Map<String, String> headers) {
        mHandler.removeCallbacks(mPrepared);
        mUri = uri;
        mState = STATE_IDLE;
        mPosition = 0;
        mHandler.post(mPrepared);
    }

    public void play() {
        if (mState == STATE_PREPARED || mState == STATE_PAUSED) {
            mState = STATE_PLAYING;
            fire(EVENT_PLAY);
        }
    }

    public void pause() {
        if (mState == STATE_PLAYING) {
            mState = STATE_PAUSED;
            fire(EVENT_PAUSE);
        }
    }

    public void stop() {
        mHandler.removeCallbacks(mPrepared);
        if (mUri != null) {
            mUri = null;
            mState = STATE_IDLE;
            mPosition = 0;
            fire(EVENT_STOP);
        }
    }

    public void seekTo(int position) {
        if (mState != STATE_IDLE) {
            mPosition = position;
            fire(EVENT_SEEK_COMPLETE);
        }
    }

    public int getState() {
        return mState;
    }

    public int getCurrentPosition() {
        return mPosition;
    }

    public int getDuration() {
        return 0;
    }

    /** A headset button or play/pause media key toggles play and pause. */
    public boolean dispatchKeyEvent(KeyEvent event) {
        int key = event.getKeyCode();
        if (key != KeyEvent.KEYCODE_HEADSETHOOK && key != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            if (mState == STATE_PLAYING) {
                pause();
            } else {
                play();
            }
        }
        return true;
    }

    /** 601 simple or 602 full controller; there is no controller drawn here to change. */
    public void setControllerMode(int mode) {
    }

    public void showController() {
        mControllerShowing = true;
    }

    public void hideController() {
        mControllerShowing = false;
    }

    public boolean isControllerShowing() {
        return mControllerShowing;
    }

    public void showWaitingCursor(String text) {
        if (mWaitingCursor != null) {
            mWaitingCursor.setText(text);
            mWaitingCursor.setVisibility(View.VISIBLE);
        }
    }

    public void hideWaitingCursor() {
        if (mWaitingCursor != null) {
            mWaitingCursor.setVisibility(View.GONE);
        }
    }

    private void fire(int type) {
        if (mListener != null) {
            mListener.onEvent(type, null);
        }
    }
}
