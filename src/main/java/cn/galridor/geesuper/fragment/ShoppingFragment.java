/*
 * Shows the shop in a WebView inside BaseFragment's titled frame. It loads the URL stored under
 * the "GALRIDOR_STOREURL" preference, or a fixed default when none is stored. setData can switch
 * to another URL, and each switch reruns setupWebView, which installs the clients and key listener
 * and loads storeUrl. The left image and the back key walk the WebView history, and navigations
 * are logged under the "shop" tag.
 */
package cn.galridor.geesuper.fragment;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.galridor.common.util.WebViewUtils;
import cn.galridor.geesuper.GalridorSupport;
import cn.galridor.geesuper.R;

public class ShoppingFragment extends BaseFragment {

    /**
     * URL that setupWebView loads; onCreateView and setData replace it.
     */
    private String storeUrl;
    private final String defaultUrl = "https://api.shop.example/Documents/Common/Web/shopProduct/app-mall.html";

    private WebView webView;

    private String lastPath = "";
    private String lastTitle = "";

    private void updateBackButton(WebView webView) {
        if (webView.canGoBack()) {
            leftImage.setVisibility(View.VISIBLE);
        } else {
            leftImage.setVisibility(View.GONE);
        }
    }

    public static ShoppingFragment newInstance() {
        return new ShoppingFragment();
    }

    /**
     * Does nothing until onCreateView has found the WebView. Each call replaces the WebView
     * client, the Chrome client and the key listener rather than adding new ones, then loads
     * storeUrl.
     */
    private synchronized void setupWebView() {
        if (webView == null) {
            return;
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("shop", view.canGoBack() + "");
            }

            // This overload logs only the request's path, while the String overload logs the full
            // URL. Both refresh the back button and return false, so the link loads in this
            // WebView.
            @TargetApi(21)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    WebResourceRequest request) {
                // Runs before the new page loads, so the button still reflects the old history;
                // onReceivedTitle refreshes it once the page arrives.
                updateBackButton(view);
                logUrl(request.getUrl().getPath());
                return false;
            }

            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                updateBackButton(view);
                logUrl(url);
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                updateBackButton(view);
            }
        });
        webView.loadUrl(storeUrl);
        // Same back-key rule as the title bar button: the key is consumed on ACTION_DOWN only
        // while history exists.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    private void logUrl(String url) {
        Log.d("shop", url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitleRes(R.string.shopping);
        setContentLayout(R.layout.gee_shopping);
        // The back image starts hidden, and updateBackButton shows it once the WebView has
        // history.
        leftImage.setVisibility(View.GONE);
        rightImage.setVisibility(View.GONE);
        leftImage.setImageResource(R.drawable.back);
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        webView = (WebView) view.findViewById(R.id.webView);
        WebViewUtils.init(webView);

        // A missing or empty preference falls back to defaultUrl.
        storeUrl = GalridorSupport.getPreference(getActivity(), "GALRIDOR_STOREURL");
        if (TextUtils.isEmpty(storeUrl)) {
            storeUrl = defaultUrl;
        }
        setupWebView();
        return view;
    }

    /**
     * Ignores null, empty or unchanged values, so setData(storeUrl) does not reload the page. Any
     * other value must be a String or the cast throws, and it becomes the new storeUrl. Before
     * onCreateView, setupWebView returns early, so the URL is only stored.
     */
    @Override
    public void setData(Object data) {
        super.setData(data);
        if (data == null) {
            return;
        }
        String url = (String) data;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.equals(storeUrl)) {
            return;
        }
        storeUrl = url;
        setupWebView();

    }
}
