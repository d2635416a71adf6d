/*
 * Renders one electronic-program-guide cell inside a FlexibleAdapter-driven RecyclerView, choosing
 * a 1x1 or 1x2 layout from the widget's row size and building the matching holder. On every bind
 * the shared base holder subscribes to the widget's BehaviorSubject of Resource values and routes
 * loading, success and error to layout-specific methods. A success fills the texts and starts the
 * image display: either one image or a timer that cycles through an image list, each loaded by
 * Glide into an ImageSwitcher. Three pieces of state tie these steps together:
 * contentDataDisposable for the data subscription, imageDisposable for the cycling timer, and
 * bindGeneration, which lets late image results from an earlier bind be dropped. Unbind and detach
 * dispose the two disposables, and reattach rebinds so the subscription starts again.
 */
package com.obteria.tvfellow.programoverview

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ViewSwitcher

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.obteria.com.vanek_core.R
import com.obteria.com.vanek_core.databinding.WidgetEpg11Binding
import com.obteria.com.vanek_core.databinding.WidgetEpg12Binding
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.WidgetColors
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.menu.EEpgWidgetTime
import com.obteria.com.vanek_core.model.menu.Widget
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.provider.WidgetSettings
import com.obteria.com.vanek_core.ui.widgets.BaseWidget
import com.obteria.com.vanek_core.ui.widgets.BaseWidgetViewHolder
import com.obteria.com.vanek_core.ui.widgets.WidgetViewData
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.RecyclerAdapter
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.utils.toPx

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

import java.util.concurrent.TimeUnit

import jp.wasabeef.glide.transformations.CropTransformation

import timber.log.Timber

/**
 * The lifecycle is handed to every holder so that images are requested only while it is RESUMED;
 * widgetViewData supplies layout spec, colors, settings and the Widget model.
 */
