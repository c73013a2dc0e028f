/*
 * Parses the order JSON extra and stores it as GKManager's pendingOrder, then either starts the
 * QooApp flow with this activity when type is qoo or starts Google Play billing and finishes
 * immediately.
 */
package com.lantalix.gksdk;

import android.app.Activity;
import android.os.Bundle;

import com.google.gson.Gson;

public class GKPayHandleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GKManager manager = GKManager.share();
        GKOrderInfo order = new Gson().fromJson(getIntent().getStringExtra("order"), GKOrderInfo.class);
        manager.pendingOrder = order;
        if ("qoo".equals(getIntent().getStringExtra("type"))) {
            manager.readyQooPay(order, this, order.product_order_no);
        } else {
            manager.startGooglePay(order);
            finish();
        }
    }
}
