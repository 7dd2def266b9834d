/*
 * Static fields the host app assigns before the SDK reads them; all of them start null.
 */
package bird.videoads.sdk;

/**
 * Values the host app sets: the Adjust purchase tokens ("success:token,failed:token,...",
 * "sku:token,...") and the tag of the head background image.
 */
public class HeadAttribute {

    public static String adjustVerifyTokens;
    public static String adjustSkuTokens;
    public static String iconTag;
}
