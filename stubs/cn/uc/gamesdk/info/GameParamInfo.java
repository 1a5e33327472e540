/* Stand-in for the UC game SDK's GameParamInfo: the game's CP id, game id and server id given to initSDK. */
package cn.uc.gamesdk.info;

public class GameParamInfo {

	private int cpId;

	private int gameId;

	private int serverId;

	public int getCpId() {
		return cpId;
	}

	public void setCpId(int cpId) {
		this.cpId = cpId;
	}

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}
}
