/*
 * Gifts reuse the gift-package bean, so two gifts are equal when their ids match.
 */
package com.ld.sdk.account.api.result;

import java.util.List;

/** A store game and its gifts, as getGameGift answers. */
public class GameInfoBean {
    public int gameid;
    public List<PackageResultInfo.DataBean.ReceivedlistBean> giftList;
}
