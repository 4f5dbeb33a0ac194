/*
 * Holds one host's resolved IP list together with the region, request type, TTL and query time
 * that decide when it expires, plus optional extra and cache-key strings. create stamps queryTime
 * with the current clock, and isExpired compares that stamp plus ttl seconds against the clock
 * again. equals and hashCode cover every field but fromDB, and hash the ips array by content.
 */
package com.alibaba.sdk.android.httpdns.cache;

import com.alibaba.sdk.android.httpdns.RequestIpType;
import com.alibaba.sdk.android.httpdns.utils.CommonUtil;

import java.util.Arrays;

/**
 * Host对应的解析信息
 */

public class HostRecord {
    /**
     * Stays -1 until setId assigns one; it takes part in equals, so an otherwise identical record
     * with a different id is not equal.
     */
    private long id = -1;

    private String region;

    private String host;

    private String[] ips;

    /**
     * Holds RequestIpType.ordinal(), so reordering that enum's constants changes which type a
     * stored number stands for.
     */
    private int type;

    private int ttl;

    private long queryTime;

    private String extra;

    private String cacheKey;

    private boolean fromDB = false;


    /**
     * Stores the ips array by reference and sets queryTime to now, so the TTL window starts at
     * creation.
     */
    public static HostRecord create(String region, String host, RequestIpType type, String extra, String cacheKey, String[] ips, int ttl) {
        HostRecord hostRecord = new HostRecord();
        hostRecord.region = region;
        hostRecord.host = host;
        hostRecord.type = type.ordinal();
        hostRecord.ips = ips;
        hostRecord.ttl = ttl;
        hostRecord.queryTime = System.currentTimeMillis();
        hostRecord.extra = extra;
        hostRecord.cacheKey = cacheKey;
        return hostRecord;
    }

    public int getTtl() {
        return ttl;
    }

    public long getId() {
        return id;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public void setFromDB(boolean fromDB) {
        this.fromDB = fromDB;
    }

    public void setIps(String[] ips) {
        this.ips = ips;
    }

    /**
     * ttl is in seconds; 1000L widens to long before multiplying, so large ttl values do not
     * overflow int. Example: queryTime 10000 and ttl 60 give expiry after 70000 ms, and at exactly
     * 70000 the record is still valid.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() > queryTime + ttl * 1000L;
    }

    public String[] getIps() {
        return ips;
    }

    public int getType() {
        return type;
    }

    public long getQueryTime() {
        return queryTime;
    }

    public String getExtra() {
        return extra;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setQueryTime(long queryTime) {
        this.queryTime = queryTime;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public boolean isFromDB() {
        return fromDB;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HostRecord record = (HostRecord) o;

        // region and host are called directly, so this record needs both non-null here; extra and
        // cacheKey go through CommonUtil.equals instead, and fromDB is left out.
        return id == record.id && type == record.type && ttl == record.ttl && queryTime == record.queryTime
                && region.equals(record.region) && host.equals(record.host) && Arrays.equals(ips, record.ips)
                && CommonUtil.equals(extra, record.extra) && CommonUtil.equals(cacheKey, record.cacheKey);
    }

    @Override
    public int hashCode() {
        int result = Arrays.hashCode(new Object[]{
                id, region, host, type, ttl, queryTime, extra, cacheKey
        });
        // ips is hashed separately because inside the Object array it would hash by identity and
        // no longer agree with the content-based Arrays.equals in equals.
        result = 31 * result + Arrays.hashCode(ips);
        return result;
    }

    @Override
    public String toString() {
        return "HostRecord{" +
                "id=" + id +
                ", region='" + region + '\'' +
                ", host='" + host + '\'' +
                ", ips=" + Arrays.toString(ips) +
                ", type=" + type +
                ", ttl=" + ttl +
                ", queryTime=" + queryTime +
                ", extra='" + extra + '\'' +
                ", cacheKey='" + cacheKey + '\'' +
                ", fromDB=" + fromDB +
                '}';
    }
}
