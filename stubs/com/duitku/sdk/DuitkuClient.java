// Stand-in for the Duitku payment SDK's client activity (a billing service that cannot be had here).
// It never takes a payment: startPayment always answers unpaid through onCancelTransaction. A paid or
// pending transaction is reported only when a test calls onSuccessTransaction / onPendingTransaction itself.
package com.duitku.sdk;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.duitku.sdk.DuitkuUtility.DuitkuKit;

public class DuitkuClient extends AppCompatActivity {
    private Context context;

    public void run(Context context) {
        this.context = context;
    }

    public void startPayment(Context context) {
        this.context = context;
        onCancelTransaction("cancel", DuitkuKit.merchantOrderId, String.valueOf(DuitkuKit.paymentAmount), "01");
    }

    public void clearSdkTask() {
        context = null;
    }

    public void onSuccessTransaction(String status, String reference, String amount, String code) {
    }

    public void onPendingTransaction(String status, String reference, String amount, String code) {
    }

    public void onCancelTransaction(String status, String reference, String amount, String code) {
    }
}
