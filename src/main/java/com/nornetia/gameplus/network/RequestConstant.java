/*
 * Builds the request URLs that the client sends to its backend. Each static method starts from a
 * base string taken from Config, mostly DOMAIN, with PUSH_DOMAIN and WEB_DOMAIN each used once. It
 * appends a script path and query parameters, then returns the finished string without doing any
 * network I/O. Besides one constant, no state lives here; several builders read the current game
 * id, user id or session id from GamePlus at call time, so their output follows whatever GamePlus
 * reports at that moment. Most arguments are appended verbatim, while a few session or free-text
 * values pass through EncoderUtil or URLEncoder first.
 */
package com.nornetia.gameplus.network;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.util.EncoderUtil;
import com.nornetia.gameplus.util.ManifestUtil;

import java.net.URLEncoder;

/**
 * Every member is static. An instance carries nothing, so callers use the methods through the
 * class name.
 */
public class RequestConstant
{
	/**
	 * Only ptAccount and loginName pass through EncoderUtil.encode. numaccount, productid and
	 * authenticid are appended exactly as given. StringBuilder.append(String) writes the text
	 * "null" for a null reference, so a null in one of the unencoded slots shows up literally, for
	 * example "&productid=null".
	 */
	public final static String login(String productid, String authenticid, String numaccount, String ptAccount, String loginName)
	{
		StringBuilder result = new StringBuilder(Config.DOMAIN).append("/oalogin.php?numaccount=")
				.append(numaccount).append("&productid=")
				.append(productid)
                .append("&authenticid=").append(authenticid)
                .append("&ptaccount=").append(EncoderUtil.encode(ptAccount))
                .append("&loginname=").append(EncoderUtil.encode(loginName));
		return result.toString();
	}

    /**
     * sessionId goes through the one-argument URLEncoder.encode, which uses the platform default
     * charset, so a session id "a b" is sent as "a+b". appId is appended as given.
     */
    public final static String loginPhone(String sessionId, String appId)
    {
        StringBuilder result = new StringBuilder(Config.DOMAIN)
                .append("/autologin.php?")
                .append("oa_sessionid=").append(URLEncoder.encode(sessionId))
                .append("&oa_gameappid=").append(appId);
        return result.toString();
    }

    /**
     * Encodes the session id the same way as loginPhone. The result carries the single ucsid
     * parameter after the "?".
     */
    public final static String ucLoginUri(String sessionId){
        return new StringBuilder(Config.DOMAIN).append("/uclogin.php").append("?")
                .append("ucsid=").append(URLEncoder.encode(sessionId))
                .toString();
    }
    
    /**
     * The game id is not a parameter here. It is read from GamePlus on every call, so the URL
     * names whatever game GamePlus reports at that moment.
     */
    public final static String setLastPlayGame()
    {
        return new StringBuilder(Config.DOMAIN).append("/usergame.php").append("?")
                                               .append("action=").append("setlastplaygame")
                                               .append("&")
                                               .append("gameid=").append(GamePlus.getGameId())
                                               .toString();
    }
    
    /**
     * Produces the same query shape as setLastPlayGame but with a caller-supplied gameId. When
     * gameId equals GamePlus.getGameId(), the two methods return identical strings.
     */
    public final static String installGame(String gameId)
    {
        return new StringBuilder(Config.DOMAIN).append("/usergame.php").append("?")
                                               .append("action=").append("setlastplaygame")
                                               .append("&")
                                               .append("gameid=").append(gameId)
                                               .toString();
    }
    
    /**
     * Returns only the base plus the script path, with no query string at all.
     */
    public final static String logout()
    {
        return new StringBuilder(Config.DOMAIN).append("/logout.php").toString();
    }
    
    /**
     * No userid is sent here; getUserGames builds the same action with an explicit userid
     * parameter added.
     */
    public final static String getMyGames()
    {
        return new StringBuilder(Config.DOMAIN).append("/usergame.php").append("?")
                                               .append("action=").append("gamelist")
                                               .toString();
    }

    /**
     * userId is appended unencoded, and a null becomes the text "null" because of
     * StringBuilder.append.
     */
    public final static String getUserGames(String userId)
    {
        return new StringBuilder(Config.DOMAIN).append("/usergame.php").append("?")
                                               .append("action=").append("gamelist")
                                               .append("&")
                                               .append("userid=").append(userId)
                                               .toString();
    }
    
    /**
     * position is appended raw after the fixed action=push. getAdvertByType follows the same
     * pattern on adv.php.
     */
    public final static String getRecommendGames(String position)
    {
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/game.php?action=push&position=")
                .append(position);
        return result.toString();
    }
    
    /**
     * Hard-wired to position 1, so it returns exactly what getAdvertByType("1") returns.
     */
    public final static String getAdvert()
    {
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/adv.php?action=getadv&position=1");
        return result.toString();
    }
    
