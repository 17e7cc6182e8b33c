/*
 * Holds the list of gift collections, each a group of leveled items, and answers lookups over it.
 * It finds which collection contains a gift type and at which position, and the name of the item
 * matching a collection's current level. Lookups scan every collection and every item in order and
 * stop at the first match, so if a type appears in two collections the earlier one wins.
 */
package com.example.lib_bridging_gift.gifts.model;

import android.text.TextUtils;

import com.example.lib_bridging_gift.utils.toolkit.ToolKit;
import com.example.lib_bridging_gift.utils.toolkit.action.Keepable;

import java.util.List;

/**
 * 礼物收集信息
 */
public class ExhibitionCollectInfo implements Keepable {

    public List<ExhibitionCollection> arr;


    /**
     * Returns null when arr is null or no item matches; each collection's data list is iterated
     * without a null check, so it must not be null.
     */
    public ExhibitionCollection getExhibitionCollection(String exhibitionType){
        if(arr != null){
            for(int i = 0; i< arr.size(); i++){
                for(int k = 0; k < arr.get(i).data.size(); k++){
                    if(TextUtils.equals(arr.get(i).data.get(k).type,exhibitionType)){
                        return arr.get(i);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Example: a type found in arr.get(2) returns 2. Both a match in the first collection and no
     * match at all return 0, so the result cannot tell these apart.
     */
    public int getExhibitionCollectionIndex(String exhibitionType){
        if(arr != null){
            for(int i = 0; i< arr.size(); i++){
                for(int k = 0; k < arr.get(i).data.size(); k++){
                    if(TextUtils.equals(arr.get(i).data.get(k).type,exhibitionType)){
                        return i;
                    }
                }
            }
        }
        return 0;
    }



    /**
     * Returns the name of the first item whose level equals the collection's current level, or an
     * empty string when the collection is null, its data is empty or no item has that level.
     */
    public String getLevelUpGiftName(ExhibitionCollection collection){
        if(collection != null && !ToolKit.isEmpty(collection.data)){
            for(int i = 0; i< collection.data.size(); i++){
                if(collection.data.get(i).level == collection.level){
                    return collection.data.get(i).name;
                }
            }
        }
        return "";
    }


    static public class ExhibitionCollection implements Keepable{
        public String upgrade_text;
        public String name;
        public String current;
        public int level;
        public int level_count;
        public String from_id;
        public int left_count;
        public List<ExhibitionCollectItem> data;

        /**
         * True when level is at least the item count, for example 3 items and level 3; false
         * whenever ToolKit.isEmpty reports data as empty.
         */
        public boolean isMaxLevel(){
            return !ToolKit.isEmpty(data) && level >= data.size();
        }

        /**
         * Finds the item one level below myLevel: for myLevel 3 it returns the first item with
         * level 2, or null if there is none or data is empty.
         */
        public ExhibitionCollectItem getLastItemData(int myLevel){
            if (!ToolKit.isEmpty(data)){
                for(int i=0;i<data.size();i++){
                    if(data.get(i).level + 1 == myLevel){
                        return data.get(i);
                    }
                }
            }
            return null;
        }
    }
}
