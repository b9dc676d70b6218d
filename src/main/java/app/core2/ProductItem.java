package app.core2;

/**
 * One purchasable plan: how many days of cloud recording it gives, its store price text and its SKU.
 */
public final class ProductItem {
    public final String duration;
    public final String price;
    public final String productId;

    public ProductItem(String duration, String price, String productId) {
        this.duration = duration;
        this.price = price;
        this.productId = productId;
    }
}
