/*
 * Shows one page of a four-column gift grid and sends a tapped gift to one recipient over the
 * network. newInstance puts the page type and parameters into the arguments and hands the launch
 * object over through TransportHelper. onCreateView reads both back in initArgs before it builds
 * the views, the grid and the listeners. A tap runs onClick, then an optional confirm dialog, then
 * sendGift and handlePurchaseGift; on success handleExhibitions reports back to React Native and
 * broadcasts the gold balance. A long press opens a row of up to three quick-send counts over the
 * pressed cell, which closes after five seconds, on scroll or on a tap elsewhere.
 */
package com.example.lib_bridging_gift.exhibition.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.lib_bridging_gift.ApiManager
import com.example.lib_bridging_gift.EffectsManager
import com.example.lib_bridging_gift.ExhibitionCollectManager
import com.example.lib_bridging_gift.ExhibitionsConstant
import com.example.lib_bridging_gift.R
import com.example.lib_bridging_gift.WrapContentGridLayoutManager
import com.example.lib_bridging_gift.exhibition.EffectsGiftManifestHelper
import com.example.lib_bridging_gift.exhibition.ExhibitionRNLaunch
import com.example.lib_bridging_gift.exhibition.adapter.ExhibitionsItemAdapter
import com.example.lib_bridging_gift.exhibition.callback.ExhibitionDiffCallback
import com.example.lib_bridging_gift.exhibition.dialog.SendGiftsHintDialog
import com.example.lib_bridging_gift.exhibition.event.ActivityEvent
import com.example.lib_bridging_gift.exhibition.event.GiftAwardResult
import com.example.lib_bridging_gift.exhibition.event.PurchaseGiftResult
import com.example.lib_bridging_gift.gifts.IExhibition
import com.example.lib_bridging_gift.gifts.model.GiftEvent
import com.example.lib_bridging_gift.unifiedbridge.union.UnifiedBridge
import com.example.lib_bridging_gift.utils.ExhibitionsUtils
import com.example.lib_bridging_gift.utils.GlobalUserState
import com.example.lib_bridging_gift.utils.MessageUtils
import com.example.lib_bridging_gift.utils.TransportHelper
import com.example.lib_bridging_gift.utils.UserData
import com.example.lib_bridging_gift.utils.log.PLog
import com.example.lib_bridging_gift.utils.toolkit.GsonParser
import com.example.lib_bridging_gift.utils.toolkit.GsonTurnToolKit
import com.example.lib_bridging_gift.utils.toolkit.ToastToolKit
import com.example.lib_bridging_gift.utils.toolkit.action.Action
import com.example.lib_bridging_gift.utils.transport.Constant
import com.example.lib_bridging_gift.utils.transport.RequestTask
import com.example.lib_bridging_gift.utils.transport.RequestTaskCallBack
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

class ExhibitionItemFragment : SafeFragment(), ExhibitionsItemAdapter.OnGiftItemListener {


    companion object {
        private const val RN_LAUNCH = "RNLaunch"

        private const val PARAMS = "PARAMS"

        private const val TYPE = "TYPE"

        private const val TAG = "ExhibitionItemFragment"

        private const val SPAN_COUNT = 4

        /**
         * The launch object does not go into the Bundle; it is stored under "RNLaunch" plus the
         * type, e.g. "RNLaunch2" for type 2, and initArgs must look it up with the same type.
         */
        fun newInstance(
            type: Int,
            params: Bundle,
            rnLaunch: ExhibitionRNLaunch? = null
        ): ExhibitionItemFragment {
            val bundle = Bundle()
            bundle.putInt(TYPE, type)
            bundle.putBundle(PARAMS, params)
            rnLaunch?.let {
                TransportHelper.putTransportable("$RN_LAUNCH$type", it)
            }

            val fragment = ExhibitionItemFragment()
            fragment.arguments = bundle
            return fragment
        }
    }


    private lateinit var recyclerView: RecyclerView
    private lateinit var giftLoading: View
    private lateinit var giftEmptyResult: View

