/*
 * Serves as the process-wide entry point for three effect manifests: gifts, head decor and medal
 * effects. Each is backed by a holder object that keeps a manifest, its version and its downloaded
 * resources. Init or init must run first. It builds one ACache and one ManifestManagerHelper,
 * creates a named disk cache on that helper for each kind, and constructs the holder that uses
 * that name. Every other instance and static method then forwards to the matching holder, and
 * before init each returns a neutral value (0, null, an empty string) or does nothing. A separate
 * in-memory map keeps Bitmaps by key, independent of the holders.
 */
package com.example.lib_bridging_gift;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.example.lib_bridging_gift.gifts.GiftsManifestHolder;
import com.example.lib_bridging_gift.gifts.model.CustomGiftAnim;
import com.example.lib_bridging_gift.gifts.model.GiftManifest;
import com.example.lib_bridging_gift.gifts.model.GiftManifestItem;
import com.example.lib_bridging_gift.head.HeadDecorManifestHolder;
import com.example.lib_bridging_gift.head.model.HeadDecorManiFest;
import com.example.lib_bridging_gift.medal.MedalManifestBean;
import com.example.lib_bridging_gift.medal.MedalManifestHolder;
import com.example.lib_bridging_gift.utils.cache.ACache;
import com.example.lib_bridging_gift.utils.toolkit.ToolKit;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The single constant aManager is created when the enum class loads, so there is exactly one
 * instance per class loader; the static helpers below all reach its state through that constant.
 */
public enum EffectsMainFestManager {
    aManager;

    public static final String TAG = "AnimationMainFest";

    /**
     * These three fields stay null until init runs, and every wrapper checks them. Each init call
     * assigns them again, so a repeated init replaces all three holders and the helper they share.
     */
    public GiftsManifestHolder mGiftsManifestHolder;
    public HeadDecorManifestHolder mHeadDecorManifestHolder;
    public MedalManifestHolder mMedalManifestHolder;

    /**
     * Insertion-ordered map of Bitmaps filled by PutIntoCache. An entry is kept until ClearCache
     * runs or until the same key is put again, which replaces the old Bitmap. The map exists from
     * enum creation, so it works before init.
     */
    public final Map<String, Bitmap> mMsgDecorCache = new LinkedHashMap<>();

    /**
     * Name of the single ACache shared by all three holders; like the keys below, it is computed
     * once when the enum class loads.
     */
    private static final String ACACHE_NAME = ToolKit.GetHashKey("giftManifest");

    /**
     * Storage keys for the head decor manifest and its version, handed to HeadDecorManifestHolder
     * in init.
     */
    private static final String HEAD_DECOR_MANIFEST = ToolKit.GetHashKey("HeadDecorManiFest");
    private static final String HEAD_DECOR_MANIFEST_VERSION = ToolKit.GetHashKey("HeadDecorManiFestVersion");

    private static final String FAMILY_DECOR_MANIFEST = ToolKit.GetHashKey("FamilyDecorManiFest");
    private static final String FAMILY_DECOR_MANIFEST_VERSION = ToolKit.GetHashKey("FamilyDecorManiFestVersion");

    private static final String NAME_DECOR_MANIFEST = ToolKit.GetHashKey("NameDecorManiFest");
    private static final String NAME_DECOR_MANIFEST_VERSION = ToolKit.GetHashKey("NameDecorManiFestVersion");

    private static final String ROOM_HEAD_DECOR_MANIFEST = ToolKit.GetHashKey("RoomHeadDecorManiFest");
    private static final String ROOM_HEAD_DECOR_MANIFEST_VERSION = ToolKit.GetHashKey("RoomHeadDecorManiFestVersion");

    /**
     * Storage keys for the gift manifest and its version, handed to GiftsManifestHolder in init.
     */
    private static final String GIFT_MANIFEST_ALL = ToolKit.GetHashKey("giftAllManifest");
    private static final String GIFT_MANIFEST_VERSION = ToolKit.GetHashKey("giftAllManifestVersion");

