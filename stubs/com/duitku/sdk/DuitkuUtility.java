// Stand-in for the Duitku payment SDK's settings (a billing service that cannot be had here): it keeps
// what the app sets; DuitkuClient's stand-in reads the order id and amount back for its answer.
package com.duitku.sdk;

import com.duitku.sdk.Model.ItemDetails;

import java.util.ArrayList;

/**
 * Holds the payment settings in static fields, so the values are shared by the whole process
 * rather than kept per object. Even DuitkuKit's instance setters write these shared fields, so the
 * most recent call wins across every instance.
 */
public class DuitkuUtility {
    public static class BaseKitDuitku {
        public static String baseUrlApiDuitku, urlRequestTransaction, urlCheckTransaction, urlListPayment;

        public static void setBaseUrlApiDuitku(String url) { baseUrlApiDuitku = url; }
        public static void setUrlRequestTransaction(String url) { urlRequestTransaction = url; }
        public static void setUrlCheckTransaction(String url) { urlCheckTransaction = url; }
        public static void setUrlListPayment(String url) { urlListPayment = url; }
    }

    public static class DuitkuKit {
        public static String titlePayment, productDetails, merchantOrderId, email, phone, additionalParam,
                merchantUserInfo, customerVaName, expiryPeriod, callbackUrl, returnUrl;
        public static int paymentAmount;
        public static ArrayList<ItemDetails> itemDetails;

        public void setTitlePayment(String value) { titlePayment = value; }
        public void setProductDetails(String value) { productDetails = value; }
        public void setPaymentAmount(int value) { paymentAmount = value; }
        public void setMerchantOrderId(String value) { merchantOrderId = value; }
        public void setEmail(String value) { email = value; }
        public void setPhone(String value) { phone = value; }
        public void setAdditionalParam(String value) { additionalParam = value; }
        public void setMerchantUserInfo(String value) { merchantUserInfo = value; }
        public void setCustomerVaName(String value) { customerVaName = value; }
        public void setExpiryPeriod(String value) { expiryPeriod = value; }
        public void setItemDetails(ArrayList<ItemDetails> value) { itemDetails = value; }
        public void setCallbackUrl(String value) { callbackUrl = value; }
        public void setReturnUrl(String value) { returnUrl = value; }
    }
}