    public final static String getAdvertByType(String type)
    {
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/adv.php?action=getadv&position=")
                .append(type);
        return result.toString();
    }
    
    /**
     * Uses the same script as the advert builders but a different action, and takes no parameters.
     */
    public final static String getAdvertInfo()
    {
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/adv.php?action=getcfg");
        return result.toString();
    }
    
    /**
     * Shares game.php with getRecommendGames but uses the pushcate action with no position.
     */
    public final static String getPushList()
    {
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/game.php?action=pushcate");
        
        return result.toString();
    }
    
    /**
     * Takes no user id; the friend scope is not expressed in the URL.
     */
    public final static String getAllFriendPlayGames()
    {
        return new StringBuilder(Config.DOMAIN).append("/usergame.php").append("?")
                                               .append("action=").append("allfriendgamelist")
                                               .toString();
    }
    
    /**
     * Differs from getGameInfoById only by the trailing checkinstall=1 flag, which is fixed and
     * cannot be turned off through this method.
     */
    public final static String getGameInfo(String gameId)
    {
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/game.php?action=gameinfo")
            .append("&gameid=").append(gameId)
            .append("&checkinstall=1");
        return result.toString();
    }
    
    /**
     * Despite the plural name, gameIds is appended as one unchanged string under gameid, so any
     * joining of several ids happens in the caller. For the same argument, the output equals
     * getGameInfoById.
     */
    public final static String getGameInfosWithoutCheckInstall(String gameIds)
    {
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/game.php?action=gameinfo")
                                                               .append("&gameid=").append(gameIds);
        return result.toString();
    }
    
    /**
     * Same gameid pattern as getGameInfoById, but with the getgamemarket action.
     */
    public final static String getGameMarketInfo(String gameId)
    {
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/game.php?action=getgamemarket")
                                                               .append("&gameid=").append(gameId);
        return result.toString();
    }
    
    /**
     * Sends unlock=1 with an explicit user. getMyAchievementList builds the same action with
     * unlock=0 and takes the user from GamePlus instead.
     */
    public final static String getUserUnlockAchievementsInGame(String userId, String gameId)
    {
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/usergame.php?action=gameachlist&unlock=1")
            .append("&userid=").append(userId)
            .append("&gameid=").append(gameId);
        return result.toString();
    }
    
    /**
     * Fetches per-game leaderboard configuration. The ranking builders further down send the id of
     * one of those leaderboards as configid.
     */
    public final static String getLeaderboards(String gameId){
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/rank.php?action=gameconfig").
                append("&gameid=").append(gameId);
        
        return result.toString();
    }
    
        /**获取我的信息的URI*/
    public final static String getMyProfileWithMsgCount()
    {
        // Passing null as userId makes getProfile skip the userid parameter, so the result is base
        // + "/user.php?action=profile&needmsgcount=1".
        return getProfile(null, true);
    }
    
    public final static String getMyProfile()
    {
        // If GamePlus.getUserId() returns null, this collapses to the bare profile URL, because
        // getProfile drops userid on null.
        return getProfile(GamePlus.getUserId(), false);
    }
    
        /**根据用户ID获取某人信息的URI*/
    public final static String getProfile(String userId, boolean needmsgcount)
    {
        // The builder is turned into a String first and then extended with +=. The order of the
        // two checks fixes the parameter order, userid before needmsgcount. Example:
        // getProfile("42", true) yields base +
        // "/user.php?action=profile&userid=42&needmsgcount=1".
        String uri = new StringBuilder(Config.DOMAIN).append("/user.php?action=profile").toString();
        
        // Only null is filtered here. An empty string still adds "&userid=" with no value, unlike
        // getUserFriends, which also skips empty ids.
        if (userId != null)
        {
            uri += ("&userid="+userId);
        }
        
        if(needmsgcount)
        {
            uri += "&needmsgcount=1";
        }
        
        return uri;
    }
    
    /**
     * The page size is fixed at 10 and no page parameter is sent, unlike the paged
     * getSomebody*Feeds builders that share action=my.
     */
    public final static String getFeeds(String userId)
    {
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/action.php?action=my")
                .append("&userid=").append(userId)
                .append("&pagenum=10");
        return result.toString();
    }
    
    public final static String getFriendsGamesFeeds(int pageindex)
    {
        // This differs from getFriendsAllFeeds only by type=999 instead of type=1. pageindex is
        // converted with String.valueOf without a bounds check, so 3 gives "&page=3" and -1 gives
        // "&page=-1".
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/action.php?action=myfriend")
                .append("&type=999")
                .append("&userid=").append(GamePlus.getUserId())
                .append("&page=").append(String.valueOf(pageindex))
                .append("&pagenum=10");
        return result.toString();
    }
    
