/*
 * Plain holder of the user's profile, keys and coin data; fields change only through the setters,
 * and coin records sit in a list that clearCoinInfo empties and addCoinInfo extends in call order.
 */
package com.solrenor.lib.http.api.been;

import java.util.ArrayList;
import java.util.List;

/** The logged-in user, as the login reply gives it and the IM server's user data updates it. */
public class UserInfo {
    /**
     * Boxed, so getUid may return null; unboxing that null to an int throws a
     * NullPointerException.
     */
    private Integer uid;
    private String phonenum;
    private String fname;
    private String nickname;
    private String headurl;
    private String email;
    private String fastkey;
    private String zone;
    private String region;
    private String sign;
    /**
     * Set separately through setFreezecoin, apart from the freezecoin each CoinInfo record holds.
     */
    private long freezecoin;
    private long shopcoin;
    private int vipLevel;
    private int fid;
    /**
     * Starts empty and is not handed out; to replace its contents call clearCoinInfo and then
     * addCoinInfo once per record, as addCoinInfo alone appends to the old entries.
     */
    private List<CoinInfo> coinList = new ArrayList<>();

    public Integer getUid() {
        return uid;
    }

    public String getPhonenum() {
        return phonenum;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadurl() {
        return headurl;
    }

    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFastkey() {
        return fastkey;
    }

    public void setFastkey(String fastkey) {
        this.fastkey = fastkey;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setFreezecoin(long freezecoin) {
        this.freezecoin = freezecoin;
    }

    public void setShopcoin(long shopcoin) {
        this.shopcoin = shopcoin;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void clearCoinInfo() {
        coinList.clear();
    }

    /**
     * Nothing checks the record first, so duplicates and null are appended too.
     */
    public void addCoinInfo(CoinInfo coinInfo) {
        coinList.add(coinInfo);
    }
}
