/*
 * Acts as the single entry point a game calls to start the SDK, sign users in, take payments and
 * report analytics events. initWithCallback must run first: it stores the Application, starts each
 * third-party library whose id string resource is non-empty, posts the init request, opens the
 * Google Play billing connection and restores the saved user. Login and bind flows open SDK
 * screens whose results come back through mLoginComplete, which exchanges the identity with the
 * server, saves the user and tokens and calls the game's callback. Google Play and QooApp
 * purchases both go to server verification through processPurchase or processQooPurchase. All of
 * this shares mutable public fields on the one INSTANCE, such as the stored callbacks,
 * pendingOrder, connecting and userInfo.
 */
package com.lantalix.gksdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.qooapp.opensdk.QooAppOpenSDK;
import com.qooapp.opensdk.common.PaymentCallback;
import com.qooapp.opensdk.common.QooAppCallback;
import com.tencent.bugly.crashreport.CrashReport;

import sdk.internal.core.BaseActivity;
import sdk.internal.core.AdjustLifecycleCallbacks;
import sdk.internal.core.ConsumeListener;
import sdk.internal.core.PurchaseVerifyCallback;
import sdk.internal.core.QooPurchaseCallback;
import sdk.internal.core.ApiResponse;
import sdk.internal.core.InitResponseHandler;
import sdk.internal.core.LoginResponseHandler;
import sdk.internal.core.LogoutResponseHandler;
import sdk.internal.core.DeleteUserResponseHandler;
import sdk.internal.core.ApiClient;
import sdk.internal.core.SdkLogger;
import sdk.internal.core.SdkUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all SDK state in public fields of one shared instance; the anonymous callbacks in this
 * class reach it through share() or GKManager.this, which are the same object.
 */
public class GKManager {

    /**
     * Created eagerly when the class loads, and share() returns this same object, so INSTANCE and
     * share() can be used interchangeably.
     */
    public static final GKManager INSTANCE = new GKManager();

    public static GKManager share() {
        return INSTANCE;
    }

    /**
     * Copied from the showDebugLog argument of initWithCallback.
     */
    public boolean debugMode = false;

    /**
     * Receives the outcome of the /sys/init request posted by initWithCallback; onFailed gets the
     * error text passed on by the API client.
     */
    public interface GKManagerInitCallback {
        public void onSuccess();

        public void onFailed(String errorMessage);
    }

    /**
     * Receives the result of login or qooLogin; onFailed also gets the login type, which is empty
     * for a guest login.
     */
    public interface GKManagerLoginCallback {
        public void onSuccess(GKUserInfo userInfo);

        public void onFailed(String type, String errorMsg);
    }

    /**
     * Shared by logout and deleteUser.
     */
    public interface GKManagerLogoutCallback {
        public void onSuccess();

        public void onFailed(String errorMsg);
    }

    /**
     * Reports whether a guest account was bound to a third-party login.
     */
    public interface GKManagerGuestBindCallback {
        public void onSuccess();

        public void onFailed(String errorMsg);
    }

    /**
     * Used for both payCallback and localPayCallback; in the local Google flow onSuccess receives
     * the purchase token rather than an order id.
     */
    public interface GKManagerPayCallback {
        public void onSuccess(String orderId);

        public void onFailed(String errorMsg);
    }

    /**
     * Receives the purchases found in the PURCHASED state by queryAndConsumePurchase.
     */
    public interface GKManagerQueryPayCallback {
        public void onSuccess(List<Purchase> list);
    }

    /**
     * Stored in webCallback by openActivity.
     */
    public interface WebCallback {
        public void onResult(String code, String msg);
    }

    /**
     * Replaced on every login and qooLogin call; mLoginComplete reads it through share() to decide
     * whether to post the login to the server or hand the raw result back to the screen.
     */
    public GKManagerLoginCallback loginCallback;
    /**
     * Set by bind(Context, ...); the bind branch of mLoginComplete does nothing while it is null.
     */
    public GKManagerGuestBindCallback bindCallback;
    /**
     * Set by pay; startGooglePay reports every early failure and every failed launch here.
     */
    public GKManagerPayCallback payCallback;
    /**
     * Set by localGooglePay and never cleared in this class; while it is non-null, processPurchase
     * skips server verification for every purchase and consumes it directly.
     */
    public GKManagerPayCallback localPayCallback;
    /**
     * Kept across calls: queryAndConsumePurchase only overwrites it with a non-null argument, so
     * the automatic sweeps started on billing setup also report to the last caller that passed
     * one.
     */
    public GKManagerQueryPayCallback queryPayCallback;
    public WebCallback webCallback;
    public String gameId;
    /**
     * Loaded from string resources during init and empty until then, like userAgreementUrl below.
     */
    public String privacyAgreementUrl = "";
    public String userAgreementUrl = "";
    public String roleId = "";
    /**
     * Attached to every tracking event as the idfa parameter; this class only reads it, so it
     * stays empty unless it is assigned from outside.
     */
    public String idfa = "";
    /**
     * Filled by init; the tracking methods call SdkUtils.getDeviceId afresh instead of reading
     * this field.
     */
    public String deviceId = "";
    public Map adMap;
    /**
     * The signed-in user; isLogin only tests it for null, and saveUserInfo keeps it in step with
     * the copy stored in shared preferences.
     */
    public GKUserInfo userInfo;
    public Application application;
    /**
     * Activity the Play purchase screen is launched from; set by pay and localGooglePay before
     * startGooglePay needs it.
     */
    public Activity payActivity;
    /**
     * Order currently in progress; this class only reads and clears it. While it is non-null pay
     * refuses new orders, and its extras_params becomes the order id sent for verification.
     */
    public GKOrderInfo pendingOrder;
    /**
     * Number of started but not yet stopped activities; a value of zero in onActivityStarted means
     * the app is coming to the foreground.
     */
    public int activityCount = 0;
    /**
     * Created once in initWithCallback; every billing path returns early while it is null.
     */
    public BillingClient billingClient;
    /**
     * Activity given to the latest qooLogin.
     */
    public Activity qooActivity;
    /**
     * Set only after QooApp initialization returns a data map; readyQooPay and logout skip QooApp
     * calls until then.
     */
    public boolean isQooInitialized = false;
    /**
     * True from the first startConnection in init until setup finishes or the service disconnects;
     * startGooglePay and queryAndConsumePurchase refuse to run in the meantime.
     */
    public boolean connecting = false;

