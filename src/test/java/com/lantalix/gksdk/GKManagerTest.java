/*
 * Robolectric tests that drive GKManager's public calls and screens against an AccountServer
 * started once for the class, with ApiClient pointed at its URL. Every callback appends a short
 * line to results, and helpers pump the main looper until a line appears, so each assertion reads
 * the oldest outcome. GKManager.share() is one object for all tests, so setUp clears its fields
 * and runs a fresh init with the valid key first. Screens are driven by building the activity from
 * the intent the code just started and clicking its buttons.
 */
package com.lantalix.gksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.facebook.login.LoginManager;
import com.qooapp.opensdk.QooAppOpenSDK;
import com.qooapp.opensdk.common.PaymentCallback;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import accountserver.AccountServer;
import sdk.internal.core.ApiClient;
import sdk.internal.core.SdkUtils;

@RunWith(RobolectricTestRunner.class)
public class GKManagerTest {
    /**
     * Shared by every test, so accounts made in one test stay on the server; tests use distinct
     * third-party ids such as g-login and g-bind to keep them apart.
     */
    private static AccountServer server;
    private static String serverUrl;
    private final GKManager gk = GKManager.share();
    /**
     * Filled in callback order, and tests remove from the front.
     */
    private final List<String> results = new ArrayList<>();
    private Application app;
    private Activity game;

    private final GKManager.GKManagerLoginCallback loginCallback = new GKManager.GKManagerLoginCallback() {
        // Format is login, uid, login type, nickname, then the new= and guest= flags, e.g. "login
        // 42 google Gina new=true guest=false"; uid() relies on the uid being the second word.
        public void onSuccess(GKUserInfo u) {
            results.add("login " + u.uid + " " + u.loginType + " " + u.nickname + " new=" + u.isNewUser + " guest=" + u.isGuest);
        }

        public void onFailed(String type, String errorMsg) {
            results.add("login failed " + type + ": " + errorMsg);
        }
    };
    private final GKManager.GKManagerPayCallback payCallback = new GKManager.GKManagerPayCallback() {
        public void onSuccess(String orderId) {
            results.add("paid " + orderId);
        }

        public void onFailed(String errorMsg) {
            results.add("pay failed: " + errorMsg);
        }
    };
    private final GKManager.GKManagerGuestBindCallback bindCallback = new GKManager.GKManagerGuestBindCallback() {
        public void onSuccess() {
            results.add("bound");
        }

        public void onFailed(String errorMsg) {
            results.add("bind failed: " + errorMsg);
        }
    };
    private final GKManager.GKManagerLogoutCallback logoutCallback = new GKManager.GKManagerLogoutCallback() {
        public void onSuccess() {
            results.add("done");
        }

        public void onFailed(String errorMsg) {
            results.add("failed: " + errorMsg);
        }
    };

    @BeforeClass
    public static void startServer() {
        // game1 and key1 are the game id and key this server accepts, and init("wrong") is
        // refused.
        server = new AccountServer("game1", "key1");
        serverUrl = server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // These fields carry over from the previous test on the shared manager, so each one is
        // reset; activityCount matters to the retention test.
        gk.userInfo = null;
        gk.pendingOrder = null;
        gk.payCallback = null;
        gk.localPayCallback = null;
        gk.queryPayCallback = null;
        gk.isQooInitialized = false;
        gk.activityCount = 0;
        gk.loginCallback = loginCallback;
        // Neither store completes a purchase, and no QooApp account is signed in, unless a test
        // turns these on.
        BillingClient.setPays(false);
        QooAppOpenSDK.setPays(false);
        QooAppOpenSDK.setAccount(null, null);
        ApiClient.instance.baseUrl = serverUrl;
        // Plain activity passed as the game's activity to SDK calls.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Every test thus starts with tokens freshly issued by the server.
        assertEquals("init ok", init("key1"));
    }

    private String init(String key) {
        // Cleared first so that a leftover line from earlier in the test is not returned as the
        // init result.
        results.clear();
        gk.initWithCallback(app, game, "game1", key, true, new GKManager.GKManagerInitCallback() {
            public void onSuccess() {
                results.add("init ok");
            }

            public void onFailed(String errorMessage) {
                results.add("init failed: " + errorMessage);
            }
        });
        return next();
    }

