/*
 * Shows one exhibition collection as a banner carousel of level items, with a price icon and a
 * confirm button that marks the shown item as in use, offers to switch to it, or shows progress
 * toward unlocking it. newInstance hands the collection over through TransportHelper and puts only
 * its name into the arguments. onCreateView reads the collection back by that name, derives the
 * list, selected item and index in updateData, then binds the views and fills the banner in
 * notifyData. A successful switch updates the local current type, rebuilds the banner, writes the
 * new type into ExhibitionCollectManager's shared info and posts a GiftLevelRefreshEvent on
 * EventBus.
 */
package com.example.lib_bridging_gift.exhibition.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.example.lib_bridging_gift.ApiManager
import com.example.lib_bridging_gift.ExhibitionCollectManager
import com.example.lib_bridging_gift.R
import com.example.lib_bridging_gift.exhibition.adapter.ExhibitionCollectAdapter
import com.example.lib_bridging_gift.gifts.model.ExhibitionCollectInfo.ExhibitionCollection
import com.example.lib_bridging_gift.gifts.model.ExhibitionCollectItem
import com.example.lib_bridging_gift.gifts.model.GiftEvent
import com.example.lib_bridging_gift.utils.ExhibitionsUtils
import com.example.lib_bridging_gift.utils.MessageUtils
import com.example.lib_bridging_gift.utils.ScreenUtils
import com.example.lib_bridging_gift.utils.TransportHelper
import com.example.lib_bridging_gift.utils.toolkit.ToastToolKit
import com.youth.banner.Banner
import com.youth.banner.listener.OnPageChangeListener
import com.youth.banner.transformer.AlphaPageTransformer

import org.greenrobot.eventbus.EventBus

class ExhibitionCollectItemFragment: SafeFragment() {

    private var mBanner: Banner<ExhibitionCollectItem, ExhibitionCollectAdapter>? = null
    private var mList: List<ExhibitionCollectItem>? = null
    private var mSelectItem: ExhibitionCollectItem? = null
    /**
     * Position of the in-use item in mList. It is 0 only when mList is null; otherwise it comes
     * from indexOf, which gives -1 when no item matched.
     */
    private var mSelectIndex: Int = 0

    //price
    private var ivIcon: ImageView? = null
    private var tvConfirm: TextView? = null

    //progress
    private var progressContainer: View? = null
    private var mGiftLevelCount: TextView? = null
    private var mGiftProgress: ProgressBar? = null
    private var mGiftLevelComment: TextView? = null
    private var mGiftLevelCountTotal: TextView? = null

    /**
     * Looked up from TransportHelper in initArgs, with mName as the key.
     */
    private var mItem: ExhibitionCollection? = null
    private var mName: String? = ""

    companion object {
        private const val TAG = "ExhibitionCollectItemFragment"

        private const val NAME = "NAME"

        /**
         * The name serves both as the fragment argument and as the TransportHelper key under which
         * the collection is stored, so initArgs can find it again.
         */
        fun newInstance(name: String,item: ExhibitionCollection): ExhibitionCollectItemFragment? {
            val bundle = Bundle()
            bundle.putString(NAME,name)
            TransportHelper.putTransportable(name,item)
            val fragment = ExhibitionCollectItemFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.layout_conllect_gift_view_item,container,false)
        // initArgs must run before initView, because initView fills the banner only if updateData
        // has already set mList.
        initArgs()
        initView(view)
        return view
    }

    private fun initArgs(){
        arguments?.let {
            mName = it.getString(NAME)
        }
        // If the lookup gives null, mItem stays null, mList stays null and the banner is never
        // filled.
        mItem = TransportHelper.getTransport(mName) as ExhibitionCollection?
        updateData()
    }

    private fun initView(view: View) {
        mBanner = view.findViewById(R.id.banner_collect)
        ivIcon = view.findViewById(R.id.price_icon)
        tvConfirm = view.findViewById(R.id.tv_confirm)
        progressContainer = view.findViewById(R.id.gift_level_container)
        mGiftLevelCount = view.findViewById(R.id.gift_level_count)
        mGiftLevelCountTotal = view.findViewById(R.id.gift_level_count_total)
        mGiftLevelComment = view.findViewById(R.id.gift_level_up_left)
        mGiftProgress = view.findViewById(R.id.expProgress)
        mList?.let {
            notifyData(it)
        }
    }

    /**
     * Example: data types [a, b, c] with current "b" gives mSelectItem b and mSelectIndex 1.
     */
    private fun updateData() {
        //设置当前等级
        mList = mItem?.data
        // TextUtils.equals counts two nulls as equal, so an item with a null type matches a null
        // current.
        val selectItem = mList?.firstOrNull {
            TextUtils.equals(it.type,mItem?.current)
        }
        mSelectItem = selectItem
        //设置默认位置
        mSelectIndex = mList?.indexOf(selectItem) ?: 0
    }

