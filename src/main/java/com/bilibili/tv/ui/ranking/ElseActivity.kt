/*
 * Shows a side-tab screen in which a left RecyclerView lists page titles read from a
 * FragmentPagerHelper, and focusing a title switches the content area to that page's fragment
 * after a 500 ms delay. initViews creates the pager helper. onPostCreate copies the titles into an
 * IndexedArray and attaches a TabAdapter, and onDestroy releases the helper and drops the adapter.
 * dispatchKeyEvent uses the adapter's selectable flag and the current fragment to control DPAD
 * left/right moves between the tab list and the content. The adapters hold the activity only
 * through a WeakReference and recheck it before using a pager, because a delayed run can fire
 * after the activity finishes.
 */
package com.bilibili.tv.ui.ranking

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import bl.BaseSideAdapter
import bl.ContentFocusable
import bl.FragmentPagerHelper
import bl.SideEvent
import bl.SideTitleVH
import com.bilibili.tv.R
import com.bilibili.tv.ui.base.BaseSideActivity
import com.bilibili.IndexedResult as IndexedArray
import com.bilibili.tv.ui.side.SideLeftLinearLayoutManger as LiveLeftLinearLayoutManger
import com.bilibili.tv.ui.side.SideLeftSelectLinearLayout
import java.lang.ref.WeakReference

class ElseActivity : BaseSideActivity() {

    /**
     * Stays null until initViews runs with a non-null intent, and is set back to null in
     * onDestroy; onPostCreate asserts it with !!, so it relies on initViews having created it
     * first.
     */
    private var fragmentPager: FragmentPagerHelper? = null
    private var adapter: TabAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_favorite
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // View setup and the pager helper happen only when the activity has an intent.
        if (this.intent != null) {
            setRecyclerView(findViewById<View>(R.id.recycler_view) as RecyclerView)
            (findViewById<View>(R.id.content_name) as TextView).text = "其它"
            // The helper is given the support fragment manager and the fragment_container id.
            fragmentPager = FragmentPagerHelper(this.supportFragmentManager, R.id.fragment_container)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // 1 为垂直方向
        recyclerView.layoutManager = LiveLeftLinearLayoutManger(this, 1, false)
        // Each page title is stored under its page index; for example, 3 pages give keys 0, 1 and
        // 2. The !! on getPageTitle assumes every page has a title.
        val count = fragmentPager!!.getCount()
        val titles = IndexedArray<String>()
        for (i in 0 until count) {
            titles.put(i, fragmentPager!!.getPageTitle(i)!!.toString())
        }
        adapter = TabAdapter(this, titles)
        recyclerView.adapter = adapter
        // The list itself does not take focus, so focus goes to its item views, whose focus
        // listeners drive selection.
        recyclerView.isFocusable = false
        recyclerView.setHasFixedSize(true)
    }

    override fun onDestroy() {
        // The helper is released and nulled so that later key events and pending delayed runs see
        // null and return early.
        if (fragmentPager != null) {
            fragmentPager!!.release()
            fragmentPager = null
        }
        adapter = null
        super.onDestroy()
    }

    /**
     * @param event key事件
     * @return 返回true,事件不再向下传递
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Before onPostCreate has attached the adapter, or after onDestroy, keys get default
        // handling.
        if (adapter == null || fragmentPager == null) {
            return super.dispatchKeyEvent(event)
        }
        when (event.action) {
            KeyEvent.ACTION_DOWN -> {
                val focusView = this.currentFocus ?: return super.dispatchKeyEvent(event)
                when (event.keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        // Left from the content side, whose parent is tagged "right", clears
                        // selectable, so a tab that later loses focus also drops its selected
                        // look.
                        if (TextUtils.equals((focusView.parent as View).tag as CharSequence?, "right")) {
                            adapter!!.selectable = false
                        }
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        // With no fragment shown yet, right is consumed and focus stays in the tab
                        // list.
                        val fragment = currentFragment ?: return true
                        if (fragment is ContentFocusable) {
                            val hasItemView = (fragment as ContentFocusable).hasItemView()
                            if (!hasItemView)
                            // 内容区没有可获得焦点的视图时消费该事件
                                return true
                        }
                        // Leaving a tab to the right keeps it marked and sets selectable, so its
                        // focus listener does not clear isSelected while focus is in the content.
                        if (focusView is SideLeftSelectLinearLayout) {
                            focusView.keepSelected()
                            adapter!!.selectable = true
                        }

                    }
                }
            }
        }
        // All other keys and actions, including ACTION_UP, fall through to the default dispatch.
        return super.dispatchKeyEvent(event)
    }


    /**
     * 用户处理功能：
     * 1、被选中的item延时处理切换Fragment
     */
    class TabAdapter(activity: ElseActivity, private val titles: IndexedArray<String>?) : BaseSideAdapter<RecyclerView.ViewHolder>(), Runnable {
        /**
         * Set as soon as a tab gains focus, which is before run() actually switches to it 500 ms
         * later; getCurrentFragment also reads it.
         */
        var selectedPosition = 0
        internal var lastFocusTime: Long = 0
        /**
         * 是否可选中
         */
        var selectable = false
        private val activityRef: WeakReference<ElseActivity>

        init {
            this.activityRef = WeakReference(activity)
        }


