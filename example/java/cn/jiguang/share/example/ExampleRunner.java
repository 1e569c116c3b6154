/*
 * Drives ExampleActivity under Robolectric and prints what a user would see: the platform list,
 * the button label, the share outcome and the intent the share launched. It first fakes the device
 * state the share needs, then builds the activity, clicks the button, and polls until the
 * listener's answer has reached answerView.
 */
package cn.jiguang.share.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.text.TextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Runs the example under Robolectric (the Android host here) and prints what it shows:
 * mvn -B -q test -Dtest=ExampleRunner
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    @Test
    public void run() throws Exception {
        // the host's state on a device: the app is signed, and one installed app answers ACTION_SEND
        Application app = RuntimeEnvironment.getApplication();
        // Without the ACTION_SEND resolver registered below, the StandIn share would answer
        // NOT_INSTALL_APP instead of starting an activity, as JShareInterfaceTest shows.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("abcd")};
        ResolveInfo messenger = new ResolveInfo();
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.packageName = "org.example.messenger";
        messenger.activityInfo.name = "org.example.messenger.SendActivity";
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messenger);

        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        System.out.println("Example shows: " + activity.platformsView.getText());
        System.out.println("Example clicks: " + activity.shareButton.getText());
        activity.shareButton.performClick();
        // Polls up to 100 times at 50 ms, about 5 seconds in all. The answer is posted to the main
        // looper from another thread, so each round sleeps and then runs the looper's pending
        // tasks, which is where runOnUiThread's update lands.
        for (int i = 0; i < 100 && TextUtils.isEmpty(activity.answerView.getText()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        System.out.println("Example shows: " + activity.answerView.getText());
        // getNextStartedActivity gives null when nothing was launched, so the print guards the
        // extra lookup.
        Intent started = shadowOf(app).getNextStartedActivity();
        System.out.println("Started: " + started + " with text: " + (started == null ? null : started.getStringExtra(Intent.EXTRA_TEXT)));
    }
}
