/*
 * Makes a new WebViewClient for each view that asks, so that views share no client.
 */
package webconfig;

import android.webkit.WebViewClient;

public interface WebViewClientProvider {

    WebViewClient create();
}
