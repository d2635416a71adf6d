/*
 * Shows a picture widget inside a FlexibleAdapter list: either one image or a timed slideshow of
 * images in an ImageSwitcher, with an optional caption footer. getLayoutRes picks a layout from
 * the widget's row size, and createViewHolder turns that layout into ViewHolder or ViewHolder2.
 * Both holders share PictureWidgetViewHolder's image logic. Its bindData chooses which image names
 * to show, showImageList steps through them on an Rx interval, and showNextImage loads each one
 * with Glide into the switcher. Interval subscriptions are kept in the holder's disposables and
 * released in unbindViewHolder, so a recycled holder stops cycling the previous widget's images.
 */
package com.obteria.tvfellow.programoverview

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ViewSwitcher

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.obteria.com.vanek_core.R
import com.obteria.com.vanek_core.databinding.WidgetPicture11Binding
import com.obteria.com.vanek_core.databinding.WidgetPicture12Binding
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.menu.ActionType
import com.obteria.com.vanek_core.model.menu.Widget
import com.obteria.com.vanek_core.ui.widgets.BaseWidget
import com.obteria.com.vanek_core.ui.widgets.BaseWidgetViewHolder
import com.obteria.com.vanek_core.ui.widgets.WidgetViewData
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.RecyclerAdapter

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

import java.util.concurrent.TimeUnit

import timber.log.Timber

