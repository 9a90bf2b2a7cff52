/*
 * Callback types that the library's caller hands to a web view.
 */
package webapi;

public interface WebViewCallbacks {

    /**
     * A caller's callback that a view keeps and a pushed view copies from the initial view.
     */
    interface WebViewCallback {
    }
}
