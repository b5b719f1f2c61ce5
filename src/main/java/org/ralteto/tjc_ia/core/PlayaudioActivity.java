package org.ralteto.tjc_ia.core;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;

import org.ralteto.tjc_ia.R;

/**
 * Plays one sermon from the "audioURL" extra, with a SeekBar for progress, buffering and seeking.
 */
public class PlayaudioActivity extends BaseActivity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, View.OnClickListener, View.OnTouchListener {

    private MediaPlayer		mediaPlayer= null ;
    private int	duration;
    private SeekBar seekBar;
    private ImageButton returnButton;
    private ImageButton playPauseButton;
    private String audioUrl;
    private final Handler handler = new Handler();

    private void initializePlayerScreen() {
        playPauseButton = (ImageButton) findViewById( R.id.playpauseBut );
        playPauseButton.setOnClickListener(this);
        returnButton = (ImageButton) findViewById( R.id.returnBut );
        returnButton.setOnClickListener(this);
        seekBar = (SeekBar) findViewById( R.id.seekBar );
        // Progress runs 0 to 99 and is read as a percent of duration.
        seekBar.setMax(99);
        seekBar.setOnTouchListener(this);

        TextView audioTitle = (TextView) findViewById( R.id.titleText );
        TextView audioSpeaker = (TextView) findViewById( R.id.speakerText );
        TextView audioChurch = (TextView) findViewById( R.id.churchText );
        TextView audioStatus = (TextView) findViewById( R.id.sermonStatus );

        Intent intent = getIntent();
        audioUrl = intent.getExtras().getString( "audioURL" );
        // "audioInfo" must hold at least four '%'-separated fields: title, speaker, church and a
        // status flag. Fewer fields throw ArrayIndexOutOfBoundsException.
        String [] audioSermon = intent.getExtras().getString( "audioInfo" ).split( "%" );//sermon details
        audioTitle.setText( audioSermon[0] );
        audioSpeaker.setText( audioSermon[1] );
        audioChurch.setText( audioSermon[2] );
        String localStatus;
        // Only "0" shows the remote text. Any other value shows the local one.
        if (audioSermon[3].equals( "0" ))
        { localStatus = getString(R.string.streamingRemotely);
        } else
        { localStatus = getString(R.string.streamingLocally);
        }
        audioStatus.setText( localStatus);

        //the music player
        mediaPlayer= new MediaPlayer();
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener( this);
    }

    /** Updates the SeekBar with the current playback position, once a second while playing */
    private void updateProgress() {
        if (mediaPlayer!=null) {
            // The float cast keeps the ratio from truncating to 0. At 30,000 ms of 120,000 ms the
            // progress is 25.
            seekBar.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / duration) * 100));
            if (mediaPlayer.isPlaying()) {
                // It re-posts itself every second only while playing. After a pause or completion
                // it stops until the next button press calls it again.
                Runnable notification = new Runnable() {
                    public void run() {
                        updateProgress();
                    }
                };
                handler.postDelayed(notification, 1000);
            }
        }
    }

    /** Called when user press Back key */
    public void onBackPressed() {
        // The field is nulled after release so updateProgress and onTouch skip the player.
        if(null != mediaPlayer){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onBackPressed();
    }

    /**
     * Called when the buffering progress of the stream changes
     * @param player the MediaPlayer that is buffering
     */
    public void onBufferingUpdate(MediaPlayer player, int percent) {
        if (player != null)
        { seekBar.setSecondaryProgress(percent);
        }
    }

    /** Called when user click button
     * @param v the button that has been clicked
     */
    public void onClick(View v) {
        if(v.getId() == R.id.playpauseBut) {
            // Initialize the media player
            try {
                // From the second press on, the player already has its source and these calls
                // throw IllegalStateException, which is only printed. The code then goes on to
                // read the duration and toggle playback.
                mediaPlayer.setDataSource(audioUrl);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // The stream could not be opened: nothing plays, and the next press tries again.
                e.printStackTrace();
                mediaPlayer.reset();
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cached for the progress and seek arithmetic.
            duration = mediaPlayer.getDuration();
            if (!mediaPlayer.isPlaying())
            { mediaPlayer.start();
                playPauseButton.setBackgroundResource( R.drawable.ic_circle_pause);
            }else{
                mediaPlayer.pause();
                playPauseButton.setBackgroundResource( R.drawable.ic_circle_play);
            }
            updateProgress();
        } else if(v.getId() == R.id.returnBut) {
            // Release and reset the mediaPlayer.
            if (null != mediaPlayer) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                }
            super.onBackPressed();
        }
    }

    /** Method called when a file has completed playing.
     * @param player the MediaPlayer that issued the completion of play
     */
    public void onCompletion(MediaPlayer player) {
        playPauseButton.setBackgroundResource( R.drawable.ic_circle_play);
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.playaudio_activity );
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initializePlayerScreen();
        getWindow().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        // However the screen goes (rotation, the system), the player stops and is freed.
        if (null != mediaPlayer) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (null != mediaPlayer) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        return super.onOptionsItemSelected(item);
    }


    /** Method which updates the SeekBar primary progress by current song playing posiiton
     * @param v the seek bar that has been touched
     *  @param event the touch dispatch event that has occured
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {if(v.getId() == R.id.seekBar && mediaPlayer != null){
        if (mediaPlayer.isPlaying()) {
            SeekBar sb = (SeekBar) v;
            // The bar takes the touch first, so the seek goes to the place touched, not to the
            // progress from before it.
            sb.onTouchEvent(event);
            // With duration 200,000 ms and progress 50 this seeks to 2,000 * 50 = 100,000 ms. The
            // division truncates, so 199,950 ms gives 1,999 ms per step.
            int playPositionInMilliseconds = (duration / 100) * sb.getProgress();
            mediaPlayer.seekTo(playPositionInMilliseconds);
            return true;
        } }
    // Returning false lets the SeekBar handle the touch and move its thumb.
    return false;
    }
 }
