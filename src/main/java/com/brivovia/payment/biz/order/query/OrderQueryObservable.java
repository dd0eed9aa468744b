/*
 * Subject side of the order-query observer pair: observers register, unregister and are told to
 * query.
 */
package com.brivovia.payment.biz.order.query;

public interface OrderQueryObservable {
	public void RegisterSubObserver(OrderQueryObserver observer);
	
	public void RemoveSubObserver(OrderQueryObserver observer);
	
	public void needQuery();
}
