/*
 * Stand-in for the UC game SDK's IGameUserLogin: the game's own-account sign-in that UCGameSDK.login
 * registers. The project never calls a member of it, so it has none.
 */
package cn.uc.gamesdk;

public interface IGameUserLogin {
}