    private static final String CP_SEAT_MANIFEST_ALL = ToolKit.GetHashKey("cpSeatAllManifest");
    private static final String CP_SEAT_MANIFEST_VERSION = ToolKit.GetHashKey("cpSeatAllManifestVersion");

    private static final String MSG_DECOR_MANIFEST = ToolKit.GetHashKey("MsgDecorManiFest");
    private static final String MSG_DECOR_MANIFEST_VERSION = ToolKit.GetHashKey("MsgDecorManiFestVersion");

    private static final String EMOTION_MANIFEST = ToolKit.GetHashKey("EmotionManiFest");
    private static final String EMOTION_MANIFEST_VERSION = ToolKit.GetHashKey("EmotionManiFestVersion");

    private static final String WEREWOLF_MANIFEST = ToolKit.GetHashKey("WereWolfManifest");
    private static final String WEREWOLF_MANIFEST_VERSION = ToolKit.GetHashKey("WereWolfManifestVersion");

    private static final String MIC_DECOR_MANIFEST = ToolKit.GetHashKey("MicDecorManiFest");
    private static final String MIC_DECOR_MANIFEST_VERSION = ToolKit.GetHashKey("MicDecorManiFestVersion");

    private static final String CARD_DECOR_MANIFEST = ToolKit.GetHashKey("CardDecorManiFest");
    private static final String CARD_DECOR_MANIFEST_VERSION = ToolKit.GetHashKey("CardDecorManiFestVersion");

    private static final String CAKE_MANIFEST = ToolKit.GetHashKey("CakeManiFest");
    private static final String CAKE_MANIFEST_VERSION = ToolKit.GetHashKey("CakeManiFestVersion");

    private static final String FM_SEAT_DECOR_MANIFEST = ToolKit.GetHashKey("FmSeatDecorManiFest");
    private static final String FM_SEAT_DECOR_MANIFEST_VERSION = ToolKit.GetHashKey("FmSeatDecorManiFestVersion");

    private static final String VOICE_SEAT_DECOR_MANIFEST = ToolKit.GetHashKey("VoiceSeatDecorManiFest");
    private static final String VOICE_SEAT_DECOR_MANIFEST_VERSION = ToolKit.GetHashKey("VoiceSeatDecorManiFestVersion");

    private static final String ENTER_EFFECT_MANIFEST = ToolKit.GetHashKey("ENTER_EFFECT_MANIFEST");
    private static final String ENTER_EFFECT_MANIFEST_VERSION = ToolKit.GetHashKey("ENTER_EFFECT_MANIFEST_VERSION");

    private static final String ROOM_WELCOME_EFFECT_MANIFEST = ToolKit.GetHashKey("ROOM_WELCOME_EFFECT_MANIFEST");
    private static final String ROOM_WELCOME_EFFECT_MANIFEST_VERSION = ToolKit.GetHashKey("ROOM_WELCOME_EFFECT_MANIFEST_VERSION");

    private static final String RED_PACKET_COVER = ToolKit.GetHashKey("RedPacketCoverManiFest");
    private static final String RED_PACKET_COVER_VERSION = ToolKit.GetHashKey("RedPacketCoverManiFestVersion");

    private static final String LIKE_MANIFEST = ToolKit.GetHashKey("LikeManifest");
    private static final String LIKE_MANIFEST_VERSION = ToolKit.GetHashKey("LikeManifestVersion");

    private static final String LABEL_MANIFEST = ToolKit.GetHashKey("LabelManifest");
    private static final String LABEL_MANIFEST_VERSION = ToolKit.GetHashKey("LabelManifestVersion");

