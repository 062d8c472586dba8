/*
 * Represents the signed-in user: the entity lives in UserDao, and the server token goes through a
 * TokenManager over the app preferences. signInAnonymouslyIfNeeded registers a user when either of
 * them is missing. getCurrentUser and updateUser pass server answers through saving, so the store
 * is updated before the caller hears back, and onDisconnect clears both. Every account check is
 * derived from the stored user's externalAccounts.
 */
package com.draratra.wiz.managers

import com.draratra.wiz.application.Wiz
import com.draratra.wiz.communication.comcontrollers.CommandCallback
import com.draratra.wiz.communication.dto.`in`.ErrorInDto
import com.draratra.wiz.communication.dto.`in`.UserInDto
import com.draratra.wiz.communication.webservicemgmt.api.BaseRestAPI
import com.draratra.wiz.communication.webservicemgmt.api.UserRestAPI
import com.draratra.wiz.data.dao.UserDao
import com.draratra.wiz.data.entities.WizUserEntity
import com.draratra.wiz.data.enums.users.HomeUserRole
import com.draratra.wiz.utils.Constants
import com.draratra.wiz.utils.constants.NetworkConstants
import com.draratra.wiz.utils.getDeviceUniqueID

/** The signed-in user: kept in the store, its server token in the preferences. */
class UserManager private constructor() {

    /**
     * A new TokenManager is built at each access, and every instance reads and writes the same
     * preferences key.
     */
    private val tokenManager get() = TokenManager(Wiz.sSharedPreferences, NetworkConstants.WEB)

    val localCurrentUser: WizUserEntity? get() = UserDao().get()

    /** The user's role in the current home. */
    val homeUserRole: HomeUserRole?
        get() = HomeManager.currentHomeUsers?.firstOrNull { it.userId != null && it.userId == localCurrentUser?.id }
            ?.let { HomeUserRole.fromId(it.roleId) }

    val isAnonymousAccount: Boolean get() = !loggedInWithExternalAccount()

    fun loggedInWithFB() = loggedInWithSpecificExternalAccount("facebook")
    fun loggedInWithGoogle() = loggedInWithSpecificExternalAccount("google")
    fun loggedInWithYandex() = loggedInWithSpecificExternalAccount("yandex")
    fun loggedInWithBaidu() = loggedInWithSpecificExternalAccount("baidu")
    fun loggedInWithWeibo() = loggedInWithSpecificExternalAccount("weibo")
    fun loggedInWithWechat() = loggedInWithSpecificExternalAccount("wechat")
    /**
     * False when there is no stored user or its account list is null or empty.
     */
    fun loggedInWithExternalAccount() = localCurrentUser?.externalAccounts?.isNotEmpty() == true
    /**
     * Each loggedInWith function above passes a fixed account name here, and the match is exact,
     * including case.
     */
    fun loggedInWithSpecificExternalAccount(name: String) = localCurrentUser?.externalAccounts?.contains(name) == true

    /** A server token obtained through a signed-in (external) account. */
    fun hasValidOAuthToken() = !tokenManager.accessToken.isNullOrEmpty() && loggedInWithExternalAccount()

    /** On first start (or after a logout) registers an anonymous user for this device with the server. */
    fun signInAnonymouslyIfNeeded() {
        // Returns early only when both a token and a stored user exist; if either is missing, a
        // new registration starts.
        if (!tokenManager.accessToken.isNullOrEmpty() && localCurrentUser != null) return
        UserRestAPI.createAnonymousUser(getDeviceUniqueID(), object : BaseRestAPI.CallbackTaoAPI<UserInDto>() {
            override fun onSuccess(obj: UserInDto?) {
                // An answer without a token saves nothing, so the next call tries again.
                obj?.accessToken ?: return
                tokenManager.accessToken = obj.accessToken
                UserDao().save(toEntity(obj))
            }
        })
    }

    /** Drops the session: token and user. */
    fun onDisconnect() {
        tokenManager.accessToken = null
        UserDao().delete()
    }

    fun deleteCurrentUser(callback: BaseRestAPI.CallbackTaoAPI<Boolean>) = UserRestAPI.deleteCurrentUser(callback)

    fun getCurrentUser(callback: CommandCallback<WizUserEntity>) = UserRestAPI.getCurrentUser(saving(callback))

    fun updateUser(dto: UserInDto, callback: CommandCallback<WizUserEntity>?) =
        UserRestAPI.updateCurrentUser(dto, saving(callback))

    /**
     * A returned user is saved before the caller is told. Any error code is reported as
     * SERVER_ERROR, a failure passes on only its message, and a null callback still saves.
     */
    private fun saving(callback: CommandCallback<WizUserEntity>?) = object : BaseRestAPI.CallbackTaoAPI<WizUserEntity>() {
        override fun onSuccess(obj: WizUserEntity?) {
            obj?.let { UserDao().save(it) }
            callback?.onSuccess(obj)
        }
        override fun onError(errorCode: Int) { callback?.onError(Constants.WizStatusCode.SERVER_ERROR) }
        override fun onFailure(errorInDto: ErrorInDto?) { callback?.onFailure(errorInDto?.message) }
    }

    /**
     * Converts by a JSON round trip through the shared Gson, so only fields whose serialized names
     * match carry over to the entity.
     */
    private fun toEntity(dto: UserInDto): WizUserEntity =
        BaseRestAPI.gson.run { fromJson(toJson(dto), WizUserEntity::class.java) }

    companion object {
        private val theInstance by lazy { UserManager() }

        @JvmStatic
        fun getInstance(): UserManager = theInstance
    }
}
