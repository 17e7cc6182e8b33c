/*
 * Renders one page of the gift grid in a RecyclerView from a list of IExhibition items. Each bind
 * sets the name and price, shows popularity with a sign, and colours the price by currency. It
 * then picks a layout for cards, souvenirs, or plain gifts with an optional discount, loads the
 * image, and shows a level-up or fast-send badge and up to two gradient tags. Clicks and long
 * clicks pass the current adapter position to an OnGiftItemListener.
 */
package com.example.lib_bridging_gift.exhibition.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.lib_bridging_gift.EffectsManager;
import com.example.lib_bridging_gift.R;
import com.example.lib_bridging_gift.gifts.IExhibition;
import com.example.lib_bridging_gift.gifts.model.GiftManifestItem;
import com.example.lib_bridging_gift.utils.ExhibitionsUtils;
import com.example.lib_bridging_gift.utils.MessageUtils;
import com.example.lib_bridging_gift.utils.PicassoUtils;
import com.example.lib_bridging_gift.utils.ScreenUtils;
import com.example.lib_bridging_gift.utils.toolkit.ToolKit;

import java.util.List;

/**
 * 礼物列表每一页的适配器
 */
public class ExhibitionsItemAdapter extends RecyclerView.Adapter<ExhibitionsItemAdapter.ItemViewHolder> {

    /**
     * This is the caller's list, held by reference; a null list gives a count of 0.
     */
    private List<IExhibition> datas;
    private final Context context;
    private OnGiftItemListener listener;
    /**
     * Controls only the fast-send badge; the level-up badge does not depend on it.
     */
    private boolean isShowFasterFlag;

