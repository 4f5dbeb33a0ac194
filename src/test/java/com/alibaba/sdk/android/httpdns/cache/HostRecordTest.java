/*
 * Unit tests of HostRecord: the type is stored as the RequestIpType ordinal, a record expires once
 * its query time lies further back than the TTL, and equality and hash follow the content.
 */
package com.alibaba.sdk.android.httpdns.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.sdk.android.httpdns.RequestIpType;

import org.junit.Test;

public class HostRecordTest {

    @Test
    public void createThenExpireByTtl() {
        HostRecord record = HostRecord.create("cn", "a.com", RequestIpType.v6, null, null, new String[]{"::1"}, 60);
        assertEquals(RequestIpType.v6.ordinal(), record.getType());
        assertFalse(record.isExpired());
        // 61 s back against a TTL of 60 makes it expired.
        record.setQueryTime(System.currentTimeMillis() - 61000);
        assertTrue(record.isExpired());
    }

    @Test
    public void equalsAndHashByContent() {
        HostRecord a = HostRecord.create("cn", "a.com", RequestIpType.v4, null, "k", new String[]{"1.1.1.1"}, 60);
        HostRecord b = HostRecord.create("cn", "a.com", RequestIpType.v4, null, "k", new String[]{"1.1.1.1"}, 60);
        // Aligns the query times, so two records created a moment apart can't differ by that
        // alone.
        b.setQueryTime(a.getQueryTime());
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        b.setExtra("x");
        assertNotEquals(a, b);
        b.setExtra(null);
        b.setIps(new String[]{"2.2.2.2"});
        assertNotEquals(a, b);
    }
}
