/*
 * Builds a tab label in code as a ConstraintLayout that holds a single-line white text view and a
 * small red-dot image. The text is centered in the parent, and the dot is pinned to the text's
 * top-end corner so that it overlaps that corner. Callers switch to the selected look with
 * showSelected, undo it with clearSelectedTag plus clearSelectedColor, and toggle the dot with
 * showPoint.
 */
package com.example.lib_bridging_gift.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.example.lib_bridging_gift.R
import com.example.lib_bridging_gift.utils.ScreenUtils

class TabView : ConstraintLayout{

    private var tab: TextView
    private var tabPoint: ImageView


    companion object{
        /**
         * Computed once when the class is first loaded and shared by every instance.
         */
        val DIP_2 = ScreenUtils.dip2px(2f)
        val DIP_4 = ScreenUtils.dip2px(4f)
    }


    /**
     * Both shorter constructors chain to the three-argument one, where all children are created.
     */
    constructor(context: Context) : this(context, null){

    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0){

    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        this.tab = TextView(context)
        this.tabPoint = ImageView(context)
        // ConstraintSet connects views by id, so both children need ids before the constraints
        // below are built.
        tab.id = R.id.tab
        tab.compoundDrawablePadding = DIP_2   // 设置drawable和text之间的间隔
        tab.setTextColor(Color.WHITE)
        tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)

        tab.isSingleLine = true
        this.addView(tab)

        tabPoint.id = R.id.tab_point
        tabPoint.setImageResource(R.drawable.drawable_gift_shape_red_point)
        this.addView(tabPoint)

        val constraintSet = ConstraintSet()

        // 设置文字的约束
        constraintSet.connect(tab.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        constraintSet.connect(tab.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(tab.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(tab.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.constrainWidth(tab.id, ConstraintSet.WRAP_CONTENT)
        constraintSet.constrainHeight(tab.id, ConstraintSet.WRAP_CONTENT)


        // 设置小红点的约束
        constraintSet.connect(tabPoint.id, ConstraintSet.END, tab.id, ConstraintSet.END);
        constraintSet.connect(tabPoint.id, ConstraintSet.TOP, tab.id, ConstraintSet.TOP);
        constraintSet.constrainWidth(tabPoint.id, ConstraintSet.WRAP_CONTENT)
        constraintSet.constrainHeight(tabPoint.id, ConstraintSet.WRAP_CONTENT)

        // Runs after both addView calls because the constraints it applies target children already
        // added to this layout.
        constraintSet.applyTo(this)
    }


    fun setTabText(text : String){
        tab.text = text
    }

    fun getTabText() : String{
        return tab.text.toString()
    }


    /**
     * Only removes the underline drawable; the text keeps its selected color until
     * clearSelectedColor is also called.
     */
    fun clearSelectedTag() {
        tab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
    }

    fun clearSelectedColor(){
        tab.setTextColor(Color.WHITE)
    }

    fun showSelected() {
        tab.setTextColor(resources.getColor(R.color.color_F8E71C))
        tab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.drawable_gift_shape_list_tag_select)
    }

    fun showPoint(flag : Boolean){
        // GONE also takes the dot out of layout measurement, not just out of view.
        tabPoint.visibility = if(flag) View.VISIBLE else View.GONE
    }

}