    /** Lets the server's reply reach the main thread, then takes the oldest result. */
    private String next() {
        waitFor(() -> !results.isEmpty());
        return results.remove(0);
    }

    private static void waitFor(BooleanSupplier condition) {
        // Runs at most 500 rounds, each idling the main looper, where ApiClient posts replies, and
        // sleeping 10 ms. That gives about five seconds plus idle time before the final assertion
        // fails the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!condition.getAsBoolean()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    private <T extends Activity> T started(Class<T> type) {
        // Pops the next started intent, checks its target class, and builds that activity from it
        // so its extras are visible.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A guest login on the login screen; the bind offer, when shown, is put off. */
    private String guestLogin() {
        Robolectric.buildActivity(GKLoginActivity.class).setup().get().findViewById(R.id.gk_guest).performClick();
        // A guest who is offered binding gets the bind screen instead of an immediate result, so
        // either outcome ends the wait.
        waitFor(() -> !results.isEmpty() || shadowOf(app).peekNextStartedActivity() != null);
        if (results.isEmpty()) {
            started(GKBindAccountActivity.class).findViewById(R.id.gk_later).performClick();
        }
        return results.remove(0);
    }

    private String signIn(GKLoginActivity screen, int button, Intent data) {
        screen.findViewById(button).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        // No data means a cancelled sign-in, whose failure the test expects synchronously; a real
        // sign-in goes through the server and needs next().
        shadowOf(screen).receiveResult(request, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        return data == null ? results.remove(0) : next();
    }

    private static Intent google(String id) {
        // Extras the Google sign-in result carries; the test expects the display name Gina in the
        // login line, and the id keeps each test's Google account separate.
        return new Intent().putExtra("id", id).putExtra("displayName", "Gina").putExtra("idToken", "it-" + id).putExtra("serverAuthCode", "code");
    }

    private static GKOrderInfo order(String productId) {
        // Every field is filled, since googlePlayPay shows that a blank subject is rejected with
        // lack params.
        GKOrderInfo order = new GKOrderInfo();
        order.product_id = productId;
        order.product_order_no = "no-" + productId;
        order.subject = "Gems";
        order.total = "0.99";
        order.game_area = "s1";
        order.game_level = "3";
        order.game_role_id = "r1";
        order.game_role_name = "Hero";
        return order;
    }

    private String uid(String loginResult) {
        // For "login 42 google Gina new=true guest=false" this gives 42.
        return loginResult.split(" ")[1];
    }

    @Test
    public void initRefreshesStoredTokensAndRefusesAWrongKey() {
        guestLogin();
        String refresh = SdkUtils.getPreferences(app).getString("gk_refresh_token", "");
        assertEquals("init ok", init("key1"));
        String renewed = SdkUtils.getPreferences(app).getString("gk_refresh_token", "");
        assertFalse(renewed.isEmpty());
        assertNotEquals(refresh, renewed);
        assertEquals("init failed: invalid app secret", init("wrong"));
    }

    @Test
    public void guestLoginIsSavedAndOffersBindingEveryOtherTime() {
        // The first guest login creates a new user and saves it under gk_user_info. A second guest
        // login shows the bind offer, and choosing later reports the same user as no longer new.
        gk.login(game, loginCallback);
        started(GKLoginActivity.class).findViewById(R.id.gk_guest).performClick();
        String first = next();
        assertTrue(first, first.endsWith(" new=true guest=true"));
        assertTrue(SdkUtils.getPreferences(app).getString("gk_user_info", "").contains(uid(first)));

        Robolectric.buildActivity(GKLoginActivity.class).setup().get().findViewById(R.id.gk_guest).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        started(GKBindAccountActivity.class).findViewById(R.id.gk_later).performClick();
        assertEquals(first.replace("new=true", "new=false"), next());
    }

    @Test
    public void googleLoginAndCancel() {
        // A cancel is reported as a Google failure, and a later success on the same screen
        // finishes it.
        gk.login(game, loginCallback);
        GKLoginActivity screen = started(GKLoginActivity.class);
        assertEquals("login failed google: sign in cancelled", signIn(screen, R.id.gk_google, null));
        String user = signIn(screen, R.id.gk_google, google("g-login"));
        assertTrue(user, user.endsWith(" google Gina new=true guest=false"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void facebookLoginAndCancel() {
        gk.login(game, loginCallback);
        GKLoginActivity screen = started(GKLoginActivity.class);
        assertEquals("login failed facebook: cancelled", signIn(screen, R.id.gk_facebook, null));
        // The login line is expected to carry facebook+fb-login as the nickname for user id
        // fb-login.
        String user = signIn(screen, R.id.gk_facebook, new Intent().putExtra("user_id", "fb-login").putExtra("token", "t"));
        assertTrue(user, user.endsWith(" facebook facebook+fb-login new=true guest=false"));
    }

    @Test
    public void savedUserLogsInAutomaticallyAfterRestart() {
        String user = guestLogin();
        // Clearing userInfo and initialising again acts like a restart. Login then goes through
        // GKLoginHandleActivity, which reports the saved user synchronously before finishing, so
        // no next() is needed.
        gk.userInfo = null;
        init("key1");
        gk.login(game, loginCallback);
        assertTrue(started(GKLoginHandleActivity.class).isFinishing());
        assertEquals(user, results.remove(0));
    }

    @Test
    public void qooLoginWithAndWithoutAccount() {
        // With no QooApp account the failure comes back synchronously; with one, login goes
        // through the server and marks QooApp initialised.
        gk.qooLogin(game, loginCallback);
        assertEquals("login failed qoo: no QooApp account", results.remove(0));
        QooAppOpenSDK.setAccount("q-login", "Quinn");
        gk.qooLogin(game, loginCallback);
        String user = next();
        assertTrue(user, user.endsWith(" qoo Quinn new=true guest=false"));
        assertTrue(gk.isQooInitialized);
    }

    @Test
    public void bindFromScreenKeepsTheGuestUser() {
        String guest = guestLogin();
        // bind opens the login screen with bind=true, and a Google sign-in there binds the guest
        // instead of logging in.
        gk.bind(game, bindCallback);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("bind", false));
        GKLoginActivity screen = Robolectric.buildActivity(GKLoginActivity.class, intent).setup().get();
        screen.findViewById(R.id.gk_google).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, google("g-bind"));
        assertEquals("bound", next());
        assertTrue(screen.isFinishing());

        // Logging in later with the bound Google id returns the guest's uid, now without the guest
        // flag.
        gk.mLoginComplete(app, null, true, "google", "Gina", "g-bind", "t", "", "", "");
        String user = next();
        assertEquals(uid(guest), uid(user));
        assertTrue(user, user.endsWith("guest=false"));
    }

    @Test
    public void directBindRefusesAnAccountAnotherUserHolds() {
        guestLogin();
        // The Facebook id is bound to this guest first, so after switching to another user the
        // same id is refused.
        gk.bind("Fay", "facebook", "fb-held", bindCallback);
        assertEquals("bound", next());
        gk.mLoginComplete(app, null, true, "google", "Gina", "g-other", "t", "", "", "");
        next();
        gk.bind("Fay", "facebook", "fb-held", bindCallback);
        assertTrue(next().startsWith("bind failed"));
    }

    @Test
    public void logoutAndDeleteEndTheUser() {
        String guest = guestLogin();
        // Logout clears the user and stored token, and a second logout, now without a token, is
        // refused by the server.
        gk.logout(game, logoutCallback);
        assertEquals("done", next());
        assertNull(gk.getLoginUserInfo());
        assertEquals("", SdkUtils.getPreferences(app).getString("gk_access_token", ""));
        gk.logout(game, logoutCallback);
        assertEquals("failed: invalid token", next());

        // A guest login after logout returns the same user, no longer new. After deleteUser the
        // saved user is gone, and the next guest login gets a new uid flagged new.
        assertEquals(guest.replace("new=true", "new=false"), guestLogin());
        gk.deleteUser(game, logoutCallback);
        assertEquals("done", next());
        assertFalse(SdkUtils.getPreferences(app).contains("gk_user_info"));
        String again = guestLogin();
        assertNotEquals(uid(guest), uid(again));
        assertTrue(again, again.contains("new=true"));
    }

    @Test
    public void unreachableServerReachesOnFailed() {
        // Port 1 on loopback refuses the connection, so onFailed gets exception text beginning
        // java.net.ConnectException, with an empty login type.
        ApiClient.instance.baseUrl = "http://127.0.0.1:1";
        gk.mLoginComplete(app, null, true, "", "", "", "", "", "", "");
        assertTrue(next().startsWith("login failed : java.net.ConnectException"));
    }

    @Test
    public void googlePlayPay() {
        // A missing field fails synchronously, before any login or store call.
        GKOrderInfo incomplete = order("gem");
        incomplete.subject = "";
        gk.pay(game, "google", incomplete, payCallback);
        assertEquals("pay failed: lack params", results.remove(0));

        guestLogin();
        gk.pay(game, "google", order("gem"), payCallback);
        // With the store not paying, the handler screen starts, but no result arrives and
        // pendingOrder ends up cleared.
        started(GKPayHandleActivity.class);
        assertNull(gk.pendingOrder);
        assertTrue(results.isEmpty());

        BillingClient.setPays(true);
        gk.pay(game, "google", order("gem"), payCallback);
        // Once the store pays, the handler finishes at once and the server verifies the purchase,
        // giving an order id starting with GK; the consumed purchase no longer shows in a query.
        assertTrue(started(GKPayHandleActivity.class).isFinishing());
        assertTrue(next().startsWith("paid GK"));
        assertNull(gk.pendingOrder);
        assertEquals(0, queryPurchases().size());
    }

    private List<Purchase> queryPurchases() {
        List<Purchase> found = new ArrayList<>();
        // queryAndConsumePurchase must return true, and it hands any purchases it finds to the
        // consumer.
        assertTrue(gk.queryAndConsumePurchase(found::addAll));
        return found;
    }

    @Test
    public void qooPay() {
        // After a QooApp login, a QooApp payment finishes the handler screen, is verified, and
        // clears pendingOrder.
        QooAppOpenSDK.setAccount("q-pay", "Quinn");
        gk.qooLogin(game, loginCallback);
        next();
        QooAppOpenSDK.setPays(true);
        gk.pay(game, "qoo", order("qgem"), payCallback);
        assertTrue(started(GKPayHandleActivity.class).isFinishing());
        assertTrue(next().startsWith("paid GK"));
        assertNull(gk.pendingOrder);
    }

    @Test
    public void localGooglePayHandsOnTheTokenAndConsumes() {
        // Local pay reports the purchase to payCallback synchronously, and after the next login no
        // purchase is left unconsumed.
        BillingClient.setPays(true);
        gk.localGooglePay(game, order("local"), payCallback);
        assertTrue(results.remove(0).startsWith("paid "));
        gk.localPayCallback = null;
        guestLogin();
        assertEquals(0, queryPurchases().size());
    }

    @Test
    public void queryAndConsumePurchaseVerifiesLeftoverPurchases() {
        BillingClient.setPays(true);
        // The purchase is made with no user logged in. A query after login finds it once, and
        // waiting until the query is empty shows its verification consumed it, while payCallback
        // hears nothing.
        gk.payActivity = game;
        gk.startGooglePay(order("left"));
        guestLogin();
        gk.payCallback = payCallback;
        List<Purchase> left = queryPurchases();
        assertEquals(1, left.size());
        assertTrue(left.get(0).getOriginalJson().contains("\"left\""));
        waitFor(() -> queryPurchases().isEmpty());
        assertTrue(results.isEmpty());
    }

    @Test
    public void qooRestoreVerifiesLeftoverPurchases() {
        // A purchase made straight through QooApp is verified and reported on the first restore;
        // the second restore finds nothing and reports nothing.
        QooAppOpenSDK.setPays(true);
        QooAppOpenSDK.getInstance().purchase(new PaymentCallback() {
            public void onComplete(String s) {
            }

            public void onCancel() {
            }

            public void onError(String s) {
            }
        }, game, "qleft", "o1", "");
        guestLogin();
        gk.payCallback = payCallback;
        gk.qooQueryAndConsumePurchase();
        assertTrue(next().startsWith("paid GK"));
        gk.qooQueryAndConsumePurchase();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
    }

    private static boolean logged(String tag, String... parts) {
        // True when one log line for the tag contains every part.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> {
            for (String part : parts) {
                if (!l.msg.contains(part)) return false;
            }
            return true;
        });
    }

    @Test
    public void eventsReachTheirServices() {
        Map<String, Object> params = new HashMap<>();
        params.put("level", 7);
        gk.adjustTrackEvent(game, "adj1", params);
        gk.adjustTrackPurchaseEvent(game, "adj2", null, 1.5, "USD", "o9");
        gk.afTrackEvent(game, "af1", params);
        Bundle bundle = new Bundle();
        bundle.putString("item", "sword");
        gk.fbTrackEvent(game, "fb1", bundle);
        gk.firebaseTrackEvent(game, "fire1", bundle);
        gk.logCompleteTutorialEvent(game, "tut", "t1", true);
        gk.logAchieveLevelEvent(game, "12");
        gk.logInitiateCheckoutEvent(game, "gems", "c1", "pack", 2, true, "EUR", 4.5);
        gk.logPurchase(game, 9.5, "JPY", new Bundle());
        gk.logUnlockAchievementEvent(game, "first blood", "badge");
        assertTrue(logged("Adjust", "adj1", "level=7"));
        assertTrue(logged("Adjust", "adj2", "1.5", "USD", "o9"));
        assertTrue(logged("AppsFlyer", "af1", "level=7"));
        assertTrue(logged("Facebook", "fb1", "item=sword"));
        assertTrue(logged("Firebase", "fire1", "item=sword"));
        assertTrue(logged("Facebook", "fb_completed_tutorial", "t1"));
        assertTrue(logged("Facebook", "fb_mobile_level_achieved", "12"));
        assertTrue(logged("Facebook", "fb_mobile_initiated_checkout", "4.5", "EUR", "c1"));
        assertTrue(logged("Facebook", "fb_mobile_purchase", "9.5", "JPY"));
        assertTrue(logged("Facebook", "fb_mobile_achievement_unlocked", "first blood"));
    }

    @Test
    public void retentionIsSentOnceOnTheNextDay() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        // Built from Calendar fields as they are, so the month is zero-based; the stored
        // first-launch date becomes yesterday.
        String yesterday = cal.get(Calendar.YEAR) + "-" + cal.get(Calendar.MONTH) + "-" + cal.get(Calendar.DATE);
        SdkUtils.getPreferences(app).edit().putString("gk_first_launch_date", yesterday).apply();
        Robolectric.buildActivity(Activity.class).setup();
        // activityCount is reset between the two activity setups, and the test expects a single
        // Firebase retained event across both.
        gk.activityCount = 0;
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(1, ShadowLog.getLogsForTag("Firebase").stream().filter(l -> l.msg.contains("retained")).count());
        assertTrue(logged("AppsFlyer", "retained"));
        assertTrue(logged("Adjust", "mem8j2"));
    }