    private lateinit var itemBg: View
    private lateinit var llSendLayout: LinearLayout
    private lateinit var tvSend1: TextView
    private lateinit var tvSend2: TextView
    private lateinit var tvSend3: TextView
    private lateinit var tvSends: Array<TextView>

    private var fromType: String? = null
    private var roomId: String? = null
    private var toUserData: UserData? = null

    private var selectUserIds: List<String>? = null
    private var mRNLaunch: ExhibitionRNLaunch? = null

    /**
     * Two taps on the same quick-send gift at most this many milliseconds apart continue one combo
     * in recordCallbackInterval.
     */
    private var fasterSendCalcThresholdMillis = 500L
    private var count = 1 // 连击次数
    private var currentSendCount = 1
    /**
     * Time and item of the previous counted tap, compared against the next tap to extend or reset
     * the combo.
     */
    private var preTimeByClick = 0L
    private var exhibitionByClick: IExhibition? = null

    private var preTimeByLong = 0L
    /**
     * Item whose quick-send row is open; hideFasterSend clears it, so onClick and onLongClick can
     * tell a press on the open item from a press elsewhere.
     */
    private var exhibitionByLong: IExhibition? = null
    private var isshowlayout = false
    private var hideFasterSendRunnable: Runnable? = null


    /**
     * Only updated when scrolling stops; showFasterSend uses it to work out the pressed cell's
     * column.
     */
    private var firstVisibleItemPosition = 0
    /**
     * Bundle.getInt returns 0 for a missing key, so -1 here only survives when -1 was passed
     * explicitly or there are no arguments, and then the launch lookup is skipped.
     */
    private var type: Int = -1

    /**
     * Grid contents, always gift_datas followed by card_datas; onClick and onLongClick index into
     * it with adapter positions.
     */
    private val datas = mutableListOf<IExhibition>()
    private val gift_datas = mutableListOf<IExhibition>()
    private val card_datas = mutableListOf<IExhibition>()

    private var adapter: ExhibitionsItemAdapter? = null
    private var layoutManager: GridLayoutManager? = null
    private var all_seat = false

