/*
 * Shows a hymn sheet PDF from the app assets and lets the user step to the previous or next hymn,
 * add the current one to favorites, and play its audio track. The shared state is position, an
 * index into a FilterableHymnAdapter built in onCreate. Each button handler reads the hymn at that
 * index and derives the asset name and the raw audio name from its id. A single PlayerControl,
 * created before any handler is set, carries audio across hymn changes. Its AutoAdvanceCallback
 * drives the next and play buttons through performClick when a track ends, and PDF page changes
 * update currentPage and the header text.
 */
package org.ralteto.tjc_ia.core;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.shockwave.pdfium.PdfDocument;

import java.util.List;

import org.ralteto.tjc_ia.R;

/**
 * Shows one hymn's PDF, chosen by the "Position" extra as an index into FilterableHymnAdapter.
 * Prev and next walk that same list, and the play button plays a raw audio resource whose name
 * comes from the hymn id.
 */
public class PdfViewerActivity extends BaseActivity implements OnLoadCompleteListener, OnPageChangeListener {

    Button nextButton, prevButton, playButton, addButton;
    PDFView pdfView;
    /**
     * Zero-based page last reported by onPageChanged; loadPdf passes it as the default page, so a
     * newly loaded hymn opens at the same page index the previous one was showing.
     */
    Integer currentPage = 0;
    private PlayerControl playbackController;
    String directory, hymnId, pdfFileName, pdfTitle, rawResourceName, toastMessage;
    Integer position = 0;
    /**
     * Resource id from getIdentifier for the current hymn's raw track, or 0 when no raw resource
     * has that name; every branch that loads audio checks for 0 first.
     */
    public int audioResourceId;
    /**
     * Row handed to insertRow for the favorites table: index 0 holds the title, 1 the hymn id, and
     * 2 a record id taken from the favorites count.
     */
    String[] favoriteData = new String[3];
    /**
     * Follows the play button icon rather than asking the player: true after the icon becomes
     * pause, false after it becomes play.
     */
    boolean playing = false;
    Hymn currentItem;
    private boolean initialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.pdfviewer_activity );
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        // position is an index into this adapter's item order, and its getCount sets the upper
        // bound for the next button.
        final FilterableHymnAdapter adapter = new FilterableHymnAdapter(PdfViewerActivity.this);
        position = intent.getExtras().getInt( "Position" );
        directory = (this.getString(R.string.en_dir));
        currentItem = (Hymn) adapter.getItem( position );
        hymnId = currentItem.getHymnId();
        // The controller must exist before any click handler below can run, since each of them
        // calls into it.
        initializePlaybackController();

        pdfView = (PDFView) findViewById(R.id.pdfView);
        // For id "12" this gives directory + "12.pdf", and the audio name becomes "v12".
        pdfFileName = directory + hymnId.toUpperCase()+".pdf";
        rawResourceName = "v" +hymnId.toLowerCase();
        loadPdf( pdfFileName );

        addButton = (Button) findViewById(R.id.addButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the hymn again because prev and next may have changed position since
                // onCreate.
                currentItem = (Hymn) adapter.getItem( position );
                // The record id is the favorites count before this add: with four favorites
                // stored, the new row gets "4".
                String recordId = ""+LibraryStore.favorites.size();
                favoriteData[2] = recordId;
                favoriteData[0] = currentItem.getTitle();
                favoriteData[1] = currentItem.getHymnId();

                // Duplicates are matched by hymn id, as in the hymn list.
                if (!LibraryStore.containsHymn(LibraryStore.favorites, currentItem.getHymnId())) {
                    toastMessage = getString(R.string.thishymnText) + currentItem.getHymnId() + " " + currentItem.getTitle()+" "+  getString(R.string.willaddFavorite);
                    Toast.makeText(getApplication(), toastMessage, Toast.LENGTH_LONG).show();
                    LibraryStore.favorites.add(currentItem);
                    // The hymn goes into both the in-memory favorites list and the database, and
                    // only in this branch, so a repeated press adds nothing.
                    LibraryStore.database.insertRow("favorites", favoriteData);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.alreadyinFav, Toast.LENGTH_LONG).show();
                }
            }
        });

        prevButton = (Button) findViewById(R.id.prevButton);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index 0 is the first hymn; there the else branch shows the ffavMsg toast and
                // stops audio instead of moving.
                if (position > 0) {
                    position--;
                    currentItem = (Hymn) adapter.getItem( position );
                    hymnId = currentItem.getHymnId();
                    pdfFileName = directory + hymnId.toUpperCase()+".pdf";
                    loadPdf(pdfFileName);
                    rawResourceName = "v" +hymnId.toLowerCase();
                    // getIdentifier returns 0 when no raw resource has the name, for example
                    // "v12"; a 0 here sends control to the else branch.
                    audioResourceId = getResources().getIdentifier(rawResourceName, "raw", getPackageName());
                    // Audio carries over only when a track was playing and the new hymn has one;
                    // releasing first drops the old track before the new one is loaded. Otherwise
                    // the player is released and the button goes back to play.
                    if (playbackController.isPlaying() && audioResourceId != 0) {
                        playbackController.release();
                        playButton.setBackgroundResource(android.R.drawable.ic_media_pause);
                        playing = true;
                        playbackController.load(audioResourceId);
                        playbackController.play();
                    } else {
                        playbackController.release();
                        playButton.setBackgroundResource(android.R.drawable.ic_media_play);
                        playing = false;
                    }
                }
                else {
                    Toast.makeText(getApplicationContext(), R.string.ffavMsg, Toast.LENGTH_LONG).show();
                    playbackController.release();
                    playButton.setBackgroundResource( android.R.drawable.ic_media_play);
                    playing = false;
                }
            }
        });
        nextButton = (Button) findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getCount() - 1 is the last valid index: with 50 hymns, position stops at 49 and
                // a further press takes the else branch with the lfavMsg toast.
                if (position < (adapter.getCount()-1)) {
                    position++;
                    currentItem = (Hymn) adapter.getItem( position );
                    hymnId = currentItem.getHymnId();
                    pdfFileName = directory + hymnId.toUpperCase()+".pdf";
                    loadPdf(pdfFileName);
                    rawResourceName = "v" +hymnId.toLowerCase();
                    audioResourceId = getResources().getIdentifier(rawResourceName, "raw", getPackageName());
                    // Same hand-over as in the prev handler: keep playing on the new hymn's track,
                    // or release the player and reset the button.
                    if (playbackController.isPlaying() && audioResourceId != 0) {
                        playbackController.release();
                        playButton.setBackgroundResource(android.R.drawable.ic_media_pause);
                        playing = true;
                        playbackController.load(audioResourceId);
                        playbackController.play();
                    } else {
                        playbackController.release();
                        playButton.setBackgroundResource(android.R.drawable.ic_media_play);
                        playing = false;
                    }
                }
                else {
                    Toast.makeText(getApplicationContext(), R.string.lfavMsg, Toast.LENGTH_LONG).show();
                    playbackController.release();
                    playButton.setBackgroundResource(android.R.drawable.ic_media_play);
                    playing = false;
                }
            }
        });

        playButton = (Button) findViewById(R.id.playButton);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // playing chooses between starting the current hymn's track and pausing it.
                if (!playing) {
                    // The name is rebuilt from hymnId because prev and next may have changed the
                    // hymn since the last press.
                    rawResourceName = "v" +hymnId.toLowerCase();
                    audioResourceId = getResources().getIdentifier(rawResourceName, "raw", getPackageName());
                    playButton.setBackgroundResource(android.R.drawable.ic_media_pause);
                    // playing becomes true even when audioResourceId is 0 and nothing loads, so
                    // the next press takes the pause branch.
                    playing = true;
                    if (audioResourceId != 0) {
                        playbackController.load(audioResourceId);
                        playbackController.play();
                    }
                } else {
                    // Pause keeps the controller; the next press goes through load again with the
                    // current hymn's id.
                    playbackController.pause();
                    playButton.setBackgroundResource(android.R.drawable.ic_media_play);
                    playing = false;
                }
            }
        });
    }

    /**
     * Loads the named PDF from assets at currentPage, with vertical scrolling and a scroll handle;
     * this activity receives the load and page-change callbacks.
     */
    private void loadPdf(String assetFileName) {
        // pdfTitle keeps the full file name for the page header string built in onPageChanged.
        pdfTitle = assetFileName;
        pdfView.fromAsset( pdfTitle )
                .defaultPage( currentPage )
                .enableSwipe( true )
                .swipeHorizontal( false )
                .onPageChange(this)
                .enableAnnotationRendering( true )
                .onLoad(this)
                .scrollHandle(new DefaultScrollHandle(this))
                .load();
    }

    /**
     * Builds the MediaPlayerController and attaches AutoAdvanceCallback to it, so the end of a
     * track moves on to the next hymn.
     */
    private void initializePlaybackController() {
        final MediaPlayerController playbackController = new MediaPlayerController(this);
        Log.d( "PdfViewer Activity", "initializePlaybackController: created MediaPlayerHolder" );
        playbackController.setListener(new AutoAdvanceCallback());
        this.playbackController = playbackController;
        Log.d( "PdfViewer Activity", "initializePlaybackController: MediaPlayerHolder duration_control callback set" );
    }

    /**
     * Runs when the PDF has loaded and logs the document's table of contents.
     */
    @Override
    public void loadComplete(int page) {
        pdfView.getDocumentMeta();
        List<PdfDocument.Bookmark> tocBookmarks = pdfView.getTableOfContents();
        // The top level is logged with a single dash, and printBookmarks adds one more for each
        // level down.
        printBookmarks(tocBookmarks, "-");
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        currentPage = page;
        TextView headerText = (TextView) findViewById(R.id.tv_header);
        // page is zero-based, so the first of 3 pages shows as "1/3" after the file name.
        String gstring = String.format("%s   %s/%s", pdfTitle, page + 1, pageCount);
        headerText.setText(gstring);

    }

    /**
     * Walks the bookmark tree depth first, logging each title and page index; a child of a
     * top-level entry is prefixed "--" and its own child "---".
     */
    public void printBookmarks(List<PdfDocument.Bookmark> tree, String sep) {
        for (PdfDocument.Bookmark b : tree) {
            Log.e("PdfViewer Activity", String.format("%s %s, p %d", sep, b.getTitle(), b.getPageIdx()));
            if (b.hasChildren()) {
                printBookmarks(b.getChildren(), sep + "-");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only a playing controller is released here; onDestroy releases it in every case.
        if (playbackController.isPlaying()) {
            playbackController.release();
        }

        finish();
    }
    @Override
    protected void onDestroy() {
        // A paused player is not playing, so only this frees it when the screen goes.
        playbackController.release();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the up arrow enabled in onCreate, stops playing audio and
        // closes the screen.
        if (playbackController.isPlaying()) {
            playbackController.release();
        }
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * When a track ends it moves to the next hymn and starts its audio. The next handler leaves
     * playing false unless it restarted audio itself. The play click then loads the new track; after
     * the last hymn nothing more plays.
     */
    public class AutoAdvanceCallback extends PlaybackListener {

        @Override
        public void onStateChanged(int state) {
            // The state text goes to onMessage, which is empty in this class, so state changes
            // have no visible effect here.
            String stateName = stateName( state );
            onMessage( String.format( "onStateChanged(%s)", stateName ) );
        }

        @Override
        public void onCompleted() {
            // position is saved so that after the last hymn, when the next click leaves it
            // unchanged, the play click is skipped.
            int before = position;
            nextButton.performClick();
            if (!playing && position != before) playButton.performClick();
        }

        @Override
        public void onMessage(String message) {}
    }
}