    public final static String getFriendsAllFeeds(int pageindex)
    {
        // The user id comes from GamePlus at call time, as in getFriendsGamesFeeds, so both use
        // whatever user GamePlus reports when they are called.
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/action.php?action=myfriend")
                .append("&type=1")
                .append("&userid=").append(GamePlus.getUserId())
                .append("&page=").append(String.valueOf(pageindex))
                .append("&pagenum=10");
        return result.toString();
    }
    
    public final static String getSomebodyGamesFeeds(int pageindex, String userId)
    {
        // Same as getFriendsGamesFeeds except for action=my and a caller-supplied userId in place
        // of the GamePlus user.
        StringBuilder result = new StringBuilder(Config.DOMAIN)
                .append("/action.php?action=my")
                .append("&type=999")
                .append("&userid=").append(userId)
                .append("&page=").append(String.valueOf(pageindex))
                .append("&pagenum=10");
        return result.toString();
    }
    
    public final static String getSomebodyAllFeeds(int pageindex, String userId)
    {
        // The type=1 counterpart of getSomebodyGamesFeeds. All four paged feed builders fix
        // pagenum at 10.
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/action.php?action=my")
                .append("&type=1")
                .append("&userid=").append(userId)
                .append("&page=").append(String.valueOf(pageindex))
                .append("&pagenum=10");
        return result.toString();
    }
    
    /**
     * 获取好友当天游戏内积分排行
     */
    public final static String getFriendsRankingInGameToday(String gameId, String leaderboardId, String userId){
        // The today, week and overall friend rankings differ only in the action suffix: day, week
        // or none. leaderboardId travels under the parameter name configid.
        StringBuilder result = new StringBuilder(Config.DOMAIN)
                .append("/rank.php?action=myfrienddataday")
                .append("&gameid=").append(gameId)
                .append("&configid=").append(leaderboardId)
                .append("&userid=").append(userId);
        
        return result.toString();
    }
    
    public final static String getFriendsRankingInGameWeek(String gameId, String leaderboardId, String userId){
        // Identical parameters to the daily variant; only the action changes to myfrienddataweek.
        StringBuilder result = new StringBuilder(Config.DOMAIN)
                .append("/rank.php?action=myfrienddataweek")
                .append("&gameid=").append(gameId)
                .append("&configid=").append(leaderboardId)
                .append("&userid=").append(userId);
        
        return result.toString();
    }
    
    /**
     * 获取好友游戏内积分排行
     * @param gameId 游戏ID
     * @param leaderboardId 排行榜ID
     * @param userId 自己的ID
     */
    public final static String getFriendsRankingInGame(String gameId, String leaderboardId, String userId){
        // The overall friend ranking, with no day or week suffix on the action.
        StringBuilder result = new StringBuilder(Config.DOMAIN)
                .append("/rank.php?action=myfrienddata")
                .append("&gameid=").append(gameId)
                .append("&configid=").append(leaderboardId)
                .append("&userid=").append(userId);
        
        return result.toString();
    }
    
    /**
     * 获取所有玩家的当天游戏内积分排行
     */
    public final static String getAllplayersRankingInGameToday(String gameId, String leaderboardId, String userId, String page, String pagenum){
        // page and pagenum are caller-supplied strings appended unchecked. Example: page "2" and
        // pagenum "20" end the URL with "&page=2&pagenum=20".
        StringBuilder result = new StringBuilder(Config.DOMAIN)
                .append("/rank.php?action=rankdataday")
                .append("&gameid=").append(gameId)
                .append("&configid=").append(leaderboardId)
                .append("&userid=").append(userId)
                .append("&page=").append(page)
                .append("&pagenum=").append(pagenum);
        
        return result.toString();
    }
    
    public final static String getAllplayersRankingInGameWeek(String gameId, String leaderboardId, String userId, String page, String pagenum){
        // The weekly counterpart of getAllplayersRankingInGameToday, with the same parameter
        // order.
        StringBuilder result = new StringBuilder(Config.DOMAIN)
                .append("/rank.php?action=rankdataweek")
                .append("&gameid=").append(gameId)
                .append("&configid=").append(leaderboardId)
                .append("&userid=").append(userId)
                .append("&page=").append(page)
                .append("&pagenum=").append(pagenum);
        
        return result.toString();
    }
    
    /**
     * 获取所有玩家游戏内积分排行
     * @param gameId 游戏ID
     * @param leaderboardId 排行榜id
     * @param userId 自己ID
     * @param page 页码
     * @param pagenum 每页条目
     */
    public static String getAllplayersRankingInGame(String gameId, String leaderboardId, String userId, String page, String pagenum){
        // Unlike its siblings this method is not declared final, but it builds the same shape with
        // action=rankdata.
        StringBuilder result = new StringBuilder(Config.DOMAIN)
                .append("/rank.php?action=rankdata")
                .append("&gameid=").append(gameId)
                .append("&configid=").append(leaderboardId)
                .append("&userid=").append(userId)
                .append("&page=").append(page)
                .append("&pagenum=").append(pagenum);
        
        return result.toString();
    }