    public ExhibitionsItemAdapter(final Context context, final List<IExhibition> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * The flag is read only while binding, so views that are already bound keep their old badge
     * until they are rebound.
     */
    public void setShowFasterFlag(boolean showFasterFlag) {
        isShowFasterFlag = showFasterFlag;
    }

    public void setOnGiftItemListener(OnGiftItemListener l) {
        listener = l;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_gift_viewpage_item_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Reads the holder's current adapter position instead of the position argument.
        IExhibition exhibition = datas.get(holder.getAdapterPosition());
        //礼物名称
        holder.name.setText(exhibition.getExhibitionName());
        //礼物价格
        holder.price.setText(exhibition.getExhibitionPrice() + "");
        //热度
        if (exhibition.getPopularValue() != 0) {
            holder.popular.setVisibility(View.VISIBLE);
            // Positive values get a leading plus and negative values keep their minus sign: 5
            // shows "+5" and -3 shows "-3".
            if (exhibition.getPopularValue() > 0) {
                holder.popular.setText("+" + exhibition.getPopularValue());
            } else {
                holder.popular.setText(String.valueOf(exhibition.getPopularValue()));
            }
        } else {
            // INVISIBLE rather than GONE keeps the space reserved, so the cells stay aligned.
            holder.popular.setVisibility(View.INVISIBLE);
        }

        //金币图标
        if (ExhibitionsUtils.priceTypeIsGold(exhibition.getExhibitionPriceType())) {
            // The gold and diamond checks are independent. If neither matches, the icon and
            // colours remain from the item this recycled holder showed before.
            holder.priceType.setImageResource(R.mipmap.icon_coin);
            holder.price.setTextColor(context.getResources().getColor(R.color.color_FFB72F));
            holder.orgPrice.setTextColor(context.getResources().getColor(R.color.color_FFB72F));
        }
        //钻石图标
        if (ExhibitionsUtils.priceTypeIsDiamond(exhibition.getExhibitionPriceType())) {
            holder.priceType.setImageResource(R.mipmap.icon_common_dim);
            holder.price.setTextColor(context.getResources().getColor(R.color.color_54AFFF));
            holder.orgPrice.setTextColor(context.getResources().getColor(R.color.color_54AFFF));
        }
        // Only souvenirs show the frame, so a recycled holder drops it first.
        holder.icon.setBackground(null);
        holder.icon.setPadding(0, 0, 0, 0);
        //卡牌
        if (ExhibitionsUtils.isCard(exhibition.getExhibitionType())) {
            // Cards show the owned count in place of the price; updatePropCount formats it.
            holder.priceType.setVisibility(View.INVISIBLE);
            holder.price.setVisibility(View.INVISIBLE);
            holder.ownCount.setVisibility(View.VISIBLE);
            holder.orgPrice.setVisibility(View.GONE);
            holder.discount.setVisibility(View.GONE);
            holder.updatePropCount(exhibition.getCount());
        } else if (ExhibitionsUtils.isSouvenir(exhibition.getExhibitionType())) {
            // 纪念品
            holder.priceType.setVisibility(View.VISIBLE);
            holder.price.setVisibility(View.VISIBLE);
            holder.ownCount.setVisibility(View.INVISIBLE);
            holder.orgPrice.setVisibility(View.GONE);
            holder.discount.setVisibility(View.GONE);
            holder.price.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            // The souvenir frame is a background with an 8dp inset on every side, so the image
            // sits inside the frame.
            holder.icon.setBackgroundResource(R.mipmap.souvenir_bg);
            holder.icon.setPadding(ScreenUtils.dip2px(8), ScreenUtils.dip2px(8), ScreenUtils.dip2px(8), ScreenUtils.dip2px(8));
            // This runs after the visibilities above, so it decides at the end whether the price
            // or the owned count is shown.
            holder.updateSouvenirCount(exhibition.getCount());
        }else {
            //普通物品&礼物
            holder.priceType.setVisibility(View.VISIBLE);
            holder.price.setVisibility(View.VISIBLE);
            holder.ownCount.setVisibility(View.INVISIBLE);
            // A positive discount price switches to the discount layout: a larger price, a
            // struck-through figure formatted through str_gift_origin_price, and a discount badge
            // image.
            if (exhibition.getExhibitionDiscountPrice() > 0) {
                //折扣
                holder.price.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                holder.orgPrice.setVisibility(View.VISIBLE);
                // setFlags replaces every paint flag, which drops anti-aliasing; that is why the
                // next line turns it back on.
                holder.orgPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.orgPrice.getPaint().setAntiAlias(true);
                holder.orgPrice.setText(MessageUtils.getString(R.string.str_gift_origin_price, exhibition.getExhibitionDiscountPrice()));
                holder.discount.setVisibility(View.VISIBLE);
                PicassoUtils.loadImage(exhibition.getExhibitionDiscountIcon(), holder.discount);
            } else {
                holder.price.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                holder.orgPrice.setVisibility(View.GONE);
                holder.discount.setVisibility(View.GONE);
            }
        }
        //礼物图片
        EffectsManager.FillGiftImageView(exhibition.getRealType(), exhibition.getImageNetUrl(), holder.icon);
        // Level-up has priority over fast send. Its text is cleared so that only the level
        // background is shown.
        if (exhibition.isLevelUp()) {
            holder.tvFasterSendFlag.setVisibility(View.VISIBLE);
            holder.tvFasterSendFlag.setText("");
            holder.tvFasterSendFlag.setBackgroundResource(R.mipmap.level_bg);
        } else if (isShowFasterFlag && exhibition.isSupportFasterSend()) {
            holder.tvFasterSendFlag.setVisibility(View.VISIBLE);
            holder.tvFasterSendFlag.setText(R.string.string_gift_faster);
            holder.tvFasterSendFlag.setBackgroundResource(R.mipmap.faster_bg);
        } else {
            holder.tvFasterSendFlag.setVisibility(View.INVISIBLE);
        }

        exhibition.isGraffitiFasterSend();
        // Both tags are hidden first, so a recycled holder never shows tags left from an earlier
        // item.
        holder.tag1.setVisibility(View.GONE);
        holder.tag2.setVisibility(View.GONE);
        // Color.parseColor throws on a malformed hex colour. If the first tag fails, both tags
        // stay hidden; if only the second fails, the first stays visible.
        try {
            List<GiftManifestItem.GiftManifestItemTag> tags = exhibition.getTags();
            if (tags != null && tags.size() > 0) {
                float radianLarge = ScreenUtils.dip2px(5);
                float radianSmall = ScreenUtils.dip2px(2);
                GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                        new int[]{Color.parseColor("#" + tags.get(0).startColor),
                                Color.parseColor("#" + tags.get(0).endColor)});
                // The array holds x and y radius pairs for the top-left, top-right, bottom-right
                // and bottom-left corners in that order, so the top-right and bottom-left corners
                // get the larger 5dp curve.
                drawable.setCornerRadii(new float[]{radianSmall, radianSmall,
                        radianLarge, radianLarge,
                        radianSmall, radianSmall,
                        radianLarge, radianLarge});
                holder.tag1.setBackground(drawable);
                // Uses name.j when ToolKit.isSimplified() is true, and name.f otherwise.
                holder.tag1.setText(ToolKit.isSimplified() ? tags.get(0).name.j : tags.get(0).name.f);
                holder.tag1.setVisibility(View.VISIBLE);

                // Only the first two tags are drawn; any after that are ignored.
                if (tags.size() > 1) {
                    GradientDrawable drawable2 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                            new int[]{Color.parseColor("#" + tags.get(1).startColor),
                                    Color.parseColor("#" + tags.get(1).endColor)});
                    drawable2.setCornerRadii(new float[]{radianSmall, radianSmall,
                            radianLarge, radianLarge,
                            radianSmall, radianSmall,
                            radianLarge, radianLarge});
                    holder.tag2.setBackground(drawable2);
                    holder.tag2.setText(ToolKit.isSimplified() ? tags.get(1).name.j : tags.get(1).name.f);
                    holder.tag2.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener and the position are read when the click happens, so they stay correct
        // after the item moves or the listener is replaced.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(holder.getAdapterPosition());
            }
        });

        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) {
                // Returning the listener's result lets it decide whether the long press is
                // consumed.
                return listener.onLongClick(holder.itemView, holder.getAdapterPosition());
            }
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    /**
     * Looks up each child view once so binding does not search the layout again.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView name;
        private final TextView price;
        private final ImageView priceType;
        private final TextView popular;
        private final TextView ownCount;
        private final TextView tvFasterSendFlag;
        private final TextView tag1;
        private final TextView tag2;
        private final TextView orgPrice;
        private final ImageView discount;

        public ItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.gift_image);
            name = itemView.findViewById(R.id.gift_name);
            price = itemView.findViewById(R.id.gift_price);
            priceType = itemView.findViewById(R.id.gift_price_type);
            popular = itemView.findViewById(R.id.gift_popular);
            ownCount = itemView.findViewById(R.id.gift_own_count);
            tvFasterSendFlag = itemView.findViewById(R.id.tv_faster_send_flag);
            tag1 = itemView.findViewById(R.id.tag1);
            tag2 = itemView.findViewById(R.id.tag2);
            orgPrice = itemView.findViewById(R.id.gift_origin_price);
            discount = itemView.findViewById(R.id.gift_image_discount);
        }

        /**
         * 更新纪念品数量：根据数量区分展示样式
         */
        public void updateSouvenirCount(int count) {
            // 小于0不展示
            if (count < 0) {
                // A negative count means no owned count is shown, so the price comes back: -1
                // shows the price, 0 shows an owned count of 0, and 1500 shows 999+.
                price.setVisibility(View.VISIBLE);
                priceType.setVisibility(View.VISIBLE);
                ownCount.setVisibility(View.INVISIBLE);
                ownCount.setText("");
                // 0-999展示（0拥有）
            } else if (count >= 0 && count <= 999) {
                price.setVisibility(View.INVISIBLE);
                priceType.setVisibility(View.INVISIBLE);
                ownCount.setVisibility(View.VISIBLE);
                ownCount.setText(MessageUtils.getString(R.string.string_gift_own_count, Integer.toString(count)));
                // 1000+
            } else {
                price.setVisibility(View.INVISIBLE);
                priceType.setVisibility(View.INVISIBLE);
                ownCount.setVisibility(View.VISIBLE);
                ownCount.setText(MessageUtils.getString(R.string.string_gift_own_count, "999+"));
            }
        }

        /**
         * 更新卡牌数量：根据数量区分展示样式
         */
        public void updatePropCount(int count) {
            // 999以下正常展示
            String countStr;
            // The cut-off is exclusive: 998 shows as a number, while 999 and above use the maximum
            // string.
            if (count < 999) {
                countStr = Integer.toString(count);
            } else {
                countStr = MessageUtils.getString(R.string.gifts_record_item_number_max_string);
            }
            ownCount.setText(MessageUtils.getString(R.string.string_gift_own_count, countStr));
        }
    }

    /**
     * Both callbacks receive the adapter position at the time of the event.
     */
    public interface OnGiftItemListener {
        void onClick(int pos);

        boolean onLongClick(View view, int pos);
    }
}
