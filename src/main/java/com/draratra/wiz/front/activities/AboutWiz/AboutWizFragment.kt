/*
 * Shows the about screen's list: the layout comes from getLayoutResId, and once the view exists
 * the list presenter is built over the RecyclerView.
 */
package com.draratra.wiz.front.activities.AboutWiz

import android.os.Bundle
import android.view.View
import com.draratra.wiz.R
import com.draratra.wiz.front.activities.ContentFragment

class AboutWizFragment : ContentFragment() {

    override fun getLayoutResId(): Int = R.layout.fragment_about_wiz

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AboutWizListPresenter(this, view.findViewById(R.id.rvAboutWizList), requireContext())
    }
}
