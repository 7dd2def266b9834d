// Stand-in for the Adjust purchase-verification service (the SDK is not served by any registry here, and
// a billing service is not rebuilt). No purchase is ever verified by it: every purchase answers
// ADJPVerificationStateNotVerified (unpaid), unless a test sets another answer with setAnswerForTest.
package com.adjust.sdk.purchase;

public class AdjustPurchase {

    private static ADJPConfig config;
    private static ADJPVerificationState answer = ADJPVerificationState.ADJPVerificationStateNotVerified;

    public static void init(ADJPConfig adjpConfig) {
        config = adjpConfig;
    }

    public static void verifyPurchase(String itemSku, String itemToken, String developerPayload,
                                      OnADJPVerificationFinished callback) {
        // The arguments are ignored and the callback runs at once on the caller's thread, unlike
        // Adjust, which checks the purchase with its servers.
        callback.onVerificationFinished(new ADJPVerificationInfo(answer));
    }

    /** For tests only: the state that the next verifications answer. */
    public static void setAnswerForTest(ADJPVerificationState state) {
        answer = state;
    }
}
