/*
 * Implemented by handlers that start queries for their pending orders.
 */
package com.brivovia.payment.biz.order.query;

public interface OrderQueryObserver {
	public void queryPendingOrders();
}
