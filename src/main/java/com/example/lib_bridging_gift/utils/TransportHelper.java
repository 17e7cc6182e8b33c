/*
 * Passes objects between components through one in-memory map owned by the enum singleton;
 * getTransport removes the entry as it returns it, so each object can be taken only once.
 */
package com.example.lib_bridging_gift.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 传输对象帮助类
 */
public enum TransportHelper {
    // 枚举单例
    INSTANCE;

    private final Map<String, Object> mMap = new HashMap<>();

    public static TransportHelper getInstance() {
        return INSTANCE;
    }

    // 添加传输对象到Map集合中
    public static <T> void putTransportable(String key, T transportable) {
        TransportHelper.getInstance().mMap.put(key, transportable);
    }

    // 判断Map中是否存在该Key
    public static boolean hasTransportable(String key) {
        return TransportHelper.getInstance().mMap.containsKey(key);
    }

    // 获取传输对象 Map remove 集合获取 和 清空集合中的指定元素
    public static <T> T getTransport(String key) {
        try {
            // Missing keys yield null; the unchecked cast means a wrong type fails at the caller's
            // assignment.
            return (T) TransportHelper.getInstance().mMap.remove(key);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
