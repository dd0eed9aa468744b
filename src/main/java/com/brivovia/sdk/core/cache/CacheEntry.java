/*
 * Holds one cached string value with its expiry time and a type tag; the two-argument constructor
 * leaves type at -1, which is neither TYPE_DEFAULT nor TYPE_TEMPORARY.
 */
package com.brivovia.sdk.core.cache;

/**
 * 缓存的Entry结构对象
 * */
public class CacheEntry {
    /**
     * 缓存的值
     */
    public String value;
    /**
     * 失效的时间
     */
    public long expireTime;

    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_TEMPORARY = 1;

    public int type = -1;  //-- 0-默认  1-临时

    public CacheEntry(String value, long expireTime) {
        this.value = value;
        this.expireTime = expireTime;
    }

    public CacheEntry(String value, long expireTime, int type) {
        this.value = value;
        this.expireTime = expireTime;
        this.type = type;
    }
}