class PictureWidget constructor(
    private val widgetViewData: WidgetViewData): BaseWidget<PictureWidget.ViewHolder>(widgetViewData) {

    /**
     * Row size 1 gives the 1_1 layout and 2 gives the 1_2 layout. Any other value, such as 0 or 3,
     * falls back to 1_1.
     */
    override fun getLayoutRes(): Int {
        when (widgetViewData.widgetLayoutSpec.rowSize) {
            1 -> {
                return R.layout.widget_picture_1_1
            }
            2 -> {
                return R.layout.widget_picture_1_2
            }
            else -> {
                return R.layout.widget_picture_1_1
            }
        }
    }

    override fun createViewHolder(
        view: View?,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?): FlexibleViewHolder {

        // layoutRes is the value getLayoutRes returns, so the holder class always matches the
        // layout that was inflated. The binding type of DataBindingUtil.bind is inferred from the
        // holder's constructor parameter. view must be non-null and adapter must be a
        // RecyclerAdapter, or the !! or the cast throws.
        return when (layoutRes) {
            R.layout.widget_picture_1_1 -> {
                ViewHolder(
                    DataBindingUtil.bind(view!!)!!,
                    widgetViewData,
                    view,
                    adapter as RecyclerAdapter<*>)
            }
            R.layout.widget_picture_1_2 -> {
                ViewHolder2(
                    DataBindingUtil.bind(view!!)!!,
                    widgetViewData,
                    view,
                    adapter as RecyclerAdapter<*>)
            }
            else -> {
                ViewHolder(
                    DataBindingUtil.bind(view!!)!!,
                    widgetViewData,
                    view,
                    adapter as RecyclerAdapter<*>)
            }
        }
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
        holder: FlexibleViewHolder?,
        position: Int,
        payloads: List<Any?>?) {

        // Both holder kinds end up in PictureWidgetViewHolder.bindData. data is the widget's
        // BehaviorSubject taken from BaseWidget. Holders of any other type are left unbound.
        when (holder) {
            is ViewHolder -> {
                holder.bindData(widgetViewData, position, data)
            }
            is ViewHolder2 -> {
                holder.bindData(widgetViewData, position, data)
            }
        }
    }

    override fun onViewAttached(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?, holder: FlexibleViewHolder?, position: Int) {
        super.onViewAttached(adapter, holder, position)
    }

    override fun unbindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?, holder: FlexibleViewHolder?, position: Int) {
        super.unbindViewHolder(adapter, holder, position)
        Timber.e("unbindViewHolder")

        (holder as? PictureWidgetViewHolder)?.let {
            // Clearing stops every interval subscription created by showImageList, and the
            // composite can still be used by the next bind. imageDisposable was also added to this
            // composite, so disposing it again below has no further effect.
            it.compositeDisposable.clear()
        }

        (holder as? PictureWidgetViewHolder)?.let {
            it.imageDisposable?.dispose()
        }
    }

    override fun onViewDetached(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?, holder: FlexibleViewHolder?, position: Int) {
        super.onViewDetached(adapter, holder, position)
        Timber.e("onViewDetached")
    }

    abstract class PictureWidgetViewHolder(
        selectorRoot: LinearLayout,
        widgetRoot: ConstraintLayout,
        widgetViewData: WidgetViewData,
        view: View?,
        adapter: RecyclerAdapter<*> )
        : BaseWidgetViewHolder(selectorRoot, widgetRoot, widgetViewData, view, adapter) {

        /**
         * Holds the current slideshow subscription so that a rebind or a new list can dispose it
         * before another one starts.
         */
        var imageDisposable: Disposable? = null
        /**
         * Assigned by each subclass's init block, which runs before any bindData call. Reading it
         * earlier would throw.
         */
        lateinit var imageSwitcher: ImageSwitcher
        lateinit var imageLoadingProgressbar: ProgressBar
        val compositeDisposable = CompositeDisposable()

        /**
         * ImageSwitcher calls this factory to create its two child ImageViews. Each child fills
         * the switcher's frame with the given scale type.
         */
        private fun getFactory(context: Context, scaleType: ImageView.ScaleType): ViewSwitcher.ViewFactory {
            return ViewSwitcher.ViewFactory {
                val imageView = ImageView(context)
                imageView.scaleType = scaleType
                imageView.layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                imageView
            }
        }

        /**
         * Subclasses call this right after assigning imageSwitcher. The switcher stays invisible
         * until the first image arrives, and the first image is shown without playing the fade.
         */
        protected fun initImageSwitcher(imageSwitcher: ImageSwitcher) {
            with(imageSwitcher) {
                setFactory(getFactory(context, ImageView.ScaleType.CENTER_CROP))
                visibility = View.INVISIBLE
                inAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in)
                outAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out)
            }
            imageSwitcher.setAnimateFirstView(false)
        }

        private var isFirstImage = true
        override fun bindData(
            widgetViewData: WidgetViewData,
            position: Int,
            data: BehaviorSubject<Resource<*>>) {

            super.bindData(widgetViewData, position, data)

            // Stops any slideshow from a previous bind before the switcher is reset, so old image
            // names are not pushed into the reused views.
            imageDisposable?.dispose()
            with(imageSwitcher) {
                visibility = View.INVISIBLE
                // reset hides both children and makes the switcher treat the next image as its
                // first.
                reset()

                setAnimateFirstView(false)

                // Code 1 uses fades, while 2 and 3 use the app's slide animation pairs. A null
                // code or any other value keeps whatever animations were set last, either the
                // fades from initImageSwitcher or those from an earlier bind.
                widgetViewData.widget.animation?.let {
                    when (it) {
                        1 -> {
                            inAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in)
                            outAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out)
                        }
                        2 -> {
                            inAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_right)
                            outAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_left)
                        }
                        3 -> {
                            inAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_top)
                            outAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom)
                        }
                    }
                }
            }

            // OpenChannel widgets show their configured images only once data holds a value whose
            // payload is ChannelData. Otherwise they show the action's notAvailableImage, or the
            // no-image name if that is null. action is non-null in the else branch because its
            // type matched OpenChannel.
            if (widgetViewData.widget.action?.type == ActionType.OpenChannel) {
                var channelData = data.value?.data as? ChannelData
                if (data.hasValue() && channelData != null) {

                    // More than one image starts a slideshow. The interval defaults to 10000 ms
                    // when imageRefreshInterval is null.
                    if ((widgetViewData.widget.images?.size ?: 0) > 1) {
                        widgetViewData.widget.images?.let {
                            showImageList(it, widgetViewData.widget.imageRefreshInterval?.toLong() ?:10000)
                        } ?: run {
                            showNextImage("nestak_no_image")
                        }

                    } else {
                        // With zero or one image, the first name is shown, or the no-image name if
                        // the list is empty or null.
                        showNextImage(widgetViewData.widget.images?.getOrNull(0) ?: "nestak_no_image")
                    }
                } else {
                    showNextImage(widgetViewData.widget.action!!.notAvailableImage ?: "nestak_no_image")
                }

            } else {
                // For other actions, a null or empty image list shows nothing, so the switcher
                // stays invisible after the reset above.
                widgetViewData.widget.images?.let {
                    if (it.size > 1) {
                        showImageList(it, widgetViewData.widget.imageRefreshInterval?.toLong() ?:10000)
                    } else if (it.size == 1) {
                        showNextImage(it.first())
                    }
                }
            }
        }

        /**
         * i lives in this call and is shared only by this subscription's ticks. The initial delay
         * of 0 makes the first image appear at once. For example, with 3 names and 10000 ms, ticks
         * at 0, 10, 20 and 30 s show indexes 0, 1, 2 and then 0 again.
         */
        private fun showImageList(imageUrlList: List<String>, interval: Long) {
            var i = 0
            imageDisposable?.dispose()
            imageDisposable = Observable.interval(0, interval, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // An adapterPosition of -1 means the holder is no longer tied to an adapter
                    // item, so the slideshow stops.
                    if(adapterPosition == -1) {
                        imageDisposable?.dispose()
                    }
                    imageUrlList.getOrNull(i)?.let {
                        showNextImage(it)
                        // Wraps back to the first image after the last one. With a 1-element list,
                        // i simply stays at 0.
                        if (i >= imageUrlList.lastIndex)
                            i = 0
                        else
                            i++
                    }
                }, { it -> Timber.e(it) }).addTo(compositeDisposable)
        }

        /**
         * Builds the URL as the stored localImageUrl prefix, then the name, then "?width=412". For
         * example, "logo.png" becomes "<prefix>logo.png?width=412".
         */
        protected fun showNextImage(imageUrl: String) {
            var imageFullUrl = String()
            if (imageUrl.isNotEmpty()) {
                val ss = PrefManager.getInstance(selectorRoot.context).localImageUrl
                imageFullUrl = ss +
                    imageUrl +
                    "?width=${412}"
            } else {
                // removeAllViews drops both children, so the factory is set again to recreate them
                // before the switcher is hidden with GONE.
                imageSwitcher.removeAllViews()
                imageSwitcher.setFactory(getFactory(imageSwitcher.context, ImageView.ScaleType.CENTER_CROP))
                imageSwitcher.visibility = View.GONE
            }

            if (imageFullUrl.isNotEmpty()) {
                // skipMemoryCache(true) makes every load bypass Glide's memory cache, so slideshow
                // frames are fetched from the disk cache or the network each time. Either outcome
                // reveals the switcher and hides the progress bar.
                Glide.with(selectorRoot).load(imageFullUrl).skipMemoryCache(true).error(R.drawable.nestak_no_image)
                    .into(object : SimpleTarget<Drawable>() {
                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            with(imageSwitcher) {
                                // setImageDrawable puts the image into the hidden child and
                                // switches to it, which plays the in and out animations chosen in
                                // bindData.
                                setImageDrawable(resource)
                                visibility = View.VISIBLE
                                imageLoadingProgressbar.visibility = View.INVISIBLE
                            }
                        }

                        // The error drawable is shown with CENTER_INSIDE on both children so that
                        // it is not cropped. Those children keep that scale type until the factory
                        // recreates them.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)

                            with(imageSwitcher) {
                                (currentView as? ImageView)?.setScaleType(ImageView.ScaleType.CENTER_INSIDE)
                                (nextView as? ImageView)?.setScaleType(ImageView.ScaleType.CENTER_INSIDE)
                                setImageDrawable(errorDrawable)
                                visibility = View.VISIBLE
                                imageLoadingProgressbar.visibility = View.INVISIBLE
                            }
                        }
                    })
            }
        }
    }

    /**
     * Holder for the 1_1 layout. It wires the binding's switcher and progress bar into the shared
     * base before setting them up.
     */
    class ViewHolder(
        private var itemBinding: WidgetPicture11Binding,
        widgetViewData: WidgetViewData,
        view: View?,
        adapter: RecyclerAdapter<*>): PictureWidgetViewHolder(itemBinding.selectorRoot, itemBinding.widgetRoot, widgetViewData, view, adapter) {

        /**
         * colors is read once when the holder is created, so colors from later binds are not
         * applied. widget is refreshed on every bind.
         */
        private val colors = widgetViewData.colors
        private lateinit var widget: Widget

        init {
            imageSwitcher = itemBinding.image
            imageLoadingProgressbar = itemBinding.imageLoadingProgressbar
            initImageSwitcher(imageSwitcher)

            with(itemBinding) {
                widgetRoot.setBackgroundColor(colors._backColor)
                itemBinding.widgetBottomTextView.upperText.setTextColor(colors._footerForeColor)
                itemBinding.widgetBottomTextView.bottomText.setTextColor(colors._footerForeColor)

                // In this layout the upper footer text is always hidden, and only the caption line
                // is used.
                itemBinding.widgetBottomTextView.upperText.visibility = View.INVISIBLE
            }
        }

        override fun bindData(
            widgetViewData: WidgetViewData,
            position: Int,
            data: BehaviorSubject<Resource<*>>) {

            super.bindData(widgetViewData, position, data)

            widget = widgetViewData.widget

            // An empty or null caption hides the whole footer. Otherwise the caption is shown in
            // the bottom text.
            if (widget.caption.isNullOrEmpty()) {
                itemBinding.widgetFooterLayout.widgetFooterRoot.visibility = View.GONE
                itemBinding.widgetBottomTextView.bottomText.visibility = View.INVISIBLE
            } else {
                itemBinding.widgetFooterLayout.widgetFooterRoot.visibility = View.VISIBLE
                itemBinding.widgetBottomTextView.bottomText.visibility = View.VISIBLE
                itemBinding.widgetBottomTextView.bottomText.text = widget.caption
            }
        }
    }

    /**
     * Holder for the 1_2 layout. It behaves like ViewHolder, except that upperText visibility is
     * left as the layout defines it.
     */
    class ViewHolder2(
        private var itemBinding: WidgetPicture12Binding,
        widgetViewData: WidgetViewData,
        view: View?,
        adapter: RecyclerAdapter<*> ) : PictureWidgetViewHolder(itemBinding.selectorRoot, itemBinding.widgetRoot, widgetViewData, view, adapter) {

        private val colors = widgetViewData.colors
        private lateinit var widget: Widget

        init {
            imageSwitcher = itemBinding.image
            imageLoadingProgressbar = itemBinding.imageLoadingProgressbar
            initImageSwitcher(imageSwitcher)

            with(itemBinding) {
                widgetRoot.setBackgroundColor(colors._backColor)
                itemBinding.widgetBottomTextView.upperText.setTextColor(colors._footerForeColor)
                itemBinding.widgetBottomTextView.bottomText.setTextColor(colors._footerForeColor)
            }
        }

        override fun bindData(
            widgetViewData: WidgetViewData,
            position: Int,
            data: BehaviorSubject<Resource<*>>) {

            super.bindData(widgetViewData, position, data)

            widget = widgetViewData.widget

            // Same caption rule as ViewHolder: an empty or null caption hides the footer, and
            // otherwise the caption is shown.
            if (widget.caption.isNullOrEmpty()) {
                itemBinding.widgetFooterLayout.widgetFooterRoot.visibility = View.GONE
                itemBinding.widgetBottomTextView.bottomText.visibility = View.INVISIBLE
            } else {
                itemBinding.widgetFooterLayout.widgetFooterRoot.visibility = View.VISIBLE
                itemBinding.widgetBottomTextView.bottomText.visibility = View.VISIBLE
                itemBinding.widgetBottomTextView.bottomText.text = widget.caption
            }
        }
    }
}
