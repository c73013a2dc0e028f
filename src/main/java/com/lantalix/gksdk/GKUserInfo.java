/*
 * Plain holder for the logged-in user that GKManager hands to the game's login callback.
 */
package com.lantalix.gksdk;

public class GKUserInfo {
    public String uid;
    public String gameToken;
    public String openId;
    public String nickname;
    public String accessToken;
    public String refreshToken;
    public String loginType;
    public boolean isNewUser;
    public boolean isGuest;
}
