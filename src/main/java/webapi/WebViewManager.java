/*
 * What a view can ask of the container that holds it: push a page, pop the top one, and subscribe
 * to or dispatch named events between views; Listener hears each view's life cycle.
 */
package webapi;

public interface WebViewManager {

    int getPreloadStatus(String pageUrl);

    BaseWebView popTopView();

    void registerEvent(BaseWebView invoker, String event);

    void unregisterEvent(BaseWebView view, String event);

    void dispatchEvent(BaseWebView invoker, String headScheme, String event, Object params);

    interface Listener {

        void onCreated(BaseWebView view);

        void onShown(BaseWebView view);

        void onHidden(BaseWebView view);

        void onDestroyed(BaseWebView view);
    }
}
