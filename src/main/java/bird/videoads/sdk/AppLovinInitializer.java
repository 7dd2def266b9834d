/*
 * Initialises the AppLovin SDK only when a remote sdk key is configured, first reporting the init
 * with that key through AdTracker's listener. Any Exception raised along the way is reported as an
 * ad error rather than thrown.
 */
package bird.videoads.sdk;

import android.content.Context;
import android.text.TextUtils;

import bird.videoads.lib.ads.model.AdData;

import com.applovin.sdk.AppLovinSdk;

public final class AppLovinInitializer {

  public static void initSdk(Context context) {
    try{
      String sdkKey = RemoteConfig.getString("applovin.sdk.key");
      if (TextUtils.isEmpty(sdkKey)) {
        Logger.logAd("applovin", null, "sdk_key", "sdk_key is not configed!");
        return;
      }

      AdTracker.adListener.onAdInit(new AdData("applovin", "sdk_key"), sdkKey);

      AppLovinSdk.initializeSdk(context);
    }catch (Exception e){
      AdTracker.adListener.onAdError(new AdData("applovin", "sdk_key"),
          "applovin sdk not found,if not use applovin, please ignore!", e);
    }
  }

}
