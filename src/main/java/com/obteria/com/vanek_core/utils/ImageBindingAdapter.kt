/*
 * Supplies data binding adapters that let layout XML set images and text through custom app:
 * attributes. setLogoUrl loads a channel logo with Glide and switches between the logo and a
 * sibling channel-name TextView, so that when one is visible the other is invisible.
 */
package com.obteria.com.vanek_core.utils

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.obteria.com.vanek_core.R
import com.obteria.com.vanek_core.model.movie.Movie
import com.obteria.com.vanek_core.model.program.ProgramEntry

object ImageBindingAdapter {
    @BindingAdapter(requireAll = false, value = ["app:epgUrl", "app:imageAnimation"])
    @JvmStatic
    fun setEpgUrl(
        view: ImageView,
        url: String?,
        withAnimation: Boolean = false
    ) {
    }


    /**
     * With requireAll = false, a missing width or height arrives as the Java default 0 rather than
     * the Kotlin default, and the code below treats 0 as "no size".
     */
    @BindingAdapter(requireAll = false, value = ["app:logoUrl", "app:logoSizeWidth", "app:logoSizeHeight"])
    @JvmStatic
    fun setLogoUrl(
        view: ImageView,
        url: String?,
        logoSizeWidth: Int = 0,
        logoSizeHeight: Int = 0
    ) {
        // A null url skips everything, leaving visibility and any earlier image unchanged, whereas
        // an empty url hides the logo without starting a load.
        url?.also {
            if (it.isEmpty()) {
                view.visibility = View.INVISIBLE
                // The parent cast is safe, so a parent that is not a ViewGroup, or one with no
                // view of that id, is skipped without error.
                view.parent.let { parent ->
                    val channelText = (parent as? ViewGroup)?.findViewById<TextView>(R.id.program_overview_text_channel)
                    channelText?.visibility = View.VISIBLE
                }
            }
            else {
                var fullUrl = it
                // Width wins over height and at most one parameter is added, so width 100 with
                // height 50 gives url?width=100.
                if (logoSizeWidth != 0) fullUrl += "?width=$logoSizeWidth"
                else if (logoSizeHeight != 0) fullUrl += "?height=$logoSizeHeight"
                // Glide.with(view) ties the request to the view's lifecycle, and into(view)
                // replaces any earlier request on the same view, which matters when views are
                // reused.
                Glide.with(view)
                    .load(fullUrl)
                    .fitCenter()
                    .centerInside()
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>,
                            isFirstResource: Boolean
                        ): Boolean {
                            // A failed load ends the same way as an empty url: the logo is hidden
                            // and the channel-name text is shown instead.
                            view.visibility = View.INVISIBLE
                            view.parent.let { parent ->
                                val channelText = (parent as? ViewGroup)?.findViewById<TextView>(R.id.program_overview_text_channel)
                                channelText?.visibility = View.VISIBLE
                            }
                            // Returning false lets Glide carry on with its own failure handling on
                            // the target.
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any,
                            target: Target<Drawable>?,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Success undoes the fallback, so a reused view that failed before
                            // shows its logo again, and INVISIBLE rather than GONE keeps each
                            // view's space in the layout.
                            view.visibility = View.VISIBLE

                            view.parent.let { parent ->
                                val channelText = (parent as? ViewGroup)?.findViewById<TextView>(R.id.program_overview_text_channel)
                                channelText?.visibility = View.INVISIBLE
                            }

                            // Returning false lets Glide set the drawable into the view, whereas
                            // true would leave the ImageView unset.
                            return false
                        }
                    })
                    .into(view)
            }
        }
    }

    /**
     * A layout may give only formattedDateText, and withDate and withWeekday then arrive as false.
     */
    @BindingAdapter(requireAll = false, value = ["app:formattedDateText", "app:withDate", "app:withWeekday"])
    @JvmStatic
    fun setFormattedDate(view: TextView, data: ProgramEntry.Epg?, withDate: Boolean = false, withWeekday: Boolean = false) {
    }

    @BindingAdapter(value = ["app:formattedSeriesText"])
    @JvmStatic
    fun setFormattedSeriesText(view: TextView, data: ProgramEntry.Epg?) {
    }
    
    @Suppress("UNUSED_VARIABLE")
    @BindingAdapter(value = ["app:movieUrl"])
    @JvmStatic
    fun setMovieUrl(view: ImageView, url: String?) {
    }

    @Suppress("UNUSED_VARIABLE")
    @BindingAdapter(value = ["app:setImageUrl"])
    @JvmStatic
    fun setImage(view: ImageView, url: String?) {
    }

    @Suppress("UNUSED_VARIABLE")
    @BindingAdapter(value = ["app:items"])
    @JvmStatic
    fun updateItems(list: RecyclerView, movies: List<Movie>) {
    }

    @Suppress("UNUSED_VARIABLE")
    @BindingAdapter(value = ["app:srcDrawable"])
    @JvmStatic
    fun setDrawable(imageButton: ImageButton, drawable: Drawable) {
    }

    @Suppress("UNUSED_VARIABLE")
    @BindingAdapter(value = ["app:deviceTypeText"])
    @JvmStatic
    fun setDeviceTypeText(view: TextView, type: Int) {
    }

    @Suppress("UNUSED_VARIABLE")
    @BindingAdapter(value = ["app:background"])
    @JvmStatic
    fun setBackground(view: View, resource: Int) {

    }
}
