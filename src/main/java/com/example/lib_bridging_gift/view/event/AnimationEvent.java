/*
 * Groups the event objects that carry animation requests (gift, like, relationship, CP seat) and
 * task add or remove notices to the effects layer. Events are plain holders with public fields;
 * only CreateAnimationEvent and CreateLikeAnimationEvent compute a priority from the gift type
 * when constructed.
 */
package com.example.lib_bridging_gift.view.event;

import android.content.Context;

import com.example.lib_bridging_gift.EffectsManager;
import com.example.lib_bridging_gift.gifts.model.CustomGiftAnim;
import com.example.lib_bridging_gift.gifts.model.GiftManifestItem;
import com.example.lib_bridging_gift.utils.effects.EffectsTaskManager;

/**
 * <PRE>
 *     desc   : 动画事件
 * </PRE>
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class AnimationEvent {

    public static class CreateAnimationEvent {

        public int performance = 1; // 性能等级
        public int priority;  // 优先级
        public boolean isLocus; //是否使用贝塞尔曲线
        public boolean cacheView = true;//true 可以进行缓存(view会一直缓存在界面) false不可以缓存
        /**
         * Integer flag, default 0, set through setIsNexusRelation.
         */
        public int isNexusRelation = 0;
        public GiftManifestItem.GiftItemRating giftItemRating;

        public static final int GIFT = 0;//礼物
        public static final int REBATE = 1;//返点事件
        public static final int LIKE = 2;//点赞
        public static final int WEREWOLF_LIKE = 3;//狼人杀点赞
        public static final int GIFT_MORE = 4;
        public static final int CP = 5;//上CP动画
        /**
         * Same value as CP, so a comparison on type cannot tell the two apart.
         */
        public static final int RELATIONSHIP = 5;//与当前接口的CP一致

        /**
         * 动画类型 {@link #GIFT}、{@link #REBATE} 等
         */

        public int type;

        /**
         * 动画来源
         */
        public String fromType;

        public Context context;

        public CustomGiftAnim anim;

        public CustomGiftAnimPayload payload;

        public String rebate;

        public String rebateImg;

        public CreateAnimationEvent(int type, String fromType, Context context, CustomGiftAnim anim,
                                    CustomGiftAnimPayload payload, String rebate, String rebateImg) {
            super();

            this.type = type;
            this.fromType = fromType;
            this.context = context;
            this.anim = anim;
            this.payload = payload;
            this.rebate = rebate;
            this.rebateImg = rebateImg;

            // 0 when anim is null or no rating exists for anim.giftType; otherwise that rating's
            // priority. The lookup is repeated for each use.
            priority = anim == null || EffectsManager.GetGiftPriority(anim.giftType) == null ? 0
                    : EffectsManager.GetGiftPriority(anim.giftType).priority;
            // Still null when anim is set but no rating is found for its giftType.
            giftItemRating = anim == null ? null : EffectsManager.GetGiftPriority(anim.giftType);
        }

        public void setIsLocus(boolean isLocus){
            this.isLocus = isLocus;
        }

        public void setIsNexusRelation(int isNexusRelation){
            this.isNexusRelation = isNexusRelation;
        }

        public void setCacheView(boolean cacheView) {
            this.cacheView = cacheView;
        }
    }

    /**
     * 礼物点赞动画
     */
    public static class CreateLikeAnimationEvent{

        public int performance = 1; // 性能等级
        public int priority;  // 优先级

        /**
         * 动画类型
         */

        public int type;

        /**
         * 动画来源
         */
        public String fromType;

        public Context context;

        public CustomGiftAnim anim;

        public CustomGiftAnimPayload payload;

        public String rebate;

        public String rebateImg;

        /**
         * Fills fields like CreateAnimationEvent, but stores no rating and has no locus, cache or
         * nexus settings.
         */
        public CreateLikeAnimationEvent(int type, String fromType, Context context, CustomGiftAnim anim,
                                    CustomGiftAnimPayload payload, String rebate, String rebateImg) {
            super();

            this.type = type;
            this.fromType = fromType;
            this.context = context;
            this.anim = anim;
            this.payload = payload;
            this.rebate = rebate;
            this.rebateImg = rebateImg;

            priority = anim == null || EffectsManager.GetGiftPriority(anim.giftType) == null ? 0
                    : EffectsManager.GetGiftPriority(anim.giftType).priority;
        }
    }


    public static class CreateRelationshipAnimationEvent {

        public int performance = 1;
        public int priority;  // 优先级

        /**
         * 动画类型
         */

        public int type;

        /**
         * 动画来源
         */
        public String fromType;

        public Context context;

        public CustomRelationshipSeatAnim relationshipAnim;

        public CustomGiftAnimPayload payload;

        /**
         * Empty rather than null, because the constructor takes no rebate values.
         */
        public String rebate = "";
        public String rebateImg = "";

        public CreateRelationshipAnimationEvent(int type, String fromType, Context context, CustomRelationshipSeatAnim relationshipAnim,
                                                CustomGiftAnimPayload payload) {
            super();

            this.type = type;
            this.fromType = fromType;
            this.context = context;
            this.relationshipAnim = relationshipAnim;
            this.payload = payload;
        }
    }

    /**
     * 上CP 动画
     */
    public static class CreateCpSeatAnimationEvent {

        public int priority;  // 优先级

        /**
         * 动画类型
         */

        public int type;

        /**
         * 动画来源
         */
        public String fromType;

        public Context context;

        public CustomCpSeatAnim anim;

        public CustomGiftAnimPayload payload;

        /**
         * rebate and rebateImg are accepted but not stored, and priority stays 0.
         */
        public CreateCpSeatAnimationEvent(int type, String fromType, Context context, CustomCpSeatAnim anim,
                                        CustomGiftAnimPayload payload, String rebate, String rebateImg) {
            super();

            this.type = type;
            this.fromType = fromType;
            this.context = context;
            this.anim = anim;
            this.payload = payload;
        }
    }

    /**
     * 移除全部动画
     */
    public static class RemoveAllAnimationEvent {
    }

    public static class RemainAnimationTaskRemoveEvent {

        private int position;

        /**
         * Carries only the index of the remaining task to remove.
         */
        public RemainAnimationTaskRemoveEvent(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }

    public static class RemainAnimationTaskAddEvent {

        private EffectsTaskManager.RemainTask mRemainTask;

        /**
         * Wraps a remaining task so it can travel as an event.
         */
        public RemainAnimationTaskAddEvent(EffectsTaskManager.RemainTask remainTask) {
            mRemainTask = remainTask;
        }

        public EffectsTaskManager.RemainTask getRemainTask() {
            return mRemainTask;
        }
    }

    public static class AnimationTaskEvent {

        private EffectsTaskManager.Task mTask;

        /**
         * Wraps a task so it can travel as an event.
         */
        public AnimationTaskEvent(EffectsTaskManager.Task task) {
            mTask = task;
        }

        public EffectsTaskManager.Task getTask() {
            return mTask;
        }
    }
}
