/*
 * A list of strategy entries, each with an id, a title and an address.
 */
package com.ld.sdk.account.api.result;

import java.util.List;

public class StrategyBean {
    public List<StrategyListBean> strategyList;

    public static class StrategyListBean {
        public int id;
        public String title;
        public String url;
    }
}
