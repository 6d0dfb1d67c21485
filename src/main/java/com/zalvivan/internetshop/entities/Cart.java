/*
 * Keeps one shared, in-memory list of product copies, each with a basket count, plus listeners
 * that are given the total price. Adding a product merges it into an entry with the same id and
 * related product. Listeners hear the new total only when refresh() is called, so callers change
 * the cart and then call refresh().
 */
package com.zalvivan.internetshop.entities;

import com.zalvivan.internetshop.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class Cart {

    /**
     * Created lazily by getInstance on first use; being static, it then lasts as long as the class
     * is loaded.
     */
    private static Cart instance;

    private List<CatalogProduct> list;
    private List<CartListener> listeners;

    private Cart() {
        list = new ArrayList<>();
        listeners = new ArrayList<>();
    }

    public static Cart getInstance() {
        if (instance == null) {
            instance = new Cart();
        }
        return instance;
    }

    public int getSize() {
        return list.size();
    }

    public CatalogProduct getProduct(int position) {
        return list.get(position);
    }

    public Cart addProduct(CatalogProduct catalogProduct, int count) {
        addProductAtPosition(list.size(), catalogProduct, count);
        return this;
    }

    /**
     * Works on a copy, so later changes to the caller's object do not reach the cart. A match adds
     * to its count and ignores position: with id 5 held at count 2, adding id 5 with count 3 gives
     * 5. Otherwise the copy is inserted at position, and its count is set to basketCount,
     * replacing the count the copy carried.
     */
    public void addProductAtPosition(int position, CatalogProduct catalogProduct, int basketCount) {
        CatalogProduct copy = catalogProduct.copy();
        boolean exists = false;
        for (CatalogProduct product : list) {
            if (Utils.eq(product.id, copy.id) && theSameRelatedProduct(copy, product)) {
                product.setBasketCount(product.getBasketCount() + basketCount);
                exists = true;
                break;
            }
        }
        if (!exists) {
            list.add(position, copy);
            copy.setBasketCount(basketCount);
        }
    }

    /**
     * Two products match when both lack a related product, or when both have one with equal ids.
     * If one is null and the other is set, they never match.
     */
    private boolean theSameRelatedProduct(CatalogProduct product1, CatalogProduct product2) {
        if (product1.relatedProduct == null) {
            return product2.relatedProduct == null;
        } else if (product2.relatedProduct != null){
            return Utils.eq(product1.relatedProduct.id, product2.relatedProduct.id);
        } else {
            return false;
        }
    }

    public void removeProductAtPosition(int position) {
        list.remove(position);
    }

    /**
     * Removes by equals, which CatalogProduct does not override, so only the very object held in
     * the list is removed, such as one returned by getProduct.
     */
    public void removeProductAtPosition(CatalogProduct product) {
        list.remove(product);
    }

    public int getTotalPrice() {
        int totalPrice = 0;
        for (CatalogProduct product : list) {
            // Basket count times price is a double, and += narrows the sum back to int, so 3 × 250
            // adds 750.
            totalPrice += product.getBasketCount() * product.getPrice();
        }
        return totalPrice;
    }

    /**
     * Add, remove and clear do not call listeners; this is the only place they receive the new
     * total.
     */
    public void refresh() {
        int totalPrice = getTotalPrice();
        for (CartListener listener : listeners) {
            listener.totalChanged(totalPrice);
        }
    }

    public Cart clear() {
        list.clear();
        return this;
    }

    public void addCartListener(CartListener listener) {
        // Null listeners are skipped so refresh never calls through null. A listener added twice
        // is called twice.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeCartListener(CartListener listener) {
        listeners.remove(listener);
    }

    public void removeAll() {
        list.clear();
    }

    public interface CartListener {
        void totalChanged(int totalPrice);
    }
}
