/*
 * Issues random nonces, remembers them in a shared set and checks signed purchase data: first the
 * RSA signature, then that the data's nonce was issued here, then the orders are parsed. A
 * successful nonce check removes the nonce, so each one is accepted once. The nonce methods are
 * synchronized on the class, so the shared set is read and changed under one lock.
 */
package com.welvevik.coins.billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Nonces for the requests that expect signed purchase data, and the signature check of that data.
 */
public class PurchaseSecurity {
    /**
     * The app's Market public key (base64 X.509). Left as a placeholder, so no signature verifies.
     */
    private static final String PUBLIC_KEY = "YOUR_MARKET_PUBLIC_KEY";

    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Nonces issued and not yet used; it gains one entry per generateNonce and loses one per
     * removeNonce.
     */
    private static final HashSet<Long> knownNonces = new HashSet<Long>();

    public static synchronized long generateNonce() {
        long nonce = RANDOM.nextLong();
        knownNonces.add(Long.valueOf(nonce));
        return nonce;
    }

    public static synchronized void removeNonce(long nonce) {
        knownNonces.remove(Long.valueOf(nonce));
    }

    private static synchronized boolean isNonceKnown(long nonce) {
        return knownNonces.contains(Long.valueOf(nonce));
    }

    /**
     * Returns the purchases in signedData, or null when the signature does not verify against
     * the public key or the nonce was not issued here.
     */
    public static ArrayList<PurchaseInfo2> verifyPurchase(String signedData, String signature) {
        if (signedData == null || TextUtils.isEmpty(signature) || !verify(signedData, signature)) {
            Log.w("PurchaseSecurity", "signature does not match data");
            return null;
        }
        ArrayList<PurchaseInfo2> purchases = new ArrayList<PurchaseInfo2>();
        try {
            JSONObject json = new JSONObject(signedData);
            // optLong gives 0 when the field is missing, which passes only if 0 was issued as a
            // nonce.
            long nonce = json.optLong("nonce");
            if (!isNonceKnown(nonce)) {
                Log.w("PurchaseSecurity", "Nonce not found: " + nonce);
                return null;
            }
            // Removed before the orders are parsed, so the same data submitted again fails even
            // when parsing then throws.
            removeNonce(nonce);
            JSONArray orders = json.optJSONArray("orders");
            // A missing orders array yields an empty list, not null.
            for (int i = 0; orders != null && i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                // purchaseState, productId and purchaseTime are required: a missing one throws
                // JSONException, and the whole result becomes null.
                purchases.add(new PurchaseInfo2(order.getInt("purchaseState"), order.optString("notificationId", null),
                        order.getString("productId"), order.optString("orderId", ""), order.getLong("purchaseTime"),
                        order.optString("developerPayload", null)));
            }
        } catch (JSONException e) {
            return null;
        }
        return purchases;
    }

    private static boolean verify(String signedData, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new java.security.spec.X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature is checked over the data encoded in the platform's default charset.
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // A placeholder key, a malformed signature or a missing algorithm: not verified.
            Log.w("PurchaseSecurity", "signature not verified: " + e);
            return false;
        }
    }
}
