/*
 * Plain data holder for a list of filter entries, each holding a type string and a list of
 * key/value children. Every type implements Keepable and exposes public mutable fields.
 */
package com.example.lib_bridging_gift.unifiedbridge.union.model;

import com.example.lib_bridging_gift.utils.toolkit.action.Keepable;

import java.util.List;

public class ReactNativeSocketFilter implements Keepable {

    public List<ReactNativeSocketFilterData> data;

    public static class ReactNativeSocketFilterData implements Keepable {
        public String type;
        public List<ReactNativeSocketFilterChildType> chlid;
    }

    public static class ReactNativeSocketFilterChildType implements Keepable {
        public String key;
        public String value;
    }
}