    public final static String getFriendsInGame(String gameId, String userId)
    {
        // Sends gameid before userid, matching the argument order.
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/usergame.php?action=playuserfriend")
                                                               .append("&gameid=")
                                                               .append(gameId)
                                                               .append("&userid=")
                                                               .append(userId);
        return result.toString();
    }


    /**
     * The fallback page size for the three playuser builders below. It is turned into the string
     * "20" through String.valueOf whenever maxCount is null or empty.
     */
    private final static int defaultCount = 20;
    public final static String getAllplayersInGame(String gameId,String maxCount)
    {
    	// Only null and the empty string are replaced; whitespace or non-numeric text is sent as
    	// given. Example: getAllplayersInGame("7", null) yields base +
    	// "/game.php?action=playuser&gameid=7&page=1&pagenum=20".
    	if (maxCount == null || maxCount.length() == 0) {
			maxCount = String.valueOf(defaultCount);
		}
        // page is always 1, so these playuser builders request only the first page. The page size
        // is controlled solely by maxCount.
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/game.php?action=playuser")
                                                               .append("&gameid=")
                                                               .append(gameId)
                                                               .append("&page=1")
                                                               .append("&pagenum=")
                                                               .append(maxCount);

        return result.toString();
    }

    public final static String getOtherplayersInGame(String gameId, String maxCount)
    {
        // Same defaulting as getAllplayersInGame. The URL gains a trailing type=2, whereas
        // getFriendplayersInGame uses type=1 and getAllplayersInGame sends no type.
        if (maxCount == null || maxCount.length() == 0) {
            maxCount = String.valueOf(defaultCount);
        }

        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/game.php?action=playuser")
                                                               .append("&gameid=")
                                                               .append(gameId)
                                                               .append("&page=1")
                                                               .append("&pagenum=")
                                                               .append(maxCount)
                                                               .append("&type=2");
        return result.toString();
    }

    public final static String getFriendplayersInGame(String gameId, String maxCount)
    {
        if (maxCount == null || maxCount.length() == 0) {
            maxCount = String.valueOf(defaultCount);
        }

        // Same as getOtherplayersInGame except for type=1.
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/game.php?action=playuser")
                                                               .append("&gameid=")
                                                               .append(gameId)
                                                               .append("&page=1")
                                                               .append("&pagenum=")
                                                               .append(maxCount)
                                                               .append("&type=1");
        return result.toString();
    }
    /**根据游戏ID获取游戏信息的URI*/

    public final static String getGameInfoById(String gameId)
    {
        // The plain game-info URL with no checkinstall flag. It equals
        // getGameInfosWithoutCheckInstall for the same argument.
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/game.php?action=gameinfo")
                                                               .append("&gameid=")
                                                               .append(gameId);
        return result.toString();
    }
    
    /**获取我的好友列表的URI*/
    public final static String getMyFriends()
    {
        // Takes no user id and uses the guanzhulist action, which differs from the friendlist
        // action in getUserFriends.
        return new StringBuilder(Config.DOMAIN).append("/friend.php?action=guanzhulist").toString();
    }
    
    public final static String getUserFriends(String userId){
        // Converted to a String and extended with += as in getProfile.
        String ret = new StringBuilder(Config.DOMAIN).append("/friend.php?action=friendlist").toString();
        // Both null and empty ids are skipped, so getUserFriends(null) and getUserFriends("") both
        // return the bare friendlist URL.
        if(userId != null && userId.length() != 0){
            ret += "&userid=" + userId;
        }
        return ret;
    }
    
    public final static String findFriendByName(String keyword){
        // The search keyword is URL-encoded as UTF-8.
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/user.php?action=searchuser&keywords=")
                                                               .append(EncoderUtil.encode(keyword));
        return result.toString();
    }
    
    /**
     * Takes no parameters; the pushuser action is fixed.
     */
    public final static String findFriendByRandom(){
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/user.php?action=pushuser");
        return result.toString();
    }
    
    public final static String addFriend(String friendUserId){
        // addFriend, removeFriend, agreeFriendInvite and disagreeFriendInvite share one shape and
        // differ only in action. The friend id is appended unencoded as f_userid.
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/friend.php?action=sendinvite")
                                                               .append("&f_userid=")
                                                               .append(friendUserId);
        return result.toString();
    }
    
    public final static String removeFriend(String friendUserId){
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/friend.php?action=delfriend")
                                                               .append("&f_userid=")
                                                               .append(friendUserId);
        return result.toString();
    }
    
    public final static String agreeFriendInvite(String friendUserId){
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/friend.php?action=agreeinvite")
                                                               .append("&f_userid=")
                                                               .append(friendUserId);
        return result.toString();
    }
    
