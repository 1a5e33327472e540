package com.nornetia.gameplus.framework;

/**
 * 通用的嵌入式页面：打开启动 Intent 中 "url" 所指的页面，没有时打开首页。
 */
public class CommonWebActivity extends BaseWebActivity {

	@Override
	public String initUri() {
		return getIntent().getStringExtra("url");
	}
}
