/*
 * Collects an order's header and its product lines. toMap flattens them into string values under
 * fixed keys, with the caller's extras placed underneath so the reserved keys win on any clash.
 */
package com.solvalio.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Pedido en curso (eMMa.startOrder / addProduct / trackOrder). toMap() da los campos que se envían
 * con addpurchase, con las claves reservadas de eMMa: orderid, customerid, price, cupon y, por
 * producto, product_id, product_name, quantity y price. Los extras van junto a esos campos.
 */
class eMMaOrder {

	private String orderId;
	private String customerId;
	private float totalPrice;
	private String coupon;
	private Map<String, String> extras;
	private ArrayList<Map<String, Object>> products = new ArrayList<Map<String, Object>>();

	eMMaOrder(String orderId, String customerId, float totalPrice, String coupon, Map<String, String> extras) {
		this.orderId = orderId;
		this.customerId = customerId;
		this.totalPrice = totalPrice;
		this.coupon = coupon;
		this.extras = extras;
	}

	void addProduct(String productId, String name, float qty, float price, Map<String, String> extras) {
		Map<String, Object> producto = new HashMap<String, Object>();
		// Extras go in first so the reserved keys written next overwrite any extra with the same
		// name. Extras {"price":"x"} with a price of 3 end as price "3.0".
		if (extras != null)
			producto.putAll(extras);
		producto.put("product_id", productId);
		producto.put("product_name", name);
		// Numbers are stored as String.valueOf(float): qty 2 becomes "2.0" and price 0.1f becomes
		// "0.1".
		producto.put("quantity", String.valueOf(qty));
		producto.put("price", String.valueOf(price));
		products.add(producto);
	}

	Map<String, Object> toMap() {
		Map<String, Object> pedido = new HashMap<String, Object>();
		if (extras != null)
			pedido.putAll(extras);
		pedido.put("orderid", orderId);
		pedido.put("customerid", customerId);
		// totalPrice is sent as given; it is not worked out from the products.
		pedido.put("price", String.valueOf(totalPrice));
		if (coupon != null)
			pedido.put("cupon", coupon);
		// The list itself is stored, not a copy, so products added after toMap also appear in a
		// map already returned.
		pedido.put("products", products);
		return pedido;
	}
}
