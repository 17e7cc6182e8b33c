/*
 * Shows a gift panel as a dialog docked to the bottom of the screen. It builds one ViewPager2 page
 * per enabled gift category, fills each page from an asynchronous gift query, and forwards
 * quick-send hiding and gift sends to the page at curPage. Background results reach the views
 * through executeUI, which posts to a main-thread handler; datas keys each page by its category
 * type so results can be routed to the right page. A second mode replaces the gift pager with
 * collection levels: first a level summary strip, then a tab row and its own pager, then an
 * instructions text, and backToGiftPage restores the gift view. Event subscriptions are made in
 * onCreateView and initListener and released in destroy, which also sets isDestroy so later posts
 * are dropped.
 */
package com.example.lib_bridging_gift.exhibition.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager2.widget.ViewPager2;

import com.example.lib_bridging_gift.ApiManager;
import com.example.lib_bridging_gift.EffectsManager;
import com.example.lib_bridging_gift.ExhibitionCollectManager;
import com.example.lib_bridging_gift.ExhibitionsConstant;
import com.example.lib_bridging_gift.R;
import com.example.lib_bridging_gift.exhibition.EffectsGiftManifestHelper;
import com.example.lib_bridging_gift.exhibition.ExhibitionRNLaunch;
import com.example.lib_bridging_gift.exhibition.TabHolder;
import com.example.lib_bridging_gift.exhibition.adapter.ExhibitionsViewPagerAdapter;
import com.example.lib_bridging_gift.exhibition.dialog.SafeLockDialog;
import com.example.lib_bridging_gift.exhibition.event.ActivityEvent;
import com.example.lib_bridging_gift.exhibition.event.ExhibitionsCollectViewPagerAdapter;
import com.example.lib_bridging_gift.exhibition.event.ExhibitionsEvent;
import com.example.lib_bridging_gift.exhibition.event.FinishConversationEvent;
import com.example.lib_bridging_gift.exhibition.optimize.AppLifecycleDataStore;
import com.example.lib_bridging_gift.gifts.IExhibition;
import com.example.lib_bridging_gift.gifts.model.ExhibitionCollectInfo;
import com.example.lib_bridging_gift.gifts.model.GiftEvent;
import com.example.lib_bridging_gift.gifts.model.GiftManifest;
import com.example.lib_bridging_gift.utils.MessageUtils;
import com.example.lib_bridging_gift.utils.RxToolKit;
import com.example.lib_bridging_gift.utils.SP;
import com.example.lib_bridging_gift.utils.TransportHelper;
import com.example.lib_bridging_gift.utils.UserData;
import com.example.lib_bridging_gift.utils.log.PLog;
import com.example.lib_bridging_gift.utils.thread.SafeHandler;
import com.example.lib_bridging_gift.utils.toolkit.ToolKit;
import com.example.lib_bridging_gift.utils.toolkit.action.Destroyable;
import com.example.lib_bridging_gift.view.TabView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExhibitionsFragment extends DialogFragment implements Destroyable {
    // 展示礼物分类item排序
    public static final String EXHIBITIONS_TYPE_SORT = "exhibitions_type_sort";
    private static final String TAG = "ExhibitionsFragment";

    private TextView tvGold;
    private ViewPager2 giftViewPager;
    private TextView giftTitle;
    /**
     * Read from the "FROM_TYPE" argument; isToCouple and isToRelationship compare it to choose the
     * title text.
     */
    private String fromType;
    private UserData toUserData;
    /**
     * When true, initView hides the title altogether.
     */
    private boolean all_seat;
    /**
     * Pages in the same order as mTabHolders after sorting; curPage indexes this list, so it must
     * stay aligned with the pager's positions.
     */
    private List<ExhibitionItemFragment> fragments = new ArrayList<>();
    /**
     * Same pages keyed by category type (cat_type), so query results can be matched by key; key 1
     * is the normal-gift category.
     */
    private SparseArray<ExhibitionItemFragment> datas = new SparseArray<>();
    /**
     * Set only in onPageSelected, so while a swipe is still moving it still names the page being
     * left.
     */
    private int curPage = 0;
    /**
     * When present, preInitData rebuilds toUserData from it, overriding the parcelable argument.
     */
    private ExhibitionRNLaunch mRNLaunch;

    // 是否已关闭
    private boolean isDestroy = false;
    // 主线程handler，仅主线程使用
    private SafeHandler mSafeHandler = new SafeHandler(Looper.getMainLooper());
    /**
     * Unique per instance through hashCode; the RxToolKit subscription is registered and later
     * removed under this key.
     */
    private String mFragmentKey = TAG + hashCode();

    /**
     * Sorted tab list; if it is empty, initViewPager2 builds no pages.
     */
    private List<TabHolder> mTabHolders = new ArrayList<>();

    /**
     * 收藏礼物的viewpager fragment数据集
     */
    private List<ExhibitionCollectItemFragment> mCollectFragments = new ArrayList<>();

    // 处于选中状态的礼物Id
    private List<String> selectedIds;


    /*
     * 收藏礼物
     */
    private View mGiftLevelContainer;
    private TextView mGiftLevel;
    private TextView mGiftLevelComment;
    private TextView mGiftLevelCount;
    private TextView mGiftLevelCountTotal;

    private ProgressBar mGiftProgress;
    private TextView mGiftLevelChange;// 展示等级
    private LinearLayout mTabCollectContainer;
    private ViewPager2 mGiftCollectViewPager;
    private List<TabView> mTabCollectViews = new ArrayList<>();
    /**
     * Becoming non-empty marks the collection tabs and pages as built; each holder's tab type is
     * its index into mCollectInfo.arr.
     */
    private List<TabHolder> mTabCollectHolders = new ArrayList<>();
    private TextView mGiftLevelIns;
    private String mGiftTitleComment; // 标题
    /**
     * Index into mTabCollectViews of the collection page currently selected.
     */
    private int collectCurPage = 0;

    /**
     * Type last passed to showGiftLevelInfo; showGiftLevelPager uses it to find which collection
     * page to open.
     */
    private String mCollectType;
    private ExhibitionCollectInfo mCollectInfo;

    /**
     * List behind the key-1 page; onLevelRefreshEvent replaces entries in it in place.
     */
    private List<IExhibition> mNormalGiftData = new ArrayList<>();   // 普通礼物数据

    @Override
    public void onStart() {
        super.onStart();
        PLog.i(TAG, "onStart()");
        if (getDialog() == null) {
            return;
        }

        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.dimAmount = 0;
        window.setAttributes(params);

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ExhibitionCollectManager.INSTANCE.refreshExhibitionCollectInfo();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        PLog.i(TAG, "onCreateView()");
        EventBus.getDefault().register(this);

        if (getDialog() != null) {
            // The window feature is requested before the content is inflated and attached to the
            // dialog.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);   //去掉标题栏
        }

        View contentView = inflater.inflate(R.layout.fragment_gift, container, false);
        preInitData();
        initView(contentView);
        initListener();
        initRequest();
        initData();

        return contentView;
    }


    private void initData() {
        // Fetches the owned currency; on success it posts the gold amount to the UI, and "" +
        // turns the number into text. On error nothing changes, so the label keeps its previous
        // text.
        ApiManager.getCurrencyOwned(((bean, error) -> {
            if (error == null) {
                executeUI(() -> {
                    tvGold.setText("" + bean.gold);
                });
            }
        }));
    }


    private void preInitData() {
        // Expects arguments to be set, because getArguments() is dereferenced without a check.
        final Bundle arg = getArguments();
        fromType = arg.getString(ExhibitionsConstant.FROM_TYPE);
        toUserData = arg.getParcelable(ExhibitionsConstant.TO_USER_DATA);
        all_seat = arg.getBoolean(ExhibitionsConstant.ALL_SEAT, false);

        mRNLaunch = (ExhibitionRNLaunch) TransportHelper.getTransport(ExhibitionsConstant.LAUNCH_DATA);
        if (mRNLaunch != null) {
            // Integer.parseInt throws on empty text, so a missing sex is mapped to "0" first; any
            // other value must already be numeric text.
            if (TextUtils.isEmpty(mRNLaunch.user_sex)) {
                mRNLaunch.user_sex = "0";
            }
            toUserData = UserData.createUserData(mRNLaunch.user_id, mRNLaunch.user_name, Integer.parseInt(mRNLaunch.user_sex), mRNLaunch.user_icon);
        }
    }

    private void initView(View view) {
        // Chooses the title: hidden for all_seat, "CP" for the couple page, the relationship label
        // for the relationship page, otherwise the recipient's name. If toUserData is null, the
        // layout's default text stays.
        giftViewPager = view.findViewById(R.id.gift_viewpager);
        giftTitle = view.findViewById(R.id.gift_title);
        if (all_seat) {
            giftTitle.setVisibility(View.GONE);
        } else {
            giftTitle.setVisibility(View.VISIBLE);
            if (isToCouple()) {
                giftTitle.setText(MessageUtils.getString(R.string.gift_to_somebody, "CP"));
            } else if (isToRelationship()) {
                giftTitle.setText(MessageUtils.getString(R.string.gift_to_somebody, "当前关系"));
            } else {
                if (toUserData != null) {
                    giftTitle.setText(MessageUtils.getString(R.string.gift_to_somebody, AppLifecycleDataStore.INSTANCE.GetUserName(toUserData.userId, toUserData.userName)));
                }
            }
        }
        // Clears any end icon; showGiftLevelPager adds one, and backToGiftPage clears it again the
        // same way.
        giftTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        mGiftLevelContainer = view.findViewById(R.id.gift_level_container);
        mGiftLevel = view.findViewById(R.id.gift_level);
        mGiftLevelCount = view.findViewById(R.id.gift_level_count);
        mGiftLevelCountTotal = view.findViewById(R.id.gift_level_count_total);
        mGiftLevelComment = view.findViewById(R.id.gift_level_up_left);
        mGiftLevelChange = view.findViewById(R.id.gift_level_change);
        mGiftProgress = view.findViewById(R.id.expProgress);

        mTabCollectContainer = view.findViewById(R.id.gift_collect_tab);
        mGiftCollectViewPager = view.findViewById(R.id.gift_collect_viewpager);

        mGiftLevelIns = view.findViewById(R.id.gift_collect_ins);
        // Lets the long instructions text scroll inside its TextView.
        mGiftLevelIns.setMovementMethod(ScrollingMovementMethod.getInstance());


        tvGold = view.findViewById(R.id.tv_gold);
    }

    private void initListener() {
        // Any FinishConversationEvent closes the dialog; the registration lives under mFragmentKey
        // and is removed in destroy.
        RxToolKit.Build(mFragmentKey, FinishConversationEvent.class).action(o -> {
            dismiss();
        }).register();
    }

    private void initRequest() {
        // Builds the tabs from the stored category list, falling back to a single normal tab when
        // the list is empty. It creates the pages before any data arrives, then queries gifts and
        // routes each category's result to its page by key. Disabled categories get no tab, so
        // their results find no page in datas.
        List<GiftManifest.GiftManifestCatTypeItem> giftsTabInfo = EffectsManager.queryGiftTabList();
        if (ToolKit.isEmpty(giftsTabInfo)) {
            initTabs();
        } else {
            List<TabHolder> tabHolders = new ArrayList<>();
            for (GiftManifest.GiftManifestCatTypeItem item : giftsTabInfo) {
                if (item.enabled) {
                    TabHolder holder = new TabHolder(item.cat_type, item.getName(),
                            SP.get().getInt(EXHIBITIONS_TYPE_SORT + item.cat_type));
                    tabHolders.add(holder);
                }
            }
            initTabs(tabHolders);
        }
        initViewPager2();

        EffectsManager.queryGiftList("other", queryResult -> {
            final SparseArray<EffectsGiftManifestHelper.ResultHolder> resultHolderArray = EffectsGiftManifestHelper.getAllResultHolder(queryResult);

            EffectsGiftManifestHelper.ResultHolder normalGifts = resultHolderArray.get(1);
            if (normalGifts == null) {
                normalGifts = new EffectsGiftManifestHelper.ResultHolder();
            }

            executeUI(() -> {
                // Records the manifest version that was current when these results were applied.
                int version = EffectsManager.GetGiftManifestVersion();
                SP.get().store("ExhibitionsFragmentrecordVersion", version);

                // 根据 key 获取fragment, 更新数据
                for (int index = 0; index < datas.size(); index++) {
                    int key = datas.keyAt(index);
                    ExhibitionItemFragment fragment = datas.valueAt(index);
                    EffectsGiftManifestHelper.ResultHolder datum = resultHolderArray.get(key);
                    if (datum != null) {
                        fragment.updateDatas(datum.data);
                        // 更新升级礼物数据
                        if (key == 1) {
                            // 仅更新普通礼物数据
                            mNormalGiftData = datum.data;
                        }
                    }
                }
            });
        });

        // 拉取礼物配置.
        EffectsManager.RefreshGiftsManifest(null);
    }


    private void initViewPager2() {
        // Pages are created only while fragments is empty; GiftTabUpdate clears the list so the
        // next call builds new pages. datas is not cleared, and put overwrites the entry for each
        // type that still exists.
        if (ToolKit.isEmpty(mTabHolders)) {
            return;
        }

        if (fragments.isEmpty()) {
            for (TabHolder holder : mTabHolders) {
                ExhibitionItemFragment instance = ExhibitionItemFragment.Companion.newInstance(holder.getTabType(), getArguments(), mRNLaunch);
                fragments.add(instance);
                datas.put(holder.getTabType(), instance);
            }
        }

        ExhibitionsViewPagerAdapter adapter = new ExhibitionsViewPagerAdapter(this, fragments);
        giftViewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        // An offscreen limit equal to the page count keeps every page retained rather than
        // recreated while swiping.
        giftViewPager.setOffscreenPageLimit(fragments.size());
        giftViewPager.setAdapter(adapter);
        giftViewPager.registerOnPageChangeCallback(callback);
    }


    private ViewPager2.OnPageChangeCallback callback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // 仅当滑动礼物面板tab切换的时候才会触发此代码
            notifyChildFragmentHideFasterSend();
        }

        @Override
        public void onPageSelected(int position) {
            curPage = position;
        }
    };

    /**
     * Created on first use and then reused; each alert only swaps in a new reason and gift through
     * setData.
     */
    private SafeLockDialog safeLockDialog = null;

    /**
     * 安全锁拦截
     *
     * @param exhibitionSafeLockEvent 拦截事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityEvent.ExhibitionSafeLockEvent exhibitionSafeLockEvent) {
        showSafeLockAlert(exhibitionSafeLockEvent.exhibition, exhibitionSafeLockEvent.reason);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLevelUpGiftClickEvent(GiftEvent.GiftLevelUpClickEvent clickEvent) {
        showGiftLevelInfo(clickEvent.mType);
    }

    /**
     * 关闭所在Activity
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGiftLevelUpEvent(GiftEvent.GiftLevelUpEvent levelUpEvent) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGiftTabUpdateEvent(GiftEvent.GiftTabUpdate tabUpdate) {
        fragments.clear();
        initRequest();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGiftGoldEvent(GiftEvent.GiftGold gold) {
        tvGold.setText(gold.mGold);
    }


    /**
     * 刷新升级礼物
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLevelRefreshEvent(GiftEvent.GiftLevelRefreshEvent levelRefreshEvent) {
        IExhibition collectGiftByType = EffectsManager.INSTANCE.getGiftsEffectsManager().findCollectGiftByType(levelRefreshEvent.mNew);
        if (collectGiftByType != null) {
            // 更新主数据内容
            for (int i = 0; i < mNormalGiftData.size(); i++) {
                if (TextUtils.equals(mNormalGiftData.get(i).getRealType(), levelRefreshEvent.mOld)) {
                    mNormalGiftData.set(i, collectGiftByType);

                    ExhibitionItemFragment normalFragment = datas.valueAt(0);  // 默认第一个为普通礼物
                    normalFragment.updateLevelUpDatas(mNormalGiftData, i);
                    break;
                }
            }
        }
        backToGiftPage();
    }

    private void showSafeLockAlert(IExhibition exhibition, String reason) {
        if (safeLockDialog == null) {
            // A closed lock sends with times 0, otherwise with times 1. The gift comes back
            // through the callback argument, so the reused dialog always sends the gift given to
            // its latest setData.
            safeLockDialog = new SafeLockDialog(getActivity(), (isClosed, lockedExhibition) -> {
                if (isClosed) {
                    notifyChildFragmentSendGift(lockedExhibition, 0);
                } else {
                    notifyChildFragmentSendGift(lockedExhibition, 1);
                }
            });
        }
        safeLockDialog.setData(reason, exhibition);
        safeLockDialog.show();
    }


    /**
     * 通知子页面选中的礼物
     */
    private void notifyChildFragmentSelectedId(List<String> sortedId) {
        // Before any pages exist, it retries every 500 ms through notifyRunnable. The retry
        // rereads the selectedIds field rather than this argument, and the retries stop once pages
        // exist or destroy has run.
        if (ToolKit.isEmpty(fragments)) {
            // 子页面尚未创建，500ms后重试
            executeUI(notifyRunnable, 500);
        } else {
            for (ExhibitionItemFragment fragment : fragments) {
                fragment.onSelect(sortedId);
            }
        }
    }


    private void notifyChildFragmentHideFasterSend() {
        // curPage may be past the pages that a tab update rebuilt; then there is no page to hide.
        ExhibitionItemFragment fragment = curPage < fragments.size() ? fragments.get(curPage) : null;
        if (fragment != null) {
            fragment.hideFasterSend();
        }
    }

    /**
     * 安全锁弹窗回调后由当前页发送礼物
     */
    private void notifyChildFragmentSendGift(IExhibition exhibition, int times) {
        // Sends from whichever page is current, with times passed through unchanged from the
        // safe-lock callback.
        ExhibitionItemFragment fragment = curPage < fragments.size() ? fragments.get(curPage) : null;
        if (fragment != null) {
            fragment.sendGift(exhibition, times);
        }
    }

    private void initTabs() {
        // Default used when no category list is stored: one normal tab with type 1, placed by its
        // saved sort position.
        List<TabHolder> tabHolders = new ArrayList<>();
        tabHolders.add(new TabHolder(1, MessageUtils.getString(R.string.string_gift_tab_normal), SP.get().getInt(EXHIBITIONS_TYPE_SORT + 1)));
        initTabs(tabHolders);
    }

    private void initTabs(List<TabHolder> tabHolders) {
        // Sorts by stored position in ascending order; for example, positions 3, 0, 2 become 0, 2,
        // 3. Collections.sort is stable, so tabs with equal positions keep their input order.
        Collections.sort(tabHolders, (o1, o2) -> o1.getTabLocation() - o2.getTabLocation());
        mTabHolders.clear();
        if (!ToolKit.isEmpty(tabHolders)) {
            mTabHolders.addAll(tabHolders);
        }
    }

    /**
     * Reads selectedIds when it runs, not when it was created.
     */
    private Runnable notifyRunnable = () -> notifyChildFragmentSelectedId(selectedIds);

    private void executeUI(Runnable runnable) {
        executeUI(runnable, 0);
    }

    private void executeUI(Runnable runnable, long delay) {
        // Drops the task once destroy has run, because the handler is then null and isDestroy is
        // true; the delay is in milliseconds.
        if (mSafeHandler != null && !isDestroy) {
            mSafeHandler.postDelayed(runnable, delay);
        }
    }

    private void removeCallbacks(Runnable runnable) {
        if (mSafeHandler != null && !isDestroy) {
            mSafeHandler.removeCallbacks(runnable);
        }
    }

    private boolean isToCouple() {
        return TextUtils.equals(fromType, ExhibitionsConstant.FROM_COUPLE_PAGE);
    }

    private boolean isToRelationship() {
        return TextUtils.equals(fromType, ExhibitionsConstant.FROM_RELATIONSHIP);
    }


    private void showGiftLevelInfo(String type) {
        // When no collection info is cached, it requests a refresh and returns, so the strip only
        // appears on a later click. At max level it shows a full bar from the last stage: with
        // level_count 100 it shows 100 and "/100". Otherwise the progress is level_count -
        // left_count: with 50 and 20 the bar shows 30 of 50 and the text reads "30" and "/50".
        mCollectType = type;

        mCollectInfo = ExhibitionCollectManager.INSTANCE.getExhibitionCollectInfo();
        if (mCollectInfo == null) {
            ExhibitionCollectManager.INSTANCE.refreshExhibitionCollectInfo(); // refresh
            return;
        }

        // 目标礼物数据
        ExhibitionCollectInfo.ExhibitionCollection exhibitionCollection = mCollectInfo.getExhibitionCollection(type);
        if (exhibitionCollection == null) {
            return;
        }
        mGiftLevelContainer.setVisibility(View.VISIBLE);
        mGiftLevel.setText("LV." + exhibitionCollection.level);
        if (exhibitionCollection.isMaxLevel() && exhibitionCollection.getLastItemData(exhibitionCollection.level) != null) {
            // 如果等级是最高级，加载最后一阶的进度情况
            int level_count = exhibitionCollection.getLastItemData(exhibitionCollection.level).level_count;
            mGiftLevelComment.setText(R.string.str_gift_level_max);
            mGiftProgress.setMax(level_count);
            mGiftProgress.setProgress(level_count);

            mGiftLevelCount.setText(String.valueOf(level_count));
            mGiftLevelCountTotal.setText("/" + level_count);
        } else {
            mGiftLevelComment.setText(MessageUtils.getString(R.string.str_gift_level_up_need,
                    exhibitionCollection.left_count, mCollectInfo.getLevelUpGiftName(exhibitionCollection)));
            mGiftProgress.setMax(exhibitionCollection.level_count);
            mGiftProgress.setProgress(exhibitionCollection.level_count - exhibitionCollection.left_count);

            mGiftLevelCount.setText(String.valueOf((exhibitionCollection.level_count - exhibitionCollection.left_count)));
            mGiftLevelCountTotal.setText("/" + exhibitionCollection.level_count);
        }

        // 状态切换监听
        mGiftLevelChange.setOnClickListener(v -> {
            // Saves the current title before showGiftLevelPager overwrites it, so backToGiftPage
            // can put it back.
            mGiftTitleComment = giftTitle.getText().toString();
            showGiftLevelPager();
        });

        // Tapping anywhere on the strip hides it again.
        mGiftLevelContainer.setOnClickListener(v -> mGiftLevelContainer.setVisibility(View.GONE));
    }

    /**
     * 展示整体收藏等级
     */
    private void showGiftLevelPager() {
        // Opens the collection pager at the clicked type's index, swaps the title for the
        // collection heading with an icon, and makes a title tap open the instructions.
        int exhibitionCollectionIndex = mCollectInfo.getExhibitionCollectionIndex(mCollectType);
        initCollect(exhibitionCollectionIndex);
        mGiftLevelContainer.setVisibility(View.GONE);
        giftTitle.setText(R.string.str_gift_level_collection);

        Drawable drawable = ContextCompat.getDrawable(giftTitle.getContext(), R.mipmap.level_ins);
        giftTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        giftTitle.setOnClickListener(v -> {
            // 展示整体升级收藏ins
            showGiftLevelIns();
        });
    }

    /**
     * 展示升级ins
     */
    private void showGiftLevelIns() {
        // Hides both pagers and the collection tabs so only the instructions are shown.
        giftViewPager.setVisibility(View.GONE);
        mTabCollectContainer.setVisibility(View.GONE);
        mGiftCollectViewPager.setVisibility(View.GONE);

        mGiftLevelIns.setVisibility(View.VISIBLE);
        giftTitle.setText(R.string.str_gift_level_ins);
        // The no-op listener replaces the instructions action, so tapping the title again does
        // nothing.
        giftTitle.setOnClickListener(view -> {
        });
    }

    /**
     * 初始化整体收藏
     */
    private void initCollect(int index) {
        // The tabs, pages and adapter are built only once, while mTabCollectHolders is empty;
        // later calls only switch views and select a page. Every tab reads the same SP key (prefix
        // + 1), and the list is never sorted here, so tab order follows mCollectInfo.arr.
        if (mCollectInfo != null) {
            if (ToolKit.isEmpty(mCollectInfo.arr)) {
                return;
            }
            // 仅初始化一次
            if (ToolKit.isEmpty(mTabCollectHolders)) {
                mTabCollectContainer.removeAllViews();
                mTabCollectViews.clear();
                for (int i = 0; i < mCollectInfo.arr.size(); i++) {
                    TabHolder holder = new TabHolder(i, mCollectInfo.arr.get(i).name, SP.get().getInt(EXHIBITIONS_TYPE_SORT + 1));
                    mTabCollectHolders.add(holder);

                    TabView tabView = new TabView(getActivity());
                    tabView.showPoint(false);
                    tabView.setTabText(holder.getTabName());
                    tabView.setTag(holder);
                    mTabCollectViews.add(tabView);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.weight = 1f;
                    mTabCollectContainer.addView(tabView, params);

                    final int pageIndex = i;
                    // Tab clicks are the only way to change page, because swiping is turned off
                    // below.
                    tabView.setOnClickListener(v -> mGiftCollectViewPager.setCurrentItem(pageIndex));
                }

                if (mCollectFragments.isEmpty()) {
                    for (TabHolder tabHolder : mTabCollectHolders) {
                        ExhibitionCollectItemFragment instance = ExhibitionCollectItemFragment.Companion.newInstance(
                                tabHolder.getTabName(),
                                mCollectInfo.arr.get(tabHolder.getTabType())
                        );
                        mCollectFragments.add(instance);
                    }
                }

                // 初始化一次性收藏fragment
                ExhibitionsCollectViewPagerAdapter collectAdapter = new ExhibitionsCollectViewPagerAdapter(this, mCollectFragments);
                mGiftCollectViewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
                mGiftCollectViewPager.setOffscreenPageLimit(mCollectFragments.size());
                mGiftCollectViewPager.setAdapter(collectAdapter);
                mGiftCollectViewPager.registerOnPageChangeCallback(collectCallback);
            }

            // 切换视图
            giftViewPager.setVisibility(View.GONE);
            mTabCollectContainer.setVisibility(View.VISIBLE);
            mGiftCollectViewPager.setVisibility(View.VISIBLE);
            mGiftLevelIns.setVisibility(View.GONE);


            // 切换并选中所需要选中的fragment
            mGiftCollectViewPager.setUserInputEnabled(false);
            mGiftCollectViewPager.post(() -> {
                mGiftCollectViewPager.setCurrentItem(index);
                mGiftCollectViewPager.requestTransform();
            });
        }
    }

    private ViewPager2.OnPageChangeCallback collectCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            // Stores the index and refreshes the tab highlights to match the page.
            collectCurPage = position;

            switchToCollectTab();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
    };

    /**
     * 收藏类型切换
     */
    private void switchToCollectTab() {
        // Posted to the main handler; it clears every tab's selected mark and color, then
        // highlights the tab at collectCurPage.
        executeUI(() -> {
            if (ToolKit.isEmpty(mTabCollectViews)) {
                return;
            }

            for (TabView tabView : mTabCollectViews) {
                tabView.clearSelectedTag();
                tabView.clearSelectedColor();
            }
            TabView selectView = mTabCollectViews.get(collectCurPage);
            if (selectView != null) {
                selectView.showSelected();
            }
        });
    }

    private void backToGiftPage() {
        // Shows the gift pager again, hides the collection views and instructions, restores the
        // saved title, and removes the title icon and click action.
        giftViewPager.setVisibility(View.VISIBLE);
        mTabCollectContainer.setVisibility(View.GONE);
        mGiftCollectViewPager.setVisibility(View.GONE);
        mGiftLevelIns.setVisibility(View.GONE);

        giftTitle.setText(mGiftTitleComment);
        giftTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        giftTitle.setOnClickListener(v -> {
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        PLog.i(TAG, "dismiss()");
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Emits showcase event 2 and then tears down subscriptions.
        super.onDismiss(dialog);
        PLog.i(TAG, "onDismiss()");
        RxToolKit.Emit(new ExhibitionsEvent.ExhibitionsShowCaseEvent(2));
        destroy();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // A cancel is followed by onDismiss, so a cancelled panel emits event 3 and then event 2.
        super.onCancel(dialog);
        PLog.i(TAG, "onCancel");
        RxToolKit.Emit(new ExhibitionsEvent.ExhibitionsShowCaseEvent(3));

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PLog.i(TAG, "onDestroyView()");
        // destroy runs here as well as in onDismiss, so it can be called twice; the handler step
        // is guarded by the null check.
        destroy();
    }


    @Override
    public void destroy() {
        // Unregisters from EventBus, removes the page callback, releases the handler and nulls it
        // so executeUI drops later tasks, sets isDestroy, and removes the RxToolKit subscription
        // made under mFragmentKey.
        EventBus.getDefault().unregister(this);
        giftViewPager.unregisterOnPageChangeCallback(callback);
        if (mSafeHandler != null) {
            mSafeHandler.release();
            mSafeHandler = null;
        }
        isDestroy = true;
        RxToolKit.UnRegister(mFragmentKey);
    }
}
