/*
 * Shows a programme's images in a swipeable pager with an "n of total" label. The programme comes
 * from the activity's SharedProgramViewModel and is handed to a ProgramDetailViewModel scoped to
 * this fragment. That view model's images list drives the pager: each emission builds full URLs
 * from the stored image base URL, installs a new ImageAdapter and jumps to the start position
 * taken from the arguments. ImageAdapter loads each URL into a full-size ImageView with Glide.
 */
package com.obteria.tvfellow.programoverview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.viewmodel.all.SharedProgramViewModel
import com.obteria.com.vanek_core.viewmodel.mobile.ProgramDetailViewModel
import com.obteria.tvfellow.R
import com.obteria.tvfellow.utils.BaseFragment

/**
 * The images of the programme shown in the detail (SharedProgramViewModel), one per page, from
 * the given one on.
 */
class ImageCarouselFragment : BaseFragment() {

    companion object {
        private const val POSITION_KEY = "position"

        fun newInstance(currImagePos: Int) = ImageCarouselFragment().apply {
            arguments = Bundle().apply { putInt(POSITION_KEY, currImagePos) }
        }
    }

    private lateinit var programDetailViewModel: ProgramDetailViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.image_carousel_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initSupportActionBar(view.findViewById<Toolbar>(R.id.toolbar))
        showBackArrowInToolbar()

        val sharedProgramViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(SharedProgramViewModel::class.java)
        // Scoped to this fragment, so the loaded images go away with it, while the shared
        // programme stays in the activity.
        programDetailViewModel = ViewModelProvider(this, viewModelFactory).get(ProgramDetailViewModel::class.java)

        val positionText = view.findViewById<TextView>(R.id.imagePositionText)
        val pager = view.findViewById<ViewPager2>(R.id.imagePager)
        val imageBaseUrl = PrefManager.getInstance(requireContext()).epgImageUrl
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // One-based: page 0 of 3 images reads as 1 of 3. Before an adapter is set, the
                // total is 0.
                positionText.text = getString(R.string.image_position, position + 1, pager.adapter?.itemCount ?: 0)
            }
        })
        // Attached before the programme is handed over at the end of this method. Each image path
        // is appended to the base URL by plain string concatenation, and a null list gives no
        // pages. The programme and its channel must both be present, or no images are requested
        // and the pager stays empty.
        programDetailViewModel.images.observe(viewLifecycleOwner) { images ->
            val urls = images.orEmpty().map { imageBaseUrl + it }
            pager.adapter = ImageAdapter(urls)
            if (urls.isNotEmpty()) {
                // Clamped to the list: position 5 with 3 images opens the last page, index 2. The
                // empty check is needed because coerceIn(0, -1) throws on an empty range.
                pager.setCurrentItem(requireArguments().getInt(POSITION_KEY).coerceIn(0, urls.size - 1), false)
            }
        }
        // The detail's programme, whose details carry the image list.
        sharedProgramViewModel.sharedData.value?.let { (entry, channel) ->
            if (entry != null && channel != null) programDetailViewModel.setData(channel, entry.epg)
        }
    }

    private class ImageAdapter(private val urls: List<String>) : RecyclerView.Adapter<ImageAdapter.ImageHolder>() {
        class ImageHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder =
            ImageHolder(ImageView(parent.context).apply {
                /**
                 * ViewPager2 requires its pages to fill it, so both dimensions must be
                 * match_parent.
                 */
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                scaleType = ImageView.ScaleType.FIT_CENTER
            })

        override fun onBindViewHolder(holder: ImageHolder, position: Int) {
            // Glide ties the request to the view, so a recycled holder drops the previous page's
            // load. A failed load shows noimage.
            Glide.with(holder.imageView).load(urls[position]).error(R.drawable.noimage).into(holder.imageView)
        }

        override fun getItemCount(): Int = urls.size
    }
}
