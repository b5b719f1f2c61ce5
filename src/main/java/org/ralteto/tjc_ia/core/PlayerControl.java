package org.ralteto.tjc_ia.core;

/**
 * Playback operations that MediaPlayerController implements. load takes a raw resource id.
 */
public interface PlayerControl {

    public void release();
    public void load(int resourceId);
    public boolean isPlaying();
    public void play();
    public void pause();

}
