package com.nornetia.gameplus.api.impl.network;

import org.apache.http.NameValuePair;

import java.util.List;
import java.util.Map;

/**
 * 一个请求：地址、方法（GET 或 "post"）和表单参数。
 * 由 GLRequestExecutor 在后台线程执行，结果回调 onSuccess / onFailure。
 */
public class GLRequest {

	final String uri;
	final String method;
	final List<NameValuePair> params;

	/** GET 请求 */
	public GLRequest(String uri) {
		this(uri, "get", null);
	}

	/** method 为 "post" 时 params 以 UTF-8 表单方式发送 */
	public GLRequest(String uri, String method, List<NameValuePair> params) {
		this.uri = uri;
		this.method = method;
		this.params = params;
	}

	/** HTTP 200：map 中 code、message、data 均为字符串 */
	protected void onSuccess(Map<?, ?> map) {
	}

	/** 其他状态码：map 为服务器的回答（不是 JSON 对象时为 null）；无回答时为 null */
	protected void onFailure(Map<?, ?> map) {
	}
}
