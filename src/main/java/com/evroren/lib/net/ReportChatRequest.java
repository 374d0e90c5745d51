/*
 * Reports either a user or a single message by posting a form-encoded reason to a report URL built
 * from the entity id. It returns a BasicStatusResponse. reportType chooses whether the id is
 * placed in the user path or in the messages path.
 */
package com.evroren.lib.net;

import android.app.Activity;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.BasicStatusResponse;
import com.evroren.lib.net.core.CatchAuthErrorRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class ReportChatRequest extends CatchAuthErrorRequest<BasicStatusResponse>  {

	/**
	 * Any value other than REPORT_USER, this one included, selects the messages path.
	 */
	public static final int REPORT_MESSAGE = 2;
	/**
	 * The only value that selects the user report path.
	 */
	public static final int REPORT_USER = 1;
	
	private String entityId;
	private String reason;
	private int reportType;
	
	public ReportChatRequest(String entityId, String reason, int reportType, Activity mActivity) {
		super(BasicStatusResponse.class, mActivity);
		this.entityId = entityId;
		this.reason = reason;
		this.reportType = reportType;
	}

	@Override
	public BasicStatusResponse _loadDataFromNetwork() throws Exception {
		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setContentType(new MediaType("application", "x-www-form-urlencoded"));

		requestHeaders.set("Authorization", "Bearer " + SettingManager.getInstance().getAccesToken());

		// A MultiValueMap, so the form converter can write it as form fields.
		MultiValueMap<String, String> parameters = new LinkedMultiValueMap<String, String>();

		// set replaces any earlier value, leaving exactly one reason field.
		parameters.set("reason", reason);

		HttpEntity<?> requestEntity = new HttpEntity<Object>(parameters, requestHeaders);
		
		String url = "";
		
		// For example, reportType 1 with id "abc" gives "/user/abc/report". Any other type gives
		// "/messages/abc/report".
		if(reportType == REPORT_USER) {
			url = NetworkConstants.BASE_URL + String.format("/user/%s/report", entityId);
		} else {
			url = NetworkConstants.BASE_URL + String.format("/messages/%s/report", entityId);
		}

		// Adds FormHttpMessageConverter before the post so the map body is written as
		// application/x-www-form-urlencoded.
		getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());
		return getRestTemplate().postForObject(url, requestEntity, BasicStatusResponse.class);
	}
}
