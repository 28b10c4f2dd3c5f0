/*
 * Finds the unit product, the first entry with duration 1, and uses it to derive a purchase
 * quantity and a unit price.
 */
package com.vallenix.android.uni.util;

import com.vallenix.android.uni.data.pay.Product;

import java.util.List;

public class ProductUtils {

    /**
     * Quantity is 1 unless the product shares the unit product's id. Then it is the product's
     * duration: unit id 7 and a product with id 7 and duration 12 gives 12.
     */
    public static int getProductQuantity(List<Product> products, Product product) {
        int quantity = 1;
        Product unitProduct = getUnitProduct(products);
        if (unitProduct != null && product.getId() == unitProduct.getId()) {
            quantity = product.getDuration();
        }
        return quantity;
    }

    public static Double getUnitPrice(List<Product> products) {
        Double unitPrice = null;
        Product unitProduct = getUnitProduct(products);
        if (unitProduct != null) {
            for (Product product : products) {
                // A unit price is returned only when another entry in the list has the unit
                // product's id; otherwise the result is null.
                if (product != unitProduct && product.getId() == unitProduct.getId()) {
                    unitPrice = unitProduct.getPrice();
                    break;
                }
            }

        }
        return unitPrice;
    }

    private static Product getUnitProduct(List<Product> products) {
        Product unitProduct = null;

        // Takes the first duration-1 entry in list order and returns null if there is none; a null
        // list throws.
        for (Product product : products) {
            if (product.getDuration() == 1) {
                unitProduct = product;
                break;
            }
        }

        return unitProduct;
    }
}