    public final static String disagreeFriendInvite(String friendUserId){
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/friend.php?action=disagreeinvite")
                                                               .append("&f_userid=")
                                                               .append(friendUserId);
        return result.toString();
    }
    
    public final static String getFriendInvitation(){
        // Invitations and notices both read from message.php, each through its own action.
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/message.php?action=invite");
        return result.toString();
    }
    
    public final static String getSystemNotices(){
        // The notice type is fixed at 0 and no paging is sent.
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/message.php?action=notice&type=0");
        return result.toString();
    }
    
    public final static String deleteSystemNotices(String noticeIds){
        // noticeIds is appended as a single raw id value, so deleting several notices relies on
        // the caller joining them into one string first.
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/message.php?action=delmsg&type=notice&id=")
                                                               .append(noticeIds);
        return result.toString();
    }
    
    public final static String getInputMessages(){
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/message.php?action=input");
        return result.toString();
    }
    
    public final static String deleteReplyMessage(String messageIds){
        // deleteReplyMessage and deleteInputBox reuse action=delmsg with type reply or type input,
        // in the same way deleteSystemNotices uses type notice.
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/message.php?action=delmsg&type=reply&id=")
                                                               .append(messageIds);
        return result.toString();
    }
    
    public final static String deleteInputBox(String messageIds){
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/message.php?action=delmsg&type=input&id=")
                                                               .append(messageIds);
        return result.toString();
    }
    
    public final static String sendMessage(String friendUserId){
        // Only the recipient and type=usermsg appear in the URL; the message text itself is not
        // part of the query.
        return new StringBuilder(Config.DOMAIN).append("/message.php?action=sendmsg&f_userid=")
                                                               .append(friendUserId)
                                                               .append("&type=usermsg").toString();
    }
    
    public final static String sendPushGameMail(String friendUserId, String gameId){
    	// Returns the same URL as recommendGameToFriend for the same ids, but the arguments come
    	// in the opposite order: friend first here, game first there.
    	return new StringBuilder(Config.DOMAIN).append("/message.php?action=sendpushgame&f_userid=")
    														.append(friendUserId)
    														.append("&gameid=").append(gameId).toString();
    }
    
    public final static String getFriendMessages(String userId){
        // Lists the replies exchanged with one user, identified by f_userid.
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/message.php?action=replylist&f_userid=")
                                                               .append(userId);
        return result.toString();
    }
    
    public final static String modifyMood(){
        // modifyMood, modifyNickname and modifyAvatar carry no new value in the URL, only the
        // action and, for the profile ones, the mtype.
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/user.php?action=sendmood");
        return result.toString();
    }
    
    public final static String modifyNickname(){
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/user.php?action=modifyprofile&mtype=nickname");
        return result.toString();
    }
    
    public final static String modifyAvatar(){
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/user.php?action=modifyprofile&mtype=avatar");
        return result.toString();
    }
    /**根据游戏ID获取游戏公告信息的URI*/
    public final static String getGameNotice(String gameId)
    {
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/game.php?action=gamenotice")
                                                               .append("&gameid=")
                                                               .append(gameId);
        return result.toString();
    }
    /**向好友推荐游戏*/
    public final static String recommendGameToFriend(String gameId, String friendIds)
    {
        // friendIds is appended as one raw string, so several recipients need to be joined by the
        // caller beforehand.
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/message.php?action=sendpushgame")
                                                               .append("&f_userid=")
                                                               .append(friendIds)
                                                               .append("&gameid=")
                                                               .append(gameId);
        return result.toString();
    }

    public final static String getRecommendGameMails(){
        // Without an id this is the list form. getRecommendGameMail adds "&id=" to fetch a single
        // mail.
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/message.php")
                                                               .append("?")
                                                               .append("action=").append("pushgame");
    	return result.toString();
    }
    
    public final static String getRecommendGameMail(String mailId){
    	StringBuilder result = new StringBuilder(Config.DOMAIN).append("/message.php")
    	                                                       .append("?")
    	                                                       .append("action=").append("pushgame")
    	                                                       .append("&")
    	                                                       .append("id=").append(mailId);
    	return result.toString();
    }
    
    public final static String deleteRecommendGameMail(String mailId){
    	// Deletion follows the delmsg pattern with type=pushgame and a raw mail id.
    	StringBuilder result = new StringBuilder(Config.DOMAIN).append("/message.php")
                                                               .append("?")
                                                               .append("action=delmsg&type=pushgame")
                                                               .append("&")
                                                               .append("id=").append(mailId);
    	return result.toString();
    }
    
    public final static String getAvailableAvatars(){
    	return new StringBuilder(Config.DOMAIN).append("/misc.php?action=avatarlist")
    	 .toString();
    }
    
    public final static String recordBusinessLog() {
        // Takes no parameters; the thirdlog action is fixed.
        return new StringBuilder(Config.DOMAIN).append("/misc.php?action=thirdlog").toString();
    }
    
