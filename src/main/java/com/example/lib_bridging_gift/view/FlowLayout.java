/*
 * Arranges medal effect views in left-to-right rows that wrap when the next child would overflow
 * the width, inside a vertical scroll container whose height can be capped. FlowLayout owns one
 * FlowLayoutScroll, which owns one FlowLayoutInner, and calls on the outer view are forwarded down
 * to the inner one. The scroll view measures its single inner child and clamps that height to the
 * cap. It handles touches only once content reaches the cap. addMedalsForRn builds MedalEffectView
 * children scaled to a target height from manifest data, then reports an estimated total height in
 * dp through a callback.
 */
package com.example.lib_bridging_gift.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.example.lib_bridging_gift.EffectsMainFestManager;
import com.example.lib_bridging_gift.EffectsManager;
import com.example.lib_bridging_gift.medal.MedalEffectView;
import com.example.lib_bridging_gift.medal.MedalManifestBean;
import com.example.lib_bridging_gift.utils.ScreenUtils;
import com.example.lib_bridging_gift.utils.log.PLog;
import com.example.lib_bridging_gift.utils.toolkit.action.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FlowLayout extends FrameLayout {
    private FlowLayoutScroll mFlowLayoutScroll;

    /**
     * Stores the cap on the scroll view and asks for a new layout so the clamped height takes
     * effect; zero or less means no cap.
     */
    public void setMaxHeight(int height) {
        mFlowLayoutScroll.setMaxHeight(height);
        requestLayout();
    }

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mFlowLayoutScroll = new FlowLayoutScroll(context);
        // -1 is MATCH_PARENT for both dimensions, so the scroll view fills this frame.
        addView(mFlowLayoutScroll, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setItemBackGround(FlowLayoutItemBackGround itemBackGround) {
        mFlowLayoutScroll.getFlowLayoutInner().setItemBackGround(itemBackGround);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void addMedalsForRn(List<HashMap<String, String>> medals, float qpHeight, final Action<Integer> resultAction) {

        // An empty list returns before anything is posted, so the medals already shown stay and
        // the callback is never called.
        if (medals.isEmpty()) {
            return;
        }
        mFlowLayoutScroll.getFlowLayoutInner().addMedalsForRN(medals, qpHeight, resultAction);

    }

    public static class FlowLayoutScroll extends ScrollView {

        private FlowLayoutInner mFlowLayoutInner;
        /**
         * Zero means unlimited; reachMax and onMeasure both treat only a positive value as a cap.
         */
        private int mMaxHeight = 0;
        /**
         * Height chosen by the last onMeasure after clamping; it stays 0 until the first measure
         * pass.
         */
        private int mChildHeight = 0;

        public FlowLayoutScroll(Context context) {
            this(context, null);
        }

        public FlowLayoutScroll(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public FlowLayoutScroll(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
            mFlowLayoutInner = new FlowLayoutInner(context);
            addView(mFlowLayoutInner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        private void init() {
            setVerticalFadingEdgeEnabled(true);
            setFadingEdgeLength(16);
        }

        public void setMaxHeight(int maxHeight) {
            this.mMaxHeight = maxHeight;
        }

        public FlowLayoutInner getFlowLayoutInner() {
            return mFlowLayoutInner;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Touches are consumed for scrolling only when the measured height has hit the cap;
            // below it, returning false lets the event go to views underneath.
            if (reachMax()) {
                return super.onTouchEvent(ev);
            } else {
                return false;
            }
        }

        private boolean reachMax() {
            // Example: with a cap of 300 and a child measuring 450, the height becomes 300 and
            // scrolling is enabled; a child of 200 gives 200 and touches pass through.
            return mChildHeight > 0 && mMaxHeight > 0 && (mChildHeight >= mMaxHeight);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The size set by the super pass is replaced below: the inner child is measured again
            // with this view's own specs, and its size, with the height clamped to mMaxHeight,
            // becomes this view's size.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // Index 0 is always the FlowLayoutInner added in the constructor.
            View childView = getChildAt(0);
            childView.measure(widthMeasureSpec, heightMeasureSpec);

            int width =  childView.getMeasuredWidth();
            int height = 0;
            if (mMaxHeight > 0) {
                height = Math.min(childView.getMeasuredHeight(), mMaxHeight);
            } else {
                height = childView.getMeasuredHeight();
            }
            mChildHeight = height;
            setMeasuredDimension(width, mChildHeight);
        }
    }

    /**
     * Wrapping row container: onMeasure sums row heights to size itself, and onLayout repeats the
     * same wrapping to place children. Both cast every child's params to MarginLayoutParams.
     */
    public static class FlowLayoutInner extends ViewGroup {

        private FlowLayoutItemBackGround mItemBackGround;

        /**
         * Rebuilt on every onLayout: one list of children per row, index-aligned with mLineHeight,
         * which holds each row's tallest child including vertical margins.
         */
        private List<List<View>> mAllChildViews = new ArrayList<>();
        private List<Integer> mLineHeight = new ArrayList<>();

        public FlowLayoutInner(Context context) {
            this(context, null);
        }

        public FlowLayoutInner(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public FlowLayoutInner(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            setClipChildren(true);
            init();
        }

        private void init() {
            setVerticalFadingEdgeEnabled(true);
            setFadingEdgeLength(16);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int widthResult = 0;
            int heightResult = 0;
            //获取宽的值和高的值
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            //获取模式
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);

            int width = 0;//自己定义宽度
            int height = 0;
            //每一行的高度和宽度
            int lineWidth = 0;
            int lineHeight = 0;

            //获取子view的个数
            int cCount = getChildCount();
            // Wrap rule: a child starts a new row when it would push the row past widthSize, and
            // the finished row's height is added to the total. Example: width 300 and three 120x40
            // children put two on row one (240); the third would make 360, so it wraps and height
            // becomes 80 after the last row.
            for (int i = 0; i < cCount; i++) {
                View childView = getChildAt(i);
                //测量子view
                measureChild(childView, widthMeasureSpec, heightMeasureSpec);
                //得到子view轮廓类
                MarginLayoutParams params = (MarginLayoutParams) childView.getLayoutParams();
                //子View占用的宽度
                int childWidth = childView.getMeasuredWidth() + params.leftMargin + params.rightMargin;
                //子View占用的高度
                int childHeight = childView.getMeasuredHeight() + params.topMargin + params.bottomMargin;

                //判断要不要换行
                if (lineWidth + childWidth > widthSize) {
                    //比较得到宽度
                    width = Math.max(width, lineWidth);
                    lineWidth = childWidth;
                    //更新高度
                    height += lineHeight;
                    lineHeight = childHeight;
                } else {
                    //比较得到高度
                    lineHeight = Math.max(lineHeight, childHeight);
                    //否则累加得到宽度
                    lineWidth += childWidth;
                }
                //判断在最后一个
                if (i == cCount - 1) {
                    // The last row is never closed by a wrap, so its width and height are added
                    // here; with no children the loop does not run and both stay 0.
                    width = Math.max(width, lineWidth);
                    height += lineHeight;
                }
            }

            // EXACTLY takes the parent's size; any other mode uses the content size computed
            // above.
            if (widthMode == MeasureSpec.EXACTLY) {
                widthResult = widthSize;
            } else {
                widthResult = width;
            }

            if (heightMode == MeasureSpec.EXACTLY) {
                heightResult = heightSize;
            } else {
                heightResult = height;
            }

            setMeasuredDimension(widthResult, heightResult);
        }


        @Override
        public boolean onTouchEvent(MotionEvent e) {
            // Always declines touches so they fall through to the scroll parent.
            return false;
        }

        @Override
        public LayoutParams generateLayoutParams(AttributeSet attrs) {
            // Gives children inflated from XML MarginLayoutParams, which measure and layout both
            // cast to.
            return new MarginLayoutParams(getContext(), attrs);
        }

        public void setItemBackGround(FlowLayoutItemBackGround itemBackGround) {
            this.mItemBackGround = itemBackGround;
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            //每行所放置的views的集合
            mAllChildViews.clear();
            //每行的高度
            mLineHeight.clear();

            //当前所占的ViewGroup的宽度
            PLog.debug("FlowLayout" , "getWidth(): " + getWidth());
            // Rows are rebuilt from the actual laid-out width with the same margin-inclusive wrap
            // test as onMeasure, then each row is placed left to right and top advances by the row
            // height.
            int width = getWidth();
            //当前行的宽度
            int lineWidth = 0;
            //当前行的高度
            int lineHeight = 0;

            //该行所放置view的集合
            List<View> lineView = new ArrayList<>();
            //获取所有的子View
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = getChildAt(i);
                MarginLayoutParams lp = (MarginLayoutParams) childView.getLayoutParams();
                //测量之后对应的实际高度和宽度
                int childWidth = childView.getMeasuredWidth();
                int childHeight = childView.getMeasuredHeight();

                //如果lineWidth大于总宽度则视为再开始一行了
                if (lineWidth + childWidth + lp.leftMargin + lp.rightMargin > width) {
                    //记录上一行的行高
                    mLineHeight.add(lineHeight);
                    //缓存上一行的子View
                    mAllChildViews.add(lineView);
                    //重置行宽
                    lineWidth = 0;
                    lineHeight = childHeight + lp.topMargin + lp.bottomMargin;
                    lineView = new ArrayList<>();
                }
                lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
                lineHeight = Math.max(lineHeight, childHeight + lp.topMargin + lp.bottomMargin);
                lineView.add(childView);
            }
            //添加的时候是在每一行换行的时候，所以最后一行的高度可认为是lineHeight
            mLineHeight.add(lineHeight);
            mAllChildViews.add(lineView);

            //设置子View的位置
            int top = 0;
            //获取一共有多少行
            int lineCount = mAllChildViews.size();
            for (int i = 0; i < lineCount; i++) {
                //当前行的所有的view
                lineView = mAllChildViews.get(i);
                //当前行的最大高度
                lineHeight = mLineHeight.get(i);

                int left = 0;
                int currentLineCount = lineView.size();
                for (int j = 0; j < currentLineCount; j++) {
                    View childView = lineView.get(j);
                    // GONE children are not placed, but they were counted in their row's width and
                    // height above.
                    if (childView.getVisibility() == GONE) {
                        continue;
                    }
                    MarginLayoutParams lp = (MarginLayoutParams) childView.getLayoutParams();
                    int lc = left + lp.leftMargin;
                    int tc = top + lp.topMargin;
                    int rc = lc + childView.getMeasuredWidth();
                    int bc = tc + childView.getMeasuredHeight();

                    //为子View进行布局
                    childView.layout(lc, tc, rc, bc);

                    // Advances past the full margin box so the next child's left margin starts
                    // after this child's right margin.
                    left += childView.getMeasuredWidth() + lp.rightMargin + lp.leftMargin;
                }
                top += lineHeight;
            }
        }

        public void addMedalsForRN(List<HashMap<String, String>> medals, float qpHeight, final Action<Integer> resultAction) {
            // Posted to the view's message queue, so the body runs on the UI thread and reads
            // getWidth() at that time.
            post(()->{
                // Clears earlier medals, so each call replaces the whole set rather than
                // appending.
                removeAllViews();
                // Pins the layout width to the current pixel width; the params exist because
                // FlowLayoutScroll adds this view with explicit params in its constructor.
                this.getLayoutParams().width = getWidth();
                setVisibility(View.VISIBLE);
                try {
                    int size = medals.size();
                    //当前行数
                    AtomicInteger lineCount = new AtomicInteger(1);
                    //当前行已占用的宽度
                    AtomicInteger allWidth = new AtomicInteger();
                    PLog.debug("addMedals", "mWidth: " + getWidth());
                    //剩余待添加的勋章数
                    AtomicInteger count = new AtomicInteger(size);
                    //最后添加的勋章高度
                    AtomicInteger lastItemHeight = new AtomicInteger();
                    for (int i = 0; i < medals.size(); i++) {
                        HashMap<String, String> medalHashMap = medals.get(i);
                        {
                            MedalManifestBean.MedalManiFestItem item = EffectsMainFestManager.FindMedalEffectManiFestItem(medalHashMap.get("type"));
                            // A medal whose manifest item is missing triggers a manifest refresh
                            // and is skipped for this call; a skipped medal still counts toward
                            // the height report.
                            if (item == null) {
                                //资源还在下载或者解压过程中
                                EffectsManager.RefreshMedalEffectManiFest(null);
                                if (count.decrementAndGet() == 0) {
                                    resultAction.func(ScreenUtils.pxToDp(lineCount.get() * lastItemHeight.get()));
                                }
                                continue;
                            }
                            if (item.animate == null) {
                                //勋章配置不正确
                                if (count.decrementAndGet() == 0) {
                                    resultAction.func(ScreenUtils.pxToDp(lineCount.get() * lastItemHeight.get()));
                                }
                                continue;
                            }

                            MedalEffectView fitMedalEffectView = new MedalEffectView(getContext(), 1.0f);
                            // Scales the manifest size so the view height equals qpHeight: an
                            // animate size of 200x60 with qpHeight 30 gives scale 0.5 and a 100x30
                            // view, and text size and shimmer start use the same factor.
                            float scale = qpHeight / item.animate.height;
                            float width = item.animate.width * scale;
                            float height = item.animate.height * scale;
                            fitMedalEffectView.setTextColor(Color.parseColor("#000000"));
                            fitMedalEffectView.setShimmerStart(70.0f * scale);
                            fitMedalEffectView.setTextSize(item.animate.text_size * scale);
                            // Explicit MarginLayoutParams keep the casts in onMeasure and onLayout
                            // valid for these children.
                            MarginLayoutParams base = new MarginLayoutParams((int) width, (int) height);
                            int itemWidth = (int) width;
                            int itemHeight = (int) height;
                            PLog.debug("addMedalsForRN" , itemWidth + "x" + itemHeight);
                            fitMedalEffectView.setLayoutParams(base);
                            fitMedalEffectView.updateViewShimmer(itemHeight / 75f);
                            addView(fitMedalEffectView);
                            fitMedalEffectView.startAnim(medalHashMap, scale, false);
                            // Row estimate follows the wrap rule without margins: with width 300
                            // and 100-wide items, the fourth item makes allWidth 400, so lineCount
                            // becomes 2 and allWidth restarts at 100.
                            lastItemHeight.set(itemHeight);
                            allWidth.addAndGet(itemWidth);
                            if (allWidth.get() > getWidth()) {
                                lineCount.incrementAndGet();
                                allWidth.set(itemWidth);
                            }
                            if (count.decrementAndGet() == 0) {
                                // Estimated height is the row count times the last added item's
                                // height, converted to dp; for example, 2 rows of 30px items
                                // report pxToDp(60).
                                int finalHeight = lineCount.get() * itemHeight;
                                PLog.debug("addMedals", "finalHeight: " + finalHeight);
                                resultAction.func(ScreenUtils.pxToDp(finalHeight));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception is printed and swallowed, so resultAction is not called for
                    // that batch.
                    e.printStackTrace();
                }
            });
        }
    }

    public interface FlowLayoutItemBackGround {
        /**
         * Item索引
         */
        int getBackGround(int viewIndex, int viewGroupIndex);
    }
}
