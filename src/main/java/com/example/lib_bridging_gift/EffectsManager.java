/*
 * Gathers the library's gift, head-decoration and medal effect managers behind one enum singleton
 * and exposes them through static helpers. The gift manifest is refreshed or wiped through the
 * holder owned by EffectsMainFestManager. Gift lookups, view filling and name or price queries are
 * forwarded to the gift manager. The animation helpers build a CustomGiftAnimPayload, wrap it in
 * an AnimationEvent subtype and emit it through RxToolKit. Most gift helpers first check the type
 * with SupportThisType; an unsupported type either leaves views untouched or produces no event.
 */
package com.example.lib_bridging_gift;

import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.lib_bridging_gift.gifts.GiftsEffectsManager;
import com.example.lib_bridging_gift.gifts.IExhibition;
import com.example.lib_bridging_gift.gifts.model.Gift;
import com.example.lib_bridging_gift.gifts.model.GiftEvent;
import com.example.lib_bridging_gift.gifts.model.GiftManifest;
import com.example.lib_bridging_gift.gifts.model.GiftManifestItem;
import com.example.lib_bridging_gift.head.model.HeadDecorEffectsManager;
import com.example.lib_bridging_gift.medal.MedalManager;
import com.example.lib_bridging_gift.utils.Callback;
import com.example.lib_bridging_gift.utils.ExhibitionsUtils;
import com.example.lib_bridging_gift.utils.MessageUtils;
import com.example.lib_bridging_gift.utils.RxToolKit;
import com.example.lib_bridging_gift.utils.SP;
import com.example.lib_bridging_gift.utils.log.PLog;
import com.example.lib_bridging_gift.utils.toolkit.action.Action;
import com.example.lib_bridging_gift.view.event.AnimationEvent;
import com.example.lib_bridging_gift.view.event.CurveType;
import com.example.lib_bridging_gift.view.event.CustomCpSeatAnim;
import com.example.lib_bridging_gift.view.event.CustomGiftAnimPayload;
import com.example.lib_bridging_gift.view.event.CustomRelationshipSeatAnim;

import java.io.InputStream;
import java.util.List;

/**
 * The single INSTANCE gives one shared set of managers to every static helper. The static methods
 * reach the managers through INSTANCE, so they all work on that same state.
 */
public enum EffectsManager {
    INSTANCE;
    private static final String TAG = "EffectsManager";

    /**
     * Created once when the enum initialises and never replaced, so the getters and static helpers
     * always return the same gift manager.
     */
    private final GiftsEffectsManager mGiftsEffectsManager = new GiftsEffectsManager();
    private final HeadDecorEffectsManager mHeadDecorEffectsManager = new HeadDecorEffectsManager();
    private final MedalManager mMedalEffectsManager = new MedalManager();

    public GiftsEffectsManager getGiftsEffectsManager() {
        return this.mGiftsEffectsManager;
    }

    public HeadDecorEffectsManager getHeadDecorEffectsManager() {
        return this.mHeadDecorEffectsManager;
    }

    public MedalManager getMedalManager() {
        return this.mMedalEffectsManager;
    }

    /**
     * Only forwards to EffectsMainFestManager.Init. The gift manifest helpers below read
     * EffectsMainFestManager.aManager, which is not set up anywhere in this class.
     */
    public static void Init(Context context) {
        EffectsMainFestManager.Init(context);
    }

    /**
     * Resets the fetch time and then asks for a refresh, in that order. The action is handed to
     * the head-decoration manager unchanged.
     */
    public static void RefreshHeadDecorManiFest(Action<Integer> action) {
        INSTANCE.mHeadDecorEffectsManager.resetFetchTime();
        INSTANCE.mHeadDecorEffectsManager.refreshHeadDecorManifest(action);
    }

    /**
     * Same reset-then-refresh sequence as the head-decoration refresh, applied to the medal
     * manager.
     */
    public static void RefreshMedalEffectManiFest(Action<Integer> action) {
        INSTANCE.mMedalEffectsManager.resetFetchTime();
        INSTANCE.mMedalEffectsManager.refreshMedalEffectManifest(action);
    }