    fun notifyData(items: List<ExhibitionCollectItem>) {
        // The adapter gets the collection's reached level, or 1 when it is missing.
        val adapter = ExhibitionCollectAdapter(activity as Context, items, mItem?.level ?: 1)
        // The start position is set before the adapter, so the in-use item is shown first.
        mBanner?.setStartPosition(mSelectIndex)
        mBanner?.setAdapter(adapter)
        // The gallery effect uses a quarter of the screen width in dp, 10 for the second value and
        // 0.9 as the scale.
        mBanner?.setBannerGalleryEffect(ScreenUtils.getScreenWidthDip() / 4, 10, 0.9f)
        mBanner?.addPageTransformer(AlphaPageTransformer(1f))
        // The first icon and the in-use button reflect the selected item, and are set only when
        // that item has a price.
        mSelectItem?.price?.let {
            if (ExhibitionsUtils.priceTypeIsDiamond(it.type)){
                ivIcon?.setImageResource(R.mipmap.icon_common_dim)
            }else{
                ivIcon?.setImageResource(R.mipmap.icon_coin)
            }
            tvConfirm?.setText(R.string.str_gift_level_using)
            tvConfirm?.setBackgroundResource(R.drawable.drawable_gift_level_used)
        }
        // Tapping a page scrolls smoothly to that page.
        mBanner?.setOnBannerListener { _, position ->
            mBanner?.setCurrentItem(position,true)
        }
        mBanner?.addOnPageChangeListener(object : OnPageChangeListener {

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                mList?.let {
                    // A "dim" price shows the dim icon; any other price type shows the coin icon.
                    it[position]?.price?.let {
                        if (ExhibitionsUtils.priceTypeIsDiamond(it.type)){
                            ivIcon?.setImageResource(R.mipmap.icon_common_dim)
                        }else{
                            ivIcon?.setImageResource(R.mipmap.icon_coin)
                        }
                    }
                }
                //当前使用中 值 mSelectIndex
                if (position == mSelectIndex){
                    // On the in-use page the progress is hidden and the button says "using".
                    progressContainer?.visibility = View.GONE
                    tvConfirm?.visibility = View.VISIBLE
                    tvConfirm?.setText(R.string.str_gift_level_using)
                    tvConfirm?.setBackgroundResource(R.drawable.drawable_gift_level_used)
                    // The empty listener replaces any earlier "use" handler, so tapping the in-use
                    // button does nothing.
                    tvConfirm?.setOnClickListener {  }
                }else{
                    //当前可使用,等级不高于当前可达到等级
                    if ((mList?.get(position)?.level ?: 1) <= (mItem?.level ?: 1)){
                        // Items at or below the reached level can be switched to, with missing
                        // levels counted as 1. Example: reached level 3 with item level 2 shows
                        // "use"; item level 4 shows progress.
                        progressContainer?.visibility = View.GONE
                        tvConfirm?.visibility = View.VISIBLE
                        tvConfirm?.setText(R.string.str_gift_level_use)
                        tvConfirm?.setBackgroundResource(R.drawable.drawable_gift_level_change)
                        tvConfirm?.setOnClickListener {
                            val type = mList?.get(position)?.type
                            // The callback's first argument is cast to Boolean; only true leads to
                            // the update.
                            ApiManager.setGiftUpgradeType(type) { it, _ ->
                                if (it as Boolean) {
                                    post {
                                        // The old and new types are captured before current is
                                        // overwritten, so the event can carry both.
                                        var previousType = mItem?.current
                                        var chosenType = mList?.get(position)?.type
                                        mItem?.current = mList?.get(position)?.type
                                        // updateData recomputes mSelectIndex, so the rebuilt
                                        // banner marks the new item as in use.
                                        updateData()
                                        mList?.let {
                                            notifyData(it)
                                        }
                                        ExhibitionCollectManager.INSTANCE.exhibitionCollectInfo?.let {
                                            // The shared collection info entry with the same name
                                            // gets the new current type, and is then saved back.
                                            val item = it.arr?.firstOrNull {
                                                TextUtils.equals(it.name,mName)
                                            }
                                            item?.current = chosenType
                                            ExhibitionCollectManager.INSTANCE.updateExhibitionCollectInfo(it)
                                            // The refresh event is posted only when the manager
                                            // already holds collection info.
                                            EventBus.getDefault().post(GiftEvent.GiftLevelRefreshEvent(previousType,chosenType))
                                        }
                                        ToastToolKit.showShort(R.string.str_gift_level_use_success)
                                    }
                                }else{
                                    // On failure only a toast is shown; mItem and the banner stay
                                    // as they were.
                                    ToastToolKit.showShort(R.string.str_gift_level_use_failed)
                                }
                            }
                        }
                    }else{//当前等级不可使用,去解锁,展示进度
                        // INVISIBLE keeps the button's layout space while the progress block takes
                        // its place.
                        tvConfirm?.visibility = View.INVISIBLE
                        progressContainer?.visibility = View.VISIBLE
                        mItem?.let {
                            val level = mList?.get(position)?.level ?: 1
                            val last = it.getLastItemData(level)
                            // When getLastItemData returns null, the progress views keep whatever
                            // values they last showed.
                            if (last != null) {
                                // The remaining count is level_count minus count. Example:
                                // level_count 100 and count 40 read "60" to unlock, and the bar
                                // shows 40 of 100 with the text 40 and /100.
                                mGiftLevelComment?.text =
                                    MessageUtils.getString(R.string.str_gift_level_up_unlock, last.level_count - last.count, last.name)
                                mGiftProgress?.max = last.level_count
                                mGiftProgress?.progress = last.count
                                mGiftLevelCount?.text = "${last.count}"
                                mGiftLevelCountTotal?.text = "/${last.level_count}"
                            }
                        }
                    }
                }

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

}
