/*
 * Binds each home member to a row that shows either a fixed role label or, when the current user
 * is the owner and the row's member is not, a role spinner. Picking a different role sends it to
 * the server through homeCallback; on success the entity, the label and roleChangedListener are
 * updated. Row taps go to clicksListener with the holder's current position.
 */
package com.draratra.wiz.front.activities.members.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draratra.wiz.R
import com.draratra.wiz.communication.dto.`in`.HomeInDto
import com.draratra.wiz.data.entities.WizHomeUserEntity
import com.draratra.wiz.data.enums.users.HomeUserRole
import com.draratra.wiz.front.activities.IContentFragment
import com.draratra.wiz.front.activities.settings.location_settings_presenters.homeCallback
import com.draratra.wiz.front.adapters.IViewHolderClicksListener
import com.draratra.wiz.managers.HomeManager
import com.draratra.wiz.managers.UserManager
import com.draratra.wiz.utils.extensions.setGone

/**
 * The home's members, each with name and role. The home's owner changes another member's role
 * with the row's spinner; the server saves it, then [roleChangedListener] hears of it.
 */
class MembersRVAdapter(private val fragment: IContentFragment,
                       private val users: List<WizHomeUserEntity>,
                       private val clicksListener: IViewHolderClicksListener,
                       private val roleChangedListener: OnRoleChangedListener) :
    RecyclerView.Adapter<MembersRVAdapter.ViewHolder>() {

    /**
     * Told the new role only after the server has saved it.
     */
    interface OnRoleChangedListener {
        fun onRoleChangedListener(newRole: HomeUserRole)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tvMemberName)
        val tvRole: TextView = view.findViewById(R.id.tvMemberRole)
        val spinnerRole: Spinner = view.findViewById(R.id.spinnerMemberRole)
    }

    override fun getItemCount() = users.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.member_list_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val user = users[position]
        val role = HomeUserRole.fromId(user.roleId)
        holder.tvName.text = user.name
        holder.tvRole.text = role?.let { holder.itemView.context.getString(it.stringResId) }
        // adapterPosition is read at click time, so it stays right if rows move after binding.
        holder.itemView.setOnClickListener { clicksListener.onItemClick(holder.adapterPosition) }

        val canChangeRole = UserManager.getInstance().homeUserRole == HomeUserRole.owner && role != HomeUserRole.owner
        // Exactly one of label and spinner is visible.
        holder.tvRole.setGone(canChangeRole)
        holder.spinnerRole.setGone(!canChangeRole)
        if (!canChangeRole) return

        // Rows are recycled, so the listener left from another member is removed before the
        // adapter and selection change, or those changes could send that member's role update.
        holder.spinnerRole.onItemSelectedListener = null
        holder.spinnerRole.adapter = ArrayAdapter(holder.itemView.context, R.layout.user_role_initial_list_item, HomeUserRole.getUIList())
            .apply { setDropDownViewResource(R.layout.user_role_list_item) }
        // Spinner positions stand for role ids here; passing false skips the selection animation.
        holder.spinnerRole.setSelection(role?.id ?: 0, false)
        holder.spinnerRole.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                val newRole = HomeUserRole.fromId(pos) ?: return
                // The spinner can report the current selection again, e.g. on first layout; this
                // check drops it so only a real change reaches the server.
                if (newRole.id == user.roleId) return
                HomeManager.updateHomeUserRole(user.id!!, newRole, homeCallback<HomeInDto>(fragment) {
                    // Updating the entity makes a later pick of the same role a no-op.
                    user.roleId = newRole.id
                    holder.tvRole.text = parent?.getItemAtPosition(pos) as? String
                    roleChangedListener.onRoleChangedListener(newRole)
                })
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }
}
