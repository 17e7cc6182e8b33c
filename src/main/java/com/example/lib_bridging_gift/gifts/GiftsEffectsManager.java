/*
 * Loads the stored gift manifest into a per-instance cache and turns its items into Gift objects
 * for gift panels, ring and gift-card lists, React Native lookups and image views. Query methods
 * run on the worker pool and deliver results through Action callbacks. Single-type lookups go
 * through findGiftItem, which lazily loads mGiftManifest and a gift_type index that
 * clearGiftManifest resets together. refreshGiftsManifest and notifyRefreshGiftsManifest ask the
 * server for a newer manifest, then either save and download it or verify the local one, guarded
 * by the static isChecking flag. When no local manifest can be loaded, verifyManifest deletes it
 * and retries the refresh a bounded number of times.
 */
package com.example.lib_bridging_gift.gifts;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lib_bridging_gift.ApiManager;
import com.example.lib_bridging_gift.EffectsMainFestManager;
import com.example.lib_bridging_gift.EffectsManager;
import com.example.lib_bridging_gift.ExhibitionCollectManager;
import com.example.lib_bridging_gift.ExhibitionsConstant;
import com.example.lib_bridging_gift.R;
import com.example.lib_bridging_gift.exhibition.event.ConversationMainTypeContext;
import com.example.lib_bridging_gift.gifts.model.Gift;
import com.example.lib_bridging_gift.gifts.model.GiftCardItem;
import com.example.lib_bridging_gift.gifts.model.GiftCardListResult;
import com.example.lib_bridging_gift.gifts.model.GiftEvent;
import com.example.lib_bridging_gift.gifts.model.GiftInfoForReact;
import com.example.lib_bridging_gift.gifts.model.GiftManifest;
import com.example.lib_bridging_gift.gifts.model.GiftManifestItem;
import com.example.lib_bridging_gift.unifiedbridge.union.UnifiedBridgeHelper;
import com.example.lib_bridging_gift.utils.BitmapDecodeUtils;
import com.example.lib_bridging_gift.utils.Callback;
import com.example.lib_bridging_gift.utils.GlobalUserState;
import com.example.lib_bridging_gift.utils.MessageUtils;
import com.example.lib_bridging_gift.utils.PicassoUtils;
import com.example.lib_bridging_gift.utils.cache.MemoryCache;
import com.example.lib_bridging_gift.utils.log.PLog;
import com.example.lib_bridging_gift.utils.thread.ThreadToolKit;
import com.example.lib_bridging_gift.utils.toolkit.ApkResourceManager;
import com.example.lib_bridging_gift.utils.toolkit.GsonParser;
import com.example.lib_bridging_gift.utils.toolkit.GsonTurnToolKit;
import com.example.lib_bridging_gift.utils.toolkit.ToastToolKit;
import com.example.lib_bridging_gift.utils.toolkit.ToolKit;
import com.example.lib_bridging_gift.utils.toolkit.action.Action;
import com.example.lib_bridging_gift.utils.toolkit.action.DoubleParamsAction;
import com.example.lib_bridging_gift.utils.transport.Constant;
import com.example.lib_bridging_gift.utils.transport.RequestTask;
import com.example.lib_bridging_gift.utils.transport.RequestTaskCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GiftsEffectsManager {
    private static final String TAG = "GiftsEffectsManager";

    /**
     * Lazily loaded copy of the stored manifest. Every reader fills it from EffectsMainFestManager
     * when it is null, and clearGiftManifest sets it back to null so the next reader reloads.
     */
    private GiftManifest mGiftManifest;
    /**
     * Static, so a refresh in progress blocks refreshes from every instance. It is set before the
     * server call and cleared in the callback's finally block.
     */
    private static volatile boolean isChecking = false;
    /**
     * Counts reloads triggered by a missing or unreadable local manifest. verifyManifest stops
     * retrying once it reaches 3, and resetFetchTime is the only way back to zero.
     */
    private int fetchTime = 0;

    /**
     * Filled only by the Action overload of queryGiftsManifest, keyed by Gift.getRealType, and
     * read by findCollectGiftByType; entries are never removed in this class.
     */
    private Map<String, Gift> mCollectGifts = new HashMap<>();
    // gift_type -> 礼物项 的缓存
    private final Map<String, GiftManifestItem> mGiftsMap = new HashMap<>();


    /**
     * Logs on every read, so callers that poll add one log line per call.
     */
    public boolean isChecking() {
        PLog.i(TAG, "gift isChecking = " + isChecking);
        return isChecking;
    }

    public void setChecking(boolean checking) {
        GiftsEffectsManager.isChecking = checking;
        PLog.i(TAG, "gift setChecking = " + GiftsEffectsManager.isChecking);
    }

    public void resetFetchTime() {
        fetchTime = 0;
    }

    /**
     * The callback receives the category tabs and the gift list on a worker thread. A null gift
     * list means the manifest failed verification or threw; two nulls mean no manifest was stored.
     */
    public void queryGiftsManifest(String fromRoomType, DoubleParamsAction<List<GiftManifest.GiftManifestCatTypeItem>, List<Gift>> action) {
        ThreadToolKit.postIntoWorkerPool(() -> {
            GiftManifest giftManifest = EffectsMainFestManager.aManager.getGiftManifest();
            if (giftManifest != null) {
                try {
                    PLog.d(TAG, "queryGiftsManifest()-->start");

                    // Gift types in the returned set are left out of the list, and a null set is
                    // treated as invalid manifest data.
                    Set<String> failedTypes = EffectsMainFestManager.aManager.verifyGiftDecorManifestData(giftManifest);

                    if (failedTypes != null) {
                        // Not copied, so sortAndFilter reorders and trims the manifest object's
                        // own gifts list.
                        List<GiftManifestItem> giftManifestItems = giftManifest.gifts;
                        if (!TextUtils.isEmpty(fromRoomType)) {
                            sortAndFilter(fromRoomType, giftManifestItems);
                        }

                        List<Gift> notifyGifts = new ArrayList<>();
                        for (GiftManifestItem item : giftManifestItems) {
                            // Keeps an item only if its type passed verification, it has an image
                            // path and its status is 1.
                            if (!failedTypes.contains(item.gift_type) && !TextUtils.isEmpty(item.image) && item.status == 1) {
                                Gift rGift = createGift(giftManifest.rev, item);
                                notifyGifts.add(rGift);
                            }
                        }
                        if (action != null) {
                            action.func(giftManifest.cat_types, notifyGifts);
                        }
                        // 下载Manifest所有的资源
                        EffectsMainFestManager.aManager.downloadAndSaveGiftsManifestResource(giftManifest, false);
                    } else {
                        // The resource download starts here too, even though the caller then
                        // receives a null gift list.
                        EffectsMainFestManager.aManager.downloadAndSaveGiftsManifestResource(giftManifest, false);
                        // "数据不正确"
                        if (action != null) {
                            action.func(giftManifest.cat_types, null);
                        }
                    }
                } catch (Exception e) {
                    // Any exception during filtering or Gift creation, such as an item with an
                    // empty price list, ends in the same null-list callback as a failed
                    // verification.
                    e.printStackTrace();
                    if (action != null) {
                        action.func(giftManifest.cat_types, null);
                    }
                }
            } else {
                // "load manifest fail"
                if (action != null) {
                    action.func(null, null);
                }
            }

        });
    }


    /**
     * Runs on the caller's thread, so the first call may read the stored manifest there. Returns
     * null when none is stored.
     */
    public List<GiftManifest.GiftManifestCatTypeItem> queryGiftsTabList() {
        if (mGiftManifest == null) {
            mGiftManifest = EffectsMainFestManager.aManager.getGiftManifest();
        }
        if (mGiftManifest != null) {
            return mGiftManifest.cat_types;
        }
        return null;
    }

    /**
     * Builds the main gift panel list on a worker thread. It calls the action several times with
     * the same growing list and once more at the end; null means no manifest or an empty gift
     * list.
     */
    public void queryGiftsManifest(String fromRoomType, Action<List<Gift>> action) {
        ThreadToolKit.postIntoWorkerPool(() -> {
            // Types the user has collected. These items bypass the status filter and are marked
            // levelUp.
            List<String> collectGiftList = ExhibitionCollectManager.INSTANCE.getCollectGiftList();

            if (mGiftManifest == null) {
                mGiftManifest = EffectsMainFestManager.aManager.getGiftManifest();
            }
            if (mGiftManifest != null) {
                // Copied so that sorting and filtering for a room type leave the cached manifest
                // order intact, although levelUp is still written onto the shared items.
                List<GiftManifestItem> giftManifestItems = new ArrayList<>(mGiftManifest.gifts);
                if (!ToolKit.isEmpty(giftManifestItems)) {
                    if (!TextUtils.isEmpty(fromRoomType)) {
                        sortAndFilter(fromRoomType, giftManifestItems);
                    }

                    List<Gift> notifyGifts = new ArrayList<>();
                    int size = 0;
                    for (GiftManifestItem item : giftManifestItems) {
                        if (collectGiftList.contains(item.gift_type)) {
                            // Written on the shared manifest item, so createGift and later lookups
                            // see this flag until the next call rewrites it.
                            item.levelUp = true;
                        } else {
                            item.levelUp = false;
                            // Items with a status other than 1 are dropped only when not
                            // collected; a collected item stays whatever its status.
                            if (item.status != 1) {
                                // 过滤掉不需要显示的
                                PLog.debug(TAG, "gift type = " + item.gift_type + " --> offline");
                                continue;
                            }
                        }
                        Gift gift = createGift(mGiftManifest.rev, item);
                        if (gift.isLevelUp()) {
                            // Every collected gift is recorded for findCollectGiftByType, even
                            // when the check below keeps it out of the visible list.
                            mCollectGifts.put(gift.getRealType(), gift);
                            // A collected gift appears in the list only after
                            // ExhibitionCollectManager reports it as shown.
                            if (!ExhibitionCollectManager.INSTANCE.isShowed(item.gift_type)) {
                                continue;
                            }
                        }

                        size++;
                        notifyGifts.add(gift);
                        // 每累计8个通知一次当前已收集的列表
                        if (size > 7) {
                            action.func(notifyGifts);
                            size = 0;
                        }
                    }
                    PLog.i(TAG, "finish notify --> success size = " + notifyGifts.size());
                    // This final call always happens, even when a partial call already delivered
                    // the same complete list.
                    action.func(notifyGifts);
                } else {
                    action.func(null);
                }
            } else {
                action.func(null);
            }
        });
    }


    /**
     * Sorts the list in place by descending score for the room type, then removes the items that
     * have no entry for it.
     */
    private void sortAndFilter(String fromRoomType, List<GiftManifestItem> giftManifestItems) {
        // A missing key counts as score 0, and a null sort_sub throws inside the try, leaving the
        // score at 0. Example: A scores 3, B scores 5 and C has no entry, which gives B, A, C
        // before C is removed.
        Collections.sort(giftManifestItems, (g1, g2) -> {
            Float score1 = 0f;
            Float score2 = 0f;
            try {
                score1 = g1.sort_sub.get(fromRoomType);
                if (score1 == null) {
                    score1 = 0f;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                score2 = g2.sort_sub.get(fromRoomType);
                if (score2 == null) {
                    score2 = 0f;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The arguments are swapped so that higher scores come first.
            return score2.compareTo(score1);
        });


        Iterator<GiftManifestItem> itor = giftManifestItems.iterator();

        while (itor.hasNext()) {
            GiftManifestItem giftItem = itor.next();
            // An item whose map holds the key with a null value is kept, having been sorted with
            // score 0.
            if (giftItem.sort_sub == null || !giftItem.sort_sub.containsKey(fromRoomType)) {
                itor.remove();
            }
        }
    }

    /**
     * Lists ring gifts, meaning items with ring_info and status 1, optionally sorted and filtered
     * by room type. The action is called only when a manifest with gifts exists; otherwise it is
     * never called.
     */
    public void queryRingGiftsManifest(String fromRoomType, Action<List<Gift>> action) {
        ThreadToolKit.postIntoWorkerPool(() -> {
            if (mGiftManifest == null) {
                mGiftManifest = EffectsMainFestManager.aManager.getGiftManifest();
            }
            if (mGiftManifest != null && !ToolKit.isEmpty(mGiftManifest.gifts)) {
                List<GiftManifestItem> allRingGifts = new ArrayList<>();
                for (GiftManifestItem item : mGiftManifest.gifts) {
                    if (item.ring_info != null) {
                        // 去掉下架的戒指
                        if (item.status == 1) {
                            allRingGifts.add(item);
                        }
                    }
                }

                if (!TextUtils.isEmpty(fromRoomType)) {
                    sortAndFilter(fromRoomType, allRingGifts);
                }

                List<Gift> notifyGifts = new ArrayList<>();
                for (GiftManifestItem item : allRingGifts) {
                    Gift rGift = createGift(mGiftManifest.rev, item);
                    notifyGifts.add(rGift);
                }
                action.func(notifyGifts);
            }


        });
    }

    public void queryRingCardManifest(String fromRoomType, Action<List<Gift>> rings) {
        ThreadToolKit.postIntoWorkerPool(() -> {
            // Asks the server for the user's gift cards with the current token and matches them to
            // ring items in the manifest. The action gets null on a server failure, a network
            // error or a parse exception, and is not called when the response has no datas.
            RequestTask.create().isGet(true).request(Constant.GET_SOUVENIR_LIST).withToken(GlobalUserState.getGlobalState().getToken()).action(new RequestTaskCallBack() {
                @Override
                public void onSuccess(String res) {
                    try {
                        GiftCardListResult giftCardListResult = GsonTurnToolKit.turn(res, GiftCardListResult.class);
                        if (giftCardListResult != null && giftCardListResult.datas != null) {
                            if (mGiftManifest == null) {
                                mGiftManifest = EffectsMainFestManager.aManager.getGiftManifest();
                            }
                            List<Gift> notifyGifts = new ArrayList<>();
                            List<GiftManifestItem> allRingGifts = new ArrayList<>();

                            if (mGiftManifest != null && !ToolKit.isEmpty(mGiftManifest.gifts)) {
                                for (GiftManifestItem item : mGiftManifest.gifts) {
                                    if (item.ring_info != null) {
                                        for (GiftCardItem cardItem : giftCardListResult.datas) {
                                            // The card's _id is compared with gift_type. Each
                                            // match copies the card count into the shared manifest
                                            // item, so later lookups see that count, and two cards
                                            // with the same id add the item twice.
                                            if (TextUtils.equals(item.gift_type, cardItem._id)) {
                                                item.count = cardItem.count;
                                                allRingGifts.add(item);
                                            }
                                        }
                                    }
                                }

                                if (!TextUtils.isEmpty(fromRoomType)) {
                                    sortAndFilter(fromRoomType, allRingGifts);
                                }


                                for (GiftManifestItem item : allRingGifts) {
                                    Gift rGift = createGift(mGiftManifest.rev, item);
                                    notifyGifts.add(rGift);
                                }
                            }
                            // An empty list, not null, when no manifest is stored or no card
                            // matches a ring item.
                            rings.func(notifyGifts);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        rings.func(null);
                    }
                }

                @Override
                public void onFailed(int erroCode, String errorMsg) {
                    // The server's message is shown to the user before the null callback.
                    ToastToolKit.showShort(errorMsg);
                    rings.func(null);
                }

                @Override
                public void onError(Exception e) {
                    ToastToolKit.showShort(MessageUtils.getString(R.string.network_is_unavailable));
                    rings.func(null);
                }
            }).build().execute();
        });
    }


    /**
     * Builds a Gift from the item's first price entry, so every item passed here needs a non-empty
     * price list. The image URL is the cached manifest's cdn followed by the item's image path.
     */
    private Gift createGift(int rev, GiftManifestItem item) {
        Gift rGift = new Gift(item.gift_type, item.price.get(0).type, item.price.get(0).count, mGiftManifest.cdn + item.image);
        rGift.setCat_type(item.cat_type);
        rGift.setCurRev(rev);
        rGift.setFromRev(item.from_rev);
        rGift.setMin_vip_level(item.min_vip_level);
        rGift.setGiftName(item.getNameNew());
        rGift.setPopularValue(item.popular);
        rGift.setDisCountRange(item.rebateMsg);
        rGift.setLevelUp(item.levelUp);
        rGift.setNeedConfirm(item.need_confirm);
        rGift.setRing_info(item.ring_info);
        // Within this class count is written only by queryRingCardManifest, so other lists pass
        // whatever value the item last held.
        rGift.updateCount(item.count);
        if (item.option != null) {
            rGift.setFasterSendList(item.option.multi);
            if (item.option.graffiti != null) {
                rGift.setGraffiti(item.option.graffiti.enabled);
                rGift.setIcon(item.option.graffiti.icon);
            }
        }
        if (item.rebateInfo != null) {
            rGift.setDisCountImg(item.rebateInfo.img);
        }
        if (item.tag != null) {
            rGift.setTags(item.tag);
        }
        try {
            // orig_price is keyed by the first price's type. A Double value is truncated, so 99.9
            // becomes 99, and the "icon" entry supplies the discount icon. An exception, such as a
            // non-String icon, is swallowed and keeps whatever was set before it.
            if (item.orig_price != null && item.orig_price.get(item.price.get(0).type) != null) {
                Object object = item.orig_price.get(item.price.get(0).type);
                if (object instanceof Double) {
                    rGift.setGiftDiscountPrice(((Double) object).intValue());
                } else if (object instanceof Integer) {
                    rGift.setGiftDiscountPrice(((Integer) object).intValue());
                }
                rGift.setGiftDiscountIcon((String) item.orig_price.get("icon"));
            }
        } catch (Exception e) {

        }

        return rGift;
    }

    /**
     * Returns at once while another refresh is running. Otherwise it marks checking, asks the
     * server with the local version and clears the flag in the callback's finally block, whatever
     * the outcome.
     */
    public void refreshGiftsManifest(Action<Integer> checkManifestCallBack) {
        if (isChecking()) {
            return;
        }
        setChecking(true);
        int localManifestVersion = EffectsMainFestManager.aManager.getGiftManifestVersion();
        ApiManager.GetGiftManiFest(localManifestVersion, manifest -> {
            try {
                // A null reply or one with no gifts falls back to verifying the stored manifest.
                if (manifest == null || ToolKit.isEmpty(manifest.gifts)) {
                    verifyManifest(checkManifestCallBack);
                } else {
                    // 删除老的数据
                    EffectsManager.INSTANCE.getGiftsEffectsManager().clearGiftManifest();
                    // The clear above drops the cached manifest and gift_type index before the
                    // reply is compared and possibly saved.
                    diffCheckManifest(localManifestVersion, manifest, checkManifestCallBack);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                setChecking(false);
            }
        });
    }


    /**
     * 收到刷新通知时重新拉取礼物清单
     */
    public void notifyRefreshGiftsManifest(Action<Integer> checkManifestCallBack) {
        // Same flow as refreshGiftsManifest but through ApiManager.RefreshGiftManiFest. It shares
        // the static isChecking guard, so a running call of either method blocks the other.
        if (isChecking()) {
            return;
        }
        setChecking(true);
        int localManifestVersion = EffectsMainFestManager.aManager.getGiftManifestVersion();

        ApiManager.RefreshGiftManiFest(localManifestVersion,
                manifest -> {
                    try {
                        if (manifest == null || ToolKit.isEmpty(manifest.gifts)) {
                            verifyManifest(checkManifestCallBack);
                        } else {
                            // 删除老的数据
                            EffectsManager.INSTANCE.getGiftsEffectsManager().clearGiftManifest();
                            diffCheckManifest(localManifestVersion, manifest, checkManifestCallBack);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        setChecking(false);
                    }
                });
    }


    /**
     * A reply with the same rev as the local version only triggers verification. A different rev
     * is saved, its resources downloaded and it is sent to React Native on a worker thread. On
     * that path the action is not called; it hears -1 only when an exception is caught.
     */
    private void diffCheckManifest(int localManifestVersion, GiftManifest manifest, Action<Integer> checkManifestCallBack) {
        try {
            if (localManifestVersion == manifest.rev) {
                verifyManifest(checkManifestCallBack);
            } else {
                // 保存最新的Manifest
                EffectsMainFestManager.aManager.saveGiftManifest(manifest);
                // 下载资源
                EffectsMainFestManager.aManager.downloadAndSaveGiftsManifestResource(manifest, false);

                ThreadToolKit.postIntoWorkerPool(() -> {
                    UnifiedBridgeHelper.SendGiftManifestToRN(manifest);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (checkManifestCallBack != null) {
                //"系统错误"
                checkManifestCallBack.func(-1);
            }
        }
    }

    /**
     * Calls the action with 0 only when verification returns an empty set. A non-empty or null set
     * starts a resource download instead, and the action is not called.
     */
    private void verifyManifest(Action<Integer> checkManifestCallBack) {
        if (mGiftManifest == null) {
            mGiftManifest = EffectsMainFestManager.aManager.getGiftManifest();
        }
        if (mGiftManifest != null) {
            Set<String> failedTypes = EffectsMainFestManager.aManager.verifyGiftDecorManifestData(mGiftManifest);
            if (failedTypes != null && failedTypes.size() == 0) {
                if (checkManifestCallBack != null) {
                    checkManifestCallBack.func(0);
                }
            } else {
                EffectsMainFestManager.aManager.downloadAndSaveGiftsManifestResource(mGiftManifest, false);
            }
            // When the report mark is set, the manifest is also sent to React Native on a worker
            // thread and markGiftReportMark is called.
            if (GlobalUserState.INSTANCE.getGiftReportMark()) {
                ThreadToolKit.postIntoWorkerPool(() -> UnifiedBridgeHelper.SendGiftManifestToRN(mGiftManifest));
                GlobalUserState.INSTANCE.markGiftReportMark();
            }
        } else {
            // 本地文件损坏，删除本地的缓存
            EffectsMainFestManager.aManager.removeGiftsManifestVersion();
            EffectsMainFestManager.aManager.removeGiftManifest();

            // 采用重新Check Manifest即可
            setChecking(false);
            // Counted across calls: the first and second failures start a new refresh and the
            // third stops, so there are at most two automatic retries until resetFetchTime. The
            // flag is cleared first because refreshGiftsManifest returns early while isChecking is
            // true.
            fetchTime++;
            if (fetchTime < 3) {
                refreshGiftsManifest(null);
            }
        }
    }

    /**
     * Leaves the view unchanged for an empty type or an unknown gift. Otherwise it loads the
     * cached file when present, else the cdn URL, and shows a transparent drawable when the item
     * has no image.
     */
    public void fillGiftImageView(String type, ImageView imageView) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        try {
            GiftManifestItem item = findGiftItem(type);
            if (item != null) {
                if (!TextUtils.isEmpty(item.image)) {
                    // or check exists
                    if (EffectsMainFestManager.aManager.mGiftsManifestHolder.findFileByUrl(item.image)) {
                        String filePath = EffectsMainFestManager.GetImageCacheFilePath(item.image);
                        PicassoUtils.loadImage(new File(filePath), imageView);
                    } else {
                        PicassoUtils.loadImage(imageView.getContext(), mGiftManifest.cdn + item.image, imageView);
                    }
                } else {
                    imageView.setImageResource(R.drawable.drawable_bg_tranparent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * needManRing picks manRingImage, otherwise girlRingImage. Each uses the same
     * local-file-then-cdn order as fillGiftImageView, and items without ring_info leave the view
     * untouched.
     */
    public void fillRingGiftImageView(String type, ImageView view, boolean needManRing) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        try {
            GiftManifestItem item = findGiftItem(type);
            if (item != null && item.ring_info != null) {
                if (needManRing) {
                    if (!TextUtils.isEmpty(item.ring_info.manRingImage)) {
                        // or check exists
                        if (EffectsMainFestManager.aManager.mGiftsManifestHolder.findFileByUrl(item.ring_info.manRingImage)) {
                            String filePath = EffectsMainFestManager.GetImageCacheFilePath(item.ring_info.manRingImage);
                            PicassoUtils.loadImage(new File(filePath), view);
                        } else {
                            PicassoUtils.loadImage(view.getContext(), mGiftManifest.cdn + item.ring_info.manRingImage, view);
                        }
                    } else {
                        view.setImageResource(R.drawable.drawable_bg_tranparent);
                    }
                } else {
                    if (!TextUtils.isEmpty(item.ring_info.girlRingImage)) {
                        // or check exists
                        if (EffectsMainFestManager.aManager.mGiftsManifestHolder.findFileByUrl(item.ring_info.girlRingImage)) {
                            String filePath = EffectsMainFestManager.GetImageCacheFilePath(item.ring_info.girlRingImage);
                            PicassoUtils.loadImage(new File(filePath), view);
                        } else {
                            PicassoUtils.loadImage(view.getContext(), mGiftManifest.cdn + item.ring_info.girlRingImage, view);
                        }
                    } else {
                        view.setImageResource(R.drawable.drawable_bg_tranparent);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Draws the graffiti icon for items that have graffiti options, trying the memory cache, then
     * a decoded local file, then the network. Items without those options leave the view
     * untouched.
     */
    public void fillGraffitiGiftImageView(String type, ImageView imageView) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        try {
            GiftManifestItem item = findGiftItem(type);
            if (item != null) {
                if (item.option != null && item.option.graffiti != null) {
                    String icon = item.option.graffiti.icon;
                    // With no icon, this falls back to the gift image, but only from the local
                    // cache; this path never loads from the network.
                    if (TextUtils.isEmpty(icon)) {
                        if (!TextUtils.isEmpty(item.image) && EffectsMainFestManager.aManager.mGiftsManifestHolder.findFileByUrl(item.image)) {
                            String filePath = EffectsMainFestManager.GetImageCacheFilePath(item.image);
                            PicassoUtils.loadImage(new File(filePath), imageView);

                        } else {
                            imageView.setImageResource(R.drawable.drawable_bg_tranparent);
                        }
                        return;
                    }
                    // The memory cache key is the icon string itself.
                    Bitmap bitmap = MemoryCache.getInstance().getBitmapFromMemory(icon);
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        if (EffectsMainFestManager.aManager.mGiftsManifestHolder.findFileByUrl(item.option.graffiti.icon)) {
                            String path = EffectsMainFestManager.GetImageCacheFilePath(item.option.graffiti.icon);
                            Bitmap bm = BitmapDecodeUtils.decodeBitmap(path);
                            imageView.setImageBitmap(bm);
                            // Caching the decoded bitmap lets later calls skip decoding the file.
                            MemoryCache.getInstance().putBitmapToMemoryCache(icon, bm);
                        } else {
                            // The icon value is loaded as given, without the cdn prefix used for
                            // gift images, and a download to localIcon is started so later calls
                            // can find the local file.
                            PicassoUtils.loadImage(imageView.getContext(), icon, imageView);
                            EffectsMainFestManager.aManager.mGiftsManifestHolder.downloadAndSaveIfNeed(item.option.graffiti.localIcon, icon, true);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * List variant: every TextView gets the name, countView gets the popular value and all
     * ImageViews load from the same source.
     */
    public void fillGiftItem(String type, List<ImageView> imageViews, List<TextView> textViews, TextView countView) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        try {
            // Loaded here because the cdn prefix below reads mGiftManifest directly.
            if (mGiftManifest == null) {
                mGiftManifest = EffectsMainFestManager.aManager.getGiftManifest();
            }
            GiftManifestItem item = findGiftItem(type);
            if (item != null) {
                if (!ToolKit.isEmpty(textViews)) {
                    for (TextView textView : textViews) {
                        textView.setText(item.getNameNew());
                    }
                }

                if (countView != null) {
                    countView.setText(String.valueOf(item.popular));
                }
                if (!ToolKit.isEmpty(imageViews)) {
                    if (!TextUtils.isEmpty(item.image)) {
                        // or check exists
                        if (EffectsMainFestManager.aManager.mGiftsManifestHolder.findFileByUrl(item.image)) {
                            String filePath = EffectsMainFestManager.GetImageCacheFilePath(item.image);
                            for (ImageView view : imageViews) {
                                PicassoUtils.loadImage(new File(filePath), view);
                            }
                        } else {
                            for (ImageView view : imageViews) {
                                PicassoUtils.loadImage(view.getContext(), mGiftManifest.cdn + item.image, view);
                            }
                        }
                    } else {
                        for (ImageView view : imageViews) {
                            view.setImageResource(R.drawable.drawable_bg_tranparent);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-view variant. textView and countView may be null, but a null imageView throws inside
     * the try after the text has been set, so no image is loaded.
     */
    public void fillGiftItem(String type, ImageView imageView, TextView textView, TextView countView) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        try {
            if (mGiftManifest == null) {
                mGiftManifest = EffectsMainFestManager.aManager.getGiftManifest();
            }
            GiftManifestItem item = findGiftItem(type);
            if (item != null) {
                if (textView != null) {
                    textView.setText(item.getNameNew());
                }

                if (countView != null) {
                    countView.setText(String.valueOf(item.popular));
                }
                if (!TextUtils.isEmpty(item.image)) {
                    // or check exists
                    if (EffectsMainFestManager.aManager.mGiftsManifestHolder.findFileByUrl(item.image)) {
                        String filePath = EffectsMainFestManager.GetImageCacheFilePath(item.image);
                        PicassoUtils.loadImage(new File(filePath), imageView);
                    } else {
                        PicassoUtils.loadImage(imageView.getContext(), mGiftManifest.cdn + item.image, imageView);
                    }
                } else {
                    imageView.setImageResource(R.drawable.drawable_bg_tranparent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the item's name as it is, which may be empty or null. The empty string comes back
     * only when no manifest is stored or the type is unknown.
     */
    public String getGiftName(String type) {
        if (mGiftManifest == null) {
            mGiftManifest = EffectsMainFestManager.aManager.getGiftManifest();
        }
        if (mGiftManifest != null) {
            GiftManifestItem item = findGiftItem(type);
            if (item != null) {
                return item.getNameNew();
            }
        }
        return "";
    }

    /**
     * Finds only collected gifts recorded by the Action overload of queryGiftsManifest; returns
     * null before that runs or for other types.
     */
    public IExhibition findCollectGiftByType(String type) {
        return mCollectGifts.get(type);
    }

    public int getGiftPopular(String type) {
        if (mGiftManifest == null) {
            mGiftManifest = EffectsMainFestManager.aManager.getGiftManifest();
        }
        if (mGiftManifest != null) {
            GiftManifestItem item = findGiftItem(type);
            if (item != null) {
                return item.popular;

            }
        }
        return 0;
    }

    public String getGiftCdn() {
        if (mGiftManifest == null) {
            mGiftManifest = EffectsMainFestManager.aManager.getGiftManifest();
        }
        if (mGiftManifest != null) {
            return mGiftManifest.cdn;
        }
        return "";
    }

    public GiftManifestItem getGiftManifestItem(String type) {
        return findGiftItem(type);
    }

    /**
     * Replaces the first price and the tag on the cached item in place, so later createGift and
     * getGiftDimCost calls see the new values. Ignored when the item has no price or the update
     * has no new_back.
     */
    public void updateGiftManifestItem(GiftEvent.GiftUpdate giftUpdate) {
        if (mGiftManifest == null) {
            mGiftManifest = EffectsMainFestManager.aManager.getGiftManifest();
        }
        if (mGiftManifest != null) {
            GiftManifestItem item = findGiftItem(giftUpdate.gift_type);
            if (item != null) {
                if (!ToolKit.isEmpty(item.price) && giftUpdate.new_back != null) {
                    // The tag is replaced even when the new one is null.
                    item.price.set(0, giftUpdate.new_back.price);
                    item.tag = giftUpdate.new_back.tag;
                }
            }
        }
    }

    /**
     * Returns the first price's count only when its type is "dim"; returns 0 for any other type of
     * price or an unknown gift.
     */
    public int getGiftDimCost(String type) {
        GiftManifestItem item = findGiftItem(type);
        if (item != null) {
            if (!ToolKit.isEmpty(item.price) && item.price.get(0).type.equals(ExhibitionsConstant.PRICE_TYPE_DIAMOND)) {
                return item.price.get(0).count;
            }
        }
        return 0;
    }

    public GiftManifestItem.GiftItemRating getGiftPriority(String type) {
        GiftManifestItem item = findGiftItem(type);
        if (item != null) {
            // Returns null for unknown types; show_level is passed as null when the item has no
            // option.
            return new GiftManifestItem.GiftItemRating(item.option != null ? item.option.show_level : null, item.priority, item.price);
        }
        return null;
    }

    public boolean isSupportType(String type) {
        GiftManifestItem item = findGiftItem(type);
        if (item != null) {
            // A known type counts as supported only when it has an image path.
            return !TextUtils.isEmpty(item.image);
        }
        return false;
    }

    public String isCatType(String type) {
        GiftManifestItem item = findGiftItem(type);
        if (item != null) {
            // Returns the GIFT constant for any known type, null otherwise.
            return ConversationMainTypeContext.GIFT;
        }
        return null;
    }

    public void findGiftForReactNative(String type, Callback callback) {
        // 在工作线程中查找并回调
        ThreadToolKit.postIntoWorkerPool(new Runnable() {
            public void callBack(GiftInfoForReact reactEntity) {
                if (callback != null) {
                    callback.invoke(GsonParser.getGson().toJson(reactEntity));
                }
            }

            @Override
            public void run() {
                GiftInfoForReact reactEntity = new GiftInfoForReact();
                if (isSupportType(type)) {
                    reactEntity.gift_name = getGiftName(type);
                    GiftManifestItem manifestItem = findGiftItem(type);
                    if (manifestItem != null) {
                        // A non-zero resource id means the image is bundled in the APK, so
                        // gift_image becomes "local" and no file path is sent.
                        if (ApkResourceManager.GetApkResourceFromMipMapAndDrawable(manifestItem.localImage) != 0) {
                            reactEntity.gift_image = "local";
                            callBack(reactEntity);
                            return;
                        }
                        String path = EffectsMainFestManager.GetImageCacheFilePath(manifestItem.image);
                        // An empty path leaves gift_image unset while the name is still sent.
                        if (!TextUtils.isEmpty(path)) {
                            reactEntity.gift_image = path;
                        }
                    }
                }
                callBack(reactEntity);
            }
        });

    }

    /**
     * Returns null for an empty type. Loads the manifest lazily and, while the index is empty,
     * indexes every gift by gift_type, with a later duplicate type replacing an earlier one. A
     * miss falls back to mGiftManifest.find and stores any hit.
     */
    private GiftManifestItem findGiftItem(String type) {
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        if (mGiftManifest == null) {
            mGiftManifest = EffectsMainFestManager.aManager.getGiftManifest();
        }
        // The index is rebuilt only when empty, so items it lacks are reached through the find
        // fallback below.
        if (mGiftsMap.isEmpty() && mGiftManifest != null) {
            for (int i = 0; i < mGiftManifest.gifts.size(); i++) {
                mGiftsMap.put(mGiftManifest.gifts.get(i).gift_type, mGiftManifest.gifts.get(i));
            }
        }

        if (mGiftsMap.get(type) != null) {
            return mGiftsMap.get(type);
        }

        if (mGiftManifest != null) {
            GiftManifestItem item = mGiftManifest.find(type);
            if (item != null) {
                mGiftsMap.put(item.gift_type, item);
                return item;
            }
        }
        return null;

    }

    public void clearGiftManifest() {
        // Both caches are dropped together, so the next lookup rebuilds them from the stored
        // manifest; mCollectGifts is kept.
        mGiftManifest = null;
        mGiftsMap.clear();
    }

}