        override fun getItemViewType(): Int {
            return 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return SideTitleVH.create(parent)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is SideTitleVH) {
                if (titles != null) {
                    holder.tvTitle.text = titles.get(position)
                }
                holder.itemView.onFocusChangeListener = object : View.OnFocusChangeListener {
                    override fun onFocusChange(view: View, hasFocus: Boolean) {
                        val activity = activityRef.get()
                        if (!hasFocus) {
                            if (!selectable) {
                                holder.itemView.isSelected = false
                            }
                        } else {
                            if (activity == null || activity.isFinishing || activity.fragmentPager == null || activity.supportFragmentManager == null) {
                                return
                            }
                            val position = holder.adapterPosition
                            // If a tab gets focus within 500 ms of the previous one, the pending
                            // switch is removed. For example, focus at t=0 and t=200 gives a
                            // single switch, to the second tab, at about t=700.
                            if (System.currentTimeMillis() - lastFocusTime < 500) {
                                view.removeCallbacks(this@TabAdapter)
                            }
                            selectedPosition = position
                            view.postDelayed(this@TabAdapter, 500)
                            lastFocusTime = System.currentTimeMillis()

                            holder.itemView.isSelected = true
                            (holder.itemView as SideLeftSelectLinearLayout).showSelected()

                            activity.setFocusBorderVisibility(4)
                        }
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            // A null title array gives zero items.
            return titles?.size() ?: 0
        }

        /**
         * Runs 500 ms after the latest focus and checks again that the activity is alive and has a
         * pager, since either may have changed during the delay.
         */
        override fun run() {
            val activity = activityRef.get()
            if (activity == null || activity.isFinishing || activity.fragmentPager == null || activity.supportFragmentManager == null) {
                return
            }
            if (activity.fragmentPager != null) {
                activity.fragmentPager!!.switchTo(selectedPosition)
            }
        }
    }


    /**
     * 用户处理功能：
     * 1、被选中的item延时处理切换Fragment
     */
    class SideTabAdapter(activity: ElseActivity, private val titles: IndexedArray<String>?) : BaseSideAdapter<RecyclerView.ViewHolder>(), Runnable {

        /**
         * Works with the same debounce as TabAdapter, but switches activity.sideFragmentPager()
         * and also toggles arrowView.
         */
        private var selectedPosition = 0
        internal var lastFocusTime: Long = 0
        /**
         * 是否可选中
         */
        var selectable = false
        private val activityRef: WeakReference<ElseActivity>

        init {
            this.activityRef = WeakReference(activity)
        }

        override fun getItemViewType(): Int {
            return 0
        }

        fun setSelectedPosition(selectedPosition: Int) {
            this.selectedPosition = selectedPosition
        }

        val position: Int
            get() = selectedPosition

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return SideTitleVH.create(parent)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is SideTitleVH) {
                if (titles != null) {
                    val tagName = holder.tvTitle
                    tagName.text = titles.get(position)

                }
                // An inner class, so the listener shares selectable, lastFocusTime and activityRef
                // with the adapter.
                holder.itemView.onFocusChangeListener = HolderFocusListener(holder)
            }
        }

        override fun getItemCount(): Int {
            return titles?.size() ?: 0
        }

        override fun run() {
            val activity = activityRef.get()
            if (activity == null || activity.isFinishing || activity.sideFragmentPager() == null || activity.supportFragmentManager == null) {
                return
            }
            if (activity.sideFragmentPager() != null) {
                activity.sideFragmentPager()!!.switchTo(selectedPosition)
            }
        }

        /**
         * Handles focus the same way as TabAdapter's inline listener, with the arrow update added
         * at the end.
         */
        private inner class HolderFocusListener(private val holder: RecyclerView.ViewHolder) : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {

                val activity = activityRef.get()
                if (!hasFocus) {
                    if (!selectable) {
                        holder.itemView.isSelected = false
                    }
                } else {
                    if (activity == null || activity.isFinishing || activity.sideFragmentPager() == null || activity.supportFragmentManager == null) {
                        return
                    }
                    val position = holder.adapterPosition
                    if (System.currentTimeMillis() - lastFocusTime < 500) {
                        v.removeCallbacks(this@SideTabAdapter)
                    }
                    setSelectedPosition(position)
                    v.postDelayed(this@SideTabAdapter, 500)
                    lastFocusTime = System.currentTimeMillis()

                    //将选中的TAB设置为选中状态
                    holder.itemView.isSelected = true
                    (holder.itemView as SideLeftSelectLinearLayout).showSelected()

                    activity.setFocusBorderVisibility(4)
                    // The arrow is hidden on the last tab and shown on all the others; with 4
                    // titles, position 3 hides it. The titles!! here assumes the titles array is
                    // present.
                    if (activity.arrowView() != null) {
                        if (position == titles!!.size() - 1) {
                            activity.arrowView()!!.visibility = View.INVISIBLE
                        } else {
                            activity.arrowView()!!.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }

    }

    override fun getCurrentFragment(): Fragment? {
        // Returns the fragment at selectedPosition. During the 500 ms delay this can be a page
        // that has not been switched to yet.
        return if (fragmentPager != null && adapter != null) fragmentPager!!.getFragment(adapter!!.selectedPosition) else null

    }

    companion object {
        /**
         * Uses a plain explicit intent with no extras; initViews checks only that the intent is
         * non-null.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, ElseActivity::class.java))
        }
    }


    /**
     * Side events are ignored on this screen.
     */
    override fun onSideEvent(event: SideEvent) {

    }

}
