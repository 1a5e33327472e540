/* Stand-in for the UC game SDK's UCLayoutMode: how the sign-in screen (LoginActivity) is laid out. */
package cn.uc.gamesdk;

public enum UCLayoutMode {
	PORTRAIT, LANDSCAPE
}
