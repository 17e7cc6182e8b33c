/*
 * Award result: a text plus a list of AwardData entries.
 */
package com.example.lib_bridging_gift.exhibition.event;

import com.example.lib_bridging_gift.utils.toolkit.action.Keepable;

import java.util.List;

public class GiftAwardResult implements Keepable {

    public String txt;
    public List<AwardData> data;

    /**
     * Non-static inner class, so each instance is tied to an enclosing GiftAwardResult.
     */
    public class AwardData implements Keepable {

        public String image;
        public int count;
        public int day;
        public String name;
        public String c_type;
        public String m_type;
    }
}
