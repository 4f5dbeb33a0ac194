/*
 * Reply listing the user's received and unreceived gift packages. Both lists use the same gift
 * bean, which is identified by its id.
 */
package com.ld.sdk.account.api.result;

import java.util.List;

public class PackageResultInfo extends ApiResponse<PackageResultInfo.DataBean> {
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
                // Agrees with equals: equal ids give equal hashes, so gifts behave correctly as
                // HashSet or HashMap keys.
                return id;
            }
        }
    }
}
