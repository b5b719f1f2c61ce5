/*
 * Opens the site given by the tjcwebsiteStr string in a WebView with JavaScript, DOM storage, zoom
 * and geolocation turned on. A progress dialog covers the first load until a page finishes or an
 * error arrives. After each finished page, the back and forward menu items are enabled and drawn
 * opaque, or disabled and dimmed, to match the WebView's history.
 */
package org.ralteto.tjc_ia.core;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.ralteto.tjc_ia.R;

public class TJCWebsiteActivity extends BaseActivity {
    private WebView webView;
    private MenuItem backItem;
    private MenuItem forwardItem;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            // Created before super.onCreate and shown before the first load; both WebViewClient
            // callbacks dismiss it only while it is still showing, so later pages leave it alone.
            final ProgressDialog progress = new ProgressDialog(this);
            super.onCreate(savedInstanceState);
            setContentView( R.layout.tjcwebsite_activity );

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            webView = (WebView) findViewById( R.id.webView2);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setSupportZoom( true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setBuiltInZoomControls( true);
            webView.getSettings().setGeolocationEnabled(true);

            progress.setMessage(getString(R.string.loading_website));
            progress.show();
            // onPageFinished uses backItem and forwardItem, which onCreateOptionsMenu sets, so it
            // relies on the menu having been created before a page finishes.
            webView.setWebViewClient( new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                    if (webView.canGoBack())
                    { backItem.setEnabled(true);
                        // Alpha 255 draws the icon fully opaque, while 130 of 255 dims it about
                        // halfway to show it is disabled.
                        backItem.getIcon().setAlpha(255);
                    } else
                        { backItem.setEnabled(false);
                        backItem.getIcon().setAlpha(130);
                    }

                    if (webView.canGoForward())
                    { forwardItem.setEnabled(true);
                        forwardItem.getIcon().setAlpha(255);
                    } else
                    { forwardItem.setEnabled(false);
                        forwardItem.getIcon().setAlpha(130);
                    }
                }
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                                super.onReceivedError(view, request, error);
                    if (progress.isShowing())
                    {   progress.dismiss();}
                   }
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning the superclass result lets the WebView load each link in place rather
                // than handing it to another app.
                return super.shouldOverrideUrlLoading(view, request);
                           }
            });
            webView.loadUrl( getString(R.string.tjcwebsiteStr));
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.web_menu, menu);
        // Keeps the two items so that onPageFinished can enable or dim them from the WebView's
        // history.
        forwardItem = menu.findItem(R.id.action_forward);
        backItem = menu.findItem(R.id.action_back);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // A disabled back or forward item falls through to super, as does any other item such as
        // the up arrow.
        if (id == R.id.action_back)
        { if (item.isEnabled()){
            webView.goBack();
            return true;
            }
        }

        if (id == R.id.action_forward)
        { if (item.isEnabled()){
            webView.goForward();
            return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
