/*
 * Raw HashMap with typed put and get helpers for building nested key-value payloads; values are
 * stored as given and getters cast on read.
 */
package com.example.lib_bridging_gift.utils;

import java.util.HashMap;

public class WritableMap extends HashMap {

    public void putString(String key,String value){
        put(key,value);
    }

    public void putBoolean(String key,boolean value){
        put(key,value);
    }


    public void putInt(String key,int value){
        put(key,value);
    }
    public void putInt(String key,Long value){
        put(key,value);
    }

    public String getString(String key){
        return (String) get(key);
    }
    public boolean hasKey(String key){
        return containsKey(key);
    }
    public boolean getBoolean(String key){
        // Unboxing needs the key to hold a Boolean; a missing key throws NullPointerException.
        return (Boolean) get(key);
    }
    public int getInt(String key){
        // Any stored Number works, but a Long 5000000000 from putInt(String, Long) narrows to
        // 705032704.
        return ((Number) get(key)).intValue();
    }

    public double getDouble(String key){
        return ((Number) get(key)).doubleValue();
    }
    public void putArray(String key,WritableMap value){
        put(key,value);
    }
    public void putMap(String key,WritableMap value){
        put(key,value);
    }

    public void merge(WritableMap from){
        putAll(from);
    }

    public WritableMap copy(){
        // Shallow copy: nested WritableMap values stay shared with the original.
        WritableMap writableMap =new WritableMap();
        writableMap.merge(this);
        return writableMap;
    }

    public void putNull(String key){
        put(key,null);
    }

    public void pushMap(WritableMap map){
        // Appended under the next position, so getMap(index) reads it back.
        put(size(), map);
    }

    public WritableMap getMap(int index){
        return (WritableMap) get(index);
    }
}
