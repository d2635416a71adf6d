/*
 * Shows a modal menu over a tinted backdrop, with a title, a message, an optional "don't show
 * again" checkbox and a column or row of action buttons. Callers configure it through show, which
 * stores the texts, buttons, orientation and checkbox option in fields and then adds the fragment
 * to a container. onCreateView later reads those fields to build the views, so show must set them
 * first. On every click the ticked checkbox's action runs when its target matches, along with the
 * button's own action, and close removes the fragment when the button asks for it.
 */
package com.obteria.tvfellow.ui_extension

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.core.graphics.ColorUtils
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.model.MessageBoxModel.CheckBoxOption
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.com.vanek_core.viewmodel.tv.ContextMenuViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import com.obteria.tvfellow.adapter.ListAdapter
import com.obteria.tvfellow.databinding.ContextMenuBinding
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import timber.log.Timber

/**
 * T is the payload type of list items, and onItemClick treats that payload as a
 * ContextMenuActionButton.
 */
open class BaseContextMenu<T> : Fragment(), FlexibleAdapter.OnItemClickListener {
    private val TAG = javaClass.simpleName

    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory
    private var playerViewModel: PlayerViewModel? = null

    /**
     * When true, buttons are stacked full width; when false, they sit in a right-aligned
     * horizontal row.
     */
    private var vertical = true

    // You can call the objects of this class through the dependency injection.
    @Inject
    lateinit var streamingManager: StreamingManager

    private var adapter: ListAdapter<ContextMenuItemView<T>>? = null
    private lateinit var contextMenuViewModel: ContextMenuViewModel
    private var showTogglePlayer: Boolean = false
    private var title = ""
    private var message = ""
    private var listItemViews: List<ContextMenuItemView<T>>? = null
    private var buttons: List<ContextMenuActionButton>? = null
    /**
     * A non-null option makes the checkbox visible and lets its action run on clicks.
     */
    private var checkBoxOption: CheckBoxOption? = null

    private var buttonListSubject: PublishSubject<List<ContextMenuActionButton>> = PublishSubject.create()

    private lateinit var binding: ContextMenuBinding

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        Log.e(TAG, "onCreateView")
        // PlayerViewModel is scoped to the activity, so it is shared with other fragments there.
        // ContextMenuViewModel is scoped to this fragment alone. viewModelFactory must be injected
        // before this point, or the lateinit access throws.
        playerViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(PlayerViewModel::class.java)
        contextMenuViewModel = ViewModelProvider(this, viewModelFactory).get(ContextMenuViewModel::class.java)

        binding = DataBindingUtil.inflate(inflater, R.layout.context_menu, container, false)
        binding.lifecycleOwner = viewLifecycleOwner

        // Both texts were set in show, which turns a null argument into an empty string.
        binding.txtTitle.text = title
        binding.txtMessage.text = message

        binding.txtTitle.setTextColor(ColorManager.cellBackgroundText())
        binding.txtMessage.setTextColor(ColorManager.cellBackgroundText())
        val backgroundColor = ColorManager.cellBackground(true)
        binding.cardViewContainer.setBackgroundColor(backgroundColor)

        binding.dontShowAgainCheckBox.setTextColor(ColorManager.cellBackgroundText())
        binding.dontShowAgainCheckBox.setHintTextColor(ColorStateList.valueOf(ColorManager.cellBackgroundText()))
        binding.dontShowAgainCheckBox.highlightColor = ColorManager.cellBackgroundText()

