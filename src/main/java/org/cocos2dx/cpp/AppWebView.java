/*
 * Shows a full-screen white WebView that loads the URL given in the "url" extra, or finishes at
 * once when that URL is empty. onCreate adds an empty layout as content and hands the URL to
 * displayWebView, which builds and configures the WebView on the UI thread. updateURL and
 * removeWebView both act on that same m_webView, so displayWebView must have created it first.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

/**
 * Activity that shows a WebView for the "url" intent extra. actInstance points at the most recently
 * created instance until that instance is destroyed.
 */
public class AppWebView extends Activity{
    public static Activity actInstance;
    private LinearLayout m_webLayout;
    private WebView m_webView;

    private final static String GooglePlayStorePackageNameOld = "com.google.market";
    private final static String GooglePlayStorePackageNameNew = "com.android.vending";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        actInstance = this;
        m_webLayout = new LinearLayout(this);
        actInstance.addContentView(m_webLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

        Intent intent = getIntent();
        displayWebView(0,0,0,0,intent.getStringExtra("url"));
    }
    
    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced the static reference, so only a
        // self-reference is cleared.
        if (actInstance == this) {
            actInstance = null;
        }
        if (m_webView != null) {
            m_webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * openUrl must be non-null; an empty one finishes the activity. Only leftM and topM are
     * applied to the layout.
     */
    public void displayWebView(int leftM,int topM,int rightM,int bottomM,final String openUrl)
    {
        if(openUrl.isEmpty())
        {
            finish();
            return;
        }

        runOnUiThread(new Runnable(){
            public void run() {
                // actInstance is this activity here, since onCreate set it just before calling
                // this method.
                m_webView = new WebView(actInstance);
                m_webLayout.addView(m_webView);
                
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)m_webView.getLayoutParams(); 

                params.leftMargin = leftM;
                params.topMargin = topM;

                m_webView.setLayoutParams(params);
                
                m_webView.setBackgroundColor(Color.WHITE);
                m_webLayout.setBackgroundColor(Color.WHITE);
                
                // 设置网页不使用缓存
                m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                m_webView.getSettings().setAppCacheEnabled(false);
                

                m_webView.getSettings().setJavaScriptEnabled(true);
                m_webView.getSettings().setDefaultTextEncodingName("UTF-8");
                // Returning false makes the WebView load every link itself instead of handing it
                // to another app.
                m_webView.setWebViewClient(new WebViewClient()
                {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url)
                    {
                        return false;
                    }
                });
                m_webView.loadUrl(openUrl);
            }
        });
    }
    
    public void updateURL(final String url)
    {
        runOnUiThread(new Runnable(){
            public void run() {
                m_webView.loadUrl(url);
            }
        });
    }

    public void removeWebView()
    {
        runOnUiThread(new Runnable(){
            public void run() {
                
                m_webLayout.removeView( m_webView );
                m_webView.destroy();
                
            }
        });
    }
}
