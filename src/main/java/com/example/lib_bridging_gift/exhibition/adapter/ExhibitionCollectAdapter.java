/*
 * The pages of a gift collection's banner: one level of the collection each, with its image,
 * name, level and price. Levels above the one the user has reached look locked (faded).
 */
package com.example.lib_bridging_gift.exhibition.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.lib_bridging_gift.EffectsManager;
import com.example.lib_bridging_gift.R;
import com.example.lib_bridging_gift.gifts.model.ExhibitionCollectItem;
import com.example.lib_bridging_gift.utils.ExhibitionsUtils;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

/**
 * The banner calls onBindView for each collection level, and mLevel, the level the user has
 * reached, decides which pages look locked.
 */
public class ExhibitionCollectAdapter extends BannerAdapter<ExhibitionCollectItem, ExhibitionCollectAdapter.CollectHolder> {
    private final Context mContext;
    /**
     * Items with a level greater than this value are drawn faded.
     */
    private final int mLevel;

    public ExhibitionCollectAdapter(Context context, List<ExhibitionCollectItem> datas, int level) {
        super(datas);
        mContext = context;
        mLevel = level;
    }

    @Override
    public CollectHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but not attaching gives the page the parent's layout params
        // and leaves attaching to the banner.
        return new CollectHolder(LayoutInflater.from(mContext).inflate(R.layout.item_exhibition_collect, parent, false));
    }

    @Override
    public void onBindView(CollectHolder holder, ExhibitionCollectItem data, int position, int size) {
        // EffectsManager chooses how to load the image from the item's type.
        EffectsManager.FillGiftImageView(data.type, data.img, holder.image);
        holder.name.setText(data.name);
        // For example, level 3 shows "LV.3".
        holder.level.setText("LV." + data.level);
        // Holders are recycled, so the null branch clears both the text and the icon; otherwise a
        // previous page's price would remain.
        if (data.price != null) {
            holder.price.setText(String.valueOf(data.price.count));
            // A diamond price type gets the diamond icon and any other type gets the coin icon,
            // drawn left of the count.
            holder.price.setCompoundDrawablesWithIntrinsicBounds(ExhibitionsUtils.priceTypeIsDiamond(data.price.type)
                    ? R.mipmap.icon_common_dim : R.mipmap.icon_coin, 0, 0, 0);
        } else {
            holder.price.setText("");
            holder.price.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // Alpha is set on every bind because holders are reused. With mLevel 2, levels 1 and 2 are
        // opaque and level 3 is at 0.4.
        holder.itemView.setAlpha(data.level > mLevel ? 0.4f : 1f);
    }

    /**
     * Looks up the four views once per inflated page so binding does no lookups.
     */
    static class CollectHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final TextView level;
        final TextView price;

        CollectHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.collect_image);
            name = itemView.findViewById(R.id.collect_name);
            level = itemView.findViewById(R.id.collect_level);
            price = itemView.findViewById(R.id.collect_price);
        }
    }
}
