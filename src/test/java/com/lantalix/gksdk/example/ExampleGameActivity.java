/*
 * Builds a one-column screen in code, with Login and Pay buttons over a status line, then starts
 * the GK SDK through the shared GKManager and wires each button to a GKManager call. Every SDK
 * callback (init, login or pay) and the Pay click itself write their outcome into status, so that
 * line holds the latest answer and is what ExampleGameRun waits on.
 */
package com.lantalix.gksdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantalix.gksdk.GKManager;
import com.lantalix.gksdk.GKOrderInfo;
import com.lantalix.gksdk.GKUserInfo;

/** The game's part of the example: init in onCreate, Login and Pay buttons, and a line that shows what came back. */
public class ExampleGameActivity extends Activity {
    /**
     * Public so ExampleGameRun can click the buttons and read status directly.
     */
    public Button login;
    public Button pay;
    public TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        login = new Button(this);
        login.setText("Login");
        pay = new Button(this);
        pay.setText("Pay");
        status = new TextView(this);
        layout.addView(login);
        layout.addView(pay);
        layout.addView(status);
        setContentView(layout);

        GKManager gk = GKManager.share();
        // The game id and key are the same pair ExampleGameRun gives its AccountServer, and the
        // click listeners below are set without waiting for this callback.
        gk.initWithCallback(getApplication(), this, "demo-game", "demo-key", true, new GKManager.GKManagerInitCallback() {
            public void onSuccess() {
                status.setText("SDK ready");
            }

            public void onFailed(String errorMessage) {
                status.setText("SDK init failed: " + errorMessage);
            }
        });
        login.setOnClickListener(v -> gk.login(this, new GKManager.GKManagerLoginCallback() {
            public void onSuccess(GKUserInfo user) {
                // For a guest named Hero with uid u1 this shows "Welcome Hero (uid u1, guest)",
                // and a non-guest gets no ", guest".
                status.setText("Welcome " + user.nickname + " (uid " + user.uid + (user.isGuest ? ", guest)" : ")"));
            }

            public void onFailed(String type, String errorMsg) {
                status.setText("Login failed: " + errorMsg);
            }
        }));
        pay.setOnClickListener(v -> {
            GKOrderInfo order = new GKOrderInfo();
            order.product_id = "gems_100";
            order.product_order_no = "game-order-1";
            order.subject = "100 gems";
            order.total = "0.99";
            order.game_area = "s1";
            order.game_level = "5";
            order.game_role_id = "role-1";
            order.game_role_name = "Hero";
            // Set before pay starts, so the line reads "Paying for 100 gems..." until a pay
            // callback replaces it.
            status.setText("Paying for " + order.subject + "...");
            gk.pay(this, "google", order, new GKManager.GKManagerPayCallback() {
                public void onSuccess(String orderId) {
                    status.setText("Paid, order " + orderId);
                }

                public void onFailed(String errorMsg) {
                    status.setText("Payment failed: " + errorMsg);
                }
            });
        });
    }
}
