/*
 * Wrapper over the default MMKV store with getters and setters per stored value. The alias methods
 * all go to the same key, so a value written under one name is read back under every other. A key
 * never written reads as its fixed default: -1 for the ints, false for the flags, empty for the
 * strings.
 */
package com.telrovan.zndwypt.util

import com.tencent.mmkv.MMKV
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The app's stored settings and session, on MMKV. Each datum has one key, whatever name a caller
 * reads or writes it by.
 */
@Singleton
class PreferencesHelper @Inject constructor() {
    /**
     * MMKV must be initialized before this class is built, or defaultMMKV fails.
     */
    private val mmkv = MMKV.defaultMMKV()

    /** -1 until the agreement screen was answered. */
    fun agreementState() = mmkv.decodeInt("agreement", -1)
    fun setAgreementStatus(status: Int) { mmkv.encode("agreement", status) }

    fun isAgreePrivacy() = mmkv.decodeBool("agree_privacy", false)
    fun setAgreePrivacy(agree: Boolean) { mmkv.encode("agree_privacy", agree) }

    fun appTheme() = mmkv.decodeString("app_theme", "")

    fun isSwitchOn() = mmkv.decodeBool("switch", false)
    fun setSwitchOn(on: Boolean) { mmkv.encode("switch", on) }

    /** -1 when none is chosen. */
    fun getLoginMode() = mmkv.decodeInt("login_mode", -1)
    fun loginType() = getLoginMode()
    fun setLoginMode(mode: Int) { mmkv.encode("login_mode", mode) }
    fun setMode(mode: Int) = setLoginMode(mode)

    fun getToken() = mmkv.decodeString("token", "")
    fun setToken(token: String) { mmkv.encode("token", token) }
    fun saveToken(token: String) = setToken(token)

    /** The user's guid, which is also the user id. */
    fun getGuid() = mmkv.decodeString("user_guid", "")
    /**
     * Id and guid share one key, so setUserId replaces the guid.
     */
    fun getUserId() = getGuid()
    fun setUserGuid(guid: String) { mmkv.encode("user_guid", guid) }
    fun saveUserGuid(guid: String) = setUserGuid(guid)
    fun setUserId(id: String) = setUserGuid(id)

    fun getPhone() = mmkv.decodeString("phone", "")
    fun setUserPhone(phone: String) { mmkv.encode("phone", phone) }
    fun saveUserPhone(phone: String) = setUserPhone(phone)
    fun setPhone(phone: String) = setUserPhone(phone)

    fun userName() = mmkv.decodeString("user_name", "")
    fun getUserName() = userName()
    fun setUserName(name: String) { mmkv.encode("user_name", name) }
    fun saveUserName(name: String) = setUserName(name)

    fun getUserInfo() = mmkv.decodeString("user_info", "")
    fun setUserInfo(info: String) { mmkv.encode("user_info", info) }
    fun saveUserInfo(info: String) = setUserInfo(info)

    /**
     * The elvis default means this getter never returns null.
     */
    fun getPassword() = mmkv.decodeString("password", "") ?: ""
    fun setPassword(password: String) { mmkv.encode("password", password) }

    fun setAvatar(avatar: String) { mmkv.encode("avatar", avatar) }
}
