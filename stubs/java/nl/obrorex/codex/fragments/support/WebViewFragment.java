package nl.obrorex.codex.fragments.support;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page that opens its links in place. The arguments (keys in Arguments) give the
 * URL, a transparent background and a layout whose root is a WebView; without a layout a bare
 * WebView is shown.
 */
public class WebViewFragment extends Fragment {

    public static final class Arguments {
        public static final String sUrl = "url";
        public static final String sHasTransparentBackground = "has_transparent_background";
        public static final String sLayoutResourceId = "layout_resource_id";
    }

    private WebView mWebView;
    private String mUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null && arguments.getString(Arguments.sUrl) != null) {
            loadUrl(arguments.getString(Arguments.sUrl));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        int layout = arguments.getInt(Arguments.sLayoutResourceId, 0);

        mWebView = layout != 0 ? (WebView) inflater.inflate(layout, container, false) : new WebView(getActivity());
        mWebView.setWebViewClient(new WebViewClient());
        if (arguments.getBoolean(Arguments.sHasTransparentBackground, false)) {
            mWebView.setBackgroundColor(Color.TRANSPARENT);
        }
        if (mUrl != null) {
            mWebView.loadUrl(mUrl);
        }
        return mWebView;
    }

    @Override
    public void onDestroyView() {
        mWebView = null;
        super.onDestroyView();
    }

    /**
     * Loads the URL now, or when the view is made if it is not there yet.
     */
    public void loadUrl(String url) {
        mUrl = url;
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }
}
