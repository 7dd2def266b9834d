/*
 * Starts Adjust attribution tracking when the remote ADJUST_SWITCH flag is on, building the SDK
 * config from the remote app token and environment values. It then forwards activity resume and
 * pause to the SDK so that sessions are measured. initAdjust has to run before the resume, pause
 * and event calls so that the SDK exists. On API 14 and later it registers a lifecycle callback
 * that calls resumeTracking and pauseTracking for every activity, and trackEvent sends an event
 * only when the SDK reports it valid.
 */
package bird.videoads.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;

public class AdjustHelper {

    public static void initAdjust(Application context) {
      boolean isAdjustOpen = RemoteConfig.getBoolean("ADJUST_SWITCH");
      Logger.d("AdjustPla switch==>" + isAdjustOpen);
      if(isAdjustOpen){
        // Throwable is caught, not just Exception, so errors such as a missing Adjust class are
        // logged instead of stopping application start.
        try {

          String APP_TOKEN = RemoteConfig.getString("ADJUST_APPTOKEN");
          String ADJUST_ENVIRONMENT = RemoteConfig.getString("ADJUST_ENVIRONMENT");
          // The environment defaults to sandbox, and only an exact match of the sandbox or
          // production constant replaces it, so an empty or unrecognised remote value still yields
          // sandbox.
          String environment = AdjustConfig.ENVIRONMENT_SANDBOX;

          if (TextUtils.isEmpty(ADJUST_ENVIRONMENT)) {
            ADJUST_ENVIRONMENT = AdjustConfig.ENVIRONMENT_SANDBOX;
            Logger.d("AdjustPla ADJUST_ENVIRONMENT is null!");
          }else if(!ADJUST_ENVIRONMENT.equals(AdjustConfig.ENVIRONMENT_SANDBOX) && !ADJUST_ENVIRONMENT.equals(AdjustConfig.ENVIRONMENT_PRODUCTION)){
            Logger.w("AdjustPla ADJUST_ENVIRONMENT is not valid!!! ADJUST_ENVIRONMENT==>"+ADJUST_ENVIRONMENT + ", ADJUST_ENVIRONMENT will be set to sandbox!");
            ADJUST_ENVIRONMENT = AdjustConfig.ENVIRONMENT_SANDBOX;
          }else{
            environment = ADJUST_ENVIRONMENT;
          }

          Logger.d("AdjustPla ADJUST_APPTOKEN="+APP_TOKEN);

          AdjustConfig config = new AdjustConfig(context, APP_TOKEN, environment);
          config.setLogLevel(LogLevel.VERBOSE);
          // The SDK is created before the callbacks are registered, so resume and pause only
          // arrive after onCreate.
          Adjust.onCreate(config);
          // Activity lifecycle callbacks exist only from API 14, so older devices get no automatic
          // resume or pause and rely on resumeTracking and pauseTracking being called directly.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            context.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
          }
        }catch (Throwable e){
          Logger.e("AdjustPla exception",e);
        }
      }
    }

    /**
     * Maps each activity resume and pause onto the SDK session calls and leaves the other
     * lifecycle events empty.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

      @Override
      public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
      }

      @Override
      public void onActivityResumed(Activity activity) {
        resumeTracking();
      }

      @Override
      public void onActivityPaused(Activity activity) {
        pauseTracking();
      }

      @Override
      public void onActivityDestroyed(Activity activity) {
      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
      }

      @Override
      public void onActivityStarted(Activity activity) {
      }

      @Override
      public void onActivityStopped(Activity activity) {
      }
    }


  /**
   * Called for every resumed activity by the lifecycle callbacks; any failure is logged and
   * swallowed so it never reaches the activity.
   */
  public static void resumeTracking(){
    try {
      Logger.d("AdjustPla onResume");
      Adjust.onResume();
    }catch (Throwable e){
      Logger.e(e);
    }
  }

  public static void pauseTracking(){
    try {
      Logger.d("AdjustPla onPause");
      Adjust.onPause();
    }catch (Throwable e){
      Logger.e(e);
    }
  }

  /**
   * Wraps a raw event token in an AdjustEvent; the overload below checks validity and drops an
   * invalid event with a log line instead of sending it.
   */
  public static void trackEvent(String token){
    trackEvent(new AdjustEvent(token));
  }

  public static void trackEvent(AdjustEvent event){
    if(event.isValid()){
      Logger.d("AdjustPla send event");
      Adjust.trackEvent(event);
    }else{
      Logger.d("AdjustPla eventToken is invalid");
    }
  }

}
