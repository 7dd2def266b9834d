// Stand-in for the Adjust purchase SDK's OnADJPVerificationFinished (the SDK is not served by any registry here).
package com.adjust.sdk.purchase;

public interface OnADJPVerificationFinished {
    void onVerificationFinished(ADJPVerificationInfo verificationInfo);
}
