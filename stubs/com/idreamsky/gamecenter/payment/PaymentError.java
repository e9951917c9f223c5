package com.idreamsky.gamecenter.payment;

/**
 * Stand-in for the billing SDK: why a request failed.
 */
public class PaymentError {

	private final String message;

	PaymentError(String message) {
		this.message = message;
	}

	public String getErrorMessage() {
		return message;
	}
}
