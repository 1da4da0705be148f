/*
 * Holds one coin record as five long amounts (coin, cointype, freezecoin, shopcoin,
 * shopfreezecoin), each written by its own setter; UserInfo collects such records through
 * addCoinInfo.
 */
package com.solrenor.lib.http.api.been;

public class CoinInfo {
    private long coin;
    private long cointype;
    private long freezecoin;
    private long shopcoin;
    private long shopfreezecoin;

    public void setCoin(long coin) {
        this.coin = coin;
    }

    public void setCointype(long cointype) {
        this.cointype = cointype;
    }

    public void setFreezecoin(long freezecoin) {
        this.freezecoin = freezecoin;
    }

    public void setShopcoin(long shopcoin) {
        this.shopcoin = shopcoin;
    }

    public void setShopfreezecoin(long shopfreezecoin) {
        this.shopfreezecoin = shopfreezecoin;
    }
}
