/*
 * Runs ExampleGameActivity under Robolectric against an AccountServer on a free local port through
 * init, guest login and a Google Play payment, printing the screen after each step. A button click
 * only records the SDK activity it starts, so the test builds that activity from the recorded
 * intent itself. The server is stopped in finally even if a step throws.
 */
package com.lantalix.gksdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lantalix.gksdk.GKLoginActivity;
import com.lantalix.gksdk.GKManager;
import com.lantalix.gksdk.GKPayHandleActivity;
import com.lantalix.gksdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import accountserver.AccountServer;
import sdk.internal.core.ApiClient;

/** Runs the example game against the account server stand-in: mvn -B test -Dtest=ExampleGameRun */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    @Test
    public void run() throws InterruptedException {
        AccountServer server = new AccountServer("demo-game", "demo-key");
        // Set before the activity is built, because onCreate already starts SDK init.
        ApiClient.instance.baseUrl = server.start();
        try {
            ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
            show(game, "after start", "SDK");

            game.login.performClick();
            GKLoginActivity loginScreen = Robolectric.buildActivity(GKLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
            loginScreen.findViewById(R.id.gk_guest).performClick();
            show(game, "after guest login", "Welcome");

            game.pay.performClick();
            // BillingClient.setPays is not called, so BillingClient answers the purchase flow with
            // USER_CANCELED.
            Robolectric.buildActivity(GKPayHandleActivity.class, shadowOf(game).getNextStartedActivity()).setup();
            show(game, "after the Google Play payment try", "Pa");
            System.out.println("pending order: " + (GKManager.share().pendingOrder == null ? "none (the store answered unpaid)" : "open"));
        } finally {
            server.stop();
        }
    }

    /**
     * Polls up to 500 times at 10 ms (about 5 s), idling the main looper so posted callbacks run,
     * until status starts with awaited; it prints either way and never fails the test. "SDK"
     * matches both "SDK ready" and "SDK init failed: ...".
     */
    private static void show(ExampleGameActivity game, String step, String awaited) throws InterruptedException {
        for (int i = 0; i < 500 && !game.status.getText().toString().startsWith(awaited); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("[" + step + "] screen: " + game.login.getText() + " | " + game.pay.getText() + " | " + game.status.getText());
    }
}
