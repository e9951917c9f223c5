package com.idreamsky.gamecenter.payment;

/**
 * Stand-in for the billing SDK: a product of the catalogue, with how many the player owns.
 */
public class PayableProduct {

	public String identifier;
	public String name;
	public String icon;
	public int price;
	public int num;
	public boolean isConsumable;

	PayableProduct(String identifier, String name, int price, boolean isConsumable) {
		this.identifier = identifier;
		this.name = name;
		this.price = price;
		this.isConsumable = isConsumable;
	}
}
