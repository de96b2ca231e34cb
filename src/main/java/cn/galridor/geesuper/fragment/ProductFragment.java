/*
 * Shows the product page in a WebView inside BaseFragment's titled frame, with the frame's left
 * image acting as a back button. That image and the hardware back key both step back through the
 * WebView's history. The image is shown only while history exists and is refreshed each time a
 * page reports its title.
 */
package cn.galridor.geesuper.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.galridor.common.util.WebViewUtils;
import cn.galridor.geesuper.R;

public class ProductFragment extends BaseFragment {

    private WebView webView;

    /**
     * leftImage belongs to BaseFragment. It is visible exactly when the WebView can go back.
     */
    private void updateBackButton(WebView webView) {
        if (webView.canGoBack()) {
            leftImage.setVisibility(View.VISIBLE);
        } else {
            leftImage.setVisibility(View.GONE);
        }
    }

    public static ProductFragment newInstance() {
        return new ProductFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitleRes(R.string.product);
        setContentLayout(R.layout.gee_product);
        webView = (WebView) view.findViewById(R.id.webView);
        WebViewUtils.init(webView);
        // Both overloads return false, which keeps every link loading inside this WebView instead
        // of handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    WebResourceRequest request) {
                return false;
            }
        });
        // Refreshes the back button each time a page reports its title, so the button follows
        // navigation.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                updateBackButton(view);
            }
        });
        webView.loadUrl("https://api.shop.example/Documents/Common/Web/shopProduct/app-product.html");
        // Consumes only the back key's ACTION_DOWN, and only while history exists. Otherwise it
        // returns false and lets the activity handle back, for example at the first page.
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
        // Hidden at first because a new WebView has no history; updateBackButton shows it later.
        leftImage.setVisibility(View.GONE);
        leftImage.setImageResource(R.drawable.back);
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        // The title bar's right image is not used on this page.
        rightImage.setVisibility(View.GONE);
        return view;
    }
}
