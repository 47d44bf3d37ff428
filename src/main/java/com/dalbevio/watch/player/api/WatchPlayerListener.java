package com.dalbevio.watch.player.api;

/**
 * Callbacks a player raises to its host across the prepare, play, pause, completion and release
 * stages. onBeforePlay returns a verdict on whether local playback may start.
 */
public interface WatchPlayerListener {

	public PLAY_PRECHECK onBeforePlay();

	public void onError(int errorcode);

	public void onRenderSelected(String label);

	public void onStartPrepare();

	public void onPrepareCompleted();

	public void onPause();

	public void onStart();

	public void onPlaybackCompleted();

	public void onRelease();

	public void onStreamStateChange(String widgetDesc);

	public boolean isFront();

	/**
	 * Possible verdicts from onBeforePlay: deny, allow (with or without animation), show a
	 * warning, or require Wi-Fi.
	 */
	public enum PLAY_PRECHECK {
		DENY_LOCAL_PLAY, ALLOW_LOCAL_PLAY, ALLOW_LOCAL_PLAY_WITH_ANIM, VZW_WARNING_MSG, WIFI_REQUIRED
	}
}
