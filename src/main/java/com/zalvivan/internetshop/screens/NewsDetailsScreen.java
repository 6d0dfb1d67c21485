/*
 * Shows one news article. The title passed in the arguments appears at once, while the body is
 * fetched by id from the REST API and rendered as HTML in a WebView that fades in. Instances must
 * be built through getInstance, because onCreateView and getUrl both read the arguments it sets.
 * getUrl and getHtmlText are the points where a subclass can load and render a different entity
 * through the same flow.
 */
package com.zalvivan.internetshop.screens;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.configs.ColorConfig;
import com.zalvivan.internetshop.entities.NewsDetails;
import com.zalvivan.internetshop.loaders.VolleyLoader;
import com.zalvivan.internetshop.utils.JsonObjectHeaderReturnRequest;
import com.zalvivan.internetshop.utils.RestAPI;
import com.zalvivan.internetshop.utils.VolleyCallback;

import java.util.Map;

/**
 * Детали новости
 */
public class NewsDetailsScreen extends ScreenFragment {
    public static final String TAG = "com.zalvivan.internetshop.screens.NewsDetailsScreen";
    public static final String EXTRA_TITLE = "com.zalvivan.internetshop.screens.NewsDetailsScreen.EXTRA_TITLE";

    /**
     * Kept so onDestroy can cancel the body request if it is still pending.
     */
    private JsonObjectHeaderReturnRequest request;

    public static NewsDetailsScreen getInstance(int newsId, String newsTitle) {
        NewsDetailsScreen screen = new NewsDetailsScreen();
        Bundle arguments = new Bundle();
        arguments.putInt(ScreenFragment.EXTRA_ID, newsId);
        arguments.putString(EXTRA_TITLE, newsTitle);
        screen.setArguments(arguments);
        return screen;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_news_details, container, false);
        ColorConfig colorConfig = ColorConfig.getInstance(getContext());
        view.setBackgroundResource(R.drawable.background_news);

        String newsTitle = getArguments().getString(EXTRA_TITLE, null);
        // The title view keeps its layout default unless a non-empty title was passed. Null and
        // empty strings both skip it.
        if (!TextUtils.isEmpty(newsTitle)) {
            TextView newsTitleTV = (TextView) view.findViewById(R.id.news_title);
            newsTitleTV.setVisibility(View.VISIBLE);
            newsTitleTV.setText(newsTitle);
            newsTitleTV.setTextColor(colorConfig.news_detail_screen_title);
        }

        load(view);
        return view;
    }

    /**
     * The progress bar is hidden in both callbacks. On failure the text_info view shows a
     * connection error in place of the body.
     */
    private void load(final View view) {
        final View progressBar = view.findViewById(R.id.progress_bar);

        request = RestAPI
                .sendRequest(VolleyLoader.getInstance(getActivity()).getRequestQueue(), getUrl(),
                        new VolleyCallback<NewsDetails>() {
                            @Override
                            public void success(Map<String, String> headers, NewsDetails entity) {
                                progressBar.setVisibility(View.GONE);
                                init(view, getHtmlText(entity));
                            }

                            @Override
                            public void error(VolleyError error) {
                                progressBar.setVisibility(View.GONE);
                                TextView textInfo = (TextView) view.findViewById(R.id.text_info);
                                textInfo.setText(R.string.connection_error);
                                textInfo.setVisibility(View.VISIBLE);
                            }
                        }, NewsDetails.class, getContext());
    }

    protected String getHtmlText(NewsDetails entity) {
        // The announce goes directly before the full text, with no separator.
        return entity.getAnnounce() + entity.getFullText();
    }

    /**
     * Можно переопределить.
     */
    protected String getUrl() {
        // Appends the id stored by getInstance to the get_news path, then passes the result to
        // RestAPI.assembleUrl.
        int newsId = getArguments().getInt(ScreenFragment.EXTRA_ID);
        return RestAPI.assembleUrl(getActivity(), getString(R.string.get_news) + newsId);
    }

    private void init(View view, String htmlText) {
        WebView announce = (WebView) view.findViewById(R.id.announce);

        announce.getSettings().setJavaScriptEnabled(true);
        announce.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Text color is applied by wrapping the HTML in a font tag
        ColorConfig colorConfig = ColorConfig.getInstance(getContext());
        // For an opaque color such as 0xFF336699, toHexString gives ff336699, and substring(2)
        // drops the alpha pair to leave 336699 for the font tag.
        announce.loadDataWithBaseURL(null,
                "<font color=\"#"
                        + Integer.toHexString(colorConfig.news_detail_screen_description).substring(2) + "\">" + htmlText + "</font>",
                "text/html", "UTF-8", null);
        // A transparent background lets the background_news drawable on the root view show behind
        // the text.
        announce.setBackgroundColor(Color.TRANSPARENT);
        // Fades the WebView from fully transparent to opaque over 250 ms, starting right after
        // loadDataWithBaseURL is called.
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        int durationMillis = 250;
        animation.setDuration(durationMillis);
        announce.setVisibility(View.VISIBLE);
        announce.startAnimation(animation);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public String getTitle() {
        return getString(R.string.news_title);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (request != null) {
            request.cancel();
        }
    }
}
