/*
 * A single-method callback; the key and value types of the result map are left open to whoever
 * sends it.
 */
package com.nornetia.gameplus.api.callback;

import java.util.Map;

/**
 * 对话框关闭回调
 */
public interface GLDialogDismissCB {

	void onDismiss(Map<?, ?> result);
}
