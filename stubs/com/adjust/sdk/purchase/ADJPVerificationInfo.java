// Stand-in for the Adjust purchase SDK's ADJPVerificationInfo (the SDK is not served by any registry here).
package com.adjust.sdk.purchase;

public class ADJPVerificationInfo {

    /**
     * Holds only the state; the SDK's class also gives a status code and message.
     */
    private final ADJPVerificationState verificationState;

    ADJPVerificationInfo(ADJPVerificationState verificationState) {
        this.verificationState = verificationState;
    }

    public ADJPVerificationState getVerificationState() {
        return verificationState;
    }
}
