/*
 * A plain holder with a getter and setter per field; nothing is checked, so unset strings stay
 * null and the price stays 0.
 */
package bird.videoads.sdk;

/**
 * A store purchase, filled by the host app, for AdjustPurchaseHelper.verifyPurchase.
 */
public class PurchaseInfo {

    /**
     * The store product id of what was bought, such as gems_100 in the example host app.
     */
    private String sku;
    private String purchaseToken;
    private String developerPayload;
    private String orderId;
    /**
     * Currency of the price, such as USD.
     */
    private String priceCurrencyCode;
    /**
     * Price in millionths of a unit: 990000 is 0.99.
     */
    private long priceAmountMicros;

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }
}