    /**
     * Prefix for the stored flags. The key actually written concatenates this prefix with
     * MANIFEST_FORCE_UPDATE_FLAG_13, which already contains the prefix. The result is
     * "MANIFEST_FORCE_UPDATEMANIFEST_FORCE_UPDATE_FLAG_13".
     */
    private static final String MANIFEST_FORCE_UPDATE = "MANIFEST_FORCE_UPDATE";
    /**
     * Changing this suffix or the prefix produces a new SP key that has never been set. Every
     * install would then wipe its cached gift manifest once more on the next RefreshGiftsManifest.
     */
    private static final String MANIFEST_FORCE_UPDATE_FLAG_13 = MANIFEST_FORCE_UPDATE + "_FLAG_13";

    private static final String MANIFEST_FORCE_UPDATE_CP = MANIFEST_FORCE_UPDATE + "_CP";


    private static final String MANIFEST_FORCE_UPDATE_ENTER_FLAG_1 = MANIFEST_FORCE_UPDATE + "_ENTER_FLAG_1";
    private static final String MANIFEST_FORCE_UPDATE_ROOM_HEAD_FLAG_1 = MANIFEST_FORCE_UPDATE + "_ROOM_HEAD_FLAG_1";
    private static final String MANIFEST_RELATIONSHIP_RESOURCES_HEAD_FLAG = "MANIFEST_RELATIONSHIP_RESOURCES_HEAD_FLAG_1";


    private static final String MANIFEST_FORCE_UPDATE_EMOTION_FLAG3 = MANIFEST_FORCE_UPDATE + "_EMOTION_FLAG3";