    //是否需要刷新
    private var needRefreshByNext = false


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view =
            inflater.inflate(R.layout.layout_gift_view_pager_item, container, false)
        // initArgs must run before initRecyclerView, because the quick-send flag given to the
        // adapter depends on fromType read there.
        initArgs()
        initView(view)
        initRecyclerView()
        initListener()
        return view
    }

    private fun initListener() {
        // The empty-result view doubles as a retry button.
        giftEmptyResult.setOnClickListener {
            requestData()
        }
        // A count button of the quick-send row sends the gift whose row is open, that many times.
        tvSends.forEach { button ->
            button.setOnClickListener {
                currentSendCount = it.tag as Int
                exhibitionByLong?.let { item -> handleSendGiftExhibition(item, 0, currentSendCount) }
            }
        }
        //添加滚动监听
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The quick-send row is placed from the cell's coordinates at press time, so any
                // scroll closes it instead of leaving it floating over the wrong cell.
                hideFasterSend()
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // With no visible items the layout manager reports RecyclerView.NO_POSITION
                    // (-1), which is stored as is.
                    firstVisibleItemPosition = layoutManager?.findFirstVisibleItemPosition() ?: 0
                }
            }
        })
    }

    private fun initArgs() {
        arguments?.let {
            type = it.getInt(TYPE)
            val bundle = it.getBundle(PARAMS)
            bundle?.let { argument ->
                fromType = argument.getString(ExhibitionsConstant.FROM_TYPE)
                roomId = argument.getString(ExhibitionsConstant.ROOM_ID)
                toUserData = argument.getParcelable(ExhibitionsConstant.TO_USER_DATA)
            }
            // With type -1 the recipient stays the TO_USER_DATA parcel; otherwise it is rebuilt
            // from the launch fields below.
            if (type == -1) {
                return
            }
            mRNLaunch = TransportHelper.getTransport("$RN_LAUNCH$type") as ExhibitionRNLaunch?

            val toUserId = mRNLaunch?.user_id
            val toUserName = mRNLaunch?.user_name

            val userSex = mRNLaunch?.user_sex

            // A null sex becomes 0; when no launch object was found, every field passed here is
            // null.
            toUserData = UserData.createUserData(
                toUserId, toUserName, userSex?.toInt() ?: 0, mRNLaunch?.user_icon
            )
        }
    }


    /**
     * A non-empty list always shows the grid; an empty one shows the spinner while loading,
     * otherwise the tappable empty view.
     */
    private fun showUI(loading: Boolean) {
        val size = datas.size

        if (size > 0) {
            giftLoading.visibility = View.GONE
            giftEmptyResult.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        } else {
            giftLoading.visibility = if (loading) View.VISIBLE else View.GONE
            giftEmptyResult.visibility = if (loading) View.GONE else View.VISIBLE
            recyclerView.visibility = View.GONE
        }
    }


    private fun initView(view: View) {
        recyclerView = view.findViewById(R.id.recycler_view)
        giftLoading = view.findViewById(R.id.gift_loading)
        giftEmptyResult = view.findViewById(R.id.gift_empty_result)

        itemBg = view.findViewById(R.id.item_long_bg)
        llSendLayout = view.findViewById(R.id.ll_send_layout)
        tvSend1 = view.findViewById(R.id.tv_send_1)
        tvSend2 = view.findViewById(R.id.tv_send_2)
        tvSend3 = view.findViewById(R.id.tv_send_3)

        tvSends = arrayOf(tvSend1, tvSend2, tvSend3)
    }

    private fun initRecyclerView() {
        // SPAN_COUNT of 4 is the column count that the modulo 4 in showFasterSend relies on.
        layoutManager = WrapContentGridLayoutManager(context, SPAN_COUNT)
        recyclerView.layoutManager = layoutManager
        adapter = ExhibitionsItemAdapter(context, datas)
        adapter?.let {
            it.setOnGiftItemListener(this)
            // Because && binds tighter than ||, quick send is on for room pages only when all_seat
            // is false, and on for couple and relationship pages regardless;
            // recordCallbackInterval and onLongClick test the same expression.
            it.setShowFasterFlag(!all_seat && isFromRoom() || isToCouple() || isToRelationship())
            recyclerView.adapter = it
        }
    }


    /**
     * Keeps the gifts alone in gift_datas, then appends the cards to the caller's list, so the
     * argument itself is changed; e.g. 10 gifts plus 2 cards give 12 grid items.
     */
    fun updateDatas(newDatas: MutableList<IExhibition>) {
        gift_datas.clear()
        gift_datas.addAll(newDatas)
        newDatas.addAll(card_datas)
        // The diff is computed before datas is refilled, so it compares the old contents against
        // the new.
        val result = DiffUtil.calculateDiff(ExhibitionDiffCallback(datas, newDatas))
        datas.clear()
        datas.addAll(newDatas)

        adapter?.let {
            result.dispatchUpdatesTo(it)
            showUI(false)
        }
    }

    /**
     * Skips diffing and only redraws the item at index, so the list must keep the same length and
     * order apart from that item.
     */
    fun updateLevelUpDatas(newDatas: MutableList<IExhibition>, index: Int) {
        gift_datas.clear()
        gift_datas.addAll(newDatas)
        newDatas.addAll(card_datas)
        datas.clear()
        datas.addAll(newDatas)
        adapter?.notifyItemChanged(index)

    }


    override fun onResume() {
        super.onResume()
        // The empty state is shown first, then pending cards are pruned, then fresh data is asked
        // for.
        showUI(false)
        this.refreshIfNeed()
        this.requestData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cancelRequestIfNeed()
    }

    private fun cancelRequestIfNeed() {

    }

    /**
     * Drops cards whose count reached 0, then rebuilds the grid from the remaining gifts.
     */
    private fun refreshIfNeed() {
        if (needRefreshByNext) {
            needRefreshByNext = false
            // Removing through the iterator avoids a ConcurrentModificationException while
            // looping.
            val it = card_datas.iterator()
            while (it.hasNext()) {
                val data = it.next()
                if (data.count == 0) {
                    it.remove()
                }
            }
            // A copy is passed because updateDatas clears gift_datas before reading its argument;
            // passing gift_datas itself would empty it.
            val list = mutableListOf<IExhibition>()
            list.addAll(gift_datas)
            updateDatas(list)
        }
    }


    /**
     * Loads this page's gifts as the panel's query does: the gifts of the stored manifest whose
     * category is this page's type.
     */
    private fun requestData() {
        EffectsManager.queryGiftList("other") { result ->
            val holder = EffectsGiftManifestHelper.getAllResultHolder(result).get(type) ?: return@queryGiftList
            post { updateDatas(holder.data) }
        }
    }


    /**
     * Public and reached from the scroll listener and the delayed hide task, so it returns early
     * when the views were never bound.
     */
    fun hideFasterSend() {
        if (!::llSendLayout.isInitialized) return

        if (llSendLayout.visibility == View.VISIBLE) {
            itemBg.visibility = View.GONE
            llSendLayout.visibility = View.GONE
            exhibitionByLong = null
        }
    }

    private fun isShowFasterSend(): Boolean {
        return llSendLayout.visibility == View.VISIBLE
    }

    /**
     * Shows at most the first three counts, e.g. a list of 1, 10, 66, 99 gives x1, x10 and x66,
     * each button tagged with its Int count.
     */
    private fun showFasterSend(view: View, item: IExhibition, position: Int) {
        llSendLayout.visibility = View.VISIBLE
        itemBg.visibility = View.VISIBLE
        val list: List<Int> = item.fasterSendList
        val size = if (list.size > 3) 3 else list.size

        hideAllSendButton()
        for (currentIndex in 0 until size) {
            val currentNum = list[currentIndex]
            tvSends[currentIndex].visibility = View.VISIBLE
            tvSends[currentIndex].text = "x$currentNum"
            tvSends[currentIndex].tag = currentNum
        }

        // The highlight is the cell minus its left and top padding taken twice, assuming equal
        // padding on opposite sides.
        itemBg.layoutParams.width = view.width - view.paddingLeft * 2
        itemBg.layoutParams.height = view.height - view.paddingTop * 2

        itemBg.x = (view.left + view.paddingLeft).toFloat()
        // The cell's top is measured inside the RecyclerView, so the RecyclerView's top margin is
        // added to line the overlay up with it.
        itemBg.y =
            (view.top + view.paddingTop + ((recyclerView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)).toFloat()

        llSendLayout.layoutParams.height = view.height - view.paddingTop * 2
        llSendLayout.y =
            (view.top + view.paddingTop + ((recyclerView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)).toFloat()

        // Column of the pressed cell relative to the first visible item: e.g. first visible 4 and
        // position 6 give 2. Columns 0 and 1 put three quarters of the row to the right of the
        // cell; columns 2 and 3 start the row a quarter-width left of it. A negative difference
        // gives a negative remainder, which matches no branch and leaves x as it was.
        when ((position - firstVisibleItemPosition) % SPAN_COUNT) {
            0, 1 -> {
                llSendLayout.x = (view.right - view.paddingLeft).toFloat() - llSendLayout.width * 0.75f
            }

            2, 3 -> {
                llSendLayout.x = (view.left + view.paddingLeft).toFloat() - llSendLayout.width * 0.25f
            }
        }

        startHideFasterSendTask()
    }

    /**
     * Cancels any pending hide first, so every interaction with the open row restarts a full
     * five-second window.
     */
    private fun startHideFasterSendTask() {
        stopHideFasterSendTask()
        val runnable = Runnable {
            hideFasterSend()
            hideFasterSendRunnable = null
        }
        hideFasterSendRunnable = runnable
        this.post(runnable, ExhibitionsConstant.hideFasterSendTime.toLong())
    }

    private fun stopHideFasterSendTask() {
        hideFasterSendRunnable?.let { this.removeCallbacks(it) }
    }

    private fun hideAllSendButton() {
        tvSends.forEach { it.visibility = View.GONE }
    }


    /**
     * Example: taps on the same quick-send gift at 1000, 1400 and 1800 ms give counts 1, 2, 3; a
     * tap at 2400 ms is 600 ms later and resets to 1. From the ninth quick tap on, every further
     * one shows the tip.
     */
    private fun recordCallbackInterval(exhibition: IExhibition) {
        if (!all_seat && isFromRoom() || isToCouple() || isToRelationship()) {
            val currentTimeMillis = System.currentTimeMillis()
            PLog.i(TAG, "faster send duration:${currentTimeMillis - preTimeByClick}")
            if (exhibition.isSupportFasterSend && exhibitionByClick == exhibition && currentTimeMillis - preTimeByClick <= fasterSendCalcThresholdMillis) {
                count += 1
            } else {
                count = 1
            }

            PLog.i(TAG, "faster send reach count:$count")
            if (count >= ExhibitionsConstant.fasterClickCount) {
                ToastToolKit.showShort(MessageUtils.getString(R.string.string_gift_faster_tip))
                PLog.i(TAG, "faster send reach!")
            }
            preTimeByClick = currentTimeMillis
            exhibitionByClick = exhibition
        }

    }

    /**
     * A non-empty selection stops confirm-required gifts in onClick.
     */
    fun onSelect(userIds: List<String>?) {
        selectUserIds = userIds
    }


    override fun onClick(position: Int) {
        // Adapter positions can be stale after the list changes, so out-of-range taps are ignored.
        if (position < 0 || position >= datas.size) {
            return
        }
        var exhibition: IExhibition = datas[position]

        recordCallbackInterval(exhibition)

        // While the row is open, a tap on another item only closes it and sends nothing; a tap on
        // the open item extends the row and goes on to send.
        if (isShowFasterSend()) {
            if (exhibition != exhibitionByLong) {
                hideFasterSend()
                return
            } else {
                startHideFasterSendTask()
            }
        }
        currentSendCount = 1 // 默认
        // A null needConfirm counts as false. Such gifts are refused when several users are
        // selected or the page is not a room, and otherwise go through a dialog built from the
        // award query.
        if (exhibition.needConfirm == true) {
            if (selectUserIds?.isNotEmpty() == true) {
                ToastToolKit.showShort(R.string.str_gift_send_tips_all)
                return
            }
            if (!isFromRoom()) {
                ToastToolKit.showShort(R.string.str_gift_send_tips_room)
                return
            }
            ApiManager.getGiftAward(exhibition.realType) { result: GiftAwardResult?, _ ->
                if (result != null) {
                    // The award callback is moved onto the main thread before the dialog is built;
                    // a null result or a detached fragment (null context) shows nothing.
                    post {
                        context?.also { c ->
                            val dialog = SendGiftsHintDialog(c, result)
                            dialog.setOnConfirmListener { sendGift(exhibition, 0) }
                            dialog.show()
                        }
                    }
                }
            }
            return
        }

        sendGift(exhibition, 0)
    }

    /**
     * Returns true to consume the press, except on pages that are neither quick-send nor chat,
     * where only a level-up item consumes it. Index errors from a stale position are caught.
     */
    override fun onLongClick(itemView: View, position: Int): Boolean {
        if (!all_seat && isFromRoom() || isToCouple() || isToRelationship()) {

            try {
                val item = datas[position]
                if (isShowFasterSend()) {
                    if (item == exhibitionByLong) {
                        startHideFasterSendTask()
                    } else {
                        hideFasterSend()
                    }
                }

                // The row opens only for an item other than the one already open; isshowlayout
                // records whether this press opened it.
                if (item != exhibitionByLong) {
                    if (item.isSupportFasterSend) {
                        showFasterSend(itemView, item, position)
                        exhibitionByLong = item
                        isshowlayout = true
                    } else {
                        isshowlayout = false
                    }
                }

                // level up
                if (item.isLevelUp) {
                    // The level-up event is posted whether or not the row opened.
                    EventBus.getDefault().post(GiftEvent.GiftLevelUpClickEvent(item.realType))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }


        } else {
            if (isFromChat()) {
                try {
                    val item = datas[position]

                    // level up
                    if (item.isLevelUp) {
                        EventBus.getDefault().post(GiftEvent.GiftLevelUpClickEvent(item.realType))
                    }
                } catch (e: Exception) {

                }

            } else {
                try {
                    val item = datas[position]

                    // level up
                    if (item.isLevelUp) {
                        EventBus.getDefault().post(GiftEvent.GiftLevelUpClickEvent(item.realType))
                        return true
                    }
                } catch (e: Exception) {
                }
                return false
            }

        }

        return true
    }

    /**
     * Entry point for the dialog's confirm action too; sendEvenThoughLocked is sent as open_lock.
     */
    fun sendGift(exhibition: IExhibition?, sendEvenThoughLocked: Int) {
        exhibition ?: return
        handleSendGiftExhibition(exhibition, sendEvenThoughLocked)
    }

    private fun handleSendGiftExhibition(exhibition: IExhibition?, sendEvenThoughLocked: Int, sendCount: Int = 0) {
        exhibition ?: return
        // Nothing is sent without a launch object, since the request path comes from it.
        mRNLaunch ?: return
        val mainType = exhibition.mainType
        // A send count of 0 makes the request carry open_lock instead of send_count, graffiti and
        // the token.
        handlePurchaseGift(exhibition, sendEvenThoughLocked, sendCount, "", mRNLaunch, mainType) { result ->
            result?.gift_upgrade?.let {
                if (!TextUtils.isEmpty(it.upgrade_text)) {
                    ToastToolKit.showShort(it.upgrade_text)
                    EventBus.getDefault().post(GiftEvent.GiftLevelUpEvent())
                }
                ExhibitionCollectManager.INSTANCE.updateExhibitionCollectInfo(it)
            }

            showToastIfNeed()
            result?.rebate?.let {
                // Only a positive rebate is written back onto the item, both as a display string
                // and as JSON.
                if (it.value > 0) {
                    exhibition.disCount = it.value.toString()
                    exhibition.giftRebateData = GsonParser.getGson().toJson(it)
                }
            }
            ToastToolKit.showShort("Gift delivery successful")
            handleExhibitions(exhibition, result)
        }
    }

    private fun handlePurchaseGift(
        exhibition: IExhibition,
        enableUnlock: Int,
        currentSendCount: Int,
        graffiti: String,
        rnLaunch: ExhibitionRNLaunch?,
        mainType: String,
        action: Action<PurchaseGiftResult>? = null
    ) {
        // Android's JSONObject.put removes the key for a null value, so absent launch or recipient
        // fields are left out of the body.
        val jsonObject = JSONObject()
        try {
            jsonObject.put("type", exhibition.realType)
            jsonObject.put("peer", toUserData?.userId)
            jsonObject.put("post_id", rnLaunch?.event_id)
            jsonObject.put("chatFrom", rnLaunch?.chatFrom)
            jsonObject.put("chatType", rnLaunch?.chatType)
            jsonObject.put("groupType", rnLaunch?.groupType)
            jsonObject.put("user_name", rnLaunch?.user_name)
            jsonObject.put("user_sex", rnLaunch?.user_sex)
            jsonObject.put("main_type", mainType)

            if (currentSendCount != 0) {
                jsonObject.put("send_count", currentSendCount)
                jsonObject.put("graffiti", graffiti)
                jsonObject.put("x-access-token", GlobalUserState.getGlobalState().token)
            } else {
                jsonObject.put("open_lock", enableUnlock)
            }
            decorateJsonObject(jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Without an api value the request is created with an empty path.
        val task = RequestTask.create(
            false,
            rnLaunch?.api ?: "",
            GlobalUserState.getGlobalState().token,
            jsonObject,
            object : RequestTaskCallBack {
                override fun onSuccess(result: String) {
                    post {
                        // Results are handled on the main thread; the ticket is stored on the item
                        // before the caller's action runs.
                        val respObj = GsonTurnToolKit.turn(result, PurchaseGiftResult::class.java)
                        exhibition.setExhibitionTicket(respObj.ticket)
                        if (!TextUtils.isEmpty(respObj.sendTextMessage)) {
                            ToastToolKit.showShort(respObj.sendTextMessage)
                        }
                        action?.func(respObj)
                    }
                }

                override fun onFailed(code: Int, failed: String) {
                    post {
                        handleError(exhibition, code, failed)
                    }
                }

                override fun onError(e: Exception) {
                    post {
                        ToastToolKit.showShort(R.string.network_is_unavailable)
                    }
                }
            })
        task.execute()

    }

    /**
     * A failure code of 1302 is passed on as a safe-lock event carrying the item and reason; any
     * other code shows the server's reason, or the network message when it is empty.
     */
    private fun handleError(exhibition: IExhibition, code: Int, reason: String) {
        if (code == Constant.ERROR_CODE_SAFE_CLOCK_CLOSE) {
            EventBus.getDefault()
                .post(ActivityEvent.ExhibitionSafeLockEvent(exhibition, reason))
        } else {
            if (reason.isEmpty()) {
                ToastToolKit.showShort(R.string.network_is_unavailable)
            } else {
                ToastToolKit.showShort(reason)
            }
        }
    }


    /**
     * Reports the send to the React Native side with the counts from the response; when the
     * response or its gifts block is null those keys are left out.
     */
    private fun handleExhibitions(exhibition: IExhibition, value: PurchaseGiftResult?) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("type", fromType)
            jsonObject.put("is_card", true)
            jsonObject.put("peer_id", toUserData?.userId)
            jsonObject.put("gift_type", exhibition.realType)
            jsonObject.put("event_id", mRNLaunch?.event_id)
            jsonObject.put("chatFrom", mRNLaunch?.chatFrom)
            jsonObject.put("chatType", mRNLaunch?.chatType)
            jsonObject.put("groupType", mRNLaunch?.groupType)
            jsonObject.put("user_name", mRNLaunch?.user_name)
            jsonObject.put("user_sex", mRNLaunch?.user_sex)
            jsonObject.put("count", value?.gifts?.count)
            jsonObject.put("popular", value?.gifts?.popular)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        UnifiedBridge.Api().SendCommendIntoRN("ACTION_SEND_GIFT_CALLBACK", jsonObject)


        //同步金币余额
        value?.left?.let {
            // Every "gold" entry left over after the purchase is broadcast as the new balance.
            for (cost in it) {
                if (ExhibitionsUtils.priceTypeIsGold(cost.type)) {
                    EventBus.getDefault().post(GiftEvent.GiftGold(cost.count.toString()))
                }
            }
        }
    }


    /**
     * Main-page and outside pages get an extra success toast on top of the generic one.
     */
    private fun showToastIfNeed() {
        if (isFromMainPage()) {
            ToastToolKit.showShort(R.string.present_success)
        }
    }


    private fun decorateJsonObject(jsonObject: JSONObject) {
        try {
            // TextUtils.equals handles null, so a missing fromType matches none of these page
            // checks.
            if (TextUtils.equals(fromType, ExhibitionsConstant.FROM_CHAT)) {
                jsonObject.put("in_chat", 1)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun isToRelationship(): Boolean {
        return TextUtils.equals(fromType, ExhibitionsConstant.FROM_RELATIONSHIP)
    }

    private fun isToCouple(): Boolean {
        return TextUtils.equals(fromType, ExhibitionsConstant.FROM_COUPLE_PAGE)
    }

    private fun isFromChat(): Boolean {
        return TextUtils.equals(fromType, ExhibitionsConstant.FROM_CHAT)
    }

    private fun isFromRoom(): Boolean {
        return TextUtils.equals(fromType, ExhibitionsConstant.FROM_GAME)
    }

    private fun isFromMainPage(): Boolean {
        return TextUtils.equals(fromType, ExhibitionsConstant.FROM_MAIN_PAGE) || TextUtils.equals(fromType, ExhibitionsConstant.FROM_OUT_SIDER)
    }


}