    @Test
    public void webPageResultReachesWebCallback() {
        // openActivity opens WebActivity on a fixed page, and calling onResult on the object
        // registered as GKSDK acts as the page would.
        gk.openActivity(game, (code, msg) -> results.add(code + " " + msg));
        WebActivity page = started(WebActivity.class);
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://h5.rd.example/week", shadowOf(webView).getLastLoadedUrl());
        ((WebActivity) shadowOf(webView).getJavascriptInterface("GKSDK")).onResult("0", "claimed");
        // On the main thread, runOnUiThread runs its block at once, so the result is already in
        // results.
        assertEquals("0 claimed", results.remove(0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void sharingSendsTextAndImageToTheApp() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        gk.twitterShare(game, "Join me", "https://pic.example/1.png", bitmap);
        gk.whatsappShare(game, "Join me", "https://pic.example/1.png", null);
        gk.facebookShare(game, "My photo", bitmap);
        // Listed in reverse of the share calls, the order the test pops them in; only the WhatsApp
        // share, sent without a bitmap, has no image stream.
        String[][] expected = {{"com.facebook.katana", "My photo"}, {"com.whatsapp", "Join me https://pic.example/1.png"},
                {"com.twitter.android", "Join me https://pic.example/1.png"}};
        for (String[] e : expected) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, intent.getAction());
            assertEquals(e[0], intent.getPackage());
            assertEquals(e[1], intent.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals(!e[0].equals("com.whatsapp"), intent.hasExtra(Intent.EXTRA_STREAM));
        }
    }
}
