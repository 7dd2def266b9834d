/*
 * Verifies in-app purchases through the Adjust purchase SDK and reports each outcome as a revenue
 * event whose token comes from comma-separated token lists held in HeadAttribute. initPurchase
 * reads the same remote switch, token and environment as the main Adjust setup and initialises the
 * purchase SDK. verifyPurchase checks the switch, the verification token list and the purchase
 * price, parses the token lists into two static maps on first use, and asks the SDK to verify. The
 * verification callback may send up to two events: one keyed by SKU after a pass, and one keyed by
 * the verification state.
 */
package bird.videoads.sdk;

import android.text.TextUtils;

import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.purchase.ADJPConfig;
import com.adjust.sdk.purchase.ADJPLogLevel;
import com.adjust.sdk.purchase.ADJPVerificationInfo;
import com.adjust.sdk.purchase.ADJPVerificationState;
import com.adjust.sdk.purchase.AdjustPurchase;
import com.adjust.sdk.purchase.OnADJPVerificationFinished;

import java.util.HashMap;
import java.util.Map;

/**
 * Both maps are static and filled only while empty, so every verification shares them and they
 * keep their first parsed contents for the life of the process.
 */
public class AdjustPurchaseHelper {

  // verification state key -> event token
  private static Map<String,String> verificationTokens = new HashMap<>();
  // sku -> event token
  private static Map<String,String> skuEventTokens = new HashMap<>();

  /**
   * Uses the same environment rule as AdjustHelper.initAdjust, taking only an exact sandbox or
   * production value and otherwise falling back to sandbox; logging is verbose in both
   * environments.
   */
  public static void initPurchase(){
    boolean isAdjustOpen = RemoteConfig.getBoolean("ADJUST_SWITCH");
    Logger.d("AdjustPurchase -  onCreate switch =>"+isAdjustOpen);
    if(isAdjustOpen){
      try {
        String APP_TOKEN = RemoteConfig.getString("ADJUST_APPTOKEN");
        String ADJUST_ENVIRONMENT = RemoteConfig.getString("ADJUST_ENVIRONMENT");
        String environment = AdjustConfig.ENVIRONMENT_SANDBOX;
        ADJPLogLevel logLevel = ADJPLogLevel.VERBOSE;

        if (TextUtils.isEmpty(ADJUST_ENVIRONMENT)) {
          ADJUST_ENVIRONMENT = AdjustConfig.ENVIRONMENT_SANDBOX;
          Logger.d("AdjustPurchase -  ADJUST_ENVIRONMENT is null!");
        }else if(!ADJUST_ENVIRONMENT.equals(AdjustConfig.ENVIRONMENT_SANDBOX) && !ADJUST_ENVIRONMENT.equals(AdjustConfig.ENVIRONMENT_PRODUCTION)){
          Logger.w("AdjustPurchase -  ADJUST_ENVIRONMENT is not valid!!! ADJUST_ENVIRONMENT==>"+ADJUST_ENVIRONMENT + ", ADJUST_ENVIRONMENT will be set to sandbox!");
          ADJUST_ENVIRONMENT = AdjustConfig.ENVIRONMENT_SANDBOX;
        }else{
          environment = ADJUST_ENVIRONMENT;
        }
        Logger.d("AdjustPurchase -  ADJUST_APPTOKEN: " +APP_TOKEN);
        ADJPConfig config = new ADJPConfig(APP_TOKEN, environment);
        config.setLogLevel(logLevel);
        AdjustPurchase.init(config);
      }catch (Throwable e){
        Logger.e("AdjustPurchase - onCreate error", e);
      }
    }
  }


