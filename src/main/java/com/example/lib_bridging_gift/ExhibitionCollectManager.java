/*
 * Holds, as an enum singleton, the exhibition collection info and the gift mapping config fetched
 * through ApiManager. Fetch callbacks post the assignment through UIActuator, so a value appears
 * only after that posted task runs; until then getters return null or fall back to their input.
 * Callers can also replace the info or patch a single collection directly, and the list and lookup
 * methods read whatever copy is currently held.
 */
package com.example.lib_bridging_gift;

import android.text.TextUtils;

import com.example.lib_bridging_gift.gifts.model.ExhibitionCollectInfo;
import com.example.lib_bridging_gift.gifts.model.GiftMappingConfig;
import com.example.lib_bridging_gift.utils.thread.UIActuator;
import com.example.lib_bridging_gift.utils.toolkit.ToolKit;

import java.util.ArrayList;
import java.util.List;

public enum ExhibitionCollectManager {
    INSTANCE;

    private ExhibitionCollectInfo info;
    private GiftMappingConfig config;

    /**
     * Returns the held value at once; when none is held, it starts a fetch and returns null on
     * this call.
     */
    public ExhibitionCollectInfo getExhibitionCollectInfo() {
        if (info == null) {
            ApiManager.getExhibitionCollectInfo((info, e) -> {
                UIActuator.post(() -> {
                    this.info = info;
                });

            });
        }
        return info;
    }

    public void refreshExhibitionCollectInfo() {
        ApiManager.getExhibitionCollectInfo((info, e) -> {
            UIActuator.post(() -> {
                this.info = info;
            });
        });
    }

    public void updateExhibitionCollectInfo(ExhibitionCollectInfo info) {
        if (info != null) {
            this.info = info;
        }
    }

    /**
     * Replaces the first collection whose name matches; if no name matches or no info is held,
     * nothing changes.
     */
    public void updateExhibitionCollectInfo(ExhibitionCollectInfo.ExhibitionCollection entity) {
        if (entity == null || info == null || ToolKit.isEmpty(info.arr)) {
            return;
        }
        for (int i = 0; i < info.arr.size(); i++) {
            if (TextUtils.equals(info.arr.get(i).name, entity.name)) {
                info.arr.set(i, entity);
                break;
            }
        }
    }

    /**
     * 返回的list中的string值为giftType
     */
    public List<String> getCollectGiftList() {
        // Flattens the type of every data item across all collections, in order. Duplicates stay,
        // and an empty list is returned when nothing is held.
        List<String> list = new ArrayList<>();
        if (info == null || ToolKit.isEmpty(info.arr)) {
            return list;
        }
        for (int i = 0; i < info.arr.size(); i++) {
            if (!ToolKit.isEmpty(info.arr.get(i).data)) {
                for (int j = 0; j < info.arr.get(i).data.size(); j++) {
                    list.add(info.arr.get(i).data.get(j).type);
                }
            }
        }
        return list;
    }

    /**
     * True when any collection's current value equals giftType.
     */
    public boolean isShowed(String giftType) {
        if (info == null || ToolKit.isEmpty(info.arr)) {
            return false;
        }
        for (int i = 0; i < info.arr.size(); i++) {
            if (TextUtils.equals(info.arr.get(i).current, giftType)) {
                return true;
            }
        }
        return false;
    }

    public void refreshGiftMappingConfig() {
        ApiManager.getGiftMappingConfig((config, e) -> {
            UIActuator.post(() -> {
                this.config = config;
            });
        });
    }

    /**
     * Maps a key to its configured type, falling back to the key itself; with the map {"a":"b"},
     * "a" gives "b" and "c" gives "c". When no config is held yet, a fetch starts and the key is
     * returned unchanged.
     */
    public String getGiftMapType(String key) {
        if (config == null) {
            ApiManager.getGiftMappingConfig((config, e) -> {
                UIActuator.post(() -> {
                    this.config = config;
                });
            });
            return key;
        }
        if (ToolKit.isEmpty(config.map)) {
            return key;
        }
        return config.map.get(key) != null ? config.map.get(key) : key;
    }
}
