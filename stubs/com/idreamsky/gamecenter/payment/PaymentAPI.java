package com.idreamsky.gamecenter.payment;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the billing SDK (a payment service, not rebuilt). Its catalogue has one product
 * that unlocks the game and one that is used up. No payment can be made here, so every purchase
 * fails, and a product is owned only when a test sets its count.
 */
public class PaymentAPI {

	private static PaymentAPI instance;

	private PaymentDelegate delegate;

	private final List<PayableProduct> products = new ArrayList<PayableProduct>();

	private PaymentAPI() {
		products.add(new PayableProduct("unlock", "Full game", 10, false));
		products.add(new PayableProduct("coins", "Gold", 2, true));
	}

	public static synchronized PaymentAPI getInstance() {
		if (instance == null) {
			instance = new PaymentAPI();
		}
		return instance;
	}

	public void setDelegate(PaymentDelegate delegate) {
		this.delegate = delegate;
	}

	public void syncProducts() {
		delegate.onProductsSynced(new ArrayList<PayableProduct>(products));
	}

	private PayableProduct find(String identifier) {
		for (PayableProduct product : products) {
			if (product.identifier.equals(identifier)) {
				return product;
			}
		}
		return null;
	}

	public boolean isProductOwned(String identifier) {
		PayableProduct product = find(identifier);
		return product != null && product.num > 0;
	}

	public void purchaseProduct(Activity activity, String identifier) {
		delegate.onProductPurchaseFailed(find(identifier), new PaymentError("Not paid"));
	}

	public void consumeProduct(String identifier, int count) {
		PayableProduct product = find(identifier);
		if (product == null || !product.isConsumable || product.num < count) {
			delegate.onProductConsumeFailed(product, new PaymentError("Not owned"));
			return;
		}
		product.num -= count;
		delegate.onProductConsumed(product);
	}
}
