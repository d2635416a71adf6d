/*
 * Shows a recordings list widget: the widget creates a data-bound view holder, binds it to its
 * shared Resource subject and clears that subscription on unbind. On each bind the holder
 * subscribes afresh. When a list of Recording arrives, it fills its RecyclerView with a capped
 * number of items, chosen by the layout's row size, and writes a footer with a title picked by the
 * widget's pvrType plus the full recording count. The widget and widgetLayoutSpec are stored
 * before subscribing, because setSuccessData reads both.
 */
package com.obteria.tvfellow.programoverview

import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.R
import com.obteria.com.vanek_core.databinding.WidgetPvr11Binding
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.menu.EPvrType
import com.obteria.com.vanek_core.model.menu.Widget
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.ui.PvrWidgetListItem
import com.obteria.com.vanek_core.ui.PvrWidgetListItem12
import com.obteria.com.vanek_core.ui.widgets.BaseWidget
import com.obteria.com.vanek_core.ui.widgets.BaseWidgetViewHolder
import com.obteria.com.vanek_core.ui.widgets.WidgetLayoutSpec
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

class PvrWidget(private val widgetViewData: WidgetViewData) :
    BaseWidget<PvrWidget.ViewHolder>(widgetViewData) {
    override fun getLayoutRes(): Int = R.layout.widget_pvr_1_1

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
     * Payloads are ignored: each bind resubscribes to the widget's data subject with the
     * WidgetViewData given at construction.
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
        // Disposing the subscription here stops a recycled holder from rebuilding the list for the
        // position it left.
        super.unbindViewHolder(adapter, holder, position)
        (holder as? ViewHolder)?.apply {
            compositeDisposable.clear()
        }
    }

    class ViewHolder(
        binding: WidgetPvr11Binding,
        widgetViewData: WidgetViewData,
        view: View?,
        adapter: RecyclerAdapter<*>
    ) : BaseWidgetViewHolder(
        binding.selectorRoot,binding.widgetRoot, widgetViewData, view, adapter
    ) {
        private val itemBinding = binding
        private lateinit var widget: Widget
        private val colors = widgetViewData.colors
        private lateinit var widgetLayoutSpec: WidgetLayoutSpec

        val compositeDisposable = CompositeDisposable()

        /**
         * Set once per holder: the upper footer line stays hidden, and only the lower line is
         * used, for the title and count.
         */
        init {
            binding.widgetRoot.setBackgroundColor(colors._backColor)
            binding.widgetBottomTextView.upperText.visibility = View.GONE
            binding.widgetBottomTextView.bottomText.setTextColor(colors._footerForeColor)
        }

        override fun bindData(
            widgetViewData: WidgetViewData,
            position: Int,
            data: BehaviorSubject<Resource<*>>
        ) {
            super.bindData(widgetViewData, position, data)
            widget = widgetViewData.widget
            // Both lateinit fields must be assigned before subscribing, because the
            // BehaviorSubject hands its latest value to the new subscriber and setSuccessData
            // reads them.
            widgetLayoutSpec = widgetViewData.widgetLayoutSpec
            // Removes the subscription from an earlier bind, so only the current position drives
            // this holder.
            compositeDisposable.clear()

            // Emissions arrive on the main thread. A null resource or any other status is ignored,
            // and an exception in the handler ends the subscription and is logged by the error
            // handler.
            data
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        when (it?.status) {
                            Resource.Status.LOADING -> {
                                setLoadingState()
                            }
                            Resource.Status.SUCCESS -> {
                                // A SUCCESS with null data leaves the current list in place.
                                val recordings = it.data as List<Recording>?
                                recordings?.also {
                                    setSuccessData(it)
                                }
                            }
                            Resource.Status.ERROR -> {
                                setErrorData(it.throwable)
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

        private fun setSuccessData(recordings: List<Recording>) {
            // A new adapter and layout manager replace the previous ones on every successful
            // emission. With a row size of 2, at most 6 recordings are shown as
            // PvrWidgetListItem12; otherwise at most 5 are shown as PvrWidgetListItem, which also
            // receives the layout spec and widget.
            itemBinding.list.adapter = FlexibleAdapter(
                if (widgetLayoutSpec.rowSize == 2) {
                    recordings.take(6).map {
                        PvrWidgetListItem12(it)
                    }
                } else {
                    recordings.take(5).map {
                        PvrWidgetListItem(widgetLayoutSpec, widget, it)
                    }
                }
            )
            itemBinding.list.layoutManager = LinearLayoutManager(itemBinding.root.context)

            // Single, Series and Combined each map to their own string resource for the footer
            // title.
            val bottomText: String = when (widget.pvrType) {
                EPvrType.Single -> {
                    itemBinding.root.context.getString(R.string.menu_recordings)
                }
                EPvrType.Series -> {
                    itemBinding.root.context.getString(R.string.menu_series_recordings)
                }
                EPvrType.Combined -> {
                    itemBinding.root.context.getString(R.string.recordings)
                }
                else -> ""
            }
            // The count is the full list size, not the number shown: 9 recordings with a row size
            // of 2 list 6 items, while the footer ends in ": 9".
            itemBinding.widgetBottomTextView.bottomText.text = "$bottomText: ${recordings.size}"
        }

        private fun setLoadingState() {
        }

        private fun setErrorData(t: Throwable?) {
        }
    }
}
