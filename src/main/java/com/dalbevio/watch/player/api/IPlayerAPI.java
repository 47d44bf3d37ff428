/*
 * Contract for a player screen that the host forwards its lifecycle calls into. It also covers
 * playback control, state and position queries, and setters for the seek bar and download UI.
 */
package com.dalbevio.watch.player.api;

import android.content.res.Configuration;
import android.os.Bundle;

public interface IPlayerAPI {

	/**
	 * Error codes are negative, so they never collide with zero or positive values.
	 */
	int ERROR_CANCEL_NETWORK_SETTING	= -1;
	int ERROR_CANCEL_ACQUIRE_LICENSE	= -2;
	int ERROR_CANCEL_DELETE_LICENSE		= -3;
	int ERROR_DELETE_LICENSE_FAIL		= -4;
	int ERROR_HARDWARE					= -5;
	int ERROR_MM_GENERAL				= -6;

	void handleOnCreate(Bundle data);

	void handleOnPause();

	void handleOnResume();

	void handleOnConfigurationChanged(Configuration newConfig);

	void handleOnDestroy();

	void showStillImage(String filePath);

	String getCurrentMoviePath();

	/**
	 * The state queries are separate flags, so a caller checks each one it cares about.
	 */
	boolean isPlaying();
	boolean isBuffering();
	boolean isPause();
	boolean isStop();
	boolean isPreparing();

	int getCurrentPosition();
	boolean isPlaybackExist();

	//random seekable time in player;
	void seekTo(int paramInt);

	int getCurrentItemID();

	void start(Bundle data);

	void stop();
	void pause();
	void play();

	void setSeekBarProgress(int progress, int duration);
	void setDownloadButtonVisibility(boolean visibility);

	void setDownloadProgressViewVisibility(boolean visible, int percentage);


}
