package com.ld.sdk.account.api.result;

import java.util.List;

public class PackageResultInfo {
    public int code;
    public String message;
    public DataBean data;

    public boolean isSuccess() {
        return code == 200;
    }

    public static class DataBean {
        public List<ReceivedlistBean> receivedlist;
        public List<ReceivedlistBean> unreceivedlist;

        public static class ReceivedlistBean {
            public int id;
            public int gameid;
            public String gameName;
            public String packageCode;
            public String packageDesc;

            // A gift is identified by its id (AccountMgr uses List.contains on these).
            @Override
            public boolean equals(Object o) {
                return o instanceof ReceivedlistBean && ((ReceivedlistBean) o).id == id;
            }

            @Override
            public int hashCode() {
                return id;
            }
        }
    }
}
