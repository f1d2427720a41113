/*
 * Posts JSON text to a URL through one Apache HTTP client kept for the object's life. Each call
 * sets its own connect and read timeouts and an Action header.
 */
package com.testin.agent.common;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public final class ReportClient {

	/**
	 * Shared by every post made through this object, so its connections can be reused.
	 */
	private final CloseableHttpClient client = HttpClients.createDefault();

	/** Posts data with the action in the Action header; timeout (ms) on connect and read. */
	public HttpResponse post(String url, String data, String action, int timeout) throws IOException {
		HttpPost post = new HttpPost(url);
		post.setConfig(RequestConfig.custom().setConnectTimeout(timeout).setSocketTimeout(timeout).build());
		post.setHeader("Action", action);
		post.setEntity(new StringEntity(data, ContentType.APPLICATION_JSON));
		// The caller gets the raw response and must consume or close it; a timeout surfaces as an
		// IOException, and 0 means no limit.
		return client.execute(post);
	}
}
