/* Stand-in for the UC game SDK's FriendListLoader: the stand-in's user has no UC friends, so every page is empty (code 0). */
package cn.uc.gamesdk.service;

import android.content.Context;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.info.UCFriendList;
import cn.uc.gamesdk.session.CallbackRegistry;

import java.util.ArrayList;

public class FriendListLoader {

	public static void load(Context ctx, int pageIndex, int pageSize, int type) {
		UCCallbackListener<UCFriendList> listener = CallbackRegistry.getFriendListListener();
		if (listener != null) {
			listener.callback(0, new UCFriendList(pageIndex, pageSize, new ArrayList<String>()));
		}
	}
}
