/*
 * A single-screen demo of the share API. onCreate initialises the library, lists the configured
 * platforms and wires a button whose click shares a fixed text to the platform named StandIn. Each
 * outcome comes back through shareListener, and every callback funnels into show, which posts the
 * text to answerView on the UI thread.
 */
package cn.jiguang.share.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.api.ShareParams;

import java.util.HashMap;

/**
 * The library's example: init, the platform list, and a text shared to the StandIn platform.
 */
public class ExampleActivity extends Activity {

    /**
     * Package-private so ExampleRunner can read the views and click the button directly.
     */
    TextView platformsView;
    TextView answerView;
    Button shareButton;

    /**
     * One listener is reused for every click, and each of its three outcomes replaces answerView's
     * text, so only the latest outcome is visible.
     */
    private final PlatActionListener shareListener = new PlatActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
            show("Shared to " + platform.getName() + ": " + data);
        }

        @Override
        public void onError(Platform platform, int action, int errorCode, Throwable error) {
            show("Share failed, code " + errorCode + ": " + error.getMessage());
        }

        @Override
        public void onCancel(Platform platform, int action) {
            show("Share cancelled");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first: before init the library treats every query as uninitialised, so
        // getPlatformList below would give an empty list.
        JShareInterface.init(this);

        platformsView = new TextView(this);
        platformsView.setText("Platforms: " + JShareInterface.getPlatformList());
        shareButton = new Button(this);
        shareButton.setText("Share to StandIn");
        shareButton.setOnClickListener(v -> share());
        answerView = new TextView(this);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(platformsView);
        layout.addView(shareButton);
        layout.addView(answerView);
        setContentView(layout);
    }

    private void share() {
        ShareParams params = new ShareParams();
        params.setText("Hello from the share example");
        JShareInterface.share("StandIn", params, shareListener);
    }

    // listener answers come on a background thread
    private void show(String text) {
        runOnUiThread(() -> answerView.setText(text));
    }
}
