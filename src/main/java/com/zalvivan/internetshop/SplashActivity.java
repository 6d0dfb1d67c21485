/*
 * Launch screen that stays up until two remote configurations have loaded and a minimum display
 * time has passed, then opens the main screen and closes itself. The shop config request and the
 * color config request run in parallel, and each sets its own flag. The timer sets a third flag.
 * Every completion calls toMainActivity, which only navigates once all three flags are true, so
 * whichever finishes last triggers the switch. A push-notification extra skips the wait and is
 * forwarded to the main screen. A tap skips the wait as well.
 */
package com.zalvivan.internetshop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.android.volley.VolleyError;
import com.zalvivan.internetshop.configs.ColorConfig;
import com.zalvivan.internetshop.configs.Config;
import com.zalvivan.internetshop.loaders.Reloadable;
import com.zalvivan.internetshop.push.Push;
import com.zalvivan.internetshop.utils.AppUtils;
import com.zalvivan.internetshop.utils.RestAPI;
import com.zalvivan.internetshop.utils.Utils;
import com.zalvivan.internetshop.utils.VolleyCallback;

import java.util.Map;

public class SplashActivity extends BaseActivity implements Reloadable {

    /**
     * Makes the tap shortcut fire only once, even if the image is tapped repeatedly.
     */
    private boolean isClicked = false;

    /**
     * Extras forwarded to the main screen, holding at most one push id.
     */
    private Bundle args = new Bundle();

    /**
     * Message 0 marks the wait as over and attempts navigation; it is sent delayed by the timer or
     * immediately by a tap.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    timeOutDone = true;
                    toMainActivity();
                    break;
            }
        }
    };

    /**
     * The load flags are cleared again by showConnectionError, so after a failed round both
     * requests must complete again.
     */
    private boolean configLoaded = false;

    private boolean colorConfigLoaded = false;

    private boolean timeOutDone = false;

    /**
     * True once the reload dialog has been shown in the current round, so two failing requests
     * open it only once.
     */
    private boolean reloadShowed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        findViewById(R.id.splash_image_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClicked) {
                    // Drops the pending delayed timeout and sends message 0 now, ending the wait
                    // early.
                    handler.removeMessages(0);
                    handler.sendEmptyMessage(0);
                    isClicked = true;
                }
            }
        });

        // Only the first matching push extra is forwarded, checked in the order news, product,
        // section. Any of them skips the timed wait, so navigation waits only for the configs.
        if (getIntent().hasExtra(Push.EXTRA_NEWS_ID)) {
            args.putString(Push.EXTRA_NEWS_ID, getIntent().getStringExtra(Push.EXTRA_NEWS_ID));
            timeOutDone = true;
        } else if (getIntent().hasExtra(Push.EXTRA_PRODUCT_ID)) {
            args.putString(Push.EXTRA_PRODUCT_ID, getIntent().getStringExtra(Push.EXTRA_PRODUCT_ID));
            timeOutDone = true;
        } else if (getIntent().hasExtra(Push.EXTRA_SECTION_ID)) {
            args.putString(Push.EXTRA_SECTION_ID, getIntent().getStringExtra(Push.EXTRA_SECTION_ID));
            timeOutDone = true;
        } else {
            // Without a push extra, the splash stays at least 3000 ms unless tapped.
            handler.sendEmptyMessageDelayed(0, 3000);
        }
        reload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A pending timeout would otherwise try to start the main screen after this activity is
        // gone.
        handler.removeMessages(0);
    }

    private void toMainActivity() {
        // Each of the three completions calls this method, and only the last one to arrive finds
        // all flags set.
        if (colorConfigLoaded && configLoaded && timeOutDone) {
            Intent intent = new Intent(this, MainFragmentActivity.class);
            intent.putExtras(args);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Requests both configs again. This is also the Reloadable entry point, so the screen can
     * retry after a failure.
     */
    @Override
    public void reload() {
        if (Utils.isOnline(this)) {
            reloadShowed = false;
            RestAPI.receiveConfig(this, new VolleyCallback<Config>() {
                @Override
                public void success(Map<String, String> headers, Config entity) {
                    configLoaded = true;

                    toMainActivity();
                }

                @Override
                public void error(VolleyError error) {
                    // On a network error a previously stored config is acceptable, and it counts
                    // as loaded. Only when none exists is the reload dialog shown.
                    if (Config.getInstance(SplashActivity.this) == null) {
                        if (!reloadShowed) {
                            showConnectionError();
                        }
                    } else {
                        configLoaded = true;

                        toMainActivity();
                    }
                }
            });

            RestAPI.receiveColorConfig(this, new VolleyCallback<ColorConfig>() {
                @Override
                public void success(Map<String, String> headers, ColorConfig entity) {
                    colorConfigLoaded = true;

                    toMainActivity();
                }

                @Override
                public void error(VolleyError error) {
                    // Same fallback as for the main config: an existing stored color config counts
                    // as loaded.
                    if (ColorConfig.getInstance(SplashActivity.this) == null) {
                        if (!reloadShowed) {
                            showConnectionError();
                        }
                    } else {
                        colorConfigLoaded = true;

                        toMainActivity();
                    }
                }
            });
        } else {
            // Offline, no request is made and the reload dialog is shown directly.
            showConnectionError();
        }
    }

    private void showConnectionError() {
        reloadShowed = true;
        // Both flags are cleared even if one request had already succeeded, so the next reload
        // must satisfy both again.
        colorConfigLoaded = false;
        configLoaded = false;

        AppUtils.showReloadDialog(this);
    }
}
