/*
 * Drives the app under Robolectric through its settings menu, its information menu and its two web
 * cards, checking what each screen shows. chooseLanguage opens settings, picks a language button,
 * checks the restart intent and toast, then hands back the restarted main screen so the next check
 * runs in the new language. browse opens a web card's screen and checks the first URL loaded. It
 * then replays, by hand, the history entries and page-finished callbacks a real engine would fire,
 * and checks how the back and forward menu items respond.
 */
package org.ralteto.tjc_ia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralteto.tjc_ia.R;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Settings (language), information and the two web screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() {
        AppTestSupport.resetStore();
    }

    /**
     * Each card is a ViewGroup whose first child is the TextView with its label; a layout that
     * puts anything else first makes this cast throw.
     */
    private static String cardText(Activity main, int card) {
        return ((TextView) ((android.view.ViewGroup) main.findViewById(card)).getChildAt(0)).getText().toString();
    }

    private static MainActivity chooseLanguage(MainActivity main, int button) {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = AppTestSupport.follow(main, SettingsActivity.class);
        settings.findViewById(button).performClick();
        Intent restart = shadowOf(settings).peekNextStartedActivity();
        // An exact equality, so any flag beyond NEW_TASK and CLEAR_TASK also fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertEquals(settings.getString(R.string.activity_restarted), ShadowToast.getTextOfLatestToast());
        // The caller must carry on with this returned activity, since the old main screen belongs
        // to the cleared task.
        return AppTestSupport.follow(settings, MainActivity.class);
    }

    @Test
    public void languageSettingRestartsTheAppInThatLanguage() {
        MainActivity main = chooseLanguage(AppTestSupport.startApp(), R.id.zh);
        assertEquals("教会图书馆", main.getTitle().toString());
        assertEquals("讲道", cardText(main, R.id.sermons));
        main.findViewById(R.id.hymns).performClick();
        // Screens opened after the switch are localized too, not only the main screen.
        assertEquals("诗歌", AppTestSupport.follow(main, HymnsActivity.class).getTitle().toString());

        // Switching back from the restarted screen shows the language can be changed again in both
        // directions.
        main = chooseLanguage(main, R.id.en);
        assertEquals("Church Library", main.getTitle().toString());
        assertEquals("Sermons", cardText(main, R.id.sermons));
    }

    @Test
    public void informationShowsTheLogoAndScrollableText() {
        MainActivity main = AppTestSupport.startApp();
        shadowOf(main).clickMenuItem(R.id.action_info);
        InformationActivity info = AppTestSupport.follow(main, InformationActivity.class);
        ImageView logo = info.findViewById(R.id.imageView);
        // getCreatedFromResId compares the drawable's source resource, not its pixels.
        assertEquals(R.drawable.tjclogo, shadowOf(logo.getDrawable()).getCreatedFromResId());
        TextView text = info.findViewById(R.id.textView);
        assertEquals(info.getString(R.string.info_text), text.getText().toString());
        // Long information text relies on this movement method to scroll inside the TextView.
        assertTrue(text.getMovementMethod() instanceof ScrollingMovementMethod);
    }

    /** Loads the card's page, then follows a link and goes back and forward through the menu. */
    private static void browse(int card, Class<? extends Activity> screenClass, int webViewId, int page) {
        MainActivity main = AppTestSupport.startApp();
        main.findViewById(card).performClick();
        Activity screen = AppTestSupport.follow(main, screenClass);
        WebView web = screen.findViewById(webViewId);
        ShadowWebView shadow = shadowOf(web);
        // The page is a string resource, so it follows the resources the test runs with.
        assertEquals(screen.getString(page), shadow.getLastLoadedUrl());
        Toolbar bar = screen.findViewById(android.support.v7.appcompat.R.id.action_bar);
        MenuItem back = bar.getMenu().findItem(R.id.action_back);
        MenuItem forward = bar.getMenu().findItem(R.id.action_forward);

        // as the engine would, each page loaded goes into the history, then finishes
        String first = shadow.getLastLoadedUrl();
        // The shadow neither records history nor calls the client on loadUrl, so both steps are
        // done here. The checks that follow show the menu is updated when a page finishes.
        shadow.pushEntryToHistory(first);
        shadow.getWebViewClient().onPageFinished(web, first);
        assertFalse(back.isEnabled());
        // 130 is the dimmed alpha for a disabled item, against 255 when enabled.
        assertEquals(130, back.getIcon().getAlpha());
        assertFalse(forward.isEnabled());

        // The shadow only records this URL, so nothing has to answer at that address.
        String link = "http://localhost:8765/web/other.html";
        web.loadUrl(link);
        shadow.pushEntryToHistory(link);
        shadow.getWebViewClient().onPageFinished(web, link);
        assertTrue(back.isEnabled());
        assertEquals(255, back.getIcon().getAlpha());
        assertFalse(forward.isEnabled());

        shadowOf(screen).clickMenuItem(R.id.action_back);
        // Going back fires no callback in the shadow, so the finish of the first page is replayed
        // to refresh the menu.
        shadow.getWebViewClient().onPageFinished(web, first);
        assertFalse(back.isEnabled());
        assertTrue(forward.isEnabled());
        assertEquals(255, forward.getIcon().getAlpha());
        shadowOf(screen).clickMenuItem(R.id.action_forward);
        // Only the goForward call is counted; the page is not reloaded or checked after it.
        assertEquals(1, shadow.getGoForwardInvocations());
    }

    @Test
    public void bibleStudyGuidesBrowseTheirPage() {
        browse(R.id.biblestudy, BibleStudyGuidesActivity.class, R.id.webView, R.string.bsgStr);
    }

    @Test
    public void churchWebsiteBrowsesItsPage() {
        browse(R.id.tjc, TJCWebsiteActivity.class, R.id.webView2, R.string.tjcwebsiteStr);
    }
}
