/*
 * Builds every screen's toolbar and side menu list in onCreate, then sets the toolbar's navigation
 * either to a menu toggle or to an Up arrow that goes back. Menu entries start settings or pairing
 * as separate activities, or push a page onto this activity's back stack. The Up button and the
 * back key follow the same rules.
 */
package com.draratra.wiz.front.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import com.draratra.wiz.R
import com.draratra.wiz.front.activities.AboutWiz.AboutWizFragment
import com.draratra.wiz.front.activities.accessories.AccessoriesFragment
import com.draratra.wiz.front.activities.account.content_fragment.AccountContentFragment
import com.draratra.wiz.front.activities.pairing.PairingActivity
import com.draratra.wiz.front.activities.settings.SettingsActivity

/**
 * Activity with a toolbar and the side menu. Back closes the menu, goes back through the page
 * stack, and at the first page opens the menu, unless [PARAM_BACK_PRESS_GOES_BACK] is set.
 */
open class BaseActivityNavDrawer : BaseActivity() {

    private var lvSideMenu: ListView? = null
    private var toolbar: Toolbar? = null

    /**
     * Screens reached before a home exists have no side menu.
     */
    protected open val hasSideMenu: Boolean
        get() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_back_menu)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        lvSideMenu = findViewById<ListView>(R.id.lvSideMenu).apply {
            // Labels are built from SIDE_MENU in order, so a list position maps straight back to
            // its entry.
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, SIDE_MENU.map { getString(it) })
            setOnItemClickListener { _, _, position, _ ->
                showSideMenu(false)
                openSideMenuEntry(SIDE_MENU[position])
            }
        }
        // Set by the screen that started this one, to make back leave this screen instead of
        // opening the menu.
        val goesBack = intent.getBooleanExtra(PARAM_BACK_PRESS_GOES_BACK, false)
        if (goesBack || !hasSideMenu) {
            // Up only where there is somewhere to go back to: the screen that opened this one, or an earlier page.
            val showUp = FragmentManager.OnBackStackChangedListener {
                supportActionBar?.setDisplayHomeAsUpEnabled(goesBack || supportFragmentManager.backStackEntryCount > 0)
            }
            // Called once by hand so the arrow is right before any back-stack change: with
            // goesBack false and no pages it is hidden, and it shows after one page is pushed.
            showUp.onBackStackChanged()
            supportFragmentManager.addOnBackStackChangedListener(showUp)
            // Up behaves exactly like the back key.
            toolbar?.setNavigationOnClickListener { onBackPressed() }
        } else {
            setMenuToggleButton()
        }
    }

    fun setMenuToggleButton() {
        if (!hasSideMenu) return
        toolbar?.setNavigationIcon(R.drawable.ic_menu)
        toolbar?.setNavigationOnClickListener { showSideMenu(lvSideMenu?.visibility != View.VISIBLE) }
    }

    private fun showSideMenu(show: Boolean) {
        lvSideMenu?.visibility = if (show) View.VISIBLE else View.GONE
    }

    protected fun openSideMenuEntry(entry: Int) {
        when (entry) {
            // Both open in their own activity with back set to go back, so back there returns here
            // instead of opening their menu.
            R.string.SideMenu_Settings -> startActivity(Intent(this, SettingsActivity::class.java).putExtra(PARAM_BACK_PRESS_GOES_BACK, true))
            R.string.SideMenu_AddLight -> startActivity(Intent(this, PairingActivity::class.java).putExtra(PARAM_BACK_PRESS_GOES_BACK, true))
            R.string.SideMenu_Account -> showPage(AccountContentFragment())
            R.string.SideMenu_Accessories -> showPage(AccessoriesFragment())
            R.string.SideMenu_About -> showPage(AboutWizFragment())
        }
    }

    /**
     * Pushes with the slide onto the back stack, so back returns to the previous page; on an
     * activity that is not a BackMenuActivity nothing happens.
     */
    private fun showPage(fragment: ContentFragment) {
        (this as? BackMenuActivity)?.replaceContentFragment(
            fragment, null, true, BackMenuActivity.PageTransitionAnimation.SLIDE_HORIZONTAL
        )
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The order matters: an open menu always closes first; then back pops a page or leaves;
        // only at the first page of a menu screen does back open the menu.
        when {
            lvSideMenu?.visibility == View.VISIBLE -> showSideMenu(false)
            supportFragmentManager.backStackEntryCount > 0 || !hasSideMenu ||
                intent.getBooleanExtra(PARAM_BACK_PRESS_GOES_BACK, false) -> super.onBackPressed()
            else -> showSideMenu(true)
        }
    }

    companion object {
        const val PARAM_BACK_PRESS_GOES_BACK = "PARAM_BACK_PRESS_GOES_BACK"

        /**
         * The order here is the side menu's display order.
         */
        private val SIDE_MENU = listOf(
            R.string.SideMenu_Settings, R.string.SideMenu_Account, R.string.SideMenu_AddLight,
            R.string.SideMenu_Accessories, R.string.SideMenu_About
        )
    }
}
