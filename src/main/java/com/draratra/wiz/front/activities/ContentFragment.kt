/*
 * Base for the app's pages, each supplying a layout and, if it wants one, an action-bar menu
 * resource. The lifecycle fills its state in order: onAttach keeps the context, onCreate asks for
 * an options menu only when a menu resource exists, onCreateView inflates the layout into
 * rootView, and onCreateOptionsMenu keeps the menu so the progress item can be toggled later. It
 * also implements IContentFragment, so presenters show dialogs, toasts and clipboard confirmations
 * and swap pages through it instead of through the fragment class.
 */
package com.draratra.wiz.front.activities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.draratra.wiz.R

/**
 * A page of a [BackMenuActivity]: its layout, its action-bar menu, and what its presenters ask of it.
 */
abstract class ContentFragment : Fragment(), IContentFragment {

    /**
     * Set in onAttach; showToastMessage reads it, so toasts need the fragment to have been
     * attached.
     */
    @JvmField
    protected var mContext: Context? = null

    var rootView: View? = null

    /**
     * Kept from onCreateOptionsMenu even when no menu was inflated; until then it is null and the
     * progress calls do nothing.
     */
    private var actionBarMenu: Menu? = null

    protected abstract fun getLayoutResId(): Int

    /**
     * 0 when the page has no action-bar menu.
     */
    open fun getActionBarMenuResId(): Int = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu is never invoked, so pages returning 0 get no menu
        // and actionBarMenu stays null.
        setHasOptionsMenu(getActionBarMenuResId() != 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(getLayoutResId(), container, false)
        return rootView
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (getActionBarMenuResId() != 0) {
            inflater.inflate(getActionBarMenuResId(), menu)
        }
        actionBarMenu = menu
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun replaceContentFragment(
        fragmentClass: Class<out ContentFragment>,
        bundle: Bundle?,
        addToBackStack: Boolean,
        animation: BackMenuActivity.PageTransitionAnimation
    ) {
        // Builds the page by reflection, so the class needs a public no-argument constructor; tag
        // is passed as null and containerId as 0.
        replaceContentFragment(fragmentClass.newInstance(), bundle, addToBackStack, animation, null, 0)
    }

    override fun replaceContentFragment(
        fragment: ContentFragment,
        bundle: Bundle?,
        addToBackStack: Boolean,
        animation: BackMenuActivity.PageTransitionAnimation,
        tag: String?,
        containerId: Int
    ) {
        (activity as? BackMenuActivity)?.replaceContentFragment(fragment, bundle, addToBackStack, animation, tag, containerId)
    }

    override fun show2BtnMessageDialog(
        titleId: Int,
        messageId: Int,
        posBtn: Int,
        negBtn: Int,
        posAction: DialogInterface.OnClickListener,
        negAction: DialogInterface.OnClickListener
    ) {
        // requireContext throws if the fragment is not attached, so this can only be called while
        // the page is attached.
        AlertDialog.Builder(requireContext())
            .setTitle(titleId)
            .setMessage(messageId)
            .setPositiveButton(posBtn, posAction)
            .setNegativeButton(negBtn, negAction)
            .show()
    }

    fun show1BtnMessageDialog(title: String, message: String, action: DialogInterface.OnClickListener) {
        AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, action)
            .show()
    }

    override fun showToastMessage(messageId: Int) {
        showToastMessage(getString(messageId))
    }

    override fun showToastMessage(message: String) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show()
    }

    override fun showActionBarProgressBar() {
        // Only has an effect on menus that contain menu_progress; otherwise findItem gives null
        // and the call is skipped.
        actionBarMenu?.findItem(R.id.menu_progress)?.isVisible = true
    }

    override fun hideActionBarProgressBar() {
        actionBarMenu?.findItem(R.id.menu_progress)?.isVisible = false
    }

    override fun addToClipboard(label: String, text: CharSequence, confirmation: String) {
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
        showToastMessage(confirmation)
    }

    fun dismissKeyboard() {
        // With nothing focused there is no window token to pass, so the method returns without
        // hiding anything.
        val view = activity?.currentFocus ?: return
        (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }
}