    public final static String getFriendStatus(String friendIds) {
        // friendIds is sent under the singular name userid, whereas getLastPlayGames sends its ids
        // under userids.
        return new StringBuilder(Config.DOMAIN).append("/status.php")
                .append("?")
                .append("action=isonline")
                .append("&")
                .append("userid=").append(friendIds)
                .toString();
    }
    
    public final static String getLastPlayGames(String friendIds) {
        return new StringBuilder(Config.DOMAIN).append("/usergame.php")
                                               .append("?")
                                               .append("action=userlastgame").append("&").append("userids=").append(friendIds)
                                               .toString();
    }
    
    public final static String getAchievementList(String gameId){
        // Without an achievement id this asks for a game's whole achievement configuration.
        // getAchievementById adds achid for a single entry.
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/game.php?action=achconfig")
        .append("&gameid=").append(gameId);
        return result.toString();
    }
    /**获取我的成就信息的URI*/
    public final static String getMyAchievementList(String gameId)
    {
    	// Unlike getUserUnlockAchievementsInGame, the user here comes from GamePlus at call time
    	// and unlock is 0.
    	StringBuilder result = new StringBuilder(Config.DOMAIN).append("/usergame.php?action=gameachlist&unlock=0")
        .append("&gameid=").append(gameId)
        .append("&userid=").append(GamePlus.getUserId());
    	return result.toString();
    }

    public final static String getAchievementById(String gameId,String achId){
    	StringBuilder result = new StringBuilder(Config.DOMAIN).append("/game.php?action=achconfig")
        .append("&gameid=").append(gameId)
        .append("&achid=").append(achId);
    	return result.toString();
    }
    
    public final static String getGamePictures(String mGameId)
    {
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/game.php?")
        .append("&action=getgamepic")
        .append("&gameid=").append(mGameId);
        return result.toString();
    }
    
    public final static  String  unlockAchievement(String gameId,String  achId,String  userId)
    {
           // achId is sent under the name acheid, which differs from the achid used by
           // getAchievementById.
           StringBuilder result = new StringBuilder(Config.DOMAIN).append("/usergame.php?action=getgameach")
           .append("&gameid=").append(gameId)
           .append("&acheid=").append(achId)
           .append("&userid=").append(userId);
           return result.toString();

    }

    public final static String updateScore(String gameId, String leaderboardId, String userId, String score){
        // score is a string appended as given, so its formatting is decided entirely by the
        // caller. For example, score "1200" gives "&val=1200".
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/rank.php?action=addrankdata")
        .append("&gameid=").append(gameId)
        .append("&configid=").append(leaderboardId)
        .append("&userid=").append(userId)
        .append("&val=").append(score);
        return result.toString();
    }
    public final static  String  getProfileNumData(String mUserId)
    {
        // Takes an explicit user id instead of reading it from GamePlus.
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/user.php?action=datanum")
        .append("&userid=").append(mUserId);
        return result.toString();
    }
	
    final public static String uploadPhoneInfo()
    {
        // uploadPhoneInfo and uploadPhoneException put only an action in the URL; the data travels
        // outside the query string.
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/misc.php")
                                                               .append("?")
                                                               .append("action=hardware");
        return result.toString();
    }

    public final static String uploadPhoneException(){
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/misc.php?action=client_exception");
        return result.toString();
    }
    
    public final static String getSinaWeiboLoginUri(){
        // The session id comes from GamePlus.getUserSid() at call time and is appended without
        // encoding, unlike the session ids in loginPhone and ucLoginUri.
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/weibo_login.php?sid=")
                                                               .append(GamePlus.getUserSid());
        return result.toString();
    }
    
    public final static String getSinaWeiboPostUri() {
        StringBuilder result = new  StringBuilder(Config.DOMAIN).append("/user.php?action=sendweibo");
        return result.toString();
    }

    /**
     * check whether the user plays this game
     */
    public final static String checkUserInGame(String userId, String gameId)
    {
        // The arguments are (userId, gameId), but the URL lists gameid before userid.
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/usergame.php")
                                                               .append("?")
                                                               .append("action=").append("playstatus")
                                                               .append("&")
                                                               .append("gameid=").append(gameId)
                                                               .append("&")
                                                               .append("userid=").append(userId);
        return result.toString();
    }
    
    public final static String getRenrenLoginUri(){
        // Returns the base plus path with no query string.
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/renren_login.php");
        return result.toString();
    }
    
    public final static String getRenrenFriends(){
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/misc.php?action=rrfriendlist");
        
        return result.toString();
    }
    
    public final static String getRenrenPostUri(String ids){
        // ids is appended raw after "ids=" as one string.
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/misc.php?action=rrmessage&ids=").append(ids);
        return result.toString();
        
    }

    public final static String getLbsUri() {
        // Returns just the base plus path, with no parameters.
        return new StringBuilder(Config.DOMAIN).append("/lbs.php").toString();
    }

