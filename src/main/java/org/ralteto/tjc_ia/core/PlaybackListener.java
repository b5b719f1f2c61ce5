package org.ralteto.tjc_ia.core;

/**
 * Receives callbacks from {@link MediaPlayerController}; every callback does nothing by default.
 */
public abstract class PlaybackListener {
	/**
	 * State codes passed to onStateChanged. stateName maps any other value to "N/A".
	 */
	public static final int INVALID = -1;
	public static final int PLAYING = 0;
	public static final int PAUSED = 1;
	public static final int RESET = 2;
	public static final int COMPLETED = 3;

	/**
	 * These are package-private, so only subclasses in this package can override them.
	 */
	void onCompleted() {/*NOP*/}

	void onStateChanged(int state) {/*NOP*/} //play/pause/completed

	void onMessage(String message) {/*NOP*/}

	void onDurationChanged(int duration) {/*NOP*/}

	void onPositionChanged(int position) {/*NOP*/}

    public static String stateName(int playbackState) {
        switch (playbackState) {
        case INVALID:
            return "INVALID";
        case PLAYING:
            return "PLAYING";
        case PAUSED:
            return "PAUSED";
        case RESET:
            return "RESET";
        case COMPLETED:
            return "COMPLETED";
        default:
            return "N/A";
        }
    }
}
