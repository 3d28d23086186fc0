/*
 * Checks the service bridges that the game script calls on AppActivity and its ad helpers, running
 * under Robolectric: social login and sharing, Google sign-in, analytics reporting, dynamic links,
 * location lookup and rewarded video ads. Script traffic is read back from ShadowLog entries under
 * the bridge tag. js() first drains the main looper so posted callbacks run, then clears the log,
 * so each js() or events() call sees only what happened since the previous one. setUp builds a
 * fresh activity with no current access token and discards its startup output. Activity results
 * are answered through answer(), which must follow the call that started the activity.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScriptServicesTest {
    /**
     * Group 1 is the event name, group 2 the numeric result and group 3 the data string. Inside
     * the logged setUserData literal the inner quotes are escaped, so each backslash-quote pair in
     * the script is spelled with four backslashes here. Because dot does not cross newlines, a
     * match never spans two logged lines.
     */
    private static final Pattern EVENT = Pattern.compile(
            "EventCustom\\(\"([^\"]*)\".*?\\\\\"result\\\\\": (\\d+).*?\\\\\"data\\\\\": \\\\\"([^\\\\]*)\\\\\"");
    AppActivity activity;
    ShadowActivity sa;

    @Before
    public void setUp() {
        // The current token is static SDK state, so it is reset before the activity starts;
        // otherwise a login left over from an earlier test would make isLoggedIn true.
        AccessToken.setCurrentAccessToken(null);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        sa = shadowOf(activity);
        // Discards whatever the activity sent to the script during startup, so each test compares
        // only its own output.
        js();
    }

    /** What the script game received since the last call, one script a line. */
    static String js() {
        // Bridge calls may be posted to the main thread; idling runs them so their log lines exist
        // before the read.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder b = new StringBuilder();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) b.append(i.msg).append('\n');
        // clear wipes every tag, not just the bridge tag, so a later lastLog only sees lines
        // logged after the most recent js() call.
        ShadowLog.clear();
        return b.toString();
    }

    /**
     * The trailing newline matches the line-per-entry joining in js(), so concatenated call()
     * strings compare directly against one js() result.
     */
    static String call(String f, String args) {
        return "jsb[\"__REGFUN__\"][\"" + f + "\"].apply(null,[" + args + "]);\n";
    }

    /** The dispatched events as "name result data;", data decoded. */
    static String events() {
        // The data group is base64 and is decoded here, so expected strings hold readable JSON.
        // For example a cancelled login with empty data prints as "fb 1 ;".
        Matcher m = EVENT.matcher(js());
        StringBuilder b = new StringBuilder();
        while (m.find()) b.append(m.group(1)).append(' ').append(m.group(2)).append(' ')
                .append(new String(Base64.getDecoder().decode(m.group(3)))).append(';');
        return b.toString();
    }

    /**
     * Throws IndexOutOfBoundsException if nothing was logged under the tag since the last clear.
     */
    static String lastLog(String tag) {
        List<ShadowLog.LogItem> l = ShadowLog.getLogsForTag(tag);
        return l.get(l.size() - 1).msg;
    }

    /**
     * Registers the package with the shadow package manager, so installed-app checks succeed; the
     * share test uses this to switch from "nothing started" to a started share activity.
     */
    static void install(String pkg) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
    }

    /**
     * Takes the next activity started for result and feeds the code and data back to it. It
     * returns the request so the caller can assert the extras it carried, and it throws if nothing
     * was started.
     */
    private Intent answer(int code, Intent data) {
        Intent req = sa.getNextStartedActivityForResult().intent;
        sa.receiveResult(req, code, data);
        return req;
    }

    @Test
    public void facebook() {
        // With no permission list the login asks for public_profile and email; an explicit comma
        // list is split into separate permissions.
        AppActivity.login("fb");
        assertEquals(Arrays.asList("public_profile", "email"), answer(Activity.RESULT_CANCELED, null).getStringArrayListExtra("permissions"));
        AppActivity.login("fb", "email,user_friends");
        assertEquals(Arrays.asList("email", "user_friends"),
                answer(Activity.RESULT_OK, new Intent().putExtra("com.facebook.error", "denied")).getStringArrayListExtra("permissions"));
        AppActivity.login("fb");
        answer(Activity.RESULT_OK, new Intent().putExtra("access_token", "t").putExtra("user_id", "42"));
        assertTrue(AppActivity.isLoggedIn());
        AppActivity.getMeProfiles("me");
        AppActivity.getFriendProfiles("fr");
        // Trace: cancel gives result 1, an error extra gives 2, a token gives 0. The profile
        // builds its head URL from the user id 42, and the friend list comes back as an empty
        // array.
        assertEquals("fb 1 ;fb 2 ;fb 0 ;me 0 {\"id\":\"42\",\"head\":\"https:\\/\\/graph.facebook.com\\/42\\/picture\"};fr 0 [];", events());

        // Without the app package installed, share starts nothing; after install it starts an
        // activity whose extras carry the quote.
        AppActivity.share("{\"link\":\"https://x.example\"}", "sh");
        assertNull(sa.getNextStartedActivityForResult());
        install("com.facebook.katana");
        AppActivity.share("{\"link\":\"https://x.example\",\"quote\":\"q\"}", "sh");
        assertEquals("q", answer(Activity.RESULT_OK, null).getStringExtra("quote"));
        AppActivity.invite("{\"message\":\"m\",\"id\":\"7\"}", "inv");
        assertEquals("7", answer(Activity.RESULT_CANCELED, null).getStringExtra("data"));
        // After logout, isLoggedIn is false and the profile request reports result 2. That gives
        // the second trace: share ok 0, cancelled invite 1, profile 2.
        AppActivity.logout();
        assertFalse(AppActivity.isLoggedIn());
        AppActivity.getMeProfiles("me");
        assertEquals("sh 0 ;inv 1 ;me 2 ;", events());
    }

    /**
     * Completes a sign-in with full profile extras, leaving an account that getLastSignedInAccount
     * can return.
     */
    private void googleIn() {
        AppActivity.googleLogin("server", "email");
        answer(Activity.RESULT_OK, new Intent().putExtra("id", "g1").putExtra("email", "a@b.example")
                .putExtra("displayName", "Ann").putExtra("photoUrl", "https://p.example/1"));
    }

    @Test
    public void googleSignIn() {
        // Trace of the three attempts: cancel gives 1, a result carrying only a statusCode gives
        // 2, and a full profile gives 0 with name, id, email and the photo URL as head.
        AppActivity.googleLogin("server", "email");
        assertTrue(answer(Activity.RESULT_CANCELED, null).getBooleanExtra("requestEmail", false));
        AppActivity.googleLogin("server", "email");
        answer(Activity.RESULT_OK, new Intent().putExtra("statusCode", 7));
        googleIn();
        assertEquals("google_Login_event 1 ;google_Login_event 2 ;google_Login_event 0 "
                + "{\"name\":\"Ann\",\"id\":\"g1\",\"email\":\"a@b.example\",\"head\":\"https:\\/\\/p.example\\/1\"};", events());
        // googleLogout and revokeAccess each leave no last signed-in account.
        AppActivity.googleLogout();
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        googleIn();
        AppActivity.revokeAccess();
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
    }

    @Test
    public void reportEvents() {
        // The token-based report logs its key/value pair as a map, while the untokened report logs
        // only the event name, under a different tag.
        AppActivity.commonReportEvent("tk1", "uid", "9");
        AppActivity.reportInJavaUnToken("level_up");
        assertEquals("event tk1 {uid=9}", lastLog("Adjust"));
        assertEquals("event level_up", lastLog("AppEventsLogger"));
    }

    @Test
    public void dynamicLinks() {
        // The social config and host must be set before sharing. The share text replaces {0} with
        // a share.php link that carries the URL-encoded short link on the configured host,
        // followed by a random path.
        AppActivity.share2AppSetSocialConfig("T", "D", "https://img.example/i.png");
        AppActivity.share2AppSetHostDoman("https://h.example");
        AppActivity.share2AppShowActivity("https://game.example/p", "Join {0}", "cbShare");
        Intent send = sa.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).matches("Join http://game\\.example/share\\.php\\?url=https%3A%2F%2Fh\\.example%2F\\w+&game_type=1 .*"));
        assertEquals(call("cbShare", "\"1\""), js());
        AppActivity.getShortDeepLink("https://game.example/p", "cbLink");
        // The short path is random, so it is rewritten to X before comparing.
        assertEquals(call("cbLink", "[{\"responseCode\":1,\"extraMessage\":\"https:\\/\\/h.example\\/X\"}]"),
                js().replaceAll("example\\\\/\\w+", "example\\\\/X"));
        // An incoming VIEW intent whose link parameter is the encoded game URL; InviteGetUrlData
        // answers with the decoded link, JSON-quoted inside extraMessage.
        activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://h.example/?link=https%3A%2F%2Fgame.example%2Fp")));
        AppActivity.InviteGetUrlData("cbInv");
        assertEquals(call("cbInv", "[{\"responseCode\":1,\"extraMessage\":\"\\\"https:\\/\\/game.example\\/p\\\"\"}]"), js());
        // With an empty host, short-link creation reports responseCode 0.
        AppActivity.share2AppSetHostDoman("");
        AppActivity.getShortDeepLink("https://game.example/p", "cbLink");
        assertTrue(js().contains("[[{\"responseCode\":0,"));
    }

    /**
     * Geocoder shadow that returns the stored address only when both coordinates match exactly,
     * and an empty list for any other fix. at must be set before the first lookup, or it throws.
     */
    @Implements(Geocoder.class)
    public static class Geo {
        static Address at;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            return at.getLatitude() == lat && at.getLongitude() == lon ? Arrays.asList(at) : Arrays.asList();
        }
    }

    @Test
    @Config(shadows = Geo.class)
    public void location() {
        ShadowLocationManager lm = shadowOf(activity.getSystemService(LocationManager.class));
        Location fix = new Location("gps");
        fix.setLatitude(13.7);
        fix.setLongitude(100.5);
        lm.setLastKnownLocation("gps", fix);
        Geo.at = new Address(Locale.US);
        Geo.at.setLatitude(13.7);
        Geo.at.setLongitude(100.5);
        Geo.at.setCountryName("Thailand");
        Geo.at.setCountryCode("TH");
        Geo.at.setAdminArea("Bangkok");
        Geo.at.setLocality("Bang Rak");
        Geo.at.setFeatureName("Silom");

        // Without permission the lookup leaves the info empty, and applyLocationPermission asks
        // with request code 4.
        assertFalse(AppActivity.checkLocationPermission());
        AppActivity.reqLocationInfo(false);
        assertEquals("", AppActivity.getLocationInfo());
        AppActivity.applyLocationPermission();
        assertEquals(4, sa.getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(AppActivity.checkLocationPermission());
        AppActivity.reqLocationInfo(false);
        // Fields are joined with | as country, code, admin area, locality, an address field left
        // unset (printed as null), and feature name.
        assertEquals("Thailand|TH|Bangkok|Bang Rak|null|Silom", AppActivity.getLocationInfo());
        // With both providers off, the request opens the system location settings instead of
        // answering.
        lm.setProviderEnabled("gps", false);
        lm.setProviderEnabled("network", false);
        AppActivity.reqLocationInfo(false);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, sa.getNextStartedActivity().getAction());
    }

    @Test
    public void googleRewardedAd() {
        GoogleRewardedVideoAdHelper.setTestAdsDeviceIdEx("dev1");
        assertEquals("test device ids: [dev1]", lastLog("MobileAds"));
        // Expected output here: one UnLoad callback, plus a load failure whose message names the
        // empty unit id.
        GoogleRewardedVideoAdHelper.showAdEx("u1", "g1");
        GoogleRewardedVideoAdHelper.loadAdEx("g1", "", "0");
        assertEquals(call("OnRewardedVideoUnLoad", "") + call("OnRewardedVideoAdFailedToLoad", "\"Invalid request: the ad unit id is empty\""), js());
        // One load allows one show, which plays Opened, Rewarded and Closed. The second show finds
        // nothing loaded and sends UnLoad.
        GoogleRewardedVideoAdHelper.loadAdEx("g1", "unit-1", "0");
        GoogleRewardedVideoAdHelper.showAdEx("u1", "g1");
        GoogleRewardedVideoAdHelper.showAdEx("u1", "g1");
        assertEquals(call("OnRewardedVideoOpened", "") + call("OnRewarded", "") + call("OnRewardedVideoClosed", "")
                + call("OnRewardedVideoUnLoad", ""), js());
        // Opens the mediation test suite's home activity.
        GoogleRewardedVideoAdHelper.lunchTestViewEx();
        assertEquals("com.google.android.ads.mediationtestsuite.activities.HomeActivity", sa.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void googleAdCustomDataGoesWithNextShowOnly() {
        // A show for an id with no loaded ad ("none") does not use up the custom data. The first
        // real show sends cd1 and the next one sends null, so the data rides on one successful
        // show only.
        GoogleRewardedVideoAdHelper.setAdCustomDataEx("cd1");
        GoogleRewardedVideoAdHelper.showAdEx("u2", "none");
        for (String sent : new String[] {"cd1", "null"}) {
            GoogleRewardedVideoAdHelper.loadAdEx("g2", "unit-2", "0");
            GoogleRewardedVideoAdHelper.showAdEx("u2", "g2");
            assertEquals("reward verification: ad_unit=unit-2 user_id=u2 custom_data=" + sent, lastLog("RewardedAd"));
        }
    }

    @Test
    public void facebookRewardedAd() {
        FacebookRewardedVideoAdHelper.setTestAdsDeviceIdEx("dev1");
        // A successful load sends Loaded with the caller's id. The first show sends Show,
        // Completed, EarnedReward and Closed, and the second sends UnLoad.
        FacebookRewardedVideoAdHelper.loadAdEx("f1", "placement-1", "user1", "10");
        assertEquals(call("jsOnFBRewardedVideoLoaded", "\"f1\""), js());
        FacebookRewardedVideoAdHelper.showAdEx("f1");
        FacebookRewardedVideoAdHelper.showAdEx("f1");
        assertEquals(call("jsOnFBRewardedVideoShow", "\"f1\"") + call("jsOnFBRewardedVideoCompleted", "\"f1\"")
                + call("jsOnFBRewardedVideoEarnedReward", "\"f1\"") + call("jsOnFBRewardedVideoClosed", "\"f1\"")
                + call("jsOnFBRewardedVideoUnLoad", "\"f1\""), js());
    }

    @Test
    public void facebookAdLoadStates() {
        FacebookRewardedVideoAdHelper fb = FacebookRewardedVideoAdHelper.getInstance();
        // Status trace: -1 before any load, 1 right after loadAdEx (the second call while loading
        // adds no second Loaded line), 2 once js() idles the looper and the load callback runs,
        // and -1 again after a show. An empty placement fails: it sends FailedToLoad, sets status
        // 3, and a show then answers UnLoad.
        assertEquals(-1, FacebookRewardedVideoAdHelper.getAdLoadStatusEx("f2"));
        FacebookRewardedVideoAdHelper.loadAdEx("f2", "placement-2", "u", "1");
        FacebookRewardedVideoAdHelper.loadAdEx("f2", "placement-2", "u", "1");
        assertEquals(1, FacebookRewardedVideoAdHelper.getAdLoadStatusEx("f2"));
        assertEquals(call("jsOnFBRewardedVideoLoaded", "\"f2\""), js());
        assertEquals(2, FacebookRewardedVideoAdHelper.getAdLoadStatusEx("f2"));
        assertFalse(fb.isAdInvalidated("f2"));
        FacebookRewardedVideoAdHelper.showAdEx("f2");
        js();
        assertEquals(-1, FacebookRewardedVideoAdHelper.getAdLoadStatusEx("f2"));
        FacebookRewardedVideoAdHelper.loadAdEx("f3", "", "u", "1");
        assertEquals(call("jsOnFBRewardedVideoFailedToLoad", "\"f3\""), js());
        assertEquals(3, FacebookRewardedVideoAdHelper.getAdLoadStatusEx("f3"));
        FacebookRewardedVideoAdHelper.showAdEx("f3");
        assertEquals(call("jsOnFBRewardedVideoUnLoad", "\"f3\""), js());
    }
}
