/*
 * Builds five external-link rows for the about screen and attaches them to the given RecyclerView
 * when the presenter is constructed. Each row's title comes from a string resource and its target
 * from a companion constant. The adapter and AboutWizItemClickListener receive the same list
 * instance, and the listener also gets this presenter, so click handling can look up rows from
 * that list.
 */
package com.draratra.wiz.front.activities.AboutWiz

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.draratra.wiz.R
import com.draratra.wiz.application.Wiz
import com.draratra.wiz.front.activities.ContentFragment

class AboutWizListPresenter(val fragment: ContentFragment,
                            rvAboutWizList: RecyclerView,
                            val context: Context) {

    companion object {
        const val GOOGLE_PLAY_MARKET_URI = "market://details?id=com.draratra.wiz"
        const val GOOGLE_PLAY_URL = "http://play.google.com/store/apps/details?id=com.draratra.wiz"
        const val PRIVACY_POLICY_URL = "https://www.vendor.example/en/privacy-notice/"
        const val OPEN_SOURCE_LICENSES_URL = "https://support.vendor.example/a/app/?l=en&s=open-source-licenses&f=mobile-applications"
        const val WIZ_WORLD_URL = "https://www.vendor.example"
        /**
         * This is a getter rather than a const because its value depends on a runtime call. It is
         * evaluated on each access, so the row gets whichever address Wiz.isChinaBuild() selects
         * when the list is built.
         */
        val WIZ_TERM_OF_USE: String get() = if(Wiz.isChinaBuild()) "https://app.vendor-cn.example/terms-of-use" else "https://app.vendor.example/terms-of-use"
    }

    private val aboutWizAdapter: AboutWizListAdapter
    private val linearLayoutManager: LinearLayoutManager

    init {
        // The order of this list is the order in which the rows are displayed.
        val aboutWizList = listOf(
                //Add Terms Of Use
                ExternalLinkItem(Wiz.getString(R.string.Title_Terms_Of_Use), WIZ_TERM_OF_USE),
                ExternalLinkItem(Wiz.getString(R.string.About_WiZ_TermsAndPrivacyPolicy), PRIVACY_POLICY_URL),
                ExternalLinkItem(Wiz.getString(R.string.About_Wiz_OpenSourceLicenses), OPEN_SOURCE_LICENSES_URL),
                ExternalLinkItem(Wiz.getString(R.string.SideMenu_Google_Play), GOOGLE_PLAY_URL),
                ExternalLinkItem(Wiz.getString(R.string.About_WiZ_VisitWebsite), WIZ_WORLD_URL)
        )

        aboutWizAdapter = AboutWizListAdapter(aboutWizList, context,
                AboutWizItemClickListener(aboutWizList, this))
        // A default LinearLayoutManager lays the rows out in a single vertical column.
        linearLayoutManager = LinearLayoutManager(Wiz.application.context)

        rvAboutWizList.layoutManager = linearLayoutManager
        rvAboutWizList.adapter = aboutWizAdapter
    }

}
