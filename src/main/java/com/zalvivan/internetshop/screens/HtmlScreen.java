/*
 * Fetches one section's HTML text from the server and shows it in a WebView over a web background.
 * getInstance packs the section id, title and tag into the arguments; onCreateView inflates the
 * layout and calls load, which sends the request from a background task. The callback hides the
 * progress bar and either renders the HTML or, when the text is empty or the request fails, shows
 * a description-missing message. getTAG and getTitle read the same arguments, so instances have to
 * come from getInstance.
 */
package com.zalvivan.internetshop.screens;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.entities.CustomDetailsItem;
import com.zalvivan.internetshop.loaders.VolleyLoader;
import com.zalvivan.internetshop.utils.AppUtils;
import com.zalvivan.internetshop.utils.RestAPI;
import com.zalvivan.internetshop.utils.VolleyCallback;

import java.util.Map;

/**
 * Fragment that displays the html text of a section
 */
public class HtmlScreen extends ScreenFragment {
  public static final String TAG = "com.zalvivan.internetshop.screens.HtmlScreen";
  public static final String EXTRA_SECTION_ID = "com.zalvivan.internetshop.screens.HtmlScreen.EXTRA_SECTION_ID";
  public static final String EXTRA_TITLE = "com.zalvivan.internetshop.screens.HtmlScreen.EXTRA_TITLE";
  public static final String EXTRA_TAG = "com.zalvivan.internetshop.screens.HtmlScreen.EXTRA_TAG";
  /**
   * Root view that the request callbacks use to find and post to child views.
   */
  private View view;
  
  @Override
  public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflator, container, savedInstanceState);
    view = inflator.inflate(R.layout.fragment_news_details, container, false);
    view.setBackgroundResource(R.drawable.background_web);
    // Called only after the view is inflated, because both callbacks reach into view.
    load();
    return view;
  }
  
  /**
   * title and TAG go into the arguments, so each instance can report its own tag and title;
   * sectionId selects the section to load.
   */
  public static HtmlScreen getInstance(String title, String TAG, int sectionId) {
    HtmlScreen htmlScreen = new HtmlScreen();
    Bundle args = new Bundle();
    args.putInt(EXTRA_SECTION_ID, sectionId);
    args.putString(EXTRA_TITLE, title);
    args.putString(EXTRA_TAG, TAG);
    htmlScreen.setArguments(args);
    return htmlScreen;
  }
  
  private void load() {
    AppUtils.executeTask(new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void[] params) {
        // The id fills the get_section_details format string that picks the section to fetch.
        final int sectionId = getArguments().getInt(EXTRA_SECTION_ID);
        RestAPI.sendRequest(VolleyLoader.getInstance(getActivity()).getRequestQueue(),
            RestAPI
                .assembleUrl(getContext(), getString(R.string.get_section_details, sectionId)),
            new VolleyCallback<CustomDetailsItem>() {
              @Override
              public void success(Map<String, String> headers, final CustomDetailsItem entity) {
                // Hidden for every successful response, including one whose text is empty.
                view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                if (!TextUtils.isEmpty(entity.getText())) {
                  // Posted and guarded by isAdded so the WebView is touched only while the
                  // fragment is still attached.
                  view.post(new Runnable() {
                    @Override
                    public void run() {
                      if (isAdded()) {
                        WebView announce = ((WebView) view.findViewById(R.id.announce));
                        announce.setVisibility(View.VISIBLE);
                        // With a null base URL the HTML loads as plain data; the background is
                        // then made transparent so background_web shows through.
                        announce.loadDataWithBaseURL(null, entity.getText(), "text/html", "UTF-8", null);
                        announce.setBackgroundColor(Color.TRANSPARENT);
                      }
                    }
                  });
                } else {
                  // Empty text is handled like a failed request and gets the same
                  // missing-description message.
                  error(null);
                }
              }
              
              @Override
              public void error(VolleyError error) {
                view.post(new Runnable() {
                  @Override
                  public void run() {
                    if (isAdded()) {
                      view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                      TextView textView = ((TextView) view.findViewById(R.id.text_info));
                      textView.setVisibility(View.VISIBLE);
                      textView.setText(getString(R.string.description_missing));
                    }
                  }
                });
              }
            }, CustomDetailsItem.class, getContext());
        // The task ends as soon as the request is handed off; the result arrives later through the
        // callback.
        return null;
      }
    });
  }
  
  @Override
  public String getTAG() {
    return getArguments().getString(EXTRA_TAG);
  }

  @Override
  public String getTitle() {
    return getArguments().getString(EXTRA_TITLE);
  }
}
