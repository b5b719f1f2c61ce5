/*
 * load must come before play. It creates the player on first use, sets the raw resource as its
 * data source, prepares it synchronously and sends the duration and position 0 to the listener.
 * play starts playback and a single-thread scheduler that reports the position every second while
 * the player is playing. Completion stops that scheduler, resets the position to 0 and reports
 * COMPLETED. release stops updates without that reset and frees the player, so a later load builds
 * a new one.
 */
package org.ralteto.tjc_ia.core;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Plays a raw resource with a {@link MediaPlayer} and reports state,
 * duration and position to a {@link PlaybackListener}.
 */
public final class MediaPlayerController implements PlayerControl {
	
	/**
	 * Application context, used to open raw resources and look up resource names.
	 */
	private final Context appContext;
	private MediaPlayer mediaPlayer;
	private ScheduledExecutorService scheduler;
	private PlaybackListener listener;
	private int resourceId;
	private Runnable progressTask;
	
	public MediaPlayerController(Context context) {
		appContext = context.getApplicationContext();
	}

	private void log(String text) {
		if (listener != null) {
			listener.onMessage(text);
		}
	}

	/**
	 * Does nothing unless a scheduler exists; shutdownNow cancels the periodic task, and nulling
	 * both fields lets startProgressUpdates build fresh ones. reset true also pushes position 0.
	 */
	private void stopProgressUpdates(boolean reset) {
		if (scheduler != null) {
			scheduler.shutdownNow();
			scheduler = null;
			progressTask = null;
			if (reset && listener != null) {
				listener.onPositionChanged(0);
			}
		}
	}

	private void initPlayer() {
		// The completion listener is attached once, when the player is created.
		if (mediaPlayer == null){
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					stopProgressUpdates(true);
					log("MediaPlayer playback completed");
					if (listener != null) {
						listener.onStateChanged(PlaybackListener.COMPLETED);
						listener.onCompleted();
					}
				}
			});
			log("mMediaPlayer = new MediaPlayer()");
		}
	}

	private void startProgressUpdates() {
		if (scheduler == null) {
			scheduler = Executors.newSingleThreadScheduledExecutor(); // single thread pool
		}
		if (progressTask == null) {
			progressTask = new Runnable() {
				@Override
				public void run() {
					reportProgress();
				}
			};
		}
		// report the position once a second
		scheduler.scheduleAtFixedRate(
				progressTask, 0, 1000L, TimeUnit.MILLISECONDS
		);
	}

	/**
	 * Runs on the scheduler thread, not the main thread, and sends nothing while paused or
	 * released.
	 */
	private void reportProgress() {
		if (mediaPlayer == null || !mediaPlayer.isPlaying())
			return;
		int currentProgress = mediaPlayer.getCurrentPosition();
		if (listener != null) {
			listener.onPositionChanged(currentProgress);
		}
	}

	@Override
	public void release() {
		stopProgressUpdates(false);
		if (mediaPlayer != null) {
			log("release() and mMediaPlayer = null");
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void load(int resourceId) {
		this.resourceId = resourceId;

		initPlayer();

		AssetFileDescriptor file  = appContext.getResources().openRawResourceFd(this.resourceId);
		try {
			log("load() {1. setDataSource}");
			mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			file.close();
		} catch (Exception e) {
			// Errors only go to the listener as messages and are not rethrown, so load always
			// goes on to prepare and publishDuration.
			log(e.toString());
		}

		try {
			log("load() {2. prepare}");
			mediaPlayer.prepare();
		} catch (Exception e) {
			log(e.toString());
		}

		publishDuration();
		log("initializeProgressCallback()");
	}

	public void setListener(PlaybackListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean isPlaying() {
		return (mediaPlayer != null) ? mediaPlayer.isPlaying() : false;
	}

	@Override
	public void play() {
		// No-op without a loaded player or while already playing, so repeated taps do not restart
		// playback.
		if (mediaPlayer == null || mediaPlayer.isPlaying())
			return;
		log(String.format("playbackStart() %s", appContext.getResources().getResourceEntryName(resourceId)));
		mediaPlayer.start();
		if (listener != null) {
			listener.onStateChanged(PlaybackListener.PLAYING);
		}
		startProgressUpdates();
	}

	@Override
	public void pause() {
		// Pausing leaves the scheduler running; reportProgress then sends nothing until play
		// resumes.
		if (mediaPlayer == null || !mediaPlayer.isPlaying())
			return;
		mediaPlayer.pause();
		if (listener != null) {
			listener.onStateChanged(PlaybackListener.PAUSED);
		}
		log("playbackPause()");
	}

	public void publishDuration() {
		int time = mediaPlayer.getDuration();
		if (listener != null) {
			listener.onDurationChanged(time);
			listener.onPositionChanged(0);
			// getDuration is in milliseconds, so 185000 is logged as 185 sec.
			log(String.format("firing setPlaybackDuration(%d sec)",
					TimeUnit.MILLISECONDS.toSeconds(time)));
			log("firing setPlaybackPosition(0)");
		}
	}
}