  /**
   * Returns early, without contacting the SDK, when the switch is off, the verification token list
   * is empty, or the purchase is null, lacks a currency code or has a non-positive micro amount;
   * the callback's revenue calculation relies on these checks.
   */
  public static void verifyPurchase(final PurchaseInfo purchase) {
    if(!RemoteConfig.getBoolean("ADJUST_SWITCH")){
      Logger.d("AdjustPurchase - you has not open adjust purchase analytics or has no adjust purchase library, please confirm！ if you want use adjust purchase analytics,please Turn on the switch!");
      return;
    }else if(TextUtils.isEmpty(HeadAttribute.adjustVerifyTokens)){
      Logger.d("AdjustPurchase - tokens is null, you need set first");
      return;
    }else if(purchase == null || TextUtils.isEmpty(purchase.getPriceCurrencyCode()) ||  purchase.getPriceAmountMicros()<=0){
      Logger.d("AdjustPurchase - the price or priceCurrencyCode of this purchase is empty!");
      return;
    }

    try {
      // The maps are parsed here, before the asynchronous verification starts, so the callback
      // reads filled maps; once a map holds entries, later changes to the HeadAttribute strings
      // are not picked up.
      loadTokenMappings();
      AdjustPurchase.verifyPurchase(purchase.getSku(), purchase.getPurchaseToken(), purchase.getDeveloperPayload(), new OnADJPVerificationFinished() {
        @Override
        public void onVerificationFinished(ADJPVerificationInfo verificationInfo) {
          AdjustEvent revenueEvent = null;

          // Each of the four state branches picks a token by the key success, failed, unknow or
          // other, and returns without sending anything when that key is absent.
          if (verificationInfo.getVerificationState() == ADJPVerificationState.ADJPVerificationStatePassed) {

            Logger.d("AdjustPurchase -  onVerificationFinished ADJPVerificationStatePassed");

            String sku = purchase.getSku();
            Logger.d("AdjustPurchase -  statistics sku: " +sku);
            // The per-SKU event is independent of the state event and is sent even when no success
            // token is configured and the method then returns.
            if(skuEventTokens.containsKey(sku)){
              revenueEvent = new AdjustEvent(skuEventTokens.get(sku));
              revenueEvent.setOrderId(purchase.getOrderId());
              revenueEvent.addCallbackParameter("orderId", purchase.getOrderId());
              // Micro units are divided by one million, so 4990000 micros becomes a revenue of
              // 4.99 in the purchase's currency.
              revenueEvent.setRevenue(purchase.getPriceAmountMicros()/1000000D, purchase.getPriceCurrencyCode());
              AdjustHelper.trackEvent(revenueEvent);
            } else{
              Logger.d("AdjustPurchase -  statistics sku is not included!");
            }

            if (verificationTokens.containsKey("success")) {
              revenueEvent = new AdjustEvent(verificationTokens.get("success"));
            } else {
              Logger.d("AdjustPurchase -  has not set RevenueEventPassedToken");
              return;
            }
          } else if (verificationInfo.getVerificationState() == ADJPVerificationState.ADJPVerificationStateFailed) {

            Logger.d("AdjustPurchase -  onVerificationFinished ADJPVerificationStateFailed");

            if (verificationTokens.containsKey("failed")) {
              revenueEvent = new AdjustEvent(verificationTokens.get("failed"));
            } else {
              Logger.d("AdjustPurchase -  has not set RevenueEventFailedToken");
              return;
            }
          } else if(verificationInfo.getVerificationState() == ADJPVerificationState.ADJPVerificationStateUnknown){

            Logger.d("AdjustPurchase -  onVerificationFinished ADJPVerificationStateUnknown");
            if (verificationTokens.containsKey("unknow")) {
              revenueEvent = new AdjustEvent(verificationTokens.get("unknow"));
            } else {
              Logger.d("AdjustPurchase -  has not set RevenueEventUnknownToken");
              return;
            }

          }else{
            // Any state other than passed, failed or unknown ends up here.
            Logger.d("AdjustPurchase -  onVerificationFinished ADJPVerificationStateNotVerified");
            if (verificationTokens.containsKey("other")) {
              revenueEvent = new AdjustEvent(verificationTokens.get("other"));
            } else {
              Logger.d("AdjustPurchase -  has not set RevenueEventNotVerifiedToken");
              return;
            }
          }
          // revenueEvent is non-null at this point, because every branch above either assigns it
          // or returns.
          Logger.d("AdjustPurchase -  start trackEvent of adjust purchase --");
          revenueEvent.setOrderId(purchase.getOrderId());
          revenueEvent.addCallbackParameter("orderId", purchase.getOrderId());
          revenueEvent.setRevenue(purchase.getPriceAmountMicros()/1000000D, purchase.getPriceCurrencyCode());
          AdjustHelper.trackEvent(revenueEvent);
        }
      });
    }catch (Throwable e){
      Logger.e("AdjustPurchase -  verifyPurchase",e);
    }

  }

  /**
   * Parses strings of the form key:value,key:value into the maps, skipping pairs that do not split
   * into exactly two parts; a repeated key keeps the later value. For example,
   * "success:abc,failed:def" yields success to abc and failed to def, while "a:b:c" is skipped.
   */
  private static void loadTokenMappings(){
    if(verificationTokens.isEmpty() && !TextUtils.isEmpty(HeadAttribute.adjustVerifyTokens)) {
      String[] datas = HeadAttribute.adjustVerifyTokens.split(",");
      for (String data : datas){
        String[] item = data.split(":");
        if(item!=null && item.length == 2){
          verificationTokens.put(item[0],item[1]);
        }
      }
    }

    // SKU tokens are optional: an empty adjustSkuTokens leaves skuEventTokens empty, and then only
    // the state events are sent.
    if(skuEventTokens.isEmpty() && !TextUtils.isEmpty(HeadAttribute.adjustSkuTokens)) {
      String[] datas = HeadAttribute.adjustSkuTokens.split(",");
      for (String data : datas){
        String[] item = data.split(":");
        if(item!=null && item.length == 2){
          skuEventTokens.put(item[0],item[1]);
        }
      }
    }

  }

}
