/*
 * Registers a subscription purchase by posting its receipt and order details as JSON and returns a
 * PurchaseRegistrationStatusResponse. The subscriptionType given to the constructor chooses the
 * endpoint, while the body keys stay the same for both kinds.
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

public class RegisterSubscriptionRequest extends CatchAuthErrorRequest<PurchaseRegistrationStatusResponse>  {

	/**
	 * Selects the vip endpoint, as does any value other than SUBSCRIPTION_INVISIBILITY.
	 */
	public static final int SUBSCRIPTION_VIP = 2;
	/**
	 * The only value that selects the invisible_subscribe endpoint.
	 */
	public static final int SUBSCRIPTION_INVISIBILITY = 1;

	private String receiptData;
	private String productId;
	private String orderRawData;
	private String orderId;
	/**
	 * Compared with SUBSCRIPTION_INVISIBILITY only when the URL is chosen.
	 */
	private int subscriptionType;

	public RegisterSubscriptionRequest(String receiptData, String productId, String orderId, String orderRawData, int subscriptionType, Activity mActivity) {
		super(PurchaseRegistrationStatusResponse.class, mActivity);
		this.receiptData = receiptData;
		this.productId = productId;
		this.orderId = orderId;
		this.orderRawData = orderRawData;
		this.subscriptionType = subscriptionType;
	}

	@Override
	public PurchaseRegistrationStatusResponse _loadDataFromNetwork() throws Exception {
		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setContentType(MediaType.APPLICATION_JSON);
		requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());

		HashMap<String, String> body = new HashMap<String, String>();
		body.put("receipt_data", receiptData);
		body.put("product_id", productId);
		// The key is order_raw_date, the same key that RegisterPaymentRequest uses.
		body.put("order_raw_date", orderRawData);
		body.put("order_id", orderId);

		HttpEntity<HashMap<String, String>> requestEntity = new HttpEntity<HashMap<String, String>>(body, requestHeaders);

		// Only a value of 1 gives "/users/me/invisible_subscribe". Any other value, such as 2 or
		// 0, gives "/v2/users/me/vip".
		String url = NetworkConstants.BASE_URL + (subscriptionType == SUBSCRIPTION_INVISIBILITY ? "/users/me/invisible_subscribe":"/v2/users/me/vip");

		return getRestTemplate().postForObject(url, requestEntity, PurchaseRegistrationStatusResponse.class);
	}
}