        // An alpha of 150 out of 255 is roughly 59% opacity, which dims whatever lies behind the
        // menu.
        val bgAlphaOverlay = 150
        binding.contextMenuBackground.background = ColorDrawable(
                ColorUtils.setAlphaComponent(ColorManager.cellBackgroundText(true),
                        bgAlphaOverlay))
        // Tapping the backdrop closes the menu without running any button or checkbox action.
        binding.contextMenuBackground.setOnClickListener {
            close()
        }
        // The checkbox is made visible only here, and its label and initial ticked state come from
        // the option.
        checkBoxOption?.run {
            binding.dontShowAgainCheckBox.visibility = View.VISIBLE
            binding.dontShowAgainCheckBox.text = this.text
            binding.dontShowAgainCheckBox.isChecked = this.isCheckedPerDefault
        }
        if (vertical) {
            buttons?.forEach { actionButton ->
                val buttonText = actionButton.text

                // The container is passed only to resolve layout parameters; the button is
                // attached by the addView call below.
                val button = inflater.inflate(R.layout.button_borderless, container, false) as AppCompatButton
                // Each generated button gets a unique id, since they all come from the same
                // layout.
                button.id = View.generateViewId()
                button.text = buttonText
                button.setBackgroundColor(ColorManager.cellBackground())
                button.setTextColor(ColorManager.cellBackgroundText())
                button.setOnClickListener {
                    // A ticked "don't show again" box runs its action for the matching button, or for any button if none is set
                    if (checkBoxOption != null) {
                        if (binding.dontShowAgainCheckBox.isChecked) {
                            // For example, with activateActionString "OK" and buttons "OK" and
                            // "Cancel", a ticked box followed by Cancel runs only Cancel's action.
                            // A null target makes every button trigger the checkbox action.
                            if (checkBoxOption!!.activateActionString == buttonText ||
                                    checkBoxOption!!.activateActionString == null) {
                                checkBoxOption!!.data?.invoke()
                            }
                        }
                    }
                    // The button's own action runs after the checkbox action.
                    actionButton.data?.invoke()
                    // Passing closeAfterExecution as false keeps the menu open, so the button can
                    // be pressed again.
                    if (actionButton.closeAfterExecution) {
                        close()
                    }
                }
                val params = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT)
                params.setMargins(0, 0, 0, 0)
                button.layoutParams = params
                Timber.e("addview buttonText = ${buttonText}")
                binding.buttonContainer.addView(button)
            }
        } else {
            // This branch wraps each button to its text and aligns the row right. Unlike the
            // vertical branch, it sets no button background colour.
            binding.buttonContainer.orientation = LinearLayout.HORIZONTAL
            binding.buttonContainer.gravity = Gravity.RIGHT
            buttons?.forEach { actionButton ->
                val buttonText = actionButton.text
                val button = inflater.inflate(R.layout.button_borderless, container, false) as AppCompatButton
                button.id = View.generateViewId()
                button.text = buttonText

                val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
                params.gravity = Gravity.RIGHT
                button.layoutParams = params

                button.setTextColor(ColorManager.cellBackgroundText())
                button.setOnClickListener {
                    if (checkBoxOption != null) {
                        if (binding.dontShowAgainCheckBox.isChecked) {
                            // Same rule as the vertical branch: a ticked box runs its action for
                            // the matching button, or for any button when no target is set.
                            if (checkBoxOption!!.activateActionString == buttonText ||
                                checkBoxOption!!.activateActionString == null) {
                                checkBoxOption!!.data?.invoke()
                            }
                        }
                    }
                    actionButton.data?.invoke()
                    if (actionButton.closeAfterExecution) {
                        close()
                    }
                }
                binding.buttonContainer.addView(button)
            }
        }
        return binding.root
    }

    /**
     * The fields must be assigned before the transaction, because onCreateView reads them only
     * once the commit has run. The activity layout needs a message_fragment_container. A null
     * activity skips the transaction but still stores the arguments.
     */
    fun show(activity: FragmentActivity?, title: String?, message: String?, buttonList: List<ContextMenuActionButton>, vertical: Boolean = true, checkBoxOption: CheckBoxOption? = null) {
        this.title = title ?: ""
        this.message = message ?: ""
        this.vertical = vertical
        this.buttons = buttonList
        this.checkBoxOption = checkBoxOption
        activity?.supportFragmentManager?.beginTransaction()
            ?.setCustomAnimations(
                    android.R.anim.fade_in,
                    android.R.anim.fade_out
            )
            ?.add(R.id.message_fragment_container, this)
            ?.show(this)
            ?.commit()
    }

    /**
     * The listener is detached before removal. Without an activity nothing is removed.
     */
    private fun close() {
        adapter?.removeListener(this)
        activity?.supportFragmentManager?.beginTransaction()
                ?.remove(this)
                ?.commit()
    }

    /**
     * The item's payload is cast to ContextMenuActionButton, so list items must carry one or the
     * cast throws. Here the item's action runs before the checkbox action, the reverse of the
     * button path. Returning true marks the click as handled.
     */
    override fun onItemClick(view: View?, position: Int): Boolean {
        val item = adapter?.getItem(position)
        if (item is ContextMenuItemView<*>) {
            val button = item.data as ContextMenuActionButton
            button.data?.invoke()
            if (checkBoxOption != null) {
                if (binding.dontShowAgainCheckBox.isChecked) {
                    // List items are matched against the checkbox target by their label text.
                    if (checkBoxOption!!.activateActionString == item.text ||
                                        checkBoxOption!!.activateActionString == null ) {
                        checkBoxOption!!.data?.invoke()
                    }
                }
            }

            if (button.closeAfterExecution) {
                close()
            }
            return true
        }
        return false
    }

    /**
     * Wraps a payload and a label as one row of a FlexibleAdapter list.
     */
    class ContextMenuItemView<T>(val data: T, val text: String, private val isVertical: Boolean) : AbstractFlexibleItem<ContextMenuItemView.ContextMenuViewHolder>() {
        class ContextMenuViewHolder(view: View?, adapter: ListAdapter<*>, isVertical: Boolean) : FlexibleViewHolder(view, adapter) {
            /**
             * The view is looked up by R.id.button, and the calls below are null-safe if it is
             * absent.
             */
            var button : AppCompatButton? = view?.findViewById(R.id.button)

            init {
                button?.setTextColor(ColorManager.cellBackgroundText())
                // The white background is tinted with the accent colour through
                // backgroundTintList.
                button?.setBackgroundColor(Color.WHITE)
                button?.backgroundTintList = ColorStateList.valueOf(ColorManager.accent())
            }
        }

        override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
                                    holder: ContextMenuViewHolder?,
                                    position: Int,
                                    payloads: MutableList<Any>?) {
            holder?.button?.text = text
        }

        override fun createViewHolder(view: View?, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?): ContextMenuViewHolder {
            // The adapter must be a ListAdapter, or this cast throws.
            return ContextMenuViewHolder(view, adapter as ListAdapter<*>, isVertical)
        }

        /**
         * Items compare equal on text alone, ignoring data and orientation.
         */
        override fun equals(other: Any?): Boolean {
            return if (other is ContextMenuItemView<*>) {
                other.text == this.text
            } else {
                false
            }
        }

        /**
         * Rows use the same layout as the buttons built in onCreateView.
         */
        override fun getLayoutRes(): Int {
            return R.layout.button_borderless
        }
    }
}