    /**
     * Storage keys for the medal effect manifest and its version, handed to MedalManifestHolder in
     * init.
     */
    private static final String MEDAL_EFFECT_MANIFEST = ToolKit.GetHashKey("MEDAL_EFFECT_MANIFEST");
    private static final String MEDAL_EFFECT_MANIFEST_VERSION = ToolKit.GetHashKey("MEDAL_EFFECT_MANIFEST_VERSION");

    private static final String ROOM_DECORATE_MANIFEST = ToolKit.GetHashKey("ROOM_DECORATE_MANIFEST");
    private static final String ROOM_DECORATE_MANIFEST_VERSION = ToolKit.GetHashKey("ROOM_DECORATE_MANIFEST_VERSION");

    private static final String GIFT_GIVING_EFFECT_MANIFEST = ToolKit.GetHashKey("GIFT_GIVING_EFFECT_MANIFEST");
    private static final String GIFT_GIVING_EFFECT_MANIFEST_VERSION = ToolKit.GetHashKey("GIFT_GIVING_EFFECT_MANIFEST_VERSION");

    private static final String BLESS_CARD_MANIFEST = ToolKit.GetHashKey("BlessCardManiFest");
    private static final String BLESS_CARD_MANIFEST_VERSION = ToolKit.GetHashKey("BlessCardManiFestVersion");

    private static final String WEALTH_DECOR_MANIFEST = ToolKit.GetHashKey("WealthDecorManiFest");
    private static final String WEALTH_DECOR_MANIFEST_VERSION = ToolKit.GetHashKey("WealthDecorManiFestVersion");

    private static final String SHIMMER_DECORATE_MANIFEST = ToolKit.GetHashKey("SHIMMER_DECORATE_MANIFEST");
    private static final String SHIMMER_DECORATE_MANIFEST_VERSION = ToolKit.GetHashKey("SHIMMER_DECORATE_MANIFEST_VERSION");

    private static final String PAGE_EFFECT_MANIFEST = ToolKit.GetHashKey("PAGE_EFFECT_MANIFEST");
    private static final String PAGE_EFFECT_MANIFEST_VERSION = ToolKit.GetHashKey("PAGE_EFFECT_MANIFEST_VERSION");

    private static final String RELATIONSHIP_DECORATE_MANIFEST = ToolKit.GetHashKey("RELATIONSHIP_DECORATE_MANIFEST");
    private static final String RELATIONSHIP_DECORATE_MANIFEST_VERSION = ToolKit.GetHashKey("RELATIONSHIP_DECORATE_MANIFEST_VERSION");

    private static final String RELATIONSHIP_DECORATE_MANIFEST_DRESSUP = ToolKit.GetHashKey("RELATIONSHIP_DECORATE_MANIFEST_DRESSUP");
    private static final String RELATIONSHIP_DECORATE_MANIFEST_DRESSUP_VERSION = ToolKit.GetHashKey("RELATIONSHIP_DECORATE_MANIFEST_DRESSUP_VERSION");

    public void init(Context context) {
        // One ACache and one helper serve all three holders, so the manifest and version keys
        // passed to different holders must stay distinct from one another.
        ACache cache = ACache.get(context, ACACHE_NAME);
        ManifestManagerHelper managerHelper = new ManifestManagerHelper(cache);
        // Each disk cache is created on the helper before the holder that names it is built. The
        // string given here is the same one passed as that holder's last constructor argument, so
        // keep the two in step when adding or renaming a holder.
        managerHelper.createDiskLruCache(context, "Gift");
        mGiftsManifestHolder = new GiftsManifestHolder(managerHelper, GIFT_MANIFEST_ALL, GIFT_MANIFEST_VERSION, "Gift");

        managerHelper.createDiskLruCache(context, "HeadDecor");
        mHeadDecorManifestHolder = new HeadDecorManifestHolder(managerHelper, HEAD_DECOR_MANIFEST, HEAD_DECOR_MANIFEST_VERSION, "HeadDecor");

        managerHelper.createDiskLruCache(context, "MEDAL_EFFECT_CACHE");
        mMedalManifestHolder = new MedalManifestHolder(managerHelper, MEDAL_EFFECT_MANIFEST, MEDAL_EFFECT_MANIFEST_VERSION, "MEDAL_EFFECT_CACHE");
    }

