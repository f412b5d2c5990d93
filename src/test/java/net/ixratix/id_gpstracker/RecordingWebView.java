package net.ixratix.id_gpstracker;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Test helper: keeps every URL (pages and javascript: calls) that any WebView is asked to load. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    public static final List<String> urls = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        synchronized (urls) {
            urls.add(url);
        }
        super.loadUrl(url);
    }

    /** The recorded URLs that contain the given text. */
    public static List<String> containing(String text) {
        List<String> found = new ArrayList<>();
        synchronized (urls) {
            for (String url : urls) {
                if (url.contains(text)) {
                    found.add(url);
                }
            }
        }
        return found;
    }
}
