/*
 * Shows the bible study guide web page named by the bsgStr string in a WebView that keeps every
 * link and redirect inside itself. A loading dialog stays up until the first page finishes. After
 * each page finishes, the back and forward action-bar items are enabled or dimmed from the
 * WebView's history. Selecting an enabled item steps through that history, and the menu handler
 * fills the item fields that the page callback reads.
 */
package org.ralteto.tjc_ia.core;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.ralteto.tjc_ia.R;

public class BibleStudyGuidesActivity extends BaseActivity {

    private WebView webView;
    private MenuItem forwardItem;
    private MenuItem backItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Declared final so the anonymous WebViewClient below can dismiss it once loading ends.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biblestudyguides_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        webView = (WebView) findViewById(R.id.webView);

        // Enable Javascript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(true);

        // Show a loading dialog until the page has finished loading
        progressDialog.setMessage(getString(R.string.loading_website));
        progressDialog.show();

        // Force links and redirects to open in the WebView
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation in this WebView instead
                // of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only the first finished page finds the dialog showing, so later page loads skip
                // the dismiss.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (webView.canGoBack()) {
                    backItem.setEnabled(true);
                    // Alpha 255 draws the icon fully opaque, while the 130 used below dims a
                    // disabled item to about half.
                    backItem.getIcon().setAlpha(255);
                } else {
                    backItem.setEnabled(false);
                    backItem.getIcon().setAlpha(130);
                }
                if (webView.canGoForward()) {
                    forwardItem.setEnabled(true);
                    forwardItem.getIcon().setAlpha(255);
                } else {
                    forwardItem.setEnabled(false);
                    forwardItem.getIcon().setAlpha(130);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Each load failure is reported as a long toast carrying the WebView's
                // description.
                Toast.makeText(getApplicationContext(), "Error:" + description, Toast.LENGTH_LONG).show();
            }
        });

        // Load a page
        webView.loadUrl(getString(R.string.bsgStr));

    }

    // Inflate the menu; this adds items to the action bar if it is present.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.web_menu, menu);
        forwardItem = menu.findItem(R.id.action_forward);
        backItem = menu.findItem(R.id.action_back);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_back) {
            // A disabled item is not consumed here and falls through to the super call at the end.
            if (item.isEnabled()) {
                webView.goBack();
                return true;
            }
        }

        if (id == R.id.action_forward) {
            if (item.isEnabled()) {
                webView.goForward();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

}
