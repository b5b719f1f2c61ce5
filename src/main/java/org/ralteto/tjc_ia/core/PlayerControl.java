package org.ralteto.tjc_ia.core;

/**
 * Playback operations that MediaPlayerController implements. load2 takes a raw resource id.
 */
public interface PlayerControl {

    public void release2();
    public void load2(int resourceId);
    public boolean isPlaying();
    public void play();
    public void pause();

}
