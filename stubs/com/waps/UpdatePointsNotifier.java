package com.waps;

/**
 * Stand-in for the offer-wall SDK: the answer to a points request.
 */
public interface UpdatePointsNotifier {

	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
