package com.idreamsky.gamecenter.payment;

import java.util.List;

/**
 * Stand-in for the billing SDK: the answers to PaymentAPI's requests.
 */
public interface PaymentDelegate {

	void onProductsSynced(List<PayableProduct> products);

	void onProductsSyncFailed(PaymentError error);

	void onProductPurchased(PayableProduct product);

	void onProductPurchaseFailed(PayableProduct product, PaymentError error);

	void onProductConsumed(PayableProduct product);

	void onProductConsumeFailed(PayableProduct product, PaymentError error);
}