    /**
     * Returns 0 when init has not run, so a caller cannot tell an uninitialized manager from a
     * stored version of 0.
     */
    public int getHeadDecorVersion() {
        int version = 0;
        if (mHeadDecorManifestHolder != null) {
            version = mHeadDecorManifestHolder.getVersion();
        }
        return version;
    }

    /**
     * Same fallback as getHeadDecorVersion: for example, calling this before Init yields 0 rather
     * than throwing.
     */
    public int getGiftManifestVersion() {
        int version = 0;
        if (mGiftsManifestHolder != null) {
            version = mGiftsManifestHolder.getVersion();
        }
        return version;
    }

    public int getMedalEffectVersion() {
        int version = 0;
        if (mMedalManifestHolder != null) {
            version = mMedalManifestHolder.getVersion();
        }
        return version;
    }

    /**
     * Clears only the version through the holder; the head decor manifest itself is cleared
     * separately by removeHeadDecorManifest.
     */
    public void removeHeadDecorVersion() {
        if (mHeadDecorManifestHolder != null) {
            mHeadDecorManifestHolder.removeVersion();
        }
    }

    public void removeHeadDecorManifest() {
        if (mHeadDecorManifestHolder != null) {
            mHeadDecorManifestHolder.removeManifest();
        }
    }

    public void removeMedalEffectVersion() {
        if (mMedalManifestHolder != null) {
            mMedalManifestHolder.removeVersion();
        }
    }

    public void removeMedalEffectManifest() {
        if (mMedalManifestHolder != null) {
            mMedalManifestHolder.removeManifest();
        }
    }

    public void removeGiftsManifestVersion() {
        if (mGiftsManifestHolder != null) {
            mGiftsManifestHolder.removeVersion();
        }
    }

    public void removeGiftManifest() {
        if (mGiftsManifestHolder != null) {
            mGiftsManifestHolder.removeManifest();
        }
    }

    /**
     * Before init the manifest is silently dropped: nothing is stored and no error is raised.
     */
    public void updateGiftManifest(GiftManifest manifest) {
        if (mGiftsManifestHolder != null) {
            mGiftsManifestHolder.updateManifest(manifest);
        }
    }

    public void updateHeadDecorManifest(HeadDecorManiFest manifest) {
        if (mHeadDecorManifestHolder != null) {
            mHeadDecorManifestHolder.updateManifest(manifest);
        }
    }

    /**
     * Returns null before init, so callers must handle null even after a successful update call if
     * Init was never made.
     */
    public HeadDecorManiFest getHeadDecorManiFest() {
        if (mHeadDecorManifestHolder != null) {
            return mHeadDecorManifestHolder.getManifestData();
        }
        return null;
    }

    public MedalManifestBean getMedalEffectManiFest() {
        if (mMedalManifestHolder != null) {
            return mMedalManifestHolder.getManifestData();
        }
        return null;
    }

    public GiftManifest getGiftManifest() {
        if (mGiftsManifestHolder != null) {
            return mGiftsManifestHolder.getManifestData();
        }
        return null;
    }

    /**
     * isHighCache is passed through unchanged; the gift High variant below fixes it to true and
     * takes a single URL instead of a whole manifest.
     */
    public void downloadAndSaveHeadDecorManifestResource(HeadDecorManiFest headDecorManiFest, boolean isHighCache) {
        if (mHeadDecorManifestHolder != null) {
            mHeadDecorManifestHolder.downloadManifestResource(headDecorManiFest, isHighCache);
        }
    }

    public void downloadAndSaveMedalEffectManifestResource(MedalManifestBean data, boolean isHighCache) {
        if (mMedalManifestHolder != null) {
            mMedalManifestHolder.downloadManifestResource(data, isHighCache);
        }
    }

