/* Stand-in for the UC game SDK's UCLogLevel: the levels Logger filters by, most verbose first. */
package cn.uc.gamesdk;

public enum UCLogLevel {
	DEBUG, ERROR
}