    /**
     * Runs a one-time wipe of the cached gift manifest guarded by an SP flag, then resets the
     * fetch time and refreshes. The refresh always happens, even when the wipe throws.
     */
    public static void RefreshGiftsManifest(Action<Integer> action) {
        try {
            // One-time reset of the cached gift manifest, remembered in SP
            if (!SP.get().getBoolean(MANIFEST_FORCE_UPDATE + MANIFEST_FORCE_UPDATE_FLAG_13)) {
                // The quick data, manifest and version are cleared before the flag is stored. If
                // any removal throws, the flag stays unset and the wipe is tried again on the next
                // call.
                EffectsMainFestManager.aManager.mGiftsManifestHolder.clearQuickData();
                EffectsMainFestManager.aManager.mGiftsManifestHolder.removeManifest();
                EffectsMainFestManager.aManager.mGiftsManifestHolder.removeVersion();
                // From here on the wipe is skipped on every later call, because the flag survives
                // in SP across launches.
                SP.get().store(MANIFEST_FORCE_UPDATE + MANIFEST_FORCE_UPDATE_FLAG_13, true);
                PLog.i(TAG, "force update all Manifest");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        INSTANCE.mGiftsEffectsManager.resetFetchTime();
        INSTANCE.mGiftsEffectsManager.refreshGiftsManifest(action);
    }

    /**
     * Unlike RefreshGiftsManifest, this clears quick data, manifest and version on every call with
     * no SP guard. It then uses the gift manager's notifyRefreshGiftsManifest instead of
     * refreshGiftsManifest.
     */
    public static void NotifyRefreshGiftsManifest(Action<Integer> action) {
        try {
            EffectsMainFestManager.aManager.mGiftsManifestHolder.clearQuickData();
            EffectsMainFestManager.aManager.mGiftsManifestHolder.removeManifest();
            EffectsMainFestManager.aManager.mGiftsManifestHolder.removeVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
        INSTANCE.mGiftsEffectsManager.resetFetchTime();
        INSTANCE.mGiftsEffectsManager.notifyRefreshGiftsManifest(action);
    }

    /**
     * Passes the name straight to the medal manager. Nothing here checks whether a medal effect
     * exists for it.
     */
    public static InputStream GetMedalEffectInputStream(String giftName) {
        return INSTANCE.mMedalEffectsManager.getInputStream(giftName);
    }

    public static List<GiftManifest.GiftManifestCatTypeItem> queryGiftTabList() {
        return INSTANCE.mGiftsEffectsManager.queryGiftsTabList();
    }

    public static void queryGiftList(String tabGiftId, Action<List<Gift>> action) {
        INSTANCE.mGiftsEffectsManager.queryGiftsManifest(tabGiftId, action);
    }

    public static void queryRingList(String tabGiftId, Action<List<Gift>> action) {
        INSTANCE.mGiftsEffectsManager.queryRingGiftsManifest(tabGiftId, action);
    }

    public static void queryRingCardList(String tabGiftId, Action<List<Gift>> action) {
        INSTANCE.mGiftsEffectsManager.queryRingCardManifest(tabGiftId, action);
    }

    /**
     * Reads the rev of the manifest currently held by EffectsMainFestManager. Returns -1 when no
     * manifest is loaded yet, which callers can tell apart from a real revision.
     */
    public static int GetGiftManifestVersion() {
        GiftManifest manifest = EffectsMainFestManager.aManager.getGiftManifest();
        return manifest != null ? manifest.rev : -1;
    }

    /**
     * Sets the transparent drawable first, so a reused ImageView starts blank rather than showing
     * an earlier gift. The gift manager then fills it for the type.
     */
    public static void FillGiftImageView(String type, ImageView targetImageViw) {
        targetImageViw.setImageResource(R.drawable.drawable_bg_tranparent);
        INSTANCE.mGiftsEffectsManager.fillGiftImageView(type, targetImageViw);
    }

    /**
     * Same blank-first order as FillGiftImageView. The manager receives showDesc to decide the
     * ring variant's display.
     */
    public static void FillGiftRingImageView(String type, ImageView targetImageViw, boolean showDesc) {
        targetImageViw.setImageResource(R.drawable.drawable_bg_tranparent);
        INSTANCE.mGiftsEffectsManager.fillRingGiftImageView(type, targetImageViw, showDesc);
    }

    /**
     * Picks the image source in order. A type the manifest supports uses the manifest path.
     * Otherwise a non-empty imageUrl is loaded with Glide, and otherwise the view is set to the
     * transparent drawable.
     */
    public static void FillGiftImageView(String type, String imageUrl, ImageView targetImageViw) {
        if (SupportThisType(type)) {
            FillGiftImageView(type, targetImageViw);
        } else {
            if (!TextUtils.isEmpty(imageUrl)) {
                // Exceptions from Glide, for example from a context it refuses, are printed and
                // leave the view as it was.
                try {
                    Glide.with(targetImageViw.getContext())
                            .load(imageUrl).into(targetImageViw);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                targetImageViw.setImageResource(R.drawable.drawable_bg_tranparent);
            }
        }
    }

    /**
     * When the type is unsupported, the image, name and price views are left exactly as they were.
     * No placeholder is applied here.
     */
    public static void FillGiftItemView(String type, List<ImageView> giftImageViews, List<TextView> giftNameViews, TextView giftPriceView) {
        if (SupportThisType(type)) {
            INSTANCE.mGiftsEffectsManager.fillGiftItem(type, giftImageViews, giftNameViews, giftPriceView);
        }
    }

    /**
     * Single-view form of the item filler, with the same silent no-op for unsupported types.
     */
    public static void FillGiftItemView(String type, ImageView giftImageView, TextView giftNameView, TextView giftPriceView) {
        if (SupportThisType(type)) {
            INSTANCE.mGiftsEffectsManager.fillGiftItem(type, giftImageView, giftNameView, giftPriceView);
        }
    }

    /**
     * Blank-first, then the gift manager's graffiti-specific filler.
     */
    public static void FillGraffitiGiftImageView(String type, ImageView targetImageViw) {
        targetImageViw.setImageResource(R.drawable.drawable_bg_tranparent);
        INSTANCE.mGiftsEffectsManager.fillGraffitiGiftImageView(type, targetImageViw);
    }

    /**
     * The result is delivered through the callback rather than returned.
     */
    public static void FindGiftInfoForReactNativeAsync(String type, Callback callback) {
        INSTANCE.mGiftsEffectsManager.findGiftForReactNative(type, callback);
    }

    public static String GetGiftNameByType(String type) {
        return INSTANCE.mGiftsEffectsManager.getGiftName(type);
    }

    public static int GetGiftPopular(String type) {
        return INSTANCE.mGiftsEffectsManager.getGiftPopular(type);
    }

    public static int GetGiftDimCost(String type) {
        return INSTANCE.mGiftsEffectsManager.getGiftDimCost(type);
    }

    public static String GetGiftCdn() {
        return INSTANCE.mGiftsEffectsManager.getGiftCdn();
    }

    /**
     * Always prefixes a sign, e.g. 5 gives "+5", 0 gives "+0" and -3 gives "-" plus abs(-3), i.e.
     * "-3".
     */
    public static String FormatGiftPopular(long popular) {
        return popular >= 0 ? "+" + popular : "-" + Math.abs(popular);
    }

    public static GiftManifestItem.GiftItemRating GetGiftPriority(String type) {
        return INSTANCE.mGiftsEffectsManager.getGiftPriority(type);
    }

    public static GiftManifestItem getGiftManifestItem(String giftType) {
        return INSTANCE.mGiftsEffectsManager.getGiftManifestItem(giftType);
    }

    public static void updateGiftManifestItem(GiftEvent.GiftUpdate statusJson) {
        INSTANCE.mGiftsEffectsManager.updateGiftManifestItem(statusJson);
    }

    /**
     * Passes null as the default, so an unknown type falls through to the unsupported-gift string.
     */
    public static String GetSupportTypeName(String type) {
        return GetSupportTypeName(type, null);
    }

    /**
     * Falls back in two steps. The manifest name is used first, then defaultValue, then the
     * string_gift_unsupported resource. For example, an unknown type with defaultValue "Rose"
     * gives "Rose"; with null or "" it gives the resource text. A non-empty result is therefore
     * always returned whenever the resource is non-empty.
     */
    public static String GetSupportTypeName(String type, String defaultValue) {
        String name = GetGiftNameByType(type);
        if (TextUtils.isEmpty(name)) {
            name = defaultValue;
        }

        if (TextUtils.isEmpty(name)) {
            name = MessageUtils.getString(R.string.string_gift_unsupported);
        }
        return name;
    }

    /**
     * Raw support query with no empty check. SupportThisType adds that guard.
     */
    public static boolean SupportThisGift(String type) {
        return INSTANCE.mGiftsEffectsManager.isSupportType(type);
    }

    public static String isCatType(String type) {
        return INSTANCE.mGiftsEffectsManager.isCatType(type);
    }

    /**
     * Null or empty types return false without consulting the gift manager. Otherwise the answer
     * is the manager's isSupportType result.
     */
    public static boolean SupportThisType(String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        if (SupportThisGift(type)) {
            return true;
        }

        return false;
    }

    /**
     * Builds a rebate event without any support check. The type is never set on the payload, the
     * event id is "", the animation argument is null, and the caller's image and name travel on
     * the event itself.
     */
    public static AnimationEvent.CreateAnimationEvent CreateRebateAnimEvent(Context context, String image, String name, PointF startPoint, PointF endPoint, int startOrientation, int endOrientation, int viewWidth, int viewHeight) {
        CustomGiftAnimPayload payload = new CustomGiftAnimPayload();
        payload.start = startPoint;
        payload.end = endPoint;
        payload.startOrientation = startOrientation;
        payload.endOrientation = endOrientation;
        payload.viewHeight = viewHeight;
        payload.viewWidth = viewWidth;
        AnimationEvent.CreateAnimationEvent animEvent = new AnimationEvent.CreateAnimationEvent(AnimationEvent.CreateAnimationEvent.REBATE, "", context
                , null, payload, image, name);

        return animEvent;
    }

    /**
     * Both orientations are fixed to 0 and ledt is carried on the payload. This always returns a
     * new event, never null.
     */
    public static AnimationEvent.CreateLikeAnimationEvent CreatePriaseAnimEvent(Context context, PointF startPoint, PointF endPoint, int viewWidth, int viewHeight, String ledt) {
        CustomGiftAnimPayload payload = new CustomGiftAnimPayload();
        payload.start = startPoint;
        payload.end = endPoint;
        payload.startOrientation = 0;
        payload.endOrientation = 0;
        payload.viewHeight = viewHeight;
        payload.viewWidth = viewWidth;
        payload.ledt = ledt;
        return new AnimationEvent.CreateLikeAnimationEvent(AnimationEvent.CreateAnimationEvent.LIKE, "", context
                , null, payload, "", "");
    }

    /**
     * Same as the praise event except that no ledt is set and the leading constructor argument
     * differs.
     */
    public static AnimationEvent.CreateLikeAnimationEvent CreateWereWolfPriaseAnimEvent(Context context, PointF startPoint, PointF endPoint, int viewWidth, int viewHeight) {
        CustomGiftAnimPayload payload = new CustomGiftAnimPayload();
        payload.start = startPoint;
        payload.end = endPoint;
        payload.startOrientation = 0;
        payload.endOrientation = 0;
        payload.viewHeight = viewHeight;
        payload.viewWidth = viewWidth;
        return new AnimationEvent.CreateLikeAnimationEvent(AnimationEvent.CreateAnimationEvent.WEREWOLF_LIKE, "", context
                , null, payload, "", "");
    }

    /**
     * Returns null for an unsupported type, so Dispatch helpers can drop it. Otherwise the gift
     * animation is looked up from the manifest with FindGiftAnimFromGiftManifest.
     */
    public static AnimationEvent.CreateAnimationEvent CreateAnimEvent(Context context, String eventId, String type, PointF startPoint, PointF endPoint, int startOrientation, int endOrientation, int viewWidth, int viewHeight, int startPosition, int endPosition) {
        if (!SupportThisType(type)) {
            return null;
        }

        CustomGiftAnimPayload payload = new CustomGiftAnimPayload();
        payload.start = startPoint;
        payload.end = endPoint;
        payload.giftType = type;
        payload.startOrientation = startOrientation;
        payload.endOrientation = endOrientation;
        payload.viewHeight = viewHeight;
        payload.viewWidth = viewWidth;
        payload.startPosition = startPosition;
        payload.endPosition = endPosition;
        AnimationEvent.CreateAnimationEvent animEvent = new AnimationEvent.CreateAnimationEvent(AnimationEvent.CreateAnimationEvent.GIFT, eventId, context
                , EffectsMainFestManager.FindGiftAnimFromGiftManifest(type), payload, "", "");
        return animEvent;
    }

    /**
     * Forwards with toId, fromId and nexus_relation all set to "".
     */
    public static AnimationEvent.CreateAnimationEvent CreateAnimEvent(Context context, String eventId, String type, PointF startPoint, PointF endPoint, int startOrientation, int endOrientation, int viewWidth, int viewHeight, int startPosition, int endPosition, String fromImage, String fromName, String toImage, String toName) {
        return CreateAnimEvent(context, eventId, type, startPoint, endPoint, startOrientation, endOrientation, viewWidth, viewHeight, startPosition, endPosition, fromImage, fromName, toImage, toName, "", "", "");
    }

    /**
     * Full form. It runs the same support check and manifest lookup as the short form, and also
     * copies the sender and receiver images, names, ids and the relation string onto the payload.
     */
    public static AnimationEvent.CreateAnimationEvent CreateAnimEvent(Context context, String eventId, String type, PointF startPoint, PointF endPoint, int startOrientation, int endOrientation, int viewWidth, int viewHeight, int startPosition, int endPosition, String fromImage, String fromName, String toImage, String toName, String toId, String fromId, String nexus_relation) {
        if (!SupportThisType(type)) {
            return null;
        }

        CustomGiftAnimPayload payload = new CustomGiftAnimPayload();
        payload.start = startPoint;
        payload.end = endPoint;
        payload.giftType = type;
        payload.startOrientation = startOrientation;
        payload.endOrientation = endOrientation;
        payload.viewHeight = viewHeight;
        payload.viewWidth = viewWidth;
        payload.startPosition = startPosition;
        payload.endPosition = endPosition;
        payload.fromImage = fromImage;
        payload.fromName = fromName;
        payload.toImage = toImage;
        payload.toName = toName;
        payload.toId = toId;
        payload.fromId = fromId;
        payload.nexus_relation = nexus_relation;
        AnimationEvent.CreateAnimationEvent animEvent = new AnimationEvent.CreateAnimationEvent(AnimationEvent.CreateAnimationEvent.GIFT, eventId, context
                , EffectsMainFestManager.FindGiftAnimFromGiftManifest(type), payload, "", "");
        return animEvent;
    }

    /**
     * Multi-target form. It uses ends, curveTypes and endPositions in place of a single end and
     * endPosition. The type is used only for the support check and the manifest lookup;
     * payload.giftType is never set here.
     */
    public static AnimationEvent.CreateAnimationEvent CreateAnimEventMore(Context context, String eventId, String type, List<CurveType> curveType, PointF startPoint, List<PointF> endPoint, int startOrientation, int endOrientation, int viewWidth, int viewHeight, int startPosition, List<Integer> endPosition) {
        if (!SupportThisType(type)) {
            return null;
        }

        CustomGiftAnimPayload payload = new CustomGiftAnimPayload();
        payload.curveTypes = curveType;
        payload.start = startPoint;
        payload.ends = endPoint;
        payload.startOrientation = startOrientation;
        payload.endOrientation = endOrientation;
        payload.viewHeight = viewHeight;
        payload.viewWidth = viewWidth;
        payload.startPosition = startPosition;
        payload.endPositions = endPosition;
        AnimationEvent.CreateAnimationEvent animEvent = new AnimationEvent.CreateAnimationEvent(AnimationEvent.CreateAnimationEvent.GIFT_MORE, eventId, context
                , EffectsMainFestManager.FindGiftAnimFromGiftManifest(type), payload, "", "");
        return animEvent;
    }

    /**
     * Same payload as the short CreateAnimEvent but with no SupportThisType guard. The manifest
     * lookup therefore runs even for empty or unknown types, and the result is never null.
     */
    public static AnimationEvent.CreateAnimationEvent CreateAnimEventWithOutCheck(Context context, String eventId, String type, PointF startPoint, PointF endPoint, int startOrientation, int endOrientation, int viewWidth, int viewHeight, int startPosition, int endPosition) {
        CustomGiftAnimPayload payload = new CustomGiftAnimPayload();
        payload.start = startPoint;
        payload.end = endPoint;
        payload.giftType = type;
        payload.startOrientation = startOrientation;
        payload.endOrientation = endOrientation;
        payload.viewHeight = viewHeight;
        payload.viewWidth = viewWidth;
        payload.startPosition = startPosition;
        payload.endPosition = endPosition;
        AnimationEvent.CreateAnimationEvent animEvent = new AnimationEvent.CreateAnimationEvent(AnimationEvent.CreateAnimationEvent.GIFT, eventId, context
                , EffectsMainFestManager.FindGiftAnimFromGiftManifest(type), payload, "", "");
        return animEvent;
    }

    /**
     * No support check and no manifest lookup. The animation comes from the caller's animFile, and
     * the event is a CreateCpSeatAnimationEvent.
     */
    public static AnimationEvent.CreateCpSeatAnimationEvent CreateCpSeatAnimEvent(Context context, String eventId, String type, CustomCpSeatAnim animFile, PointF startPoint, PointF endPoint, int startOrientation, int endOrientation, int viewWidth, int viewHeight, int startPosition, int endPosition) {
        CustomGiftAnimPayload payload = new CustomGiftAnimPayload();
        payload.start = startPoint;
        payload.end = endPoint;
        payload.giftType = type;
        payload.startOrientation = startOrientation;
        payload.endOrientation = endOrientation;
        payload.viewHeight = viewHeight;
        payload.viewWidth = viewWidth;
        payload.startPosition = startPosition;
        payload.endPosition = endPosition;
        AnimationEvent.CreateCpSeatAnimationEvent animEvent = new AnimationEvent.CreateCpSeatAnimationEvent(AnimationEvent.CreateAnimationEvent.CP, eventId, context
                , animFile, payload, "", "");
        return animEvent;
    }

    /**
     * Emits only when CreateAnimEventMore returned an event. Unsupported types are dropped
     * silently.
     */
    public static void DispatchAnimEventMore(Context context, String eventId, String type, List<CurveType> curveType, PointF startPoint, List<PointF> endPoint, int startOrientation, int endOrientation, int viewWidth, int viewHeight, int startPosition, List<Integer> endPosition) {
        AnimationEvent.CreateAnimationEvent animEvent = CreateAnimEventMore(context, eventId, type, curveType, startPoint, endPoint, startOrientation, endOrientation, viewWidth, viewHeight, startPosition, endPosition);
        if (animEvent != null) {
            RxToolKit.Emit(animEvent);
        }
    }

    /**
     * Build-then-emit for the short form. A null result from CreateAnimEvent means nothing is
     * emitted.
     */
    public static void DispatchAnimEvent(Context context, String eventId, String type, PointF startPoint, PointF endPoint, int startOrientation, int endOrientation, int viewWidth, int viewHeight, int startPosition, int endPosition) {
        AnimationEvent.CreateAnimationEvent animEvent = CreateAnimEvent(context, eventId, type, startPoint, endPoint, startOrientation, endOrientation, viewWidth, viewHeight, startPosition, endPosition);
        if (animEvent != null) {
            RxToolKit.Emit(animEvent);
        }
    }

    /**
     * Routes through the nexus overload with nexus flag 0 and empty ids and relation string, so
     * every event from here has setIsNexusRelation(0) applied.
     */
    public static void DispatchAnimEvent(Context context, String eventId, String type, PointF startPoint, PointF endPoint, int startOrientation, int endOrientation, int viewWidth, int viewHeight, int startPosition, int endPosition, String fromImage, String fromName, String toImage, String toName) {
        DispatchAnimEvent(context, 0, eventId, type, startPoint, endPoint, startOrientation, endOrientation, viewWidth, viewHeight, startPosition, endPosition, fromImage, fromName, toImage, toName, "", "", "");
    }

    /**
     * The int nexus_relation is set on the event through setIsNexusRelation. The string
     * nexus_relation_star goes into the payload as nexus_relation; the two are separate values.
     */
    public static void DispatchAnimEvent(Context context, int nexus_relation, String eventId, String type, PointF startPoint, PointF endPoint, int startOrientation, int endOrientation, int viewWidth, int viewHeight, int startPosition, int endPosition, String fromImage, String fromName, String toImage, String toName, String toId, String fromId, String nexus_relation_star) {
        AnimationEvent.CreateAnimationEvent animEvent = CreateAnimEvent(context, eventId, type, startPoint, endPoint, startOrientation, endOrientation, viewWidth, viewHeight, startPosition, endPosition, fromImage, fromName, toImage, toName, toId, fromId, nexus_relation_star);
        if (animEvent != null) {
            // The flag is set before Emit, so subscribers see it on the event they receive.
            animEvent.setIsNexusRelation(nexus_relation);
            RxToolKit.Emit(animEvent);
        }
    }

    /**
     * Uses the 15-argument builder, so ids and relation are "". isLocus is applied before
     * emitting.
     */
    public static void DispatchAnimEvent(Context context, String eventId, String type, PointF startPoint, PointF endPoint, int startOrientation, int endOrientation, int viewWidth, int viewHeight, int startPosition, int endPosition, String fromImage, String fromName, String toImage, String toName, boolean isLocus) {
        AnimationEvent.CreateAnimationEvent animEvent = CreateAnimEvent(context, eventId, type, startPoint, endPoint, startOrientation, endOrientation, viewWidth, viewHeight, startPosition, endPosition, fromImage, fromName, toImage, toName);
        if (animEvent != null) {
            animEvent.setIsLocus(isLocus);
            RxToolKit.Emit(animEvent);
        }
    }

    /**
     * CreatePriaseAnimEvent never returns null, so this always emits.
     */
    public static void DispatchPraiseAnimEvent(Context context, PointF startPoint, PointF endPoint, int viewWidth, int viewHeight, String ledt) {
        AnimationEvent.CreateLikeAnimationEvent animEvent = CreatePriaseAnimEvent(context, startPoint, endPoint, viewWidth, viewHeight, ledt);
        if (animEvent != null) {
            RxToolKit.Emit(animEvent);
        }
    }

    public static void DispatchWereWolfPraiseAnimEvent(Context context, PointF startPoint, PointF endPoint, int viewWidth, int viewHeight) {
        AnimationEvent.CreateLikeAnimationEvent animEvent = CreateWereWolfPriaseAnimEvent(context, startPoint, endPoint, viewWidth, viewHeight);
        if (animEvent != null) {
            RxToolKit.Emit(animEvent);
        }
    }

    /**
     * The rebate builder always returns an event, so this always emits, with no type check.
     */
    public static void DispatchRebateAnimEvent(Context context, String image, String name, PointF startPoint, PointF endPoint, int startOrientation, int endOrientation, int viewWidth, int viewHeight) {
        AnimationEvent.CreateAnimationEvent animEvent = CreateRebateAnimEvent(context, image, name, startPoint, endPoint, startOrientation, endOrientation, viewWidth, viewHeight);
        if (animEvent != null) {
            RxToolKit.Emit(animEvent);
        }
    }


    /**
     * Emits the CP seat event built from the caller's animFile and logs through PLog.i before
     * emitting.
     */
    public static void DispatchCpSeatAnimEvent(Context context, String eventId, String type, CustomCpSeatAnim animFile, PointF startPoint, PointF endPoint, int startOrientation, int endOrientation, int viewWidth, int viewHeight, int startPosition, int endPosition) {
        AnimationEvent.CreateCpSeatAnimationEvent animEvent = CreateCpSeatAnimEvent(context, eventId, type, animFile, startPoint, endPoint, startOrientation, endOrientation, viewWidth, viewHeight, startPosition, endPosition);
        if (animEvent != null) {
            PLog.i("CpSeatAnimation", "DispatchCpSeatAnimEvent");
            RxToolKit.Emit(animEvent);
        }
        PLog.debug("CpSeatAnimationEventHandler", "animEvent == null");
    }

    /**
     * Relationship-seat counterpart of DispatchCpSeatAnimEvent. It builds through
     * CreateRelationshipSeatAnimEvent and emits with the same logging pattern.
     */
    public static void DispatchRelationshipSeatAnimEvent(Context context, String eventId, String type, CustomRelationshipSeatAnim animFile, PointF startPoint, PointF endPoint, int startOrientation, int endOrientation, int viewWidth, int viewHeight, int startPosition, int endPosition) {
        AnimationEvent.CreateRelationshipAnimationEvent animEvent = CreateRelationshipSeatAnimEvent(context, eventId, type, animFile, startPoint, endPoint, startOrientation, endOrientation, viewWidth, viewHeight, startPosition, endPosition);
        if (animEvent != null) {
            PLog.i("DispatchRelationshipSeatAnim", "DispatchRelationshipSeatAnimEvent");
            RxToolKit.Emit(animEvent);
        }
        PLog.debug("DispatchRelationshipSeatAnim", "animEvent == null");
    }

    /**
     * A null exhibition counts as not a card. Otherwise ExhibitionsUtils decides from the
     * exhibition type.
     */
    public static boolean ExhibitionIsCard(IExhibition exhibition) {
        if (exhibition == null) {
            return false;
        }
        return ExhibitionsUtils.isCard(exhibition.getExhibitionType());
    }

    /**
     * Null-safe in the same way as ExhibitionIsCard, using ExhibitionsUtils.isSouvenir.
     */
    public static boolean ExhibitionIsSouvenir(IExhibition exhibition) {
        if (exhibition == null) {
            return false;
        }
        return ExhibitionsUtils.isSouvenir(exhibition.getExhibitionType());
    }

    /**
     * Like the CP seat builder, this takes the animation from animFile with no support check. It
     * uses the five-argument CreateRelationshipAnimationEvent constructor, which carries no image
     * or name strings.
     */
    public static AnimationEvent.CreateRelationshipAnimationEvent CreateRelationshipSeatAnimEvent(Context context, String eventId, String type, CustomRelationshipSeatAnim animFile, PointF startPoint, PointF endPoint, int startOrientation, int endOrientation, int viewWidth, int viewHeight, int startPosition, int endPosition) {
        CustomGiftAnimPayload payload = new CustomGiftAnimPayload();
        payload.start = startPoint;
        payload.end = endPoint;
        payload.giftType = type;
        payload.startOrientation = startOrientation;
        payload.endOrientation = endOrientation;
        payload.viewHeight = viewHeight;
        payload.viewWidth = viewWidth;
        payload.startPosition = startPosition;
        payload.endPosition = endPosition;
        AnimationEvent.CreateRelationshipAnimationEvent animEvent = new AnimationEvent.CreateRelationshipAnimationEvent(AnimationEvent.CreateAnimationEvent.RELATIONSHIP, eventId, context
                , animFile, payload);
        return animEvent;
    }
}
