// Stand-in for the Amazon In-App Purchasing API (com.amazon.device.iap.model.Product): one catalogue item.
package com.amazon.device.iap.model;

public final class Product {
    private final String sku;
    private final ProductType productType;
    private final String description;
    private final String price;
    private final String title;

    public Product(String sku, ProductType productType, String description, String price, String title) {
        this.sku = sku;
        this.productType = productType;
        this.description = description;
        this.price = price;
        this.title = title;
    }

    public String getSku() {
        return sku;
    }

    public ProductType getProductType() {
        return productType;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }
}