    public final static String getPlayersGameAchStats(String gameid, String ids) {
        // Sends userids before gameid, the reverse of the argument order.
        return new StringBuilder(Config.DOMAIN).append("/usergame.php")
                .append("?")
                .append("action=gameachstat&userids=").append(ids)
                .append("&gameid=").append(gameid)
                .toString();
    }

    public final static String getStatisticsClickUri(String identity) {
        // platform=0 is fixed in both statistics URLs, and identity is sent unencoded as code.
        return new StringBuilder(Config.DOMAIN).append("/misc.php")
                .append("?")
                .append("action=").append("statclick")
                .append("&")
                .append("platform=0")
                .append("&")
                .append("code=").append(identity)
                .toString();
    }

    public final static String getStatisticsStayUri(String identity, long mills) {
        // mills is a long appended in decimal, so 1500 becomes "&period=1500".
        return new StringBuilder(Config.DOMAIN).append("/misc.php")
                .append("?")
                .append("action=").append("statstay")
                .append("&")
                .append("platform=0")
                .append("&")
                .append("code=").append(identity)
                .append("&")
                .append("period=").append(mills)
                .toString();
    }
    public final static String uploadGameErrorMessage() {
        // Takes no parameters; only the setgamelog action is fixed in the URL.
        return new StringBuilder(Config.DOMAIN).append("/misc.php?action=setgamelog").toString();
    }

    public final static String getServerNeedClickStatistics() {
        // The three getbconfig builders differ only in the code value: stat_click, stat_phone or
        // stat_stay.
        return new StringBuilder(Config.DOMAIN).append("/misc.php?action=getbconfig&code=stat_click").toString();
    }

    public final static String getSendCollectedStatistics() {
        return new StringBuilder(Config.DOMAIN).append("/misc.php?action=getbconfig&code=stat_phone").toString();
    }

    public final static String updataCountInfo() {
        // The only builder that ignores every Config base and returns a fixed absolute address.
        return "http://stats.example:8080/cgi-bin/receivedata";
    }
    
    public final static String getServerNeedStayStatistics() {
        return new StringBuilder(Config.DOMAIN).append("/misc.php?action=getbconfig&code=stat_stay")
                .toString();
    }
    
    public static String getGameNeedUpdate(String currentVersion){
        
        // The game id comes from GamePlus at call time, while the version comes from the caller
        // unchanged.
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/game.php?action=gameupdate&gameid=")
                .append(GamePlus.getGameId())
                .append("&version=")
                .append(currentVersion);
        
        return result.toString();
    }

    public static String screenShotToWeibo() {
        return new StringBuilder(Config.DOMAIN).append("/user.php?action=sendpicweibo").toString();
    }

    public static String updateModifyAvatar() {
        return new StringBuilder(Config.DOMAIN).append("/upavatar.php").toString();
    }

    public static String checkBindWeiboStatus() {
        // id=1 and id=2 separate the two bindings. The weibo methods use id=1 and the renren
        // methods use id=2, for both openbindstatus and openunbind.
        return new StringBuilder(Config.DOMAIN).append("/misc.php?action=openbindstatus&id=1").toString();
    }
    
    public static String checkBindRenrenStatus() {
        return new StringBuilder(Config.DOMAIN).append("/misc.php?action=openbindstatus&id=2").toString();
    }
    
    public static String bindToRenren(String token) {
        // The access token is appended raw, with no encoding.
        return new StringBuilder(Config.DOMAIN).append("/misc.php?action=renrenbind&access_token=").append(token).toString();
    }
    
    public static String unbindWeibo() {
        return new StringBuilder(Config.DOMAIN).append("/misc.php?action=openunbind&id=1").toString();
    }
    
    public static String unbindRenren() {
        return new StringBuilder(Config.DOMAIN).append("/misc.php?action=openunbind&id=2").toString();
    }
    
    public static String gameActivateUri(String gameId, String imei, String channel){
        // The imei argument is sent under the parameter name phoneid, and channel under channelid.
        return new StringBuilder(Config.DOMAIN).append("/hz.php").append("?")
        .append("action=active").append("&")
        .append("gameid=").append(gameId).append("&")
        .append("phoneid=").append(imei).append("&")
        .append("channelid=").append(channel)
        .toString();
    }

    public static String getBalance(String sid){
        // The string ends with "muuid=" and no value, so any text appended to the result becomes
        // that parameter's value.
        return new StringBuilder(Config.DOMAIN).append("/pay/balance.php")
                .append("?")
                .append("sid=").append(sid).append("&")
                .append("muuid=")
                .toString();
    }
    
    public static String getTask() {
        return new StringBuilder(Config.DOMAIN).append("/activity.php?action=fetch").toString();
    }
    
    public static String getTaskNew() {
        return new StringBuilder(Config.DOMAIN).append("/activity.php?action=fetchnew").toString();
    }

