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
 * URL, a transparent background and a layout holding a WebView; without a layout a bare WebView
 * is shown.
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

        View root = layout != 0 ? inflater.inflate(layout, container, false) : null;
        mWebView = findWebView(root);
        if (mWebView == null) {
            mWebView = new WebView(getActivity());
            if (root instanceof ViewGroup) {
                ((ViewGroup) root).addView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                root = mWebView;
            }
        }

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        if (arguments.getBoolean(Arguments.sHasTransparentBackground, false)) {
            mWebView.setBackgroundColor(Color.TRANSPARENT);
        }
        if (mUrl != null) {
            mWebView.loadUrl(mUrl);
        }
        return root;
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

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