    public void downloadAndSaveGiftsManifestResource(GiftManifest giftManifest, boolean isHighCache) {
        if (mGiftsManifestHolder != null) {
            mGiftsManifestHolder.downloadManifestResource(giftManifest, isHighCache);
        }
    }

    /**
     * Always passes true for the high-cache flag, so this path cannot target the other cache.
     */
    public void downloadAndSaveGiftsManifestResourceHigh(String giftManifestUrl) {
        if (mGiftsManifestHolder != null) {
            mGiftsManifestHolder.downloadGiftUrlIntoHighCache(giftManifestUrl, true);
        }
    }

    /**
     * Returns null rather than a set before init; callers must not read null as an empty set.
     */
    public Set<String> verifyHeadDecorManifestData(HeadDecorManiFest headDecorManiFest) {
        if (mHeadDecorManifestHolder != null) {
            return mHeadDecorManifestHolder.verifyManifest(headDecorManiFest);
        }
        return null;
    }

    public Set<String> verifyMedalEffectManifestData(MedalManifestBean data) {
        if (mMedalManifestHolder != null) {
            return mMedalManifestHolder.verifyManifest(data);
        }
        return null;
    }

    /**
     * The result is written into out instead of being returned. Before init out is left untouched,
     * so it should hold a sensible default before the call.
     */
    public void verifyGiftDecorManifestItemData(int version, GiftManifestItem giftManifestItem, GiftsManifestHolder.GiftVerifyItemResult out) {
        if (mGiftsManifestHolder != null) {
            mGiftsManifestHolder.verifyManifestItem(version, giftManifestItem, out);
        }
    }

    public Set<String> verifyGiftDecorManifestData(GiftManifest giftManifest) {
        if (mGiftsManifestHolder != null) {
            return mGiftsManifestHolder.verifyManifest(giftManifest);
        }
        return null;
    }

    public void saveGiftManifest(GiftManifest giftManifest) {
        if (mGiftsManifestHolder != null) {
            mGiftsManifestHolder.saveManifest(giftManifest);
        }
    }

    public void saveHeadDecorManifest(HeadDecorManiFest headDecorManiFest) {
        if (mHeadDecorManifestHolder != null) {
            mHeadDecorManifestHolder.saveManifest(headDecorManiFest);
        }
    }

    public void saveMedalEffectManifest(MedalManifestBean data) {
        if (mMedalManifestHolder != null) {
            mMedalManifestHolder.saveManifest(data);
        }
    }

    /**
     * Static lookups read aManager's holder directly and return null before init; otherwise the
     * stream comes from the gift holder for the given fileName.
     */
    public static InputStream GetGiftImageInputStream(String fileName) {
        if (EffectsMainFestManager.aManager.mGiftsManifestHolder != null) {
            return EffectsMainFestManager.aManager.mGiftsManifestHolder.getInputStream(fileName);
        }
        return null;
    }

    // Always returns null.
    public static InputStream GetCpSeatImageInputStream(String fileName) {
        return null;
    }

    /**
     * Same pattern as GetGiftImageInputStream, but reads from the head decor holder's storage.
     */
    public static InputStream GetHeadDecorImageInputStream(String fileName) {
        if (EffectsMainFestManager.aManager.mHeadDecorManifestHolder != null) {
            return EffectsMainFestManager.aManager.mHeadDecorManifestHolder.getInputStream(fileName);
        }
        return null;
    }

    public static InputStream GetMedalEffectImageInputStream(String fileName) {
        if (EffectsMainFestManager.aManager.mMedalManifestHolder != null) {
            return EffectsMainFestManager.aManager.mMedalManifestHolder.getInputStream(fileName);
        }
        return null;
    }

