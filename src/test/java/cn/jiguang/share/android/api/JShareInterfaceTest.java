/*
 * Robolectric tests of the public JShareInterface against the StandIn platform from the test
 * settings. setUp fakes a signed app with one installed text receiver and re-initialises the
 * library, so each test starts with fresh platforms. Every action answers asynchronously, so tests
 * pass an Answer and wait on its latch and then on the action thread. Only then do they inspect
 * the listener's fields, the started intent or the reports sent to JCoreInterface. The tests pin
 * the error code for each failed check, the token lifecycle in PlatformDb, and Logger's debug
 * gating.
 */
package cn.jiguang.share.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.util.Log;

import cn.jiguang.api.JAction;
import cn.jiguang.api.JCoreInterface;
import cn.jiguang.api.SdkType;
import cn.jiguang.share.android.helper.JShareAction;
import cn.jiguang.share.android.model.AccessTokenInfo;
import cn.jiguang.share.android.model.BaseResponseInfo;
import cn.jiguang.share.android.utils.DeviceInfo;
import cn.jiguang.share.android.utils.Logger;
import cn.jiguang.share.standin.StandInPlatform;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class JShareInterfaceTest {

    /**
     * The package that answers ACTION_SEND; removing its resolver makes StandIn's client count as
     * not installed.
     */
    private static final String SEND_APP = "org.example.messenger";

    private Application app;

    /** What a listener was told. */
    abstract static class Answer {
        /**
         * Count 1: the first callback of any kind releases await, and later callbacks are not
         * waited for.
         */
        final CountDownLatch done = new CountDownLatch(1);
        Platform platform;
        int action;
        /**
         * Stays 0 unless onError ran, so a successful answer reads as 0 in shareError.
         */
        int errorCode;
        Object data;

        void complete(Platform platform, int action, Object data) {
            this.platform = platform;
            this.action = action;
            this.data = data;
            done.countDown();
        }

        public void onError(Platform platform, int action, int errorCode, Throwable error) {
            this.platform = platform;
            this.action = action;
            this.errorCode = errorCode;
            done.countDown();
        }

        /**
         * Records nothing, so after a cancel, platform and action keep their defaults.
         */
        public void onCancel(Platform platform, int action) {
            done.countDown();
        }

        /** Waits for the answer, then for the action's thread, which reports after the answer. */
        Answer await() throws InterruptedException {
            assertTrue("no answer", done.await(5, TimeUnit.SECONDS));
            // Scans every live thread because the test has no handle on the thread the library
            // started; joining a thread that has already ended returns at once.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof PlatformActionThread) {
                    thread.join(5000);
                }
            }
            return this;
        }
    }

    /**
     * Both subclasses only adapt onComplete to the shared complete method, so one Answer type
     * serves each listener interface.
     */
    static class ShareAnswer extends Answer implements PlatActionListener {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
            complete(platform, action, data);
        }
    }

    static class AuthAnswer extends Answer implements AuthListener {
        @Override
        public void onComplete(Platform platform, int action, BaseResponseInfo data) {
            complete(platform, action, data);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Robolectric gives each test a new Application, so everything below rebuilds state for
        // it.
        app = RuntimeEnvironment.getApplication();
        // a device's state: the app is signed, and one installed app answers ACTION_SEND with text
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("abcd")};
        ResolveInfo sender = new ResolveInfo();
        sender.activityInfo = new ActivityInfo();
        sender.activityInfo.packageName = SEND_APP;
        sender.activityInfo.name = SEND_APP + ".SendActivity";
        // Registered for exactly the intent that sendIntent builds; removals must use an equal
        // intent to find it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(sendIntent(), sender);
        // each test's application gets its own platforms
        setPlatformManager(null);
        // Runs after the reset, so the platforms are built for this test's Application.
        JShareInterface.init(app);
    }

    private static Intent sendIntent() {
        return new Intent(Intent.ACTION_SEND).setType("text/plain");
    }

    /**
     * Writes the private static field directly; a null receiver is how set reaches a static. A
     * null value is the pre-init state that callsBeforeInitAnswerUnfinishedInit relies on.
     */
    private static void setPlatformManager(Object manager) throws Exception {
        Field field = JShareInterface.class.getDeclaredField("platformManager");
        field.setAccessible(true);
        field.set(null, manager);
    }

    private static ShareParams text(String text) {
        ShareParams params = new ShareParams();
        params.setText(text);
        return params;
    }

    /**
     * Returns 0 when the answer was a completion or a cancel, since only onError sets errorCode.
     */
    private static int shareError(String name, ShareParams params) throws InterruptedException {
        ShareAnswer answer = new ShareAnswer();
        JShareInterface.share(name, params, answer);
        return answer.await().errorCode;
    }

    /**
     * Signs in to StandIn with no scopes and returns the token the listener got; when a valid
     * sign-in is saved, this is the saved one.
     */
    private static AccessTokenInfo authorize() throws InterruptedException {
        AuthAnswer answer = new AuthAnswer();
        JShareInterface.authorize("StandIn", answer);
        answer.await();
        assertEquals(Platform.ACTION_AUTHORIZING, answer.action);
        return (AccessTokenInfo) answer.data;
    }

    @Test
    public void initRegistersAndCreatesTheEnabledPlatforms() {
        // init both registers with the core SDK and sets up device info.
        assertTrue(JCoreInterface.isRegistered());
        assertTrue(DeviceInfo.getInstance().isInit());
        assertEquals(Collections.singletonList("StandIn"), JShareInterface.getPlatformList());
        assertEquals("standin-app-key", JShareInterface.getFieldByName("StandIn", "AppKey"));
        // A disabled entry's fields stay readable even though it has no Platform, and unknown
        // names give null.
        assertEquals("false", JShareInterface.getFieldByName("Disabled", "Enable"));
        assertNull(JShareInterface.getFieldByName("Nope", "AppKey"));
    }

    @Test
    public void callsBeforeInitAnswerUnfinishedInit() throws Exception {
        // Clearing the manager after setUp reproduces the state before init.
        setPlatformManager(null);
        // Actions still answer through onError instead of throwing, while the queries below fall
        // back to empty, null or false.
        assertEquals(ErrorCodeEnum.UNFINISHED_INIT.getCode(), shareError("StandIn", text("hi")));
        AuthAnswer auth = new AuthAnswer();
        JShareInterface.authorize("StandIn", auth);
        assertEquals(ErrorCodeEnum.UNFINISHED_INIT.getCode(), auth.await().errorCode);
        assertTrue(JShareInterface.getPlatformList().isEmpty());
        assertNull(JShareInterface.getFieldByName("StandIn", "AppKey"));
        assertFalse(JShareInterface.isClientValid("StandIn"));
        assertFalse(JShareInterface.isAuthorize("StandIn"));
    }

    @Test
    public void clientAndAuthorizeSupportComeFromThePlatform() {
        assertTrue(JShareInterface.isClientValid("StandIn"));
        assertTrue(JShareInterface.isSupportAuthorize("StandIn"));
        assertFalse(JShareInterface.isClientValid(""));
        assertFalse(JShareInterface.isSupportAuthorize("Nope"));
        // Client validity is looked up live, so dropping the resolver flips it within the same
        // test.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(sendIntent(), SEND_APP);
        assertFalse(JShareInterface.isClientValid("StandIn"));
    }

    @Test
    public void shareStartsSendAndReportsStartAndSuccess() throws Exception {
        // Reports accumulate in JCoreInterface across tests, so only those after this mark are
        // checked.
        int reportsBefore = JCoreInterface.getReports().size();
        ShareAnswer answer = new ShareAnswer();
        JShareInterface.share("StandIn", text("hello"), answer);
        // Waiting also joins the action thread, so the SUCCESS report exists before the assertions
        // below.
        answer.await();

        assertEquals(Platform.ACTION_SHARE, answer.action);
        assertEquals("StandIn", answer.platform.getName());
        assertEquals("hello", ((HashMap<?, ?>) answer.data).get("text"));
        // The share is delivered by starting an ACTION_SEND activity that carries the text as
        // EXTRA_TEXT.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("hello", started.getStringExtra(Intent.EXTRA_TEXT));

        List<String> results = new ArrayList<>();
        List<JSONObject> reports = JCoreInterface.getReports();
        for (JSONObject report : reports.subList(reportsBefore, reports.size())) {
            assertEquals("StandIn", report.getString("platform"));
            results.add(report.getString("result"));
        }
        // Exactly two reports, START before SUCCESS, both for StandIn.
        assertEquals(List.of("START", "SUCCESS"), results);
    }

    @Test
    public void shareErrorsReachOnErrorWithTheirCode() throws Exception {
        // Each check has its own code: 40004 for an empty name, 40006 for an unknown one, 40005
        // for a disabled one, 40007 for null or empty params, and 40001 for no receiving app.
        assertEquals(ErrorCodeEnum.MISS_PLATFORM.getCode(), shareError("", text("hi")));
        assertEquals(ErrorCodeEnum.INVALID_PLATFORM.getCode(), shareError("Nope", text("hi")));
        assertEquals(ErrorCodeEnum.DISABLED_PLATFORM.getCode(), shareError("Disabled", text("hi")));
        assertEquals(ErrorCodeEnum.MISS_SHARE_PARAMS.getCode(), shareError("StandIn", null));
        assertEquals(ErrorCodeEnum.MISS_SHARE_PARAMS.getCode(), shareError("StandIn", new ShareParams()));
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(sendIntent(), SEND_APP);
        assertEquals(ErrorCodeEnum.NOT_INSTALL_APP.getCode(), shareError("StandIn", text("hi")));
        // None of the failed shares started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void authorizeSignsInOnceThenServesTheSavedToken() throws Exception {
        AuthAnswer first = new AuthAnswer();
        // The first sign-in passes a scope list and gets a new token, after which isAuthorize is
        // true.
        JShareInterface.authorize("StandIn", new String[]{"basic"}, first);
        AccessTokenInfo issued = (AccessTokenInfo) first.await().data;
        assertNotNull(issued.getToken());
        assertTrue(JShareInterface.isAuthorize("StandIn"));

        // The second call is answered from the saved sign-in, and every field, lifetime included,
        // matches the first.
        AccessTokenInfo saved = authorize();
        assertEquals(issued.getToken(), saved.getToken());
        assertEquals(issued.getOpenid(), saved.getOpenid());
        assertEquals(issued.getRefeshToken(), saved.getRefeshToken());
        assertEquals(issued.getExpiresIn(), saved.getExpiresIn());
    }

    @Test
    public void anExpiredTokenIsNotAuthorizedAndSignsInAgain() throws Exception {
        AuthAnswer answer = new AuthAnswer();
        JShareInterface.authorize("StandIn", answer);
        String token = ((AccessTokenInfo) answer.await().data).getToken();
        ((AbsPlatform) answer.platform).getDb().setExpiresIn(0);

        // setExpiresIn(0) set the deadline to the current time, and isValid needs the clock
        // strictly before it, so the token already counts as expired.
        assertFalse(JShareInterface.isAuthorize("StandIn"));
        // An expired sign-in is not reused: authorizing again issues a different token and
        // restores isAuthorize.
        assertNotEquals(token, authorize().getToken());
        assertTrue(JShareInterface.isAuthorize("StandIn"));
    }

    @Test
    public void removeAuthorizeForgetsTheSignIn() throws Exception {
        authorize();
        AuthAnswer removed = new AuthAnswer();
        JShareInterface.removeAuthorize("StandIn", removed);
        removed.await();
        // Removal answers with its own action and no data.
        assertEquals(Platform.ACTION_REMOVE_AUTHORIZING, removed.action);
        assertNull(removed.data);
        assertFalse(JShareInterface.isAuthorize("StandIn"));
    }

    @Test
    public void getUserInfoNamesTheSignedInUserElseErrs() throws Exception {
        // The sign-in's openid is the id that the user-info response is expected to contain.
        String userId = authorize().getOpenid();
        AuthAnswer info = new AuthAnswer();
        JShareInterface.getUserInfo("StandIn", info);
        info.await();
        assertEquals(Platform.ACTION_USER_INFO, info.action);
        assertTrue(((BaseResponseInfo) info.data).getOriginData().contains(userId));

        // Its answer is not awaited; the test relies on the removal being in effect by the time
        // getUserInfo checks the sign-in.
        JShareInterface.removeAuthorize("StandIn", new AuthAnswer());
        AuthAnswer signedOut = new AuthAnswer();
        JShareInterface.getUserInfo("StandIn", signedOut);
        // Without a sign-in, user info fails with 40008.
        assertEquals(ErrorCodeEnum.NOT_AUTHORIZED.getCode(), signedOut.await().errorCode);
    }

    @Test
    public void debugModeGatesTheQuietLogs() {
        // Clears logs from earlier tests so the tag holds only this test's output.
        ShadowLog.clear();
        JShareInterface.setDebugMode(false);
        Logger.d("JShareInterfaceTest", "quiet");
        Logger.ee("JShareInterfaceTest", "always");
        JShareInterface.setDebugMode(true);
        Logger.w("JShareInterfaceTest", "debugging");
        // Debug mode is switched off again so the quiet logs stay silent in later tests.
        JShareInterface.setDebugMode(false);

        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JShareInterfaceTest")) {
            messages.add(item.msg);
        }
        // d was dropped while debug was off, ee printed regardless, and w printed once debug was
        // on.
        assertEquals(List.of("always", "debugging"), messages);
        // The second item is w's, logged at WARN level.
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("JShareInterfaceTest").get(1).type);
    }

    @Test
    public void followFriendRunsThePlatformsFollow() throws Exception {
        ShareAnswer answer = new ShareAnswer();
        JShareInterface.share("StandIn", text("hi"), answer);
        // A share's answer supplies the live platform instance that followFriend runs on.
        AbsPlatform platform = (AbsPlatform) answer.await().platform;
        platform.followFriend("friend-1");
        // StandInPlatform records each followed id in order.
        assertEquals(List.of("friend-1"), ((StandInPlatform) platform).getFollowedIds());
    }

    @Test
    public void aListenerOnlyThePlatformHoldsHearsALaterAnswer() throws Exception {
        ShareAnswer first = new ShareAnswer();
        JShareInterface.share("StandIn", text("hi"), first);
        AbsPlatform platform = (AbsPlatform) first.await().platform;

        CountDownLatch answered = new CountDownLatch(1);
        WeakReference<PlatActionListener> probe = listenOnce(platform, answered);
        // GC is requested up to 10 times and stops early only if the listener is collected; since
        // the platform keeps it, the loop normally runs all ten times.
        for (int i = 0; i < 10 && probe.get() != null; i++) {
            System.gc();
        }
        // The count is checked right after this call, so the test requires notifyComplete to reach
        // the listener before returning.
        platform.notifyComplete(Platform.ACTION_SHARE, new HashMap<String, Object>());
        assertEquals(0, answered.getCount());
    }

    /** Hands the platform a listener that nothing else holds, as an app's anonymous listener is. */
    private static WeakReference<PlatActionListener> listenOnce(AbsPlatform platform, CountDownLatch answered) {
        PlatActionListener listener = new ShareAnswer() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
                answered.countDown();
            }
        };
        // The platform now holds the listener, and the returned weak reference lets the caller see
        // whether it gets collected.
        platform.setPlatActionListener(listener);
        return new WeakReference<>(listener);
    }

    @Test
    public void jShareActionIsRegisteredWithTheCoreSdk() throws Exception {
        // The core SDK maps the JSHARE type name to the action class JShareAction.
        Class<?> action = JCoreInterface.getAction(SdkType.JSHARE.name());
        assertSame(JShareAction.class, action);
        JAction hooks = (JAction) action.getDeclaredConstructor().newInstance();
        // A fresh instance claims no commands: command 1 is unsupported, dispatch returns -1, and
        // no binder is offered.
        assertFalse(hooks.isSupportedCMD(1));
        assertEquals(-1, hooks.dispatchMessage(app, 0, 1, null, null));
        assertNull(hooks.getBinderByType("any"));
    }

    @Test
    public void shareParamsUrlSettersStoreTheUrl() {
        ShareParams params = new ShareParams();
        params.setExecuteUrl("app://open");
        assertEquals("app://open", params.getExecuteUrl());
        params.setInstallUrl("https://example.org/app");
        assertEquals("https://example.org/app", params.getInstallUrl());
        // toMap carries the install URL among its values, and this map is what ReportUtils puts
        // into a report's params.
        assertTrue(params.toMap().containsValue("https://example.org/app"));
    }
}
