/*
 * Tests light status and group rules against lights saved the way the server sends them.
 * statusPrecedence checks which statuses each light shows for combinations of model, firmware,
 * update state and connection, how a pending intention overrides them until it is confirmed, and
 * what a guest sees. groupTypingAndProducts checks how lists of light types fold into one group
 * type and its product checks. groupValuesComeFromConnectedMembers checks that group brightness,
 * scene, speed and status come only from connected lights.
 */
package com.draratra.wiz.data

import com.draratra.wiz.communication.dto.`in`.HomeInDto
import com.draratra.wiz.data.dao.HomeDao
import com.draratra.wiz.data.dao.HomeUserDao
import com.draratra.wiz.data.dao.LightDao
import com.draratra.wiz.data.dao.LightModelDao
import com.draratra.wiz.data.dao.UserDao
import com.draratra.wiz.data.entities.*
import com.draratra.wiz.data.entities.LightType.*
import com.draratra.wiz.data.entities.MultipleLightType.*
import com.draratra.wiz.data.enums.status.LightStatus
import com.draratra.wiz.data.enums.status.LightStatus.*
import com.draratra.wiz.data.enums.types.StaticScene
import com.draratra.wiz.data.enums.users.HomeUserRole
import com.draratra.wiz.data.interfaces.*
import com.draratra.wiz.managers.HomeManager
import com.draratra.wiz.managers.PilotingIntentionsManager
import com.draratra.wiz.waitUntil
import com.google.gson.Gson
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LightRulesTest {

    /** Saves the home as the server sends it, with the user in [role], and returns its lights by mac. */
    private fun saveHome(role: HomeUserRole, lights: String): Map<String?, WizLightEntity> {
        // Waits for the light models, since the lights' types come from them by module name.
        waitUntil { LightModelDao().getByModuleName("BULB_RGB_A60") != null }
        // The home JSON holds user 7 in the given role, and the stored user also gets id 7, so
        // homeUserRole resolves to that role.
        val dto = Gson().fromJson("""{"home":{"id":1,"name":"Home"},"lights":[$lights],
            "users":[{"id":3,"user_id":7,"role_id":${role.id}}]}""", HomeInDto::class.java)
        UserDao().save(WizUserEntity().apply { id = 7 })
        HomeDao().save(dto.home!!)
        HomeUserDao().replaceAllInHome(1, dto.users)
        LightDao().replaceAllInHome(1, dto.lights)
        // Makes home 1 current for the rules that consult the current home's users.
        HomeManager.setCurrentHome(1)
        return LightDao().getAllInHome(1).associateBy { it.mac }
    }

    /**
     * Lists the light's statuses in order, so each assertion checks order as well as content.
     */
    private fun Map<String?, WizLightEntity>.status(mac: String) = getValue(mac).getCurStatus().toList()

    @Test
    fun statusPrecedence() {
        val l = saveHome(HomeUserRole.owner, """
            {"mac":"a","module_name":"NOPE","ota":true,"connected":true,"state":true},
            {"mac":"b","module_name":"BULB_RGB_A60","fw_version":"1","ota":true,"manual_ota":"error","connected":true,"state":true},
            {"mac":"c","module_name":"BULB_RGB_A60","fw_version":"1","manual_ota":"in_progress","connected":false},
            {"mac":"d","module_name":"BULB_RGB_A60","fw_version":"1","manual_ota":"error","connected":true,"state":false},
            {"mac":"e","module_name":"BULB_TW_A60","connected":true,"state":true},
            {"mac":"f","module_name":"BULB_TW_A60","connected":true}""")
        // An unknown module name gives UNSUPPORTED_LIGHT_TYPE alone, hiding the ota and connection
        // flags.
        assertEquals(listOf(UNSUPPORTED_LIGHT_TYPE), l.status("a"))
        // ota takes precedence over a manual_ota error, and the power state follows as a second
        // status.
        assertEquals(listOf(OTA, ON), l.status("b"))
        // An update in progress is paired with DISCONNECTED instead of a power state.
        assertEquals(listOf(MANUAL_OTA, DISCONNECTED), l.status("c"))
        assertEquals(listOf(MANUAL_OTA_ERROR, OFF), l.status("d"))
        // A light without fw_version shows NO_FW_VERSION, and light f shows that a missing state
        // reads as OFF.
        assertEquals(listOf(NO_FW_VERSION, ON), l.status("e"))
        assertEquals(listOf(NO_FW_VERSION, OFF), l.status("f"))

        // a pending intention hides the firmware and connection checks until confirmed
        PilotingIntentionsManager.addIntention(l.getValue("e"), OFF)
        assertEquals(listOf(OFF), l.status("e"))
        PilotingIntentionsManager.confirm(l.getValue("e"))
        // After confirm the earlier statuses return unchanged, because the intention was only ever
        // kept in the manager's map.
        assertEquals(listOf(NO_FW_VERSION, ON), l.status("e"))

        // a guest: no firmware warning, no permission without a UDP link
        val g = saveHome(HomeUserRole.guest, """{"mac":"g","module_name":"PLUG","connected":true,"state":true},
            {"mac":"h","module_name":"PLUG","connected":false}""")
        // For a guest, a connected light reports GUEST_NO_PERMISSION alone, without its on state.
        assertEquals(listOf(GUEST_NO_PERMISSION), g.status("g"))
        assertEquals(listOf(DISCONNECTED), g.status("h"))
    }

    @Test
    fun groupTypingAndProducts() {
        // One tunable-white light is ONLY_TUNABLE_WHITE, but two of them fold to MIXED_WHITE.
        assertEquals(ONLY_TUNABLE_WHITE, listOf(TW).getMultipleLightType())
        assertEquals(MIXED_WHITE, listOf(TW, TW).getMultipleLightType())
        assertEquals(MIXED_COLOR, listOf(TW, BACK_LIGHT).getMultipleLightType())
        assertEquals(ONLY_UNSUPPORTED, listOf(RGB, UNSUPPORTED).getMultipleLightType())
        assertEquals(MIXED_DIMMABLE, listOf(DW, SOCKET).getMultipleLightType())
        assertEquals(MIXED_DIMMER_SWITCH, listOf(DIMMER_SWITCH, ON_OFF_LIGHT).getMultipleLightType())
        assertEquals(MIXED_ON_OFF, listOf(SOCKET, ON_OFF_LIGHT).getMultipleLightType())
        // An empty list gives MIXED_COLOR, the same result as the tunable-white and backlight
        // pair.
        assertEquals(MIXED_COLOR, emptyList<LightType>().getMultipleLightType())

        // the types come from the light models of the stored lights
        val l = saveHome(HomeUserRole.owner, """{"mac":"a","module_name":"RETRO_TRIAC"},{"mac":"b","module_name":"PLUG"}""")
        val single = listOf(l.getValue("a").getEntityType()).getMultipleLightType()
        assertTrue(single.isDimmableProduct() && single.isRetroconnector())
        assertTrue(listOf(l.getValue("b").getEntityType()).getMultipleLightType().isSmartPlug())
        val both = l.values.map { it.getEntityType() }.getMultipleLightType()
        // Paired with a plug, the group stays dimmable but is neither on-off only nor a
        // retroconnector.
        assertTrue(both.isDimmableProduct() && !both.isOnOffOnlyProduct() && !both.isRetroconnector())
    }

    @Test
    fun groupValuesComeFromConnectedMembers() {
        val l = saveHome(HomeUserRole.owner, """
            {"mac":"a","module_name":"BULB_RGB_A60","fw_version":"1","connected":true,"state":true,"dimming":40,"scene_id":1,"speed":100},
            {"mac":"b","module_name":"BULB_RGB_A60","fw_version":"1","connected":true,"state":false,"dimming":80,"scene_id":2,"speed":100},
            {"mac":"c","module_name":"BULB_RGB_A60","fw_version":"1","connected":false,"dimming":10,"scene_id":3}""")
        val a = l.getValue("a")
        assertEquals(40, a.curRealBrightnessForConnectedPilotable)
        assertEquals(1, a.curRealSceneForConnectedPilotable?.typeId)
        // A disconnected light contributes brightness 0 and no status.
        assertEquals(0, l.getValue("c").curRealBrightnessForConnectedPilotable)
        assertNull(l.getValue("c").curRealStatusForConnectedPilotable)
        val group = l.values.toList()
        // The two connected lights, at 40 and 80, average to 60; light c's dimming of 10 is left
        // out, since including it would give about 43.
        assertEquals(60, getCurRealBrightnessForConnectedPilotables(group))
        // Connected members on different scenes, 1 and 2, give the VARIOUS scene.
        assertEquals(StaticScene.VARIOUS.typeId, getCurRealSceneForConnectedPilotables(group)?.typeId)
        assertEquals(100, getCurRealSpeedForConnectedPilotables(group))
        // One connected member on and one off still yield ON.
        assertEquals(LightStatus.ON, getCurRealStatusForConnectedPilotables(group))
    }
}
