// Stand-in for the Duitku payment SDK's callback settings (a billing service that cannot be had here).
package com.duitku.sdk;

public class DuitkuCallback {
    public static class DuitkuCallbackTransaction {
        public static boolean callbackFromMerchant;

        public void setCallbackFromMerchant(boolean callbackFromMerchant) {
            DuitkuCallbackTransaction.callbackFromMerchant = callbackFromMerchant;
        }
    }
}
