/*
 * Shows a recording-space widget: the widget builds a data-bound view holder, binds it to its
 * shared Resource subject and clears that subscription on unbind. The holder sets its colors once
 * when it is created. On each bind it subscribes afresh, and when a RecordingSpace arrives it
 * fills the free and scheduled texts, the two progress bars and the footer. A holder is reused
 * across positions, so clearing its CompositeDisposable before each subscribe and again on unbind
 * keeps at most one live subscription per holder.
 */
package com.obteria.tvfellow.programoverview

import android.content.res.ColorStateList
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.R
import com.obteria.com.vanek_core.databinding.WidgetPvrSpace11Binding
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.menu.Widget
import com.obteria.com.vanek_core.model.recording.RecordingSpace
import com.obteria.com.vanek_core.ui.widgets.BaseWidget
import com.obteria.com.vanek_core.ui.widgets.BaseWidgetViewHolder
import com.obteria.com.vanek_core.ui.widgets.WidgetViewData
import com.obteria.com.vanek_core.utils.RecyclerAdapter
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import timber.log.Timber

class PvrSpaceWidget(private val widgetViewData: WidgetViewData) :
    BaseWidget<PvrSpaceWidget.ViewHolder>(widgetViewData) {
    override fun getLayoutRes(): Int = R.layout.widget_pvr_space_1_1

    /**
     * Requires a non-null view that DataBindingUtil can bind and an adapter that is a
     * RecyclerAdapter; otherwise the !! or the cast throws.
     */
    override fun createViewHolder(
        view: View?,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?
    ): FlexibleViewHolder {
        return ViewHolder(
            DataBindingUtil.bind(view!!)!!,
            widgetViewData,
            view,
            adapter as RecyclerAdapter<*>
        )
    }

    /**
     * Payloads are ignored: every bind rebuilds the subscription from the widget's data subject,
     * using the WidgetViewData the widget was built with rather than anything taken from the
     * adapter.
     */
    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
        holder: FlexibleViewHolder?,
        position: Int,
        payloads: MutableList<Any>?
    ) {
        (holder as? ViewHolder)?.bindData(widgetViewData, position, data)
    }

    override fun unbindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
        holder: FlexibleViewHolder?,
        position: Int
    ) {
        // Clearing disposes the holder's subscription, so a recycled holder stops updating its
        // views for the position it left.
        super.unbindViewHolder(adapter, holder, position)
        (holder as? ViewHolder)?.apply {
            compositeDisposable.clear()
        }
    }

    class ViewHolder(
        binding: WidgetPvrSpace11Binding,
        widgetViewData: WidgetViewData,
        view: View?,
        adapter: RecyclerAdapter<*>
    ) : BaseWidgetViewHolder(
        binding.selectorRoot,binding.widgetRoot, widgetViewData, view, adapter
    ) {
        private val itemBinding = binding
        private lateinit var widget: Widget
        private val colors = widgetViewData.colors
        val compositeDisposable = CompositeDisposable()

        /**
         * Colors come from the WidgetViewData given at construction and are applied once per
         * holder, not on each bind. The free label shows its resource string followed by a colon.
         */
        init {
            binding.pvrProgressFree.progressTintList = ColorStateList.valueOf(colors._progressbarBackColor)
            binding.pvrProgressUsed.progressTintList = ColorStateList.valueOf(colors._progressbarProgressBackColor)
            binding.pvrProrgessPlaned.progressTintList = ColorStateList.valueOf(colors._pvrSpacePieChartScheduledColor)
            binding.widgetRoot.setBackgroundColor(colors._backColor)
            binding.widgetBottomTextView.upperText.setTextColor(colors._footerForeColor)
            binding.widgetBottomTextView.bottomText.setTextColor(colors._footerForeColor)
            binding.freeLabel.setTextColor(colors._contentForeColor)
            binding.freeValue.setTextColor(colors._contentForeColor)
            binding.scheduledLabel.setTextColor(colors._contentForeColor)
            binding.scheduledValue.setTextColor(colors._contentForeColor)
            binding.freeLabel.text = view?.resources?.getString(R.string.free)?.let { "$it:" }
            binding.scheduledLabel.text =
                view?.resources?.getString(R.string.pvr_space_scheduled)?.let { String.format(it, "") }
        }

        override fun bindData(
            widgetViewData: WidgetViewData,
            position: Int,
            data: BehaviorSubject<Resource<*>>
        ) {
            super.bindData(widgetViewData, position, data)
            // Assigned before subscribing, because a BehaviorSubject hands its latest value to a
            // new subscriber straight away.
            widget = widgetViewData.widget
            // Drops the subscription from an earlier bind, so only the current position drives
            // this holder's views.
            compositeDisposable.clear()
            // observeOn delivers each emission on the main thread, where the views may be touched.
            // A null resource or any other status falls to the empty else branch. An exception
            // thrown inside the handler, such as a failed cast, ends the subscription and reaches
            // the error handler, which logs it.
            data
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        when (it?.status) {
                            Resource.Status.LOADING -> {
                                Timber.e("Position = $position, LOADING")
                                setLoadingState()
                            }
                            Resource.Status.SUCCESS -> {
                                // A SUCCESS with null data leaves the views as they were.
                                val space = it.data as RecordingSpace?
                                space?.let {
                                    setSuccessData(it)
                                    Timber.e("Position = $position, SUCCESS")
                                }
                            }
                            Resource.Status.ERROR -> {
                                setErrorData(it.throwable)
                                Timber.e("Position = $position, ERROR")
                            }
                            else -> {
                            }
                        }
                    },
                    {
                        Timber.e(it)
                    }
                ).addTo(compositeDisposable)
        }

        /**
         * Runs on the main thread from the subscription and rewrites the texts and bars on every
         * call. When the scheduled amount is zero, the scheduled views are hidden rather than
         * cleared, so they keep their old text until the next non-zero value.
         */
        private fun setSuccessData(space: RecordingSpace) {
            itemBinding.freeValue.setText(space.freeSpaceText)
            // Without scheduled space the free label is centered vertically
            if (space.scheduled == 0) {
                itemBinding.scheduledLabel.visibility = View.GONE
                itemBinding.scheduledValue.visibility = View.GONE
                (itemBinding.freeLabel.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    verticalBias = 0.5f
                    itemBinding.freeLabel.layoutParams = this
                }
            } else {
                itemBinding.scheduledLabel.visibility = View.VISIBLE
                itemBinding.scheduledValue.visibility = View.VISIBLE
                itemBinding.scheduledValue.setText(space.scheduledSpaceText)
                (itemBinding.freeLabel.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    // A bias of 0.0 pins the free label to the start of its vertical constraints,
                    // which leaves room for the scheduled label and value.
                    verticalBias = 0.0f
                    itemBinding.freeLabel.layoutParams = this
                }
            }
            // The planned bar is cumulative. With 40 percent used and 15 percent scheduled, it is
            // set to 55 while the used bar gets 40, so the gap between the two values is the
            // scheduled share.
            val planedSpacePercent = space.scheduledSpaceInPercent + space.usedSpaceInPercent
            val usedSpacePercent = space.usedSpaceInPercent

            itemBinding.pvrProrgessPlaned.progress = planedSpacePercent

            itemBinding.pvrProgressUsed.progress = usedSpacePercent

            // getTotalSpaceText is called with true, and its result fills the placeholder of the
            // total-hours format string.
            itemBinding.widgetBottomTextView.upperText.text =
                    itemView.resources.getString(R.string.pvr_space_total_hours)
                        .format(space.getTotalSpaceText(true))
            itemBinding.widgetBottomTextView.bottomText.setText(R.string.my_pvr_consumption)
        }

        private fun setLoadingState() {
        }

        private fun setErrorData(t: Throwable?) {
        }

    }
}