    public  static String finishTask(String taskId) {
        return new StringBuilder(Config.DOMAIN).append("/activity.php?action=setfinish&taskid=")
                .append(taskId).toString();
    }

    public static String rejectTask(String taskId) {
        return new StringBuilder(Config.DOMAIN).append("/activity.php?action=setreject&taskid=")
                .append(taskId).toString();
    }

    public static String getTaskLoginBonus(){
        // The result ends with a trailing "&", so appending "key=value" to it adds one more
        // parameter.
        return new StringBuilder(Config.DOMAIN).append("/activity.php?action=getloginbonus&").toString();
    }
    public static String getFriendList(){
        return new StringBuilder(Config.DOMAIN).append("/activity.php?action=getuserlist").toString();
    }
    public static String getStrangers() {
        // The same action as getFriendList with type=2 added.
        return new StringBuilder(Config.DOMAIN).append("/activity.php?action=getuserlist&type=2").toString();
    }
    
    public static String getNoticesToSingle(String userid){
        // The user id is the only parameter, appended raw.
        return new StringBuilder(Config.DOMAIN).append("/open/push_cloud_api.php?userid=").append(userid).toString();
    }
    
    public static String getNoticesToMass(String userid,String deviceId,String gameId){
        // Sends userid, deviceid and gameid in that order, unencoded.
        return new StringBuilder(Config.DOMAIN).append("/open/getpushmessage.php?userid=").append(userid).append("&deviceid=")
                                                   .append(deviceId).append("&gameid=").append(gameId).toString();
    }
    
    public static String getGamePushNotices(String userid,String deviceId,String gameId){
        // The only builder that starts from Config.PUSH_DOMAIN. Its query matches getNoticesToMass
        // but goes to a different script.
        StringBuilder url=new StringBuilder(Config.PUSH_DOMAIN).append("/fetch.php?userid=").append(userid).append("&deviceid=")
                                                               .append(deviceId).append("&gameid=").append(gameId);
        return url.toString();
    }
    
    public static String checkRelation(String fuserid){
        // The current user comes from GamePlus and the other user from the argument, sent as
        // userid and f_userid.
        return new StringBuilder(Config.DOMAIN).append("/friend.php?action=checkrelation&userid=").append(GamePlus.getUserId())
                .append("&f_userid=").append(fuserid).toString();
    }
    /**发送至新浪微博*/
    public final static String writeWeibo(){
        // Reads the session id from GamePlus on each call and appends it unencoded.
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/weibo.php?action=sendweibo&sid=").append(GamePlus.getUserSid());
         return result.toString();
    }
    public final static String finishGuide(){
        return new StringBuilder(Config.DOMAIN).append("/user.php?action=setfinishguide").toString();
    }

    public final static String fetchPayResult(String gameId, String ordersn) {
        // ordersn is URL-encoded with the platform default charset, while gameId is appended raw.
        return new StringBuilder(Config.DOMAIN).append("/order.php?action=findorder&gameid=")
                .append(gameId)
                .append("&ordersn=").append(URLEncoder.encode(ordersn))
                .toString();
    }

    public final static String fetchPushConfig(){
        // fetchPushConfig and fetchPushAd both take game and user from GamePlus at call time and
        // differ only in action.
        return new StringBuilder(Config.DOMAIN).append("/push.php?action=pushconfig&gameid=")
                .append(GamePlus.getGameId())
                .append("&userid=").append(GamePlus.getUserId())
                .toString();
    }
    
    public final static String fetchPushAd(){
        return new StringBuilder(Config.DOMAIN).append("/push.php?action=pushadv&gameid=")
                .append(GamePlus.getGameId())
                .append("&userid=").append(GamePlus.getUserId())
                .toString();
    }
    public final static String getMoreGamesUri(){
        // Starts from Config.WEB_DOMAIN. The channel is whatever ManifestUtil.getMarketCode()
        // returns, and platform is fixed at "0".
        StringBuilder result = new StringBuilder(Config.WEB_DOMAIN).append("/moregame.php?gameid=")
                .append(GamePlus.getGameId())
                .append("&channel=").append(ManifestUtil.getMarketCode())
                .append("&platform=").append("0");
        return result.toString();
    }

    public final static String recordLoginLog(int loginfailedTimes, long loginDuration){
        // The user id comes from GamePlus; the int and long are appended in decimal. Example: (2,
        // 3500) ends the URL with "&loginfailed=2&logintime=3500".
        StringBuilder result = new StringBuilder(Config.DOMAIN).append("/misc.php?action=log_login")
                                                               .append("&userid=")
                                                               .append(GamePlus.getUserId())
                                                               .append("&loginfailed=")
                                                               .append(loginfailedTimes)
                                                               .append("&logintime=")
                                                               .append(loginDuration);
        return result.toString();
    }
    
}