    /**
     * Does nothing before init, leaving the ImageView as it was; otherwise the gift holder decides
     * how url and cacheUrl are used to fill it.
     */
    public static void FillImageViewByGiftImageCacheUrl(ImageView animSvga, String url, String cacheUrl) {
        if (EffectsMainFestManager.aManager.mGiftsManifestHolder != null) {
            EffectsMainFestManager.aManager.mGiftsManifestHolder.fillImageView(animSvga, url, cacheUrl);
        }
    }

    // No-op.
    public static void FillImageViewByRelationshipDressUpImageCacheUrl(ImageView animSvga, String url, String cacheUrl) {

    }

    /**
     * Static shortcut for aManager.init. Call it at startup before anything else, since every
     * holder-backed method depends on the holders it creates; a later call rebuilds them.
     */
    public static void Init(Context context) {
        EffectsMainFestManager.aManager.init(context);
    }

    /**
     * Looks up by yyId in the head decor holder and returns null before init.
     */
    public static HeadDecorManiFest.HeadDecorManiFestItem FindHeadDecorManiFestItem(String yyId) {
        if (EffectsMainFestManager.aManager.mHeadDecorManifestHolder != null) {
            return EffectsMainFestManager.aManager.mHeadDecorManifestHolder.getManiFestItem(yyId);
        }
        return null;
    }

    /**
     * Looks up by url in the medal holder and returns null before init.
     */
    public static MedalManifestBean.MedalManiFestItem FindMedalEffectManiFestItem(String url) {
        if (EffectsMainFestManager.aManager.mMedalManifestHolder != null) {
            return EffectsMainFestManager.aManager.mMedalManifestHolder.getManiFestItem(url);
        }
        return null;
    }

    /**
     * Looks up by gift id and returns only the animation. The deprecated FindGiftFromGiftManifest
     * below looks up by file name and returns the whole item.
     */
    public static CustomGiftAnim FindGiftAnimFromGiftManifest(String giftId) {
        if (EffectsMainFestManager.aManager.mGiftsManifestHolder != null) {
            return EffectsMainFestManager.aManager.mGiftsManifestHolder.getManifestItemAnim(giftId);
        }
        return null;
    }

    @Deprecated
    public static GiftManifestItem FindGiftFromGiftManifest(String fileName) {
        if (EffectsMainFestManager.aManager.mGiftsManifestHolder != null) {
            return EffectsMainFestManager.aManager.mGiftsManifestHolder.getManifestItem(fileName);
        }
        return null;
    }

    /**
     * Returns an empty string, not null, before init, so callers should test isEmpty before using
     * the path.
     */
    public static String GetImageCacheFilePath(String fileName) {
        if (EffectsMainFestManager.aManager.mGiftsManifestHolder != null) {
            return EffectsMainFestManager.aManager.mGiftsManifestHolder.getCacheFileDir(fileName);
        }
        return "";
    }

    /**
     * Same empty-string fallback as GetImageCacheFilePath, but asks the holder through
     * getExistCacheFileDir.
     */
    public static String GetExistImageCacheFilePath(String fileName) {
        if (EffectsMainFestManager.aManager.mGiftsManifestHolder != null) {
            return EffectsMainFestManager.aManager.mGiftsManifestHolder.getExistCacheFileDir(fileName);
        }
        return "";
    }

    /**
     * Needs no init, because the map exists from enum creation. A second put with the same key
     * replaces the earlier Bitmap without changing the key's position in the insertion order.
     */
    public static void PutIntoCache(String key, Bitmap drawab) {
        EffectsMainFestManager.aManager.mMsgDecorCache.put(key, drawab);
    }

    /**
     * Returns null for a key never put, or for any key after ClearCache.
     */
    public static Bitmap GetDrawableFromCache(String key) {
        return EffectsMainFestManager.aManager.mMsgDecorCache.get(key);
    }

    /**
     * Empties only the Bitmap map; the holders, their ACache and their disk caches are not
     * touched.
     */
    public static void ClearCache() {
        EffectsMainFestManager.aManager.mMsgDecorCache.clear();
    }
}
