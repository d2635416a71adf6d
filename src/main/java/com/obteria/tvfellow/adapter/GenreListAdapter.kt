/*
 * Shows genres as tinted cards in a RecyclerView and passes taps to the supplied listener. When a
 * new list is submitted, the ListAdapter works out the row changes through GenreDiffCallback.
 * onCreateViewHolder inflates the card, and each holder's init tints it once. onBindViewHolder
 * then sets the title and click target for whichever genre now occupies the row.
 */
package com.obteria.tvfellow.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.model.movie.Genre
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R

class GenreListAdapter(private val genreClickListener: OnGenreClickListener) :
    ListAdapter<Genre, GenreListAdapter.GenreListItemViewHolder>(GenreListAdapter.GenreDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenreListItemViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view =
            layoutInflater.inflate(R.layout.round_corner_card_item, parent, false)
        return GenreListItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: GenreListItemViewHolder, position: Int) {
        val currentItem = getItem(position)
        holder.bindData(currentItem, genreClickListener)
    }

    class GenreListItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Both lookups are nullable, so a layout without these ids leaves the field null and the
         * safe calls below do nothing.
         */
        var textTitle: TextView? = itemView.findViewById(R.id.textTitle)
        var cardView: CardView? = itemView.findViewById(R.id.cardview)

        init {
            // The tint is applied once per holder, not per bind, so recycled holders keep the
            // accent color read at creation.
            cardView?.setCardBackgroundColor(ColorManager.accent())
        }

        fun bindData(genre: Genre, clickListener: OnGenreClickListener) {
            // The listener is replaced on every bind so a recycled view reports the genre it
            // currently shows.
            itemView.setOnClickListener {
                clickListener.onGenreClickListener(genre)
            }
            textTitle?.text = genre.name
        }
    }

    class GenreDiffCallback : DiffUtil.ItemCallback<Genre>() {
        override fun areItemsTheSame(oldItem: Genre, newItem: Genre): Boolean {
            // Matching ids mark the same row, so a renamed genre updates in place instead of being
            // removed and inserted.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Genre, newItem: Genre): Boolean {
            // Content equality rests on Genre's own equals.
            return oldItem == newItem
        }
    }
}