class EpgWidget(private val widgetViewData: WidgetViewData, val lifecycle: Lifecycle) :
    BaseWidget<EpgWidget.ViewHolder>(widgetViewData) {

    /**
     * Maps the layout spec's rowSize to a layout: 1 gives the 1x1 layout and 2 gives the 1x2
     * layout. createViewHolder switches on this same result, so layout and binding class always
     * match.
     */
    override fun getLayoutRes(): Int {
        return when (widgetViewData.widgetLayoutSpec.rowSize) {
            1 -> R.layout.widget_epg_1_1
            2 -> R.layout.widget_epg_1_2
            // other row sizes fall back to the 1x1 layout
            else -> R.layout.widget_epg_1_1
        }
    }

    /**
     * Builds the holder class that fits the inflated layout. The view must be non-null and the
     * adapter must be a RecyclerAdapter, otherwise the !! or the cast throws.
     */
    override fun createViewHolder(
        view: View?,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?
    ): FlexibleViewHolder {
        val holder = when (getLayoutRes()) {
            R.layout.widget_epg_1_1 -> {
                Timber.e("createViewHolder 1x1")
                // DataBindingUtil.bind returns null when the view is not the root of a
                // data-binding layout, and the !! below would then throw.
                val itemBinding = DataBindingUtil.bind<WidgetEpg11Binding>(view!!)
                ViewHolder(
                    lifecycle,
                    itemBinding!!,
                    widgetViewData,
                    view,
                    adapter as RecyclerAdapter<*>
                )
            }
            R.layout.widget_epg_1_2 -> {
                Timber.e("createViewHolder 1x2")
                val itemBinding = DataBindingUtil.bind<WidgetEpg12Binding>(view!!)
                ViewHolder2(
                    lifecycle,
                    itemBinding!!,
                    widgetViewData,
                    view,
                    adapter as RecyclerAdapter<*>
                )
            }
            else -> {
                val itemBinding = DataBindingUtil.bind<WidgetEpg11Binding>(view!!)
                ViewHolder(
                    lifecycle,
                    itemBinding!!,
                    widgetViewData,
                    view,
                    adapter as RecyclerAdapter<*>
                )
            }
        }
        return holder
    }

    /**
     * Hands this widget's data stream to the holder's bindData, which does the subscribing.
     * Holders of any other type are ignored.
     */
    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
        holder: FlexibleViewHolder?,
        position: Int,
        payloads: List<Any?>?
    ) {
        if (holder is ViewHolder) {
            holder.bindData(widgetViewData, position, data)
        } else if (holder is ViewHolder2) {
            holder.bindData(widgetViewData, position, data)
        }
    }

    /**
     * Stops the content subscription and the image timer when the cell is recycled, so no emission
     * or tick touches a view that now belongs to another position.
     */
    override fun unbindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
        holder: FlexibleViewHolder?,
        position: Int
    ) {
        super.unbindViewHolder(adapter, holder, position)
        (holder as? EpgViewHolder)?.apply {
            contentDataDisposable?.dispose()
            imageDisposable?.dispose()
            compositeDisposable.dispose()
        }
    }

    /**
     * Detached cells stop listening and stop cycling images while off screen. The resulting
     * disposed contentDataDisposable is what onViewAttached checks to decide on a rebind.
     */
    override fun onViewDetached(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
        holder: FlexibleViewHolder?,
        position: Int
    ) {
        super.onViewDetached(adapter, holder, position)
        (holder as? EpgViewHolder)?.apply {
            contentDataDisposable?.dispose()
            imageDisposable?.dispose()
            compositeDisposable.dispose()
        }
    }

    override fun onViewAttached(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
        holder: FlexibleViewHolder?,
        position: Int
    ) {
        super.onViewAttached(adapter, holder, position)
        // A view reattached without a rebind subscribes again after its detach.
        if ((holder as? EpgViewHolder)?.contentDataDisposable?.isDisposed == true) {
            // A null payload re-runs the full bind. Because the source is a BehaviorSubject, the
            // new subscription receives the latest Resource again and redraws the cell.
            bindViewHolder(adapter, holder, position, null)
        }
    }

    /**
     * Holder for the 1x1 layout: a channel logo header, two footer text lines and one image area,
     * with no description text.
     */
    class ViewHolder(
        private val lifecycle: Lifecycle,
        binding: WidgetEpg11Binding,
        widgetViewData: WidgetViewData,
        view: View?,
        adapter: RecyclerAdapter<*>
    ) :
        EpgViewHolder(
            binding.selectorRoot,
            binding.widgetRoot,
            widgetViewData,
            view,
            adapter
        ) {

        private var itemBinding: WidgetEpg11Binding = binding
        private val colors: WidgetColors = widgetViewData.colors
        private val settings: WidgetSettings = widgetViewData.widgetSettings
        /**
         * Set in bindData and read by setSuccessData for the header text and the image refresh
         * interval. Reading it before the first bind throws UninitializedPropertyAccessException.
         */
        private lateinit var widget: Widget

        init {
            Timber.e("init")
            // The base class's lateinit imageSwitcher must be assigned here, before
            // initImageSwitcher and before any bindData, since both use it.
            imageSwitcher = binding.image
            itemBinding.widgetHeaderLayout.headerChannelLogo.programOverviewLogoLayout.visibility =
                View.VISIBLE
            initImageSwitcher(imageSwitcher, widgetViewData.widget.animation)
            itemBinding.widgetBottomTextView.upperText.setTextColor(colors.get_footerForeColor())
            itemBinding.widgetBottomTextView.bottomText.setTextColor(colors.get_footerForeColor())
        }

        /**
         * Resets the view, pushes entry and channel into the binding, then writes the header and
         * title texts. It picks the image source next. With an empty image list and image "a.jpg",
         * it requests epgImageUrl + "a.jpg", and showNextImage appends the width query. With an
         * empty list and no image, it shows the channel logo. With a non-empty list, it starts
         * cycling. With a null list (no details), no image is requested and the switcher stays
         * hidden.
         */
        override fun setSuccessData(programEntry: ProgramEntry.Epg?, channel: ChannelData?) {
            setInitialState()
            val context = itemBinding.root.context
            itemBinding.programEntry = programEntry
            itemBinding.channel = channel
            val headerText = getHeaderText(context, widget, programEntry)
            itemBinding.widgetBottomTextView.upperText.text = headerText
            itemBinding.widgetBottomTextView.bottomText.text = programEntry?.name
            itemBinding.imageLoadingProgressbar.visibility = View.INVISIBLE

            if (programEntry == null) {
                setNoDataState()
            }
            // True only when the image list exists and is empty; a null details or a null list
            // goes to the else branch, where the let does nothing.
            if (programEntry != null && programEntry.details?.imageList?.isEmpty() == true) {
                imageDisposable?.dispose()
                if (programEntry.image.isNotEmpty()) {
                    showNextImage(
                        PrefManager.getInstance(context).epgImageUrl + programEntry.image,
                        lifecycle
                    )
                } else {
                    // The channel logo is the fallback picture. invertedChannelLogos defaults to
                    // true when unset, and the logo flag switches the switcher to centred, padded,
                    // fit-centre display.
                    showNextImage(
                        PrefManager.getInstance(context).logoImageUrl + channel?.getChannelLogo(
                            settings.invertedChannelLogos ?: true
                        ), lifecycle, true
                    )
                }
            } else {
                programEntry?.details?.imageList?.let {
                    // The refresh interval is in milliseconds and defaults to 10000 (ten seconds
                    // per image) when the widget has none.
                    showImageList(it, widget.imageRefreshInterval?.toLong() ?: 10000, lifecycle)
                }
            }

            itemBinding.widgetHeaderLayout.headerChannelLogo.apply {
                setScaleTypeValue(ImageView.ScaleType.FIT_START)
                // setInitialState cleared the logo to an empty string, so it is set again on every
                // successful emission.
                logosrc =
                    (PrefManager.getInstance(context).logoImageUrl + channel?.getChannelLogo(
                        settings.invertedChannelLogos ?: true
                    ))
                programOverviewTextChannel.setTextColor(colors.get_headerForeColor())
                programOverviewTextChannel.maxLines = 1

            }
            // Applies the programEntry and channel binding variables now instead of on the next
            // frame, so bound views and the texts set above appear together.
            itemBinding.executePendingBindings()
        }

        override fun setLoadingState() {
            // The spinner is tinted with the no-data foreground colour; setInitialState and each
            // success hide it again.
            itemBinding.imageLoadingProgressbar.indeterminateDrawable.setColorFilter(
                colors.get_noDataForeColor(),
                PorterDuff.Mode.SRC_IN
            )
            itemBinding.imageLoadingProgressbar.visibility = View.VISIBLE
        }

        override fun setErrorData(throwable: Throwable?) {
            // Errors are only logged; the cell keeps whatever state the last emission left.
            Timber.e(throwable)
        }

        /**
         * Empties and hides the image area, hides the footer texts and shows the no-data message.
         * setInitialState reverts the text parts on the next bind or success, and the image
         * becomes visible again only when showNextImage delivers a drawable.
         */
        private fun setNoDataState() {
            imageSwitcher.setImageDrawable(null)
            itemBinding.widgetFooterLayout.widgetFooterRoot.visibility = View.VISIBLE
            itemBinding.widgetBottomTextView.widgetBottomTextRoot.visibility = View.INVISIBLE
            itemBinding.image.visibility = View.INVISIBLE
            itemBinding.noDataText.visibility = View.VISIBLE
            itemBinding.noDataText.setText(R.string.no_data)
        }

        /**
         * Runs at the start of every bind and every success, so a no-data message or spinner from
         * an earlier emission never lingers.
         */
        private fun setInitialState() {
            itemBinding.widgetRoot.setBackgroundColor(colors.get_backColor())
            itemBinding.imageLoadingProgressbar.visibility = View.INVISIBLE
            itemBinding.widgetHeaderLayout.headerChannelLogo.setLogosrc("")
            itemBinding.noDataText.visibility = View.INVISIBLE
            itemBinding.widgetBottomTextView.widgetBottomTextRoot.visibility =
                View.VISIBLE
        }

        override fun bindData(
            widgetViewData: WidgetViewData,
            position: Int,
            data: BehaviorSubject<Resource<*>>
        ) {
            // The super call must come first: it disposes the previous subscriptions and
            // subscribes again. Its results come through observeOn(mainThread), which posts them
            // to the main looper, so widget is already assigned when setSuccessData reads it.
            super.bindData(widgetViewData, position, data)
            widget = widgetViewData.widget
            setInitialState()
        }
    }

    /**
     * Holder for the 1x2 layout. Compared with the 1x1 holder it adds a description text and a
     * tinted footer alpha mask with a filler strip below it.
     */
    class ViewHolder2(
        private val lifecycle: Lifecycle,
        binding: WidgetEpg12Binding,
        widgetViewData: WidgetViewData,
        view: View?,
        adapter: RecyclerAdapter<*>
    ) :
        EpgViewHolder(
            binding.selectorRoot,
            binding.widgetRoot,
            widgetViewData,
            view,
            adapter
        ) {

        private var itemBinding: WidgetEpg12Binding = binding
        private val colors: WidgetColors = widgetViewData.colors
        private val settings: WidgetSettings = widgetViewData.widgetSettings
        private lateinit var widget: Widget

        init {
            // Base address for locally served images; the footer mask file name from the settings
            // is appended to it.
            val url = PrefManager.getInstance(selectorRoot.context).localImageUrl
            imageSwitcher = itemBinding.image
            itemBinding.widgetHeaderLayout.headerChannelLogo.programOverviewLogoLayout.visibility =
                View.VISIBLE
            initImageSwitcher(imageSwitcher, widgetViewData.widget.animation)
            itemBinding.widgetBottomTextView.upperText.setTextColor(colors.get_footerForeColor())
            itemBinding.widgetBottomTextView.bottomText.setTextColor(colors.get_footerForeColor())
            // The mask is loaded once per holder, not per bind. SRC_IN keeps the mask's alpha
            // shape but paints it in the footer background colour.
            if (!settings.hideBottomAlphamask) {
                val imageView = itemBinding.widgetImageFooterLayout.widgetFooter
                Glide.with(itemView.context)
                    .load(url + settings.footerAlphamask)
                    .into(object : SimpleTarget<Drawable>() {
                        override fun onResourceReady(
                            resource: Drawable,
                            transition: Transition<in Drawable>?
                        ) {
                            resource.colorFilter = PorterDuffColorFilter(
                                (widgetColors.get_footerBackColor()),
                                PorterDuff.Mode.SRC_IN
                            )
                            imageView.setImageDrawable(resource)
                            // the filler below the mask takes the alpha of the mask's bottom centre pixel
                            (resource as? BitmapDrawable)?.let {
                                // Example: if the mask's bottom centre pixel has alpha 128, the
                                // filler gets the footer colour at alpha 128 / 255 ≈ 0.50, so the
                                // filler continues the mask without a visible step.
                                val alpha = Color.alpha(
                                    it.bitmap.getPixel(
                                        it.bitmap.width / 2,
                                        it.bitmap.height - 1
                                    )
                                )
                                itemBinding.alphaMaskFiller.background = ColorDrawable(
                                    widgetColors.get_footerBackColor()
                                )
                                itemBinding.alphaMaskFiller.alpha = (alpha / 255.0).toFloat()
                                val layoutParams = itemBinding.alphaMaskFiller.layoutParams
                                layoutParams?.let {
                                    // The filler spans the item spacing plus the selection border
                                    // on both sides. For example, spacing 10 px and a border that
                                    // toPx turns into 3 px give a height of 16 px.
                                    layoutParams.height = itemSpacing + (
                                        settings._selectionBorderThickness.toPx * 2)
                                    itemBinding.alphaMaskFiller.layoutParams = it
                                }

                            }
                        }
                    })
            }
        }

        /**
         * Same flow as the 1x1 holder, plus a description block built from series, subtitle and
         * description text.
         */
        override fun setSuccessData(programEntry: ProgramEntry.Epg?, channel: ChannelData?) {
            setInitialState()
            val context = itemBinding.root.context
            itemBinding.programEntry = programEntry
            itemBinding.channel = channel
            itemBinding.imageLoadingProgressbar.visibility = View.INVISIBLE
            val headerText = getHeaderText(context, widget, programEntry)
            itemBinding.widgetBottomTextView.upperText.text = headerText

            if (programEntry == null) {
                setNoDataState()
            } else {
                itemBinding.widgetBottomTextView.bottomText.text = programEntry.name
                // Uses the detailed description when details carry one, otherwise the short
                // description.
                val description = programEntry.details?.description ?: programEntry.shortDescription
                // Builds up to two lines. With both series and subname "Pilot" it gives "<series
                // text>|Pilot", a newline and then the description. With only one of them, that
                // one is the first line. With neither, only the description is shown.
                val formattedDescription =
                    if (programEntry.series != null && programEntry.subname != null) programEntry.getSeriesTextForWidget(
                        context
                    ) + "|" + programEntry.subname + "\n" + description
                    else if (programEntry.series != null) programEntry.getSeriesTextForWidget(context) + "\n" + description
                    else if (programEntry.subname != null) programEntry.subname + "\n" + description
                    else "" + description

                itemBinding.descriptionText.text = formattedDescription
            }

            // The image choice is the same as in the 1x1 holder: an empty list shows the single
            // image or the channel logo, a non-empty list cycles, and a null list shows nothing.
            if (programEntry != null && programEntry.details?.imageList?.isEmpty() == true) {
                imageDisposable?.dispose()
                if (programEntry.image.isNotEmpty()) {
                    showNextImage(
                        PrefManager.getInstance(context).epgImageUrl + programEntry.image,
                        lifecycle
                    )
                } else {
                    showNextImage(
                        PrefManager.getInstance(context).logoImageUrl + channel?.getChannelLogo(
                            settings.invertedChannelLogos ?: true
                        ), lifecycle, true
                    )
                }
            } else {
                programEntry?.details?.imageList?.let {
                    showImageList(it, widget.imageRefreshInterval?.toLong() ?: 10000, lifecycle)
                }
            }

            itemBinding.widgetHeaderLayout.headerChannelLogo.apply {
                setScaleTypeValue(ImageView.ScaleType.FIT_START)
                logosrc =
                    (PrefManager.getInstance(context).logoImageUrl + channel?.getChannelLogo(
                        settings.invertedChannelLogos ?: true
                    ))
                // Uses the widgetColors property here while the rest of this holder uses colors;
                // both supply the header foreground colour.
                programOverviewTextChannel.setTextColor(widgetColors.get_headerForeColor())
                programOverviewTextChannel.maxLines = 1
            }
            // Pushes the binding variables to the views immediately, so they match the texts set
            // directly above.
            itemBinding.executePendingBindings()
        }

        override fun setLoadingState() {
            itemBinding.imageLoadingProgressbar.indeterminateDrawable.setColorFilter(
                colors.get_noDataForeColor(),
                PorterDuff.Mode.SRC_IN
            )
            itemBinding.imageLoadingProgressbar.visibility = View.VISIBLE
        }

        override fun setErrorData(throwable: Throwable?) {
            Timber.e(throwable)
        }

        /**
         * The no-data message goes into the description field and is centred; setInitialState
         * switches the alignment back to view start on the next bind or success.
         */
        private fun setNoDataState() {
            imageSwitcher.visibility = View.INVISIBLE
            imageSwitcher.setImageDrawable(null)
            itemBinding.descriptionText.visibility = View.VISIBLE
            itemBinding.descriptionText.text = itemBinding.descriptionText.resources.getString(
                R.string.no_data
            )
            itemBinding.descriptionText.textAlignment = View.TEXT_ALIGNMENT_CENTER

        }

        /**
         * Hides and empties the image switcher so the previous program's picture is never shown
         * next to new text. The image reappears only when a Glide load completes.
         */
        private fun setInitialState() {
            itemBinding.imageLoadingProgressbar.visibility = View.INVISIBLE
            imageSwitcher.visibility = View.INVISIBLE
            imageSwitcher.setImageDrawable(null)
            itemBinding.widgetRoot.setBackgroundColor(colors.get_backColor())
            itemBinding.descriptionText.setTextColor(colors.get_contentForeColor())
            itemBinding.widgetHeaderLayout.headerChannelLogo.setLogosrc("")
            itemBinding.descriptionText.text = ""
            itemBinding.descriptionText.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        }

        /**
         * The super call runs first (dispose and resubscribe); widget is then set before any
         * posted emission reaches setSuccessData.
         */
        override fun bindData(
            widgetViewData: WidgetViewData,
            position: Int,
            data: BehaviorSubject<Resource<*>>
        ) {
            super.bindData(widgetViewData, position, data)
            widget = widgetViewData.widget
            setInitialState()
        }
    }


    /**
     * Base for both layouts. It owns the image switcher, the data subscription, the image-cycling
     * timer and the bind counter, and leaves success, loading and error rendering to the
     * subclasses.
     */
    abstract class EpgViewHolder(
        selectorRoot: LinearLayout,
        widgetRoot: ConstraintLayout,
        widgetViewData: WidgetViewData,
        view: View?,
        adapter: RecyclerAdapter<*>
    ) : BaseWidgetViewHolder(
        selectorRoot,
        widgetRoot,
        widgetViewData,
        view,
        adapter
    ) {
        /**
         * Assigned by each subclass's init block before initImageSwitcher or bindData touch it.
         */
        lateinit var imageSwitcher: ImageSwitcher
        /**
         * Disposed on unbind and detach together with the two nullable disposables.
         */
        val compositeDisposable: CompositeDisposable = CompositeDisposable()

        abstract fun setSuccessData(programEntry: ProgramEntry.Epg?, channel: ChannelData?)
        abstract fun setLoadingState()
        abstract fun setErrorData(throwable: Throwable?)

        /**
         * Subscription to the Resource stream. It is replaced on every bind, and its isDisposed
         * state tells onViewAttached whether a rebind is needed.
         */
        var contentDataDisposable: Disposable? = null
        /**
         * Either the cycling interval timer or nothing. It is disposed before a new list starts,
         * on bind, and when an image cannot be loaded.
         */
        var imageDisposable: Disposable? = null
        /**
         * Incremented on every bind; each Glide request captures the value and drops its result if
         * a bind has happened since.
         */
        private var bindGeneration = 0

        /**
         * ImageSwitcher calls this factory for each child it alternates between; every child is an
         * ImageView that fills the switcher.
         */
        protected fun getFactory(
            context: Context,
            scaleType: ImageView.ScaleType
        ) = ViewSwitcher.ViewFactory {
            ImageView(context).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            }
        }

        /**
         * Installs the view factory and fade animations as defaults and starts hidden. Turning off
         * animateFirstView makes the first image appear without a transition.
         */
        protected fun initImageSwitcher(
            imageSwitcher: ImageSwitcher,
            animation: Int?,
            scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP
        ) {
            val context = imageSwitcher.context
            imageSwitcher.setFactory(getFactory(context, ImageView.ScaleType.CENTER_CROP))
            imageSwitcher.visibility = View.INVISIBLE

            imageSwitcher.inAnimation =
                AnimationUtils.loadAnimation(imageSwitcher.context, android.R.anim.fade_in)
            imageSwitcher.outAnimation =
                AnimationUtils.loadAnimation(imageSwitcher.context, android.R.anim.fade_out)
            imageSwitcher.animateFirstView = false

        }

        /**
         * Clears the previous bind before subscribing again: it stops the image timer, bumps the
         * generation so in-flight Glide loads are ignored, resets the switcher so the next image
         * counts as the first, and disposes the old subscription.
         */
        override fun bindData(
            widgetViewData: WidgetViewData,
            position: Int,
            data: BehaviorSubject<Resource<*>>
        ) {
            super.bindData(widgetViewData, position, data)
            imageDisposable?.dispose()
            bindGeneration++
            imageSwitcher.visibility = View.INVISIBLE
            imageSwitcher.reset()
            imageSwitcher.animateFirstView = false
            contentDataDisposable?.dispose()

            // Animation code 1 is fade, 2 is a horizontal slide and 3 is a vertical slide. Any
            // other value, null included, keeps the animations already set, which are the fade
            // from init unless an earlier bind changed them.
            when (widgetViewData.widget.animation) {
                1 -> {
                    imageSwitcher.inAnimation =
                        AnimationUtils.loadAnimation(imageSwitcher.context, android.R.anim.fade_in)
                    imageSwitcher.outAnimation =
                        AnimationUtils.loadAnimation(imageSwitcher.context, android.R.anim.fade_out)
                }
                2 -> {
                    imageSwitcher.inAnimation = AnimationUtils.loadAnimation(
                        imageSwitcher.context,
                        R.anim.slide_in_from_right
                    )
                    imageSwitcher.outAnimation = AnimationUtils.loadAnimation(
                        imageSwitcher.context,
                        R.anim.slide_out_to_left
                    )
                }
                3 -> {
                    imageSwitcher.inAnimation =
                        AnimationUtils.loadAnimation(imageSwitcher.context, R.anim.slide_in_top)
                    imageSwitcher.outAnimation =
                        AnimationUtils.loadAnimation(imageSwitcher.context, R.anim.slide_out_bottom)
                }
            }

            // Subscribes to the widget's stream. Being a BehaviorSubject, it replays the latest
            // Resource to the new subscriber, so a rebound cell shows current data without a new
            // load.
            contentDataDisposable = data
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it != null) {
                        when (it.status) {
                            Resource.Status.LOADING -> setLoadingState()
                            Resource.Status.SUCCESS -> {
                                (it.data as Pair<ProgramEntry.Epg?, ChannelData>?)?.let { data ->
                                    setSuccessData(
                                        data.first,
                                        data.second
                                    )
                                }
                            }
                            Resource.Status.ERROR -> setErrorData(it.throwable)
                        }
                    }
                }, {
                    Timber.e(it)
                })
        }

        /**
         * Cycles through image names on a timer whose first tick fires at once. With three names,
         * the ticks show index 0, 1, 2, 0, 1 and so on. An empty list makes every tick do nothing,
         * and a single name is reloaded on each tick.
         */
        protected fun showImageList(
            imageUrlList: List<String>,
            interval: Long,
            lifecycle: Lifecycle
        ) {
            var counter = 0
            imageDisposable?.dispose()
            imageDisposable = Observable.interval(0, interval, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Once the holder has no adapter position the timer is disposed, though the
                    // current tick still runs to the end.
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        imageDisposable?.dispose()
                    }
                    imageUrlList.getOrNull(counter)?.let {
                        showNextImage(
                            PrefManager.getInstance(itemView.context).epgImageUrl + it,
                            lifecycle
                        )

                        // Wraps back to the first image after the last index instead of running
                        // past the list.
                        if (counter >= imageUrlList.lastIndex) {
                            counter = 0
                        } else {
                            counter++
                        }
                    }

                }, { Timber.e(it) })
        }

        /**
         * Loads one image and shows it in the switcher. The channel-logo flag selects centred,
         * padded, fit-centre display; otherwise the image is cropped to fill.
         */
        protected fun showNextImage(
            imageUrl: String,
            lifecycle: Lifecycle,
            isChannelLogo: Boolean = false
        ) {

            // Both children are configured because the switcher puts the next image into whichever
            // child is not current.
            if (isChannelLogo) {
                (imageSwitcher.currentView as? ImageView)?.apply {
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    setPadding(30, 0, 30, 0)
                }
                (imageSwitcher.nextView as? ImageView)?.apply {
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    setPadding(30, 0, 30, 0)
                }
            } else {
                (imageSwitcher.currentView as? ImageView)?.apply {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    setPadding(0, 0, 0, 0)
                }
                (imageSwitcher.nextView as? ImageView)?.apply {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    setPadding(0, 0, 0, 0)
                }
            }

            // A non-empty URL gets a fixed width query. An empty one clears the children, installs
            // a fresh factory and hides the switcher entirely.
            val imUrl = if (imageUrl.isNotEmpty()) {
                imageUrl + "?width=412"
            } else {
                imageSwitcher.removeAllViews()
                val context = imageSwitcher.context
                imageSwitcher.setFactory(getFactory(context, ImageView.ScaleType.CENTER_CROP))
                imageSwitcher.visibility = View.GONE
                ""
            }
            // Nothing is loaded once the hosting Activity is finishing.
            if ((adapter?.context as? Activity)?.isFinishing == true) return
            if (imUrl.isNotEmpty()) {
                // Loads only with a context Glide accepts while the lifecycle is RESUMED;
                // otherwise the cycling timer is stopped and stays stopped until the next bind.
                if (Util.isValidContextForGlide(itemView.context) &&
                    lifecycle.currentState == Lifecycle.State.RESUMED
                ) {
                    val options = if (isChannelLogo) {
                        RequestOptions.fitCenterTransform()
                    } else {
                        // Crops to the switcher's current pixel size and keeps the top of the
                        // picture.
                        RequestOptions.bitmapTransform(
                            CropTransformation(
                                imageSwitcher.width,
                                imageSwitcher.height,
                                CropTransformation.CropType.TOP
                            )
                        )
                    }
                    // Captured now and compared when the image arrives, since a rebind may happen
                    // while Glide is still loading.
                    val generation = bindGeneration
                    Glide.with(itemView.context)
                        .load(imUrl)
                        .skipMemoryCache(true)
                        .apply(options)
                        .into(object : CustomTarget<Drawable>() {
                            override fun onLoadCleared(placeholder: Drawable?) {
                            }

                            override fun onLoadFailed(errorDrawable: Drawable?) {

                            }

                            override fun onResourceReady(
                                resource: Drawable,
                                transition: Transition<in Drawable>?
                            ) {
                                // Images requested for an earlier bind are ignored.
                                if (generation != bindGeneration) return
                                // The switcher is made visible before the swap; setImageDrawable
                                // fills the next child and switches to it with the configured
                                // animation.
                                imageSwitcher.visibility = View.VISIBLE
                                imageSwitcher.setImageDrawable(resource)
                            }
                        })
                } else {
                    imageDisposable?.dispose()
                }
            }
        }

        /**
         * Builds the header line from the widget's time type. Next and Previous insert the
         * program's formatted start time into a string resource, Time formats the start date, and
         * null, Unknown or a missing entry for Time give an empty string.
         */
        protected fun getHeaderText(
            context: Context,
            widget: Widget,
            programEntry: ProgramEntry.Epg?
        ): String {
            return when (widget.timeType) {
                null -> ""
                EEpgWidgetTime.Now -> context.getString(R.string.now_on)
                EEpgWidgetTime.Next -> String.format(
                    context.getString(R.string.soon_on_v2),
                    programEntry?.startTimeFormatted
                )
                EEpgWidgetTime.Previous -> String.format(
                    context.getString(R.string.previously_on_v2),
                    programEntry?.startTimeFormatted
                )
                EEpgWidgetTime.Time -> programEntry?.let {
                    Util.getWidgetFormattedTime(context, it.startDate.time)
                } ?: return ""
                EEpgWidgetTime.Unknown -> ""
            }
        }


    }
}
