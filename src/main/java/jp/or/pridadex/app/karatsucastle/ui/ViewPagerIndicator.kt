/*
 * Shows a row of radio buttons as page dots, one per page, and reports which one is checked.
 * setCount rebuilds the buttons and resets the position. setCurrentPosition clamps an index and
 * checks that button. The group's checked-change callback compares the checked index with
 * mPosition and notifies mIndicatorClickListener only when they differ. setCurrentPosition stores
 * the position before it checks the button, so a position set in code already matches when the
 * callback runs and sends no notification.
 */
package jp.or.pridadex.app.karatsucastle.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import jp.or.pridadex.app.karatsucastle.R

class ViewPagerIndicator : RadioGroup, RadioGroup.OnCheckedChangeListener {
    interface ViewPagerIndicatorClickListener {
        fun onIndicatorClick(position: Int)
    }

    var mCount: Int = 0
    var mPosition: Int? = null
    var mIndicatorClickListener: ViewPagerIndicatorClickListener? = null

    constructor(context: Context?) : super(context) {
        setOrientation(LinearLayout.HORIZONTAL)
        setGravity(Gravity.CENTER)
        setOnCheckedChangeListener(this)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        setOrientation(LinearLayout.HORIZONTAL)
        setGravity(Gravity.CENTER)
        setOnCheckedChangeListener(this)
    }

    fun setCount(count: Int) {
        mCount = count
        removeAllViews()
        if (count > 0) {
            // The buttons do not respond to taps themselves, so the checked dot changes only
            // through setCurrentPosition.
            for (i in 1..count) {
                val rb: RadioButton = RadioButton(context)
                rb.setButtonDrawable(R.drawable.shape_indicator)
                rb.setClickable(false)
                addView(rb)
            }
        }
        setCurrentPosition(-1)
    }

    fun setCurrentPosition(positionArg: Int) {
        var position = positionArg
        // Clamps the index into 0..mCount-1. With mCount 3, 5 becomes 2 and -1 becomes 0. With
        // mCount 0, any value becomes -1 and nothing is checked.
        if (position >= mCount) position = mCount - 1
        if (position < 0) position = if(mCount > 0) 0 else -1

        mPosition = position

        if (position >= 0 && position <= mCount - 1) {
            (getChildAt(position) as? RadioButton)?.setChecked(true)
        }
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        if (group != null) {
            // Reports and remembers the position of the checked button, not its view id.
            val position = group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()))
            if (mPosition != position) {
                mIndicatorClickListener?.onIndicatorClick(position)
                mPosition = position
            }
        }
    }
}
