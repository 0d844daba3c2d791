/*
 * Shows stored logcat entries as a scrolling list whose rows are coloured by log priority, with
 * buttons that shrink or grow the text and jump to the last entry. The fragment gets a view model
 * scoped to itself and hands it to the adapter, whose init subscribes to the model's live log
 * list. Each emission replaces the adapter's whole list and redraws every row. The current text
 * size lives only in the adapter and is applied to each row as it is bound.
 */
package com.syrino.android.views.dialogs.bugreporter

import android.app.Application
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log.DEBUG
import android.util.Log.ERROR
import android.util.Log.INFO
import android.util.Log.WARN
import android.util.TypedValue.COMPLEX_UNIT_PX
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.syrino.android.R
import com.syrino.android.extensions.getColor
import com.syrino.android.extensions.getDimen
import com.syrino.android.models.data.LogcatEntry
import com.syrino.android.presenters.storage.DBPresenter
import com.syrino.android.views.fragments.MBFragment
import com.syrino.android.views.ui.CustomTextView

class LogsFragment : MBFragment() {

    private lateinit var recycler: RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.logs_fragment, container, false)
        recycler = rootView.findViewById(R.id.logs_recycler_view)
        val model = ViewModelProviders.of(this)[LogsAdapter.LogsViewModel::class.java]
        val adapter = LogsAdapter(this, model)
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = adapter
        // Waits one second so the observed list has a chance to arrive before jumping to the last
        // index; with 50 entries the target is position 49.
        recycler.postDelayed({
            recycler.scrollToPosition(adapter.itemCount - 1)
        }, 1000)

        rootView.findViewById<FloatingActionButton>(R.id.lower_text_size_fab)
                .setOnClickListener { adapter.lowerTextSize() }

        rootView.findViewById<FloatingActionButton>(R.id.increase_text_size_fab)
                .setOnClickListener { adapter.increaseTextSize() }

        rootView.findViewById<FloatingActionButton>(R.id.scroll_to_bottom_fab)
                .setOnClickListener { recycler.scrollToPosition(adapter.itemCount - 1) }

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class LogsAdapter(fragment: MBFragment, viewModel: LogsAdapter.LogsViewModel) : RecyclerView.Adapter<LogsAdapter.LogViewHolder>() {
        /**
         * Starts empty, so the list shows no rows until the first emission.
         */
        private var logs: List<LogcatEntry> = ArrayList()
        /**
         * Held in pixels and applied with COMPLEX_UNIT_PX, so the size buttons step one pixel at a
         * time.
         */
        private var textSize = getDimen(R.dimen.pixel_12dp).toFloat()


        /**
         * Scoped to the fragment through ViewModelProviders.of(this), so the same instance and its
         * live query survive configuration changes.
         */
        class LogsViewModel(application: Application) : AndroidViewModel(application) {
            var logs: LiveData<List<LogcatEntry>> = DBPresenter.getLiveLogs()
        }

        /**
         * The text view is the whole row, so binding only changes this one view.
         */
        class LogViewHolder(val textView: CustomTextView) : RecyclerView.ViewHolder(textView)

        init {
            /**
             * The fragment's view is the lifecycle owner, so updates stop once the view is
             * destroyed. Each emission replaces the whole list.
             */
            viewModel.logs.observe(
                fragment.viewLifecycleOwner,
                Observer<List<LogcatEntry>> { logs ->
                    this.logs = logs
                    // A full refresh is needed, not just an insert, because the last-row padding
                    // and the alternating colours depend on positions that shift when the list
                    // changes.
                    notifyDataSetChanged()
                }
            )
        }

        /**
         * Rows are built in code rather than inflated; only the layout and the monospace font are
         * fixed here, and everything that varies is set in onBindViewHolder.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogViewHolder {
            val textView = CustomTextView(parent.context)
            textView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
            textView.typeface = Typeface.MONOSPACE
            return LogViewHolder(textView)
        }

        override fun getItemCount(): Int {
            return logs.size
        }

        override fun onBindViewHolder(holder: LogViewHolder, position: Int) {
            val tv = holder.textView
            tv.text = logs[position].message
            // The last row gets 40dp of bottom padding and the others 20dp; with 10 entries,
            // position 9 gets 40dp.
            tv.setPadding(
                    0,
                    0,
                    0,
                    getDimen(if (position >= itemCount - 1) R.dimen.pixel_40dp else R.dimen.pixel_20dp)
            )
            tv.setTextColor(colorForPriority(logs[position].priority))
            tv.setTextSize(COMPLEX_UNIT_PX, textSize)
            // Rows alternate colour: even positions are white and odd positions are grey_6.
            tv.setBackgroundColor(if (position % 2 == 0) getColor(R.color.white) else getColor(R.color.grey_6))
        }

        /**
         * Changes the size by one pixel and rebinds every row, so the visible rows pick up the new
         * size at once.
         */
        fun lowerTextSize() {
            textSize += -1
            notifyDataSetChanged()
        }

        fun increaseTextSize() {
            textSize += 1
            notifyDataSetChanged()
        }

        /**
         * Maps the android.util.Log priority levels to colours; any other level, such as VERBOSE
         * or ASSERT, falls through to grey_5.
         */
        private fun colorForPriority(priority: Int): Int {
            return when (priority) {
                DEBUG -> getColor(R.color.grey_3)
                INFO -> getColor(R.color.grey_1)
                WARN -> getColor(R.color.color_16)
                ERROR -> getColor(R.color.color_19)
                else -> getColor(R.color.grey_5)
            }
        }
    }
}
