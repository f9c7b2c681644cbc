/*
 * WebView for one browser tab that carries its BrowserChromeClient and replaces a null page title
 * with "New Tab".
 */
package syvonor.videodownloader.browser.webview;

import android.content.Context;
import android.webkit.WebView;

import syvonor.videodownloader.browser.webclient.BrowserChromeClient;

/**
 * The WebView of one tab. Its view id is the tab's id. A tab that shows no page yet is titled
 * "New Tab", which the tab list and the add-to dialog look for.
 */
public class BrowserWebView extends WebView {

    /** The tab's chrome client, which ends its full-screen video on Back. */
    public BrowserChromeClient chromeClient;

    public BrowserWebView(Context context) {
        super(context);
    }

    @Override
    public String getTitle() {
        String title = super.getTitle();
        // Only null is replaced; an empty title passes through unchanged.
        return title == null ? "New Tab" : title;
    }
}