    /**
     * Runs the leftover-purchase sweep each time a billing connection comes up.
     */
    public BillingClientStateListener billingStateListener = new BillingClientStateListener() {
        /**
         * 初始化连接成功 Google play
         */
        @Override
        public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
            // Cleared first so that queryAndConsumePurchase below is not blocked by its own
            // connecting check.
            connecting = false;
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Setting the resource gk_disable_query_consume to "1" turns off the automatic
                // sweep on connect; any other value leaves it on.
                if (!"1".equals(application.getString(R.string.gk_disable_query_consume))) {
                    queryAndConsumePurchase(null);
                }
            }
        }

        /**
         * 连接断开
         */
        @Override
        public void onBillingServiceDisconnected() {
            // Cleared so that a later queryAndConsumePurchase or startGooglePay tries to reconnect
            // instead of failing with connecting.
            connecting = false;
        }
    };

    /**
     * Receives the result of every purchase screen launched by startGooglePay.
     */
    public PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        /**
         * 支付完成
         */
        @Override
        public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    // A client that has gone away while the loop runs makes the remaining
                    // purchases be skipped.
                    if (billingClient == null) {
                        continue;
                    }
                    // Purchases still pending are skipped here; only completed ones are verified
                    // and consumed.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        // showToUser is true because the user just paid in this session, unlike
                        // the background history sweep.
                        processPurchase(GKManager.this, purchase, true);
                    }
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                // A cancel frees the order slot so the next pay call is not rejected with current
                // order not null.
                Log.e("current order null", "1");
                pendingOrder = null;
            } else {
                Log.e("current order null", "2");
                pendingOrder = null;
                Log.e("gksdk", billingResult.getDebugMessage());
                // An owned but unconsumed item blocks buying it again, so the history is swept to
                // verify and consume it.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    queryAndConsumePurchase(null);
                }
            }
        }
    };

    /**
     * Verifies and consumes one Google purchase. The original purchase JSON is parsed by Gson into
     * a Map, so JSON numbers arrive as Double values. The order id comes from
     * pendingOrder.extras_params and is empty when no order is pending, as happens during history
     * sweeps. Any early return leaves the purchase unconsumed.
     */
    public static void processPurchase(GKManager manager, Purchase purchase, boolean showToUser) {
        String payload = purchase.getOriginalJson();
        Gson gson = new Gson();
        Map mapPayload = gson.fromJson(payload, Map.class);
        // Empty or unparseable JSON leaves the purchase untouched.
        if (mapPayload == null) {
            return;
        }

        String pid = (String) mapPayload.get("productId");
        Double quantity = (Double) mapPayload.get("quantity");
        String oid = "";
        if (manager.pendingOrder != null) {
            oid = manager.pendingOrder.extras_params;
        }
        // A missing or zero quantity counts as one item: for example
        // {"productId":"gem","quantity":2} gives pid gem and quantity 2.0, while
        // {"productId":"gem"} gives quantity 1.0.
        if (quantity == null || quantity == 0) {
            quantity = 1d;
        }

        // Without a product id nothing is sent or consumed.
        if (TextUtils.isEmpty(pid)) {
            return;
        }

        Log.e("GK Pay Log(c r)", "pid:" + pid + " oid:" + oid);

        // In the local flow the game is told of success with the purchase token before consumption
        // finishes, and no server verification takes place.
        if (manager.localPayCallback != null) {
            manager.localPayCallback.onSuccess(purchase.getPurchaseToken());
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            // Consuming lets the same product be bought again; ConsumeListener handles the consume
            // result.
            manager.billingClient.consumeAsync(consumeParams, new ConsumeListener(manager));
        } else {
            // Server verification needs a signed-in user; otherwise the purchase is left as is for
            // a later query-and-consume.
            if (!manager.isLogin()) {
                return;
            }
            // quantity, pid and showToUser are handed to PurchaseVerifyCallback, which handles the
            // server's reply.
            ApiClient.instance.verifyPurchase(oid, pid, quantity, purchase.getPurchaseToken(), "google_pay", "", new PurchaseVerifyCallback(manager, purchase, quantity, pid, showToUser));
        }
    }

    /**
     * Must run before any other method, since later calls read application, billingClient and the
     * resource ids set up here. Each third-party library is started only when its id string
     * resource is non-empty, and the track methods repeat that check so events for unconfigured
     * libraries are dropped. The server init and the billing connection both run asynchronously;
     * callback fires when the /sys/init request completes, not when billing is ready.
     */
    public void initWithCallback(Application application, Activity context, String gameId, String gameKey, boolean showDebugLog, GKManagerInitCallback callback) {

        debugMode = showDebugLog;
        SdkLogger.log("GKManager", "init");
        this.gameId = gameId;
        this.application = application;

        String gk_bug_id = application.getString(R.string.gk_bugly_id);
        if (!TextUtils.isEmpty(gk_bug_id)) {
            CrashReport.initCrashReport(application, gk_bug_id, false);
        }

        String gk_google_id = application.getString(R.string.gk_google_id);
        if (!TextUtils.isEmpty(gk_google_id)) {
            // Firebase is tied to the Google id resource; the push token fetched next is only
            // written to the log.
            FirebaseApp.initializeApp(application);

            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            if (!task.isSuccessful()) {
                                Log.w("GKManager", "Fetching FCM registration token failed", task.getException());
                                return;
                            }

                            // Get new FCM registration token
                            String token = task.getResult();

                            Log.d("GKManager", token);
                        }
                    });
        }

        String gk_facebook_id = application.getString(R.string.gk_facebook_id);
        if (!TextUtils.isEmpty(gk_facebook_id)) {
            // The app id is set before sdkInitialize so the Facebook SDK starts with it.
            FacebookSdk.setApplicationId(gk_facebook_id);
            FacebookSdk.sdkInitialize(application);
            FacebookSdk.setIsDebugEnabled(showDebugLog);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }

        String gk_appsflyer_id = application.getString(R.string.gk_appsflyer_id);
        if (!TextUtils.isEmpty(gk_appsflyer_id)) {
            AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
                @Override
                public void onConversionDataSuccess(Map<String, Object> conversionData) {
                    for (String attrName : conversionData.keySet())
                        Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }

                @Override
                public void onConversionDataFail(String errorMessage) {
                    Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> attributionData) {
                    for (String attrName : attributionData.keySet()) {
                        Log.d("LOG_TAG", "attribute: " + attrName + " = " + attributionData.get(attrName));
                    }
                }

                @Override
                public void onAttributionFailure(String errorMessage) {
                    Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
                }
            };

            // init registers the conversion listener, which only logs attribution data; start then
            // begins tracking.
            AppsFlyerLib.getInstance().init(gk_appsflyer_id, conversionListener, application);
            AppsFlyerLib.getInstance().setDebugLog(showDebugLog);
            AppsFlyerLib.getInstance().start(application);
        }

        String gk_adjust_id = application.getString(R.string.gk_adjust_id);
        if (!TextUtils.isEmpty(gk_adjust_id)) {
            String environment;

            // A debug run sends Adjust traffic to the sandbox environment and a normal run to
            // production.
            if (showDebugLog) {
                environment = AdjustConfig.ENVIRONMENT_SANDBOX;
            } else {
                environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
            }

            AdjustConfig config = new AdjustConfig(application, gk_adjust_id, environment);
            Adjust.onCreate(config);
            // AdjustLifecycleCallbacks is registered only when Adjust is configured.
            application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        }
        userAgreementUrl = application.getString(R.string.gk_user_agreement_url);
        privacyAgreementUrl = application.getString(R.string.gk_privacy_agreement_url);

        ApiClient apiClient = ApiClient.instance;
        ApiClient.ApiCallback initCallback = new ApiClient.ApiCallback() {

            @Override
            public void onResponse(ApiResponse response) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(String errorMessage) {
                if (callback != null) {
                    callback.onFailed(errorMessage);
                }
            }
        };
        // The API client needs the application context before the stored refresh token is read
        // from its preferences and before the first post.
        apiClient.context = application;
        JSONObject body = new JSONObject();
        // The refresh token saved by an earlier login is decoded from preferences; an empty result
        // means no earlier login, and init_tk is then sent empty.
        String refreshToken = SdkUtils.decodeToken(SdkUtils.getPreferences(apiClient.context).getString("gk_refresh_token", ""));
        // the stored refresh token is sent behind a short random prefix
        String uuid = UUID.randomUUID().toString();
        // A new prefix on every launch means the same stored token gives a different init_tk each
        // time.
        String prefix = uuid.length() >= 3 ? uuid.substring(0, 3) : "abc";
        try {
            body.put("app_secret", gameKey);
            body.put("init_tk", TextUtils.isEmpty(refreshToken) ? "" : prefix + refreshToken);
        } catch (Exception e) {
            // A JSON failure is only logged; the request is still posted with whatever fields were
            // set.
            Log.e("gksdk", e.toString());
        }
        // InitResponseHandler receives the reply and then calls initCallback.
        apiClient.post(apiClient.baseUrl + "/sys/init", body, new InitResponseHandler(apiClient, application, initCallback));


        deviceId = SdkUtils.getDeviceId(context);

        // Set before startConnection so that payments and sweeps are refused until the state
        // listener reports back.
        connecting = true;
        // purchasesUpdatedListener receives every purchase result; the billing library requires
        // pending purchases to be enabled before build.
        billingClient = BillingClient.newBuilder(application).setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(billingStateListener);

        // Restores the user saved by saveUserInfo, so isLogin is already true straight after init
        // for a returning user.
        String userStr = application.getSharedPreferences("gk_default", Context.MODE_PRIVATE)
                .getString("gk_user_info", "");
        if (!TextUtils.isEmpty(userStr)) {
            Gson gson = new Gson();
            userInfo = gson.fromJson(userStr, GKUserInfo.class);
        }

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Only the first start after all activities stopped runs the retention check.
                if (activityCount == 0) {
                    String date = SdkUtils.getPreferences(application).getString("gk_first_launch_date", "");
                    boolean is_retained = SdkUtils.getPreferences(application).getBoolean("gk_retained", false);
                    // The first launch day is stored as year-month-day using the zero-based
                    // Calendar month, so January is written as 0; both strings are built the same
                    // way, so the comparison below still matches.
                    if (TextUtils.isEmpty(date)) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeZone(TimeZone.getDefault());
                        String calDate = String.valueOf(cal.get(Calendar.YEAR)) + "-"
                                + String.valueOf(cal.get(Calendar.MONTH)) + "-" + String.valueOf(cal.get(Calendar.DATE));
                        SdkUtils.getPreferences(application).edit().putString("gk_first_launch_date", calDate).apply();
                    } else {
                        if (!is_retained) {
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeZone(TimeZone.getDefault());
                            //确认是否为次日留存
                            String expectDate;
                            // Yesterday's string is built the same way and compared with the
                            // stored first day. It matches only when today is exactly the day
                            // after the first launch; a return two or more days later never
                            // matches, and because gk_retained stays false the check simply
                            // repeats on later starts.
                            cal.add(Calendar.DATE, -1);
                            expectDate = String.valueOf(cal.get(Calendar.YEAR)) + "-"
                                    + String.valueOf(cal.get(Calendar.MONTH)) + "-" + String.valueOf(cal.get(Calendar.DATE));

                            if (expectDate.equals(date)) {
                                share().adjustTrackEvent(application, "mem8j2", null);
                                share().fbTrackEvent(application, "retained", null);
                                share().afTrackEvent(application, "retained", null);
                                share().firebaseTrackEvent(application, "retained", null);

                                // Recorded so the retention events fire at most once for the
                                // stored preferences.
                                SdkUtils.getPreferences(application).edit().putBoolean("gk_retained", true).apply();
                            }
                        }
                    }
                }
                // Counted after the check, so the check sees zero only on the first start of a
                // foreground session.
                activityCount++;
            }


            @Override
            public void onActivityStopped(Activity activity) {
                // Paired with onActivityStarted; reaching zero means the app has left the
                // foreground.
                activityCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

    }

    /**
     * Same as initWithCallback without a completion callback.
     */
    public void init(Application application, Activity activity, String gameId, String gameKey, boolean showDebugLog) {
        initWithCallback(application, activity, gameId, gameKey, showDebugLog, null);
    }

    /**
     * A user restored from storage goes through GKLoginHandleActivity with type auto, otherwise
     * the full login screen opens; the result reaches callback later through mLoginComplete.
     */
    public void login(Activity activity, GKManagerLoginCallback callback) {
        loginCallback = callback;
        Intent intent;
        if (isLogin()) {
            intent = new Intent(activity, GKLoginHandleActivity.class);
            intent.putExtra("type", "auto");
        } else {
            intent = new Intent(activity, GKLoginActivity.class);
        }
        activity.startActivity(intent);
    }

    public void qooLogin(Activity activity, GKManagerLoginCallback callback) {
        qooActivity = activity;
        loginCallback = callback;

        // Initializing QooApp also signs the user in: the success string is JSON with a data map
        // holding user_id and name, plus a top-level signature.
        QooAppOpenSDK.initialize(new QooAppCallback() {
            @Override
            public void onSuccess(String s) {
                Map map = new Gson().fromJson(s, Map.class);
                // Any malformed response is reported as a failed qoo login with the raw string as
                // payload and an empty error message.
                if (map == null) {
                    GKManager.this.mLoginComplete(activity, null, false, "qoo", "", "", "", "", "", s);
                    return;
                }
                Object data = map.get("data");
                if (data == null) {
                    GKManager.this.mLoginComplete(activity, null, false, "qoo", "", "", "", "", "", s);
                    return;
                }
                if (!Map.class.isInstance(data)) {
                    GKManager.this.mLoginComplete(activity, null, false, "qoo", "", "", "", "", "", s);
                    return;
                }

                Log.e("qoo init success", "initialized");
                // Marked before the server login, so QooApp restores and payments are allowed even
                // if the server login later fails.
                share().isQooInitialized = true;

                Map dataMap = (Map) data;

                String userId = (String) dataMap.get("user_id");
                String userName = (String) dataMap.get("name");
                String signature = (String) map.get("signature");
                // The QooApp signature is passed as the token and the raw response as payload; no
                // activity is given, so the bind branch is never taken and the result goes to
                // loginCallback when it is set.
                GKManager.this.mLoginComplete(activity, null, true, "qoo", userName, userId, signature, "", "", s);
                // Restores unfinished QooApp purchases so they are sent for verification.
                share().qooQueryAndConsumePurchase();
            }

            @Override
            public void onError(String msg) {
                GKManager.this.mLoginComplete(activity, null, false, "qoo", "", "", "", msg, "", "");
            }
        }, activity);
    }

    /**
     * Finishes every login attempt. When the calling activity was opened with the bind extra, the
     * new identity is bound to the current account and reported to bindCallback. Otherwise, with a
     * loginCallback set, the identity is exchanged with the server for game tokens; with neither,
     * the raw result is handed back to the activity as result code 211110. An empty type stands
     * for a guest login.
     */
    public void mLoginComplete(Context context, BaseActivity activity, boolean success, String type, String username, String uid, String token, String error, String googleCode, String payload) {
        if (activity != null && activity.getIntent().getBooleanExtra("bind", false)) {
            // Without a bindCallback the bind attempt ends silently.
            if (share().bindCallback != null) {
                if (success) {
                    ApiClient.instance.bindAccount(username, type, uid, new ApiClient.ApiCallback() {
                        @Override
                        public void onResponse(ApiResponse apiResponse) {
                            if (apiResponse.isSuccess()) {
                                activity.finish();
                                share().bindCallback.onSuccess();

                                HashMap<String, Object> map = new HashMap<>();
                                map.put("SNS", type);
                                // The map goes to AppsFlyer and the Bundle to Firebase and
                                // Facebook, since each library takes a different container.
                                map.put("sdk_uid", apiResponse.data.get("uid"));

                                Bundle bundle = new Bundle();
                                // An empty type is reported as visitor.
                                bundle.putString("SNS", TextUtils.isEmpty(type) ? "visitor" : type);
                                bundle.putString("sdk_uid", (String) apiResponse.data.get("uid"));
                                share().firebaseTrackEvent(context, "bind_success", bundle);
                                share().fbTrackEvent(context, "bind_success", bundle);
                                share().afTrackEvent(context, "bind_success", map);
                            } else {
                                share().bindCallback.onFailed(apiResponse.message);
                            }
                        }

                        @Override
                        public void onError(String errorMsg) {
                            share().bindCallback.onFailed(errorMsg);
                        }
                    });
                } else {
                    share().bindCallback.onFailed("login failed");
                }
            }
        } else {
            if (share().loginCallback != null) {
                if (success) {
                    if (activity != null) activity.showProgressDialog();
                    ApiClient apiClient = ApiClient.instance;
                    ApiClient.ApiCallback responseCallback = new ApiClient.ApiCallback() {
                        @Override
                        public void onResponse(ApiResponse apiResponse) {
                            if (activity != null) activity.dismissProgressDialog();
                            if (apiResponse.isSuccess()) {
                                // The cast needs is_new_user to be present as a Double; a value of
                                // 1 selects the sign-up events, anything else the login events.
                                if (1 == (double) (apiResponse.data.get("is_new_user"))) {
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("SNS", type);
                                    map.put("sdk_uid", apiResponse.data.get("uid"));

                                    Bundle bundle = new Bundle();
                                    bundle.putString("SNS", TextUtils.isEmpty(type) ? "visitor" : type);
                                    bundle.putString("sdk_uid", (String) apiResponse.data.get("uid"));
                                    share().firebaseTrackEvent(context, "sign_up", bundle);
                                    // The Adjust event tokens for registration and login come from
                                    // string resources.
                                    share().adjustTrackEvent(context, context.getString(R.string.gk_adjust_register_track_code), map);
                                    share().adjustTrackEvent(context, context.getString(R.string.gk_adjust_register_uv_track_code), map);
                                    share().fbTrackEvent(context, "sign_up", bundle);
                                    share().afTrackEvent(context, "af_complete_registration", map);
                                } else {
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("SNS", type);
                                    map.put("sdk_uid", apiResponse.data.get("uid"));

                                    Bundle bundle = new Bundle();
                                    bundle.putString("SNS", TextUtils.isEmpty(type) ? "visitor" : type);
                                    bundle.putString("sdk_uid", (String) apiResponse.data.get("uid"));

                                    share().firebaseTrackEvent(context, "sdk_login", bundle);
                                    share().adjustTrackEvent(context, context.getString(R.string.gk_adjust_login_track_code), map);
                                    share().adjustTrackEvent(context, context.getString(R.string.gk_adjust_login_uv_track_code), map);
                                    share().fbTrackEvent(context, "sdk_login", bundle);
                                    share().afTrackEvent(context, "sdk_login", map);
                                }

                                // Remembers the last used login type; a guest login stores an
                                // empty string.
                                SdkUtils.getPreferences(context).edit().putString("gk_last_login_type", type).apply();

                                GKUserInfo loginUserInfo = new GKUserInfo();
                                loginUserInfo.gameToken = ((String) apiResponse.data.get("game_token"));
                                loginUserInfo.openId = ((String) apiResponse.data.get("open_id"));
                                loginUserInfo.nickname = ((String) apiResponse.data.get("nickname"));
                                loginUserInfo.accessToken = ((String) apiResponse.data.get("access_token"));
                                loginUserInfo.refreshToken = ((String) apiResponse.data.get("refresh_token"));
                                loginUserInfo.uid = ((String) apiResponse.data.get("uid"));
                                loginUserInfo.loginType = type;
                                // Both flags arrive as numbers; any non-zero value counts as true.
                                loginUserInfo.isNewUser = (Double) (apiResponse.data.get("is_new_user")) != 0;
                                loginUserInfo.isGuest = (Double) apiResponse.data.get("is_guest") != 0;

                                // Tokens are stored through SdkUtils in addition to the user JSON
                                // saved next.
                                SdkUtils.saveTokens(context, loginUserInfo.accessToken, loginUserInfo.refreshToken);
                                share().saveUserInfo(context, loginUserInfo);
                                // The login screen is closed before the game is called back.
                                if (activity != null) {
                                    activity.finish();
                                }
                                if (TextUtils.isEmpty(type)) {
                                    // guests are offered account binding on every other login
                                    boolean showBind = SdkUtils.getPreferences(context).getBoolean("gk_show_bind", false);
                                    // For example, the first guest login reads false, calls
                                    // onSuccess and stores true; the next reads true, opens
                                    // GKBindAccountActivity instead of calling onSuccess here, and
                                    // stores false.
                                    if (showBind) {
                                        Intent intent = new Intent(context, GKBindAccountActivity.class);
                                        context.startActivity(intent);
                                    } else {
                                        share().loginCallback.onSuccess(loginUserInfo);
                                    }
                                    SdkUtils.getPreferences(context).edit().putBoolean("gk_show_bind", !showBind).apply();
                                } else {
                                    share().loginCallback.onSuccess(loginUserInfo);
                                }
                            } else {
                                // A server rejection is reported with the login type and the
                                // server's message.
                                share().loginCallback.onFailed(type, apiResponse.message);
                            }
                        }

                        @Override
                        public void onError(String errorMsg) {
                            if (activity != null) activity.dismissProgressDialog();
                            share().loginCallback.onFailed(type, errorMsg);
                        }
                    };
                    JSONObject body = new JSONObject();
                    String path;
                    // A guest login posts an empty body; third-party logins send the id, provider,
                    // nickname, token, Google code and raw payload.
                    if (TextUtils.isEmpty(type)) {
                        path = "/guest/login";
                    } else {
                        // A missing user name falls back to type+uid, for example type google and
                        // uid 42 give the nickname google+42.
                        String nickname = TextUtils.isEmpty(username) ? type + "+" + uid : username;
                        try {
                            body.put("trd_auth_id", uid);
                            body.put("sns", type);
                            body.put("nickname", nickname);
                            body.put("token", token);
                            body.put("google_code", googleCode);
                            body.put("payload", payload);
                        } catch (Exception e) {
                            Log.e("gksdk", e.toString());
                        }
                        path = "/user/login";
                    }
                    // LoginResponseHandler receives the reply and then calls responseCallback.
                    apiClient.post(apiClient.baseUrl + path, body, new LoginResponseHandler(apiClient, responseCallback));
                } else {
                    if (activity != null) activity.dismissProgressDialog();
                    share().loginCallback.onFailed(type, error);
                }
            } else {
                // With no loginCallback the result is packed into an Intent for the launching
                // screen; nothing is returned when activity is null.
                Intent intent = new Intent();
                intent.putExtra("success", success);
                intent.putExtra("type", type);
                intent.putExtra("username", username);
                intent.putExtra("uid", uid);
                intent.putExtra("token", token);
                intent.putExtra("msg", error);
                if (activity != null) {
                    activity.setResult(211110, intent);
                    activity.finish();
                }
            }
        }

    }

    /**
     * Stores the callback and opens WebActivity on a fixed page address.
     */
    public void openActivity(Context context, WebCallback callback) {
        webCallback = callback;
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", "https://h5.rd.example/week");
        context.startActivity(intent);
    }

    /**
     * Checks the order and, when it passes, hands it to GKPayHandleActivity as JSON together with
     * type; validation failures are reported to callback at once.
     */
    public void pay(Activity activity, String type, GKOrderInfo orderInfo, GKManagerPayCallback callback) {
        if (orderInfo == null) {
            if (callback != null) callback.onFailed("no order");
            return;
        }

        // All eight fields must be non-empty strings; a missing one fails with lack params before
        // any state changes.
        if (TextUtils.isEmpty(orderInfo.product_id) ||
                TextUtils.isEmpty(orderInfo.product_order_no) ||
                TextUtils.isEmpty(orderInfo.subject) ||
                TextUtils.isEmpty(orderInfo.total) ||
                TextUtils.isEmpty(orderInfo.game_area) ||
                TextUtils.isEmpty(orderInfo.game_level) ||
                TextUtils.isEmpty(orderInfo.game_role_id) ||
                TextUtils.isEmpty(orderInfo.game_role_name)
        ) {
            if (callback != null) callback.onFailed("lack params");
            return;
        }

        // Only one order may run at a time. A stale order triggers a sweep that verifies and
        // consumes leftover purchases, but pendingOrder itself is not cleared here, so the call
        // fails until the billing listener clears it.
        if (pendingOrder != null) {
            if (callback != null) callback.onFailed("current order not null");
            Log.e("gk", "current order not null");
            queryAndConsumePurchase(null);
            return;
        }

        // Stored for startGooglePay and the billing listener to use later.
        payActivity = activity;
        payCallback = callback;

        Intent intent = new Intent(activity, GKPayHandleActivity.class);
        Gson gson = new Gson();
        String orderString = gson.toJson(orderInfo);
        intent.putExtra("order", orderString);
        intent.putExtra("type", type);

        activity.startActivity(intent);
    }

    /**
     * Pays through Google Play directly, skipping the pay screen; because localPayCallback is now
     * set, processPurchase consumes without server verification.
     */
    public void localGooglePay(Activity activity, GKOrderInfo orderInfo, GKManagerPayCallback callback) {
        localPayCallback = callback;
        payActivity = activity;

        startGooglePay(orderInfo);
    }

    /**
     * Looks up the product and launches the Play purchase screen; the outcome arrives in
     * purchasesUpdatedListener, not here. Every failure clears pendingOrder and is reported only
     * to payCallback.
     */
    public void startGooglePay(GKOrderInfo orderInfo) {

        if (billingClient == null || payActivity == null) {
            pendingOrder = null;
            if (payCallback != null) {
                payCallback.onFailed("billing or activity empty");
            }
            return;
        }
        // Payments are refused while the first connection is still being set up.
        if (connecting) {
            pendingOrder = null;
            if (payCallback != null) {
                payCallback.onFailed("connecting");
            }
            return;
        }

        // A client that is not ready is reconnected, but the product query below is sent without
        // waiting for the connection.
        if (!billingClient.isReady()) {
            billingClient.startConnection(billingStateListener);
        }

        List<String> skuList = new ArrayList<>();
        skuList.add(orderInfo.product_id);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // is_subs chooses between a subscription lookup and a one-time product lookup.
        params.setSkusList(skuList).setType(orderInfo.is_subs ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // Only the first returned detail is used, as exactly one product id was queried.
                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetailsList.get(0))
                            .build();
                    // The purchase screen is shown over payActivity.
                    int responseCode = billingClient.launchBillingFlow(payActivity, flowParams).getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        Log.e("gksdk", "start billing success");
                    } else {
                        pendingOrder = null;
                        if (payCallback != null) {
                            payCallback.onFailed("start billing failed " + responseCode);
                        }
                    }
                } else {
                    pendingOrder = null;
                    if (payCallback != null) {
                        payCallback.onFailed("no sku list");
                    }
                }
            }
        });
    }

    /**
     * Does nothing unless qooLogin initialized QooApp. Unfinished purchases are restored first,
     * then a new purchase of orderInfo.product_id runs with extras_params and extParam, and
     * activity is finished on every outcome.
     */
    public void readyQooPay(GKOrderInfo orderInfo, Activity activity, String extParam) {
        if (!isQooInitialized) {
            return;
        }

        qooQueryAndConsumePurchase();

        QooAppOpenSDK.getInstance().purchase(new PaymentCallback() {
            @Override
            public void onComplete(String s) {
                Gson gson = new Gson();
                // The data object holds purchase_id, product_id and token; the whole data map is
                // turned back into JSON as the verification payload.
                Map map = (Map) gson.fromJson(s, Map.class).get("data");
                String purchaseId = (String) map.get("purchase_id");
                String productId = (String) map.get("product_id");
                String token = (String) map.get("token");
                processQooPurchase(GKManager.this, purchaseId, productId, token, gson.toJson(map));
                activity.finish();
            }

            @Override
            public void onCancel() {
                activity.finish();
            }

            @Override
            public void onError(String s) {
                activity.finish();
                Log.e("qoo pay", s);
            }
        }, activity, orderInfo.product_id, orderInfo.extras_params, extParam);
    }

    /**
     * Restores unfinished QooApp purchases: each item in the reply's data list is sent to
     * verification, and an empty or missing list does nothing.
     */
    public void qooQueryAndConsumePurchase() {
        QooAppOpenSDK.getInstance().restorePurchases(new QooAppCallback() {
            @Override
            public void onSuccess(String s) {
                Gson gson = new Gson();
                Map map = gson.fromJson(s, Map.class);
                List purchases = (List) map.get("data");
                if (purchases == null || purchases.size() <= 0) {
                    return;
                }
                for (Map item : (List<Map>) purchases) {
                    String purchaseId = (String) item.get("purchase_id");
                    String productId = (String) item.get("product_id");
                    String token = (String) item.get("token");
                    processQooPurchase(GKManager.this, purchaseId, productId, token, gson.toJson(item));
                }
            }

            @Override
            public void onError(String s) {
                Log.e("", "");
            }
        });
    }

    /**
     * Sends a QooApp purchase to the server with an empty order id and a fixed quantity of 1;
     * QooPurchaseCallback handles the reply. Nothing is sent without a signed-in user.
     */
    public static void processQooPurchase(GKManager manager, String purchaseId, String productId, String token, String data) {
        if (!manager.isLogin()) {
            return;
        }

        ApiClient.instance.verifyPurchase("", productId, 1d, token, "qoo_pay", data, new QooPurchaseCallback(manager, purchaseId, productId, token));
    }

    public GKUserInfo getLoginUserInfo() {
        return userInfo;
    }

    /**
     * Keeps the in-memory user and the copy in the gk_default preferences in step; null signs the
     * user out by removing the stored JSON.
     */
    public void saveUserInfo(Context context, GKUserInfo info) {
        userInfo = info;
        if (info == null) {
            context.getSharedPreferences("gk_default", Context.MODE_PRIVATE).edit().remove("gk_user_info").apply();
        } else {
            Gson gson = new Gson();
            String str = gson.toJson(info);
            // apply writes in the background, so the new user is visible in memory at once and on
            // disk shortly after.
            context.getSharedPreferences("gk_default", Context.MODE_PRIVATE).edit().putString("gk_user_info", str).apply();
        }
    }

    public boolean isLogin() {
        return !(userInfo == null);
    }

    /**
     * Requires a signed-in user; with userInfo null this call and getIsNewUser throw.
     */
    public String getUserId() {
        return userInfo.uid;
    }

    public boolean getIsNewUser() {
        return userInfo.isNewUser;
    }


    /**
     * Sweeps the INAPP purchase history and passes every PURCHASED record to processPurchase.
     * Returns false when no query was sent: no client, the first connection still in progress, or
     * a client that was not ready, in which case a reconnect is started and the state listener may
     * run the sweep once connected. Returns true once the query is sent; results arrive later.
     */
    public boolean queryAndConsumePurchase(GKManagerQueryPayCallback callback) {
        // A null argument keeps the earlier callback.
        if (callback != null) {
            queryPayCallback = callback;
        }
        if (billingClient == null || connecting) {
            return false;
        }

        if (!billingClient.isReady()) {
            billingClient.startConnection(billingStateListener);
            return false;
        }

        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    List<Purchase> purchases = new ArrayList<>();
                    for (PurchaseHistoryRecord purchaseHistoryRecord : list) {
                        try {
                            // History records are rebuilt as Purchase objects from their JSON and
                            // signature so processPurchase can take them; bad JSON skips only that
                            // record.
                            Purchase purchase = new Purchase(purchaseHistoryRecord.getOriginalJson(), purchaseHistoryRecord.getSignature());
                            if (billingClient == null) {
                                continue;
                            }
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                purchases.add(purchase);

                                // showToUser is false because these are background recoveries.
                                processPurchase(GKManager.this, purchase, false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The callback gets only the PURCHASED records, after processing has been
                    // started for each.
                    if (queryPayCallback != null) {
                        queryPayCallback.onSuccess(purchases);
                    }
                }
            }
        });
        return true;
    }

    /**
     * Sends an Adjust event with the parameters as callback parameters. Skipped when Adjust is not
     * configured, and needs application from init. idfa and device_id are added into the passed
     * map itself, and entries with null values are left out.
     */
    public void adjustTrackEvent(Context ctx, String event, Map<String, Object> params) {
        String appToken = application.getString(R.string.gk_adjust_id);
        if (TextUtils.isEmpty(appToken)) {
            return;
        }

        AdjustEvent adjustEvent = new AdjustEvent(event);

        if (params == null) {
            params = new HashMap<>();
        }
        params.put("idfa", idfa);
        params.put("device_id", SdkUtils.getDeviceId(ctx));

        for (String key : params.keySet()
                ) {
            Object val = params.get(key);
            if (val == null) {
                continue;
            }
            adjustEvent.addCallbackParameter(key, val.toString());
        }

        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Unlike adjustTrackEvent, this sends the parameters as partner parameters, attaches revenue
     * in the given currency and does not check that Adjust is configured; an empty orderId is not
     * set.
     */
    public void adjustTrackPurchaseEvent(Context ctx, String event, Map<String, Object> params, double revenue, String currency, String orderId) {
        AdjustEvent adjustEvent = new AdjustEvent(event);

        if (params == null) {
            params = new HashMap<>();
        }
        params.put("idfa", idfa);
        params.put("device_id", SdkUtils.getDeviceId(ctx));

        for (String key : params.keySet()
                ) {
            Object val = params.get(key);
            if (val == null) {
                continue;
            }
            adjustEvent.addPartnerParameter(key, val.toString());
        }

        adjustEvent.setRevenue(revenue, currency);
        if (!TextUtils.isEmpty(orderId)) {
            adjustEvent.setOrderId(orderId);
        }
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Skipped when AppsFlyer is not configured; idfa and device_id are added into the caller's map
     * before logging.
     */
    public void afTrackEvent(Context ctx, String event, Map<String, Object> params) {
        String appToken = application.getString(R.string.gk_appsflyer_id);
        if (TextUtils.isEmpty(appToken)) {
            return;
        }

        if (params == null) {
            params = new HashMap<>();
        }
        params.put("idfa", idfa);
        params.put("device_id", SdkUtils.getDeviceId(ctx));

        AppsFlyerLib.getInstance().logEvent(ctx, event, params);
    }

    /**
     * Skipped when Facebook is not configured; idfa and device_id are written into the caller's
     * bundle before logging.
     */
    public void fbTrackEvent(Context ctx, String event, Bundle bundle) {
        String appToken = application.getString(R.string.gk_facebook_id);
        if (TextUtils.isEmpty(appToken)) {
            return;
        }

        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putString("idfa", idfa);
        bundle.putString("device_id", SdkUtils.getDeviceId(ctx));

        AppEventsLogger logger = AppEventsLogger.newLogger(ctx);
        logger.logEvent(event, bundle);
    }

    /**
     * Logs to Firebase Analytics without a configuration check, writing idfa and device_id into
     * the bundle.
     */
    public void firebaseTrackEvent(Context ctx, String event, Bundle bundle) {

        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putString("idfa", idfa);
        bundle.putString("device_id", SdkUtils.getDeviceId(ctx));

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    /**
     * Logs the standard Facebook completed-tutorial event without a configuration check; success
     * is sent as 1 or 0 in fb_success.
     */
    public void logCompleteTutorialEvent(Context ctx, String content_type, String content_id, boolean success) {
        AppEventsLogger logger = AppEventsLogger.newLogger(ctx);

        Bundle parameters = new Bundle();
        parameters.putString("fb_content", content_type);
        parameters.putString("fb_content_id", content_id);
        parameters.putString("fb_success", success ? "1" : "0");
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, parameters);
    }

    /**
     * Logs the standard Facebook achieved-level event with level as its parameter.
     */
    public void logAchieveLevelEvent(Context ctx, String level) {
        AppEventsLogger logger = AppEventsLogger.newLogger(ctx);

        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_LEVEL, level);
        logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, parameters);
    }


    /**
     * Logs the Facebook initiated-checkout event with value as the event amount; the payment
     * availability flag becomes 1 or 0.
     */
    public void logInitiateCheckoutEvent(Context ctx, String contents, String content_id, String content_type, int num_items, boolean payment_info_available, String currency, double value) {
        AppEventsLogger logger = AppEventsLogger.newLogger(ctx);

        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT, contents);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, content_id);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, content_type);
        parameters.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, num_items);
        parameters.putString(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE, payment_info_available ? "1" : "0");
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, value, parameters);
    }

    /**
     * params must be non-null, since the currency is written into it directly and so also changes
     * the caller's bundle.
     */
    public void logPurchase(Context ctx, double purchaseAmount, String currency, Bundle params) {
        AppEventsLogger logger = AppEventsLogger.newLogger(ctx);

        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, purchaseAmount, params);
    }

    /**
     * Logs the standard Facebook unlocked-achievement event with a description and content type.
     */
    public void logUnlockAchievementEvent(Context ctx, String description, String contentType) {
        AppEventsLogger logger = AppEventsLogger.newLogger(ctx);

        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, description);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        logger.logEvent(AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT, parameters);

    }

    /**
     * Starts a bind by opening GKLoginActivity with the bind extra; the chosen login later reaches
     * the bind branch of mLoginComplete, which reports to this callback.
     */
    public void bind(Context ctx, GKManagerGuestBindCallback callback) {
        bindCallback = callback;
        Intent intent = new Intent(ctx, GKLoginActivity.class);
        intent.putExtra("bind", true);
        ctx.startActivity(intent);
    }

    /**
     * Binds directly without a screen; callback must be non-null because both outcomes call it
     * unconditionally.
     */
    public void bind(String username, String type, String uid, GKManagerGuestBindCallback callback) {
        ApiClient.instance.bindAccount(username, type, uid, new ApiClient.ApiCallback() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                // Success needs code 0 and a res entry equal to 1; any other reply fails with a
                // fixed message.
                if (apiResponse.code.equals("0") && apiResponse.data.containsKey("res")
                        && ((Double) apiResponse.data.get("res")) == 1) {
                    callback.onSuccess();
                } else {
                    callback.onFailed("结果解析绑定失败！");
                }
            }

            @Override
            public void onError(String errorMessage) {
                callback.onFailed(errorMessage);
            }
        });
    }

    /**
     * Deletes the account on the server with an empty body. On success the local user is cleared
     * and the tokens from the reply are saved in place of the old ones.
     */
    public void deleteUser(Activity activity, GKManagerLogoutCallback callback) {
        ApiClient apiClient = ApiClient.instance;
        ApiClient.ApiCallback deleteCallback = new ApiClient.ApiCallback() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                if (apiResponse.isSuccess()) {
                    GKManager.this.saveUserInfo(activity, null);

                    SdkUtils.saveTokens(activity, (String) apiResponse.data.get("access_token"), (String) apiResponse.data.get("refresh_token"));
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(apiResponse.message);
                    }
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (callback != null) {
                    callback.onFailed(errorMsg);
                }
            }
        };
        apiClient.post(apiClient.baseUrl + "/user/delete", null, new DeleteUserResponseHandler(apiClient, deleteCallback));
    }

    /**
     * Logs out on the server first; only on success are QooApp (when initialized), Facebook and
     * Google sign-in ended locally and the stored user cleared. A failed reply leaves everything
     * signed in.
     */
    public void logout(Activity activity, GKManagerLogoutCallback callback) {
        ApiClient apiClient = ApiClient.instance;
        ApiClient.ApiCallback logoutCallback = new ApiClient.ApiCallback() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                if (apiResponse.isSuccess()) {
                    if (GKManager.this.isQooInitialized) {
                        QooAppOpenSDK.getInstance().logout(new QooAppCallback() {
                            @Override
                            public void onSuccess(String s) {
                                Log.e("qoo logout", s);
                            }

                            @Override
                            public void onError(String s) {
                                Log.e("qoo logout", s);
                            }
                        }, activity);
                    }
                    LoginManager.getInstance().logOut();
                    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .build();

                    GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(activity, gso);
                    googleSignInClient.signOut();

                    GKManager.this.saveUserInfo(activity, null);

                    // The reply's tokens replace the stored ones, as in deleteUser.
                    SdkUtils.saveTokens(activity, (String) apiResponse.data.get("access_token"), (String) apiResponse.data.get("refresh_token"));
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    Log.e("log out failed", apiResponse.message);
                    if (callback != null) {
                        callback.onFailed(apiResponse.message);
                    }
                }
            }

            @Override
            public void onError(String errorMsg) {
                Log.e("log out failed", errorMsg);
                if (callback != null) {
                    callback.onFailed(errorMsg);
                }
            }
        };
        apiClient.post(apiClient.baseUrl + "/user/logout", null, new LogoutResponseHandler(apiClient, logoutCallback));
    }

    /**
     * Each share method passes its platform name to SdkLogger.share; facebookShare sends no text
     * and puts its title where the other two pass picUrl.
     */
    public void twitterShare(Activity ctx, String vcontent, String picUrl, Bitmap bmap) {
        SdkLogger.share(ctx, "twitter", vcontent, picUrl, bmap);
    }

    public void whatsappShare(Activity ctx, String vcontent, String picUrl, Bitmap bmap) {
        SdkLogger.share(ctx, "whatsapp", vcontent, picUrl, bmap);
    }

    public void facebookShare(Activity ctx, String phototilte, Bitmap bmap) {
        SdkLogger.share(ctx, "facebook", null, phototilte, bmap);
    }

}
