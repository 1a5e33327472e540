/* Stand-in for the UC game SDK's UCFriendList: one page of the user's UC friends, as FriendListLoader answers it. */
package cn.uc.gamesdk.info;

import java.util.List;

public class UCFriendList {

	private final int pageIndex;

	private final int pageSize;

	private final List<String> friends;

	public UCFriendList(int pageIndex, int pageSize, List<String> friends) {
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.friends = friends;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public List<String> getFriends() {
		return friends;
	}
}
