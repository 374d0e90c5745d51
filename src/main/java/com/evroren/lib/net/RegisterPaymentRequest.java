/*
 * Registers an in-app purchase with the server by posting its receipt and order details as JSON to
 * the paid matches tokens endpoint. It returns the server's PurchaseRegistrationStatusResponse.
 * All four values are strings captured at construction.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.PurchaseRegistrationStatusResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;

import java.util.HashMap;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

public class RegisterPaymentRequest extends CatchAuthErrorRequest<PurchaseRegistrationStatusResponse>  {

	/**
	 * Purchase receipt, sent under the key receipt_data.
	 */
	private String receipt_data;
	private String product_id;
	/**
	 * Raw order data, sent under the key order_raw_date.
	 */
	private String orderRawData;
	/**
	 * Sent under the key order_id, not transaction_id.
	 */
	private String transaction_id;
	
	/**
	 * The argument order is receipt, product, transaction id, then raw order data, which is not
	 * the order of the fields, so callers must pass the ids in this order.
	 */
	public RegisterPaymentRequest(String receipt_data, String product_id, String transaction_id, String orderRawData, Activity mActivity) {
		super(PurchaseRegistrationStatusResponse.class, mActivity);
		this.receipt_data = receipt_data;
		this.product_id = product_id;
		this.orderRawData = orderRawData;
		this.transaction_id = transaction_id;
	}

	@Override
	public PurchaseRegistrationStatusResponse _loadDataFromNetwork() throws Exception {
		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setContentType(MediaType.APPLICATION_JSON);

		requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());
		
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("receipt_data", receipt_data);
		body.put("product_id", product_id);
		body.put("order_id", transaction_id);
		// The key is spelled order_raw_date, and changing it changes what the server receives.
		body.put("order_raw_date", orderRawData);
		
		HttpEntity<HashMap<String, String>> requestEntity = new HttpEntity<HashMap<String, String>>(body, requestHeaders);

		// Posts to the paid matches tokens endpoint.
		String url = NetworkConstants.BASE_URL + "/users/me/paid_matches_tokens";
		return getRestTemplate().postForObject(url, requestEntity, PurchaseRegistrationStatusResponse.class);
	}

}
