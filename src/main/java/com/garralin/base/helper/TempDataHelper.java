/*
 * Keeps files in memory under random ids so a later request can fetch them. save stores a TempData
 * and returns its id, and get looks it up by that id.
 */
package com.garralin.base.helper;

import cn.hutool.cache.CacheUtil;
import cn.hutool.cache.impl.TimedCache;
import cn.hutool.core.util.IdUtil;

import com.garralin.base.dto.TempData;

import org.springframework.stereotype.Component;

/**
 * 临时文件，内存中保存30分钟
 */
@Component
public class TempDataHelper {

    /**
     * Entries expire 30 minutes (30 * 60 * 1000 = 1,800,000 ms) after being put, and reads through
     * get(id, false) do not extend that time.
     */
    private final TimedCache<String, TempData> cache = CacheUtil.newTimedCache(30 * 60 * 1000L);

    public TempDataHelper() {
        // Prunes expired entries once a minute, so memory is freed even for ids that are never
        // read again.
        cache.schedulePrune(60 * 1000L);
    }

    public String save(String name, byte[] data) {
        // A 32-character hex UUID without dashes, so ids are unique per saved file.
        String id = IdUtil.fastSimpleUUID();
        cache.put(id, new TempData(name, data));
        return id;
    }

    /**
     * id 不存在或已过期时返回 null
     */
    public TempData get(String id) {
        return cache.get(id, false);
    }
}
