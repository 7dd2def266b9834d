/*
 * Exercises the SDK's start-up path under Robolectric. It decrypts the packaged config into
 * EncryptedConfigLoader.configMap and reads it through RemoteConfig. From those values it starts
 * Adjust, Adjust purchase verification and AppLovin. Each test either loads the real asset or
 * plants a map with config, calls an init method, and judges the result by the messages it leaves.
 * The purchase answer is held statically by AdjustPurchase and AdTracker.adListener is a static
 * field, so both are put back after use: the first in resetVerification after every test, the
 * second in a finally block.
 */
package bird.videoads.sdk;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;

import bird.videoads.lib.ads.model.AdData;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.purchase.ADJPVerificationState;
import com.adjust.sdk.purchase.AdjustPurchase;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class StartAndConfigTest extends SdkTestBase {

    /**
     * Runs after every test so that a verification answer chosen by one test cannot leak into the
     * next; NotVerified is the answer the purchase test relies on before it sets any other.
     */
    @After
    public void resetVerification() {
        AdjustPurchase.setAnswerForTest(ADJPVerificationState.ADJPVerificationStateNotVerified);
    }

    /**
     * Replaces the whole map with keys and values taken in pairs: config("A", "1", "B", "2") maps
     * A to 1 and B to 2, and config() leaves an empty map. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps its later value.
     */
    private static void config(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        EncryptedConfigLoader.configMap = map;
    }

    @Test
    public void loadConfigDecryptsThePackagesAsset() throws Exception {
        // Cleared first, so the assertions can pass only if loadConfig fills the map again from
        // the asset.
        EncryptedConfigLoader.configMap = null;
        new EncryptedConfigLoader(DataCache.context).loadConfig();
        assertEquals("abc123abc123", RemoteConfig.getString("ADJUST_APPTOKEN"));
        assertTrue(RemoteConfig.getBoolean("ADJUST_SWITCH"));
        // A key absent from the config reads as an empty string, not null.
        assertEquals("", RemoteConfig.getString("missing"));

        EncryptedConfigLoader.configMap = null;
        // The map may still be null when loadConfigAsync returns, so the test polls for it before
        // reading a key.
        new EncryptedConfigLoader(DataCache.context).loadConfigAsync();
        waitFor(() -> EncryptedConfigLoader.configMap != null);
        assertEquals("example-sdk-key", RemoteConfig.getString("applovin.sdk.key"));
    }

    @Test
    public void missingAssetKeepsTheOldConfig() {
        config("ADJUST_SWITCH", "TRUE");
        // Changing only the package name points the loader at an asset that does not exist. It
        // must log that and leave the map planted by config in place.
        new EncryptedConfigLoader(new ContextWrapper(DataCache.context) {
            @Override
            public String getPackageName() {
                return "other.app";
            }
        }).loadConfig();
        assertTrue(logged("des_decrypt file is not exist!"));
        assertTrue(RemoteConfig.getBoolean("ADJUST_SWITCH"));
    }

    @Test
    public void initAdjustStartsAdjustAndForwardsResumeAndPause() {
        new EncryptedConfigLoader(DataCache.context).loadConfig();
        AdjustHelper.initAdjust((Application) DataCache.context);
        assertTrue(Adjust.isEnabled());
        assertFalse(logged("AdjustPla exception"));

        // setup() takes the activity through resume and pause() then pauses it, so the two
        // messages below appear only if initAdjust hooked into the application's activity
        // lifecycle.
        Robolectric.buildActivity(Activity.class).setup().pause();
        assertTrue(logged("AdjustPla onResume"));
        assertTrue(logged("AdjustPla onPause"));
    }

    @Test
    public void adjustEnvironmentFallsBackToSandboxAndSwitchOffStartsNothing() {
        // With the switch off, neither init may get as far as reading the app token, so neither
        // token message appears.
        config("ADJUST_SWITCH", "false");
        AdjustHelper.initAdjust((Application) DataCache.context);
        AdjustPurchaseHelper.initPurchase();
        assertFalse(logged("AdjustPla ADJUST_APPTOKEN"));
        assertFalse(logged("AdjustPurchase -  ADJUST_APPTOKEN"));

        // staging is not an accepted environment, and both helpers must report that separately.
        config("ADJUST_SWITCH", "true", "ADJUST_APPTOKEN", "abc123abc123", "ADJUST_ENVIRONMENT", "staging");
        AdjustHelper.initAdjust((Application) DataCache.context);
        AdjustPurchaseHelper.initPurchase();
        assertTrue(logged("AdjustPla ADJUST_ENVIRONMENT is not valid"));
        assertTrue(logged("AdjustPurchase -  ADJUST_ENVIRONMENT is not valid"));
    }

    @Test
    public void trackEventSendsValidEventsOnly() {
        // A well-formed token is sent and an empty one is refused, and each outcome leaves its own
        // message.
        AdjustHelper.trackEvent("abc123abc123");
        assertTrue(logged("AdjustPla send event"));
        AdjustHelper.trackEvent("");
        assertTrue(logged("AdjustPla eventToken is invalid"));
    }

    private static PurchaseInfo purchase(String sku, String currency, long micros) {
        PurchaseInfo purchase = new PurchaseInfo();
        purchase.setSku(sku);
        purchase.setPurchaseToken("token");
        purchase.setOrderId("order-1");
        purchase.setPriceCurrencyCode(currency);
        purchase.setPriceAmountMicros(micros);
        return purchase;
    }

    @Test
    public void verifyPurchaseSendsTheEventsOfEachVerificationState() {
        new EncryptedConfigLoader(DataCache.context).loadConfig();
        // Tokens are given per verification state and per sku as comma-separated name:token pairs.
        HeadAttribute.adjustVerifyTokens = "success:aaaaaaaaaaaa,failed:bbbbbbbbbbbb,unknow:cccccccccccc";
        HeadAttribute.adjustSkuTokens = "gold:dddddddddddd";
        AdjustPurchaseHelper.initPurchase();
        assertTrue(logged("AdjustPurchase -  ADJUST_APPTOKEN: abc123abc123"));

        // the stand-in answers unpaid until the test says otherwise, and no "other" token is set
        AdjustPurchaseHelper.verifyPurchase(purchase("gold", "USD", 990000));
        assertTrue(logged("has not set RevenueEventNotVerifiedToken"));
        assertFalse(logged("send event"));

        // A passed purchase of gold must log its sku and send two events, taking the count from 0
        // to 2.
        AdjustPurchase.setAnswerForTest(ADJPVerificationState.ADJPVerificationStatePassed);
        AdjustPurchaseHelper.verifyPurchase(purchase("gold", "USD", 990000));
        assertTrue(logged("statistics sku: gold"));
        assertEquals(2, count("AdjustPla send event"));

        AdjustPurchase.setAnswerForTest(ADJPVerificationState.ADJPVerificationStateFailed);
        // silver has no sku token, so each later state adds exactly one event: 3 after failed, 4
        // after unknown.
        AdjustPurchaseHelper.verifyPurchase(purchase("silver", "USD", 990000));
        assertEquals(3, count("AdjustPla send event"));

        AdjustPurchase.setAnswerForTest(ADJPVerificationState.ADJPVerificationStateUnknown);
        AdjustPurchaseHelper.verifyPurchase(purchase("silver", "USD", 990000));
        assertEquals(4, count("AdjustPla send event"));
    }

    @Test
    public void verifyPurchaseRefusesWithoutSwitchTokensOrPrice() {
        // Each step removes one obstacle and then checks the refusal that comes next.
        config("ADJUST_SWITCH", "false");
        AdjustPurchaseHelper.verifyPurchase(purchase("gold", "USD", 990000));
        assertTrue(logged("Turn on the switch"));

        config("ADJUST_SWITCH", "true");
        HeadAttribute.adjustVerifyTokens = null;
        AdjustPurchaseHelper.verifyPurchase(purchase("gold", "USD", 990000));
        assertTrue(logged("tokens is null"));

        HeadAttribute.adjustVerifyTokens = "success:aaaaaaaaaaaa";
        // An empty currency and a zero amount are refused alike, so the same message is counted
        // twice.
        AdjustPurchaseHelper.verifyPurchase(purchase("gold", "", 990000));
        AdjustPurchaseHelper.verifyPurchase(purchase("gold", "USD", 0));
        assertEquals(2, count("price or priceCurrencyCode of this purchase is empty"));
    }

    @Test
    public void appLovinStartsOnlyWithAKey() {
        // Records each onAdInit call by ad name, so the test can see what AppLovinInitializer
        // reported.
        final Map<String, String> inits = new HashMap<>();
        AdTracker.adListener = new AdTracker() {
            @Override
            public void onAdInit(AdData adData, String msg) {
                inits.put(adData.name, msg);
            }
        };
        try {
            // An empty map means there is no sdk key: init must log that and report nothing.
            config();
            AppLovinInitializer.initSdk(DataCache.context);
            assertTrue(logged("sdk_key is not configed!"));
            assertTrue(inits.isEmpty());

            new EncryptedConfigLoader(DataCache.context).loadConfig();
            AppLovinInitializer.initSdk(DataCache.context);
            // Once the real config is loaded, the message reported for applovin is the key itself.
            assertEquals("example-sdk-key", inits.get("applovin"));
            assertTrue(AppLovinSdk.isInitialized());
        } finally {
            AdTracker.adListener = new AdTracker();
        }
    }

    @Test
    public void lazySingletonKeepsOneInstance() {
        // Two calls must return the very same object.
        assertSame(LazySingleton.getInstance(), LazySingleton.getInstance());
    }
}
