// Stand-in for the app's cloud server (not available here): an in-memory HTTP server on 127.0.0.1.
package com.draratra.wiz.stubs.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the vendor's cloud REST API, which cannot be reached here. An in-memory HTTP server
 * (JDK httpserver) on 127.0.0.1 with only the endpoints the app calls; each one works on what it
 * is sent. Tests seed it through the Kotlin API below (same process).
 *
 * Endpoints (JSON; the user is the one owning the "Authorization: Bearer <token>" header):
 *  POST users/anonymous {device_id}            GET|PATCH|DELETE users/me
 *  POST users/me/external_accounts {name,token} DELETE users/me/external_accounts/{name}
 *  POST users/me/migration_code {secret}       GET status/info
 *  GET|POST homes {name}   POST homes/join {code}   GET|PATCH|DELETE homes/{id}
 *  PATCH|DELETE homes/{id}/users/{homeUserId} {role_id}   GET|POST homes/{id}/invites
 *  PATCH rooms/{id}   POST pairing/start   POST pairing/end (a "Paired" end adds the light to its home)
 * PATCH may come as POST with "X-HTTP-Method-Override: PATCH". Errors answer {code[, message]};
 * only errors meant for the user carry a message.
 */
class StandInServer private constructor(private val http: HttpServer) {
    val url: String get() = "http://127.0.0.1:${http.address.port}/"

    class User(val id: Int, var json: JsonObject, val token: String)
    class Migration(val secret: String, val code: String, val expiresAt: Long)

    private var nextId = 1
    val users = mutableListOf<User>()
    val homes = mutableListOf<JsonObject>()
    val rooms = mutableListOf<JsonObject>()
    val lights = mutableListOf<JsonObject>()
    val accessories = mutableListOf<JsonObject>()
    val homeUsers = mutableListOf<JsonObject>()
    val invites = mutableListOf<JsonObject>()
    val migrations = mutableListOf<Migration>()
    val pairingRecords = CopyOnWriteArrayList<Pair<String, JsonObject>>()
    private var migrationFlag = 0

    // ---- seeding API for tests ----
    @Synchronized fun setMigrationFlag(flag: Int) { migrationFlag = flag }

    @Synchronized fun seedRoom(homeId: Int, name: String, typeId: Int = 0): Int =
        add(rooms, obj("home_id" to homeId, "name" to name, "type_id" to typeId, "display_order" to rooms.size))

    /** A light of the home, with its model and any state fields (e.g. "connected" to true). */
    @Synchronized fun seedLight(homeId: Int, mac: String, moduleName: String, vararg state: Pair<String, Any?>): Int =
        add(lights, obj("home_id" to homeId, "mac" to mac, "module_name" to moduleName, *state))

    @Synchronized fun seedAccessory(homeId: Int, roomId: Int?, name: String, typeId: Int = 0): Int =
        add(accessories, obj("home_id" to homeId, "room_id" to roomId, "name" to name, "type_id" to typeId))

    /** Another user (new on the server) joins through an invite code; returns that user's id. */
    @Synchronized fun joinAs(name: String, code: String): Int {
        val user = newUser("other-" + UUID.randomUUID()).also { it.json.addProperty("name", name) }
        join(user, code) ?: throw IllegalArgumentException("unknown invite code")
        return user.id
    }

    fun stop() = http.stop(0)

    // ---- request handling ----
    private class Reply(val status: Int, val body: Any?)

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val json = if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject
            val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            synchronized(this) {
                route(ex.requestHeaders.getFirst("X-HTTP-Method-Override") ?: ex.requestMethod, ex.requestURI.path.trim('/').split('/'), json, users.find { it.token == token })
            }
        } catch (e: Exception) {
            Reply(400, error(400))
        }
        val bytes = Gson().toJson(reply.body).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(reply.status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(method: String, p: List<String>, json: JsonObject, user: User?): Reply {
        val ok = { body: Any? -> Reply(200, body) }
        if (p == listOf("users", "anonymous") && method == "POST") {
            val deviceId = json.get("device_id")?.asString ?: return Reply(400, error(400))
            // A device gets its anonymous user back; once that user linked an account, a new one is made.
            val u = users.find { it.json.get("device_id")?.asString == deviceId && it.json.getAsJsonArray("external_accounts").isEmpty }
                ?: newUser(deviceId)
            return ok(userDto(u, true))
        }
        if (p == listOf("status", "info")) return ok(obj("migration_to_v2" to migrationFlag))
        if (p.firstOrNull() == "pairing" && method == "POST") {
            pairingRecords.add(p[1] to json)
            // A light whose pairing ends "Paired" becomes a light of the home it was paired for.
            val homeId = json.int("home_id")
            val mac = json.get("mac")?.asString
            if (p[1] == "end" && json.get("status")?.asString == "Paired" && homes.any { it.int("id") == homeId } &&
                lights.none { it.int("home_id") == homeId && it.get("mac").asString == mac }) add(lights, obj("home_id" to homeId, "mac" to mac))
            return ok(obj("success" to true, "data" to true))
        }
        if (user == null) return Reply(401, error(401))
        return when {
            p == listOf("users", "me") -> when (method) {
                "GET" -> ok(userDto(user, false))
                "PATCH" -> { json.entrySet().forEach { (k, v) -> if (k != "id") user.json.add(k, v) }; ok(userDto(user, false)) }
                "DELETE" -> {
                    users.remove(user)
                    homes.filter { it.int("owner_id") == user.id }.forEach { removeHome(it.int("id")!!) }
                    homeUsers.removeAll { it.int("user_id") == user.id }
                    ok(true)
                }
                else -> null
            }
            p.take(3) == listOf("users", "me", "external_accounts") -> {
                val list = user.json.getAsJsonArray("external_accounts")
                if (method == "POST") {
                    if (json.get("token")?.asString.isNullOrEmpty()) return Reply(400, error(400))
                    val name = json.get("name").asString
                    if (list.none { it.asString == name }) list.add(name)
                } else list.removeAll { it.asString == p.getOrNull(3) }
                ok(obj("user" to userDto(user, false)))
            }
            p == listOf("users", "me", "migration_code") -> {
                val secret = json.get("secret")?.asString ?: return Reply(400, error(400))
                val m = Migration(secret, (100000..999999).random().toString(), System.currentTimeMillis() + 300_000)
                migrations.add(m)
                ok(obj("migration_code" to m.code, "expires_in" to 300))
            }
            p == listOf("homes") && method == "POST" -> {
                val id = add(homes, obj("name" to json.get("name")?.asString, "owner_id" to user.id,
                    "timezone" to "UTC", "icon_id" to 0, "power_outage" to false, "udp_security" to false))
                add(homeUsers, obj("home_id" to id, "user_id" to user.id, "name" to user.json.get("name")?.asString, "role_id" to 0))
                ok(homeDto(id))
            }
            p == listOf("homes") -> ok(homes.filter { member(user, it.int("id")!!) }.map { homeDto(it.int("id")!!) })
            p == listOf("homes", "join") -> {
                val id = join(user, json.get("code")?.asString) ?: return Reply(404, error(404, "This invitation code is not valid"))
                ok(homeDto(id))
            }
            p.size >= 2 && p[0] == "homes" -> {
                val id = p[1].toInt()
                val home = homes.find { it.int("id") == id }?.takeIf { member(user, id) }
                    ?: return Reply(404, error(404))
                when {
                    p.size == 2 && method == "GET" -> ok(homeDto(id))
                    p.size == 2 && method == "PATCH" -> { json.entrySet().forEach { (k, v) -> if (k != "id") home.add(k, v) }; ok(homeDto(id)) }
                    p.size == 2 && method == "DELETE" -> { removeHome(id); ok(obj("success" to true)) }
                    p.size == 4 && p[2] == "users" -> {
                        val hu = homeUsers.find { it.int("id") == p[3].toInt() && it.int("home_id") == id }
                            ?: return Reply(404, error(404))
                        if (method == "DELETE") homeUsers.remove(hu) else hu.add("role_id", json.get("role_id"))
                        ok(homeDto(id))
                    }
                    p.size == 3 && p[2] == "invites" && method == "POST" -> {
                        val invite = obj("home_id" to id, "code" to UUID.randomUUID().toString().take(8).uppercase(),
                            "name" to json.get("name")?.asString, "role_id" to (json.int("role_id") ?: 2))
                        json.get("expires_at")?.takeUnless { it.isJsonNull }?.let { invite.add("expires_at", it) }
                        invites.add(invite)
                        ok(invite)
                    }
                    p.size == 3 && p[2] == "invites" -> ok(invites.filter { it.int("home_id") == id && !expired(it) })
                    else -> null
                }
            }
            p.size == 2 && p[0] == "rooms" && method == "PATCH" -> {
                val room = rooms.find { it.int("id") == p[1].toInt() && member(user, it.int("home_id")!!) }
                    ?: return Reply(404, error(404))
                json.entrySet().forEach { (k, v) -> if (k != "id" && k != "home_id") room.add(k, v) }
                ok(room)
            }
            else -> null
        } ?: Reply(404, error(404))
    }

    // ---- helpers ----
    private fun newUser(deviceId: String): User {
        val id = nextId++
        val json = obj("id" to id, "name" to "User $id", "analytics_enabled" to true, "auto_switch" to false,
            "device_id" to deviceId).apply { add("external_accounts", JsonArray()) }
        return User(id, json, UUID.randomUUID().toString()).also { users.add(it) }
    }

    private fun userDto(u: User, withToken: Boolean) = u.json.deepCopy().apply {
        remove("device_id")
        if (withToken) addProperty("access_token", u.token)
    }

    private fun join(user: User, code: String?): Int? {
        val invite = invites.find { it.get("code").asString == code && !expired(it) } ?: return null
        invites.remove(invite)
        val homeId = invite.int("home_id")!!
        if (!member(user, homeId)) add(homeUsers, obj("home_id" to homeId, "user_id" to user.id,
            "name" to (user.json.get("name")?.asString ?: invite.get("name")?.asString), "role_id" to invite.int("role_id")))
        return homeId
    }

    private fun expired(invite: JsonObject) = invite.get("expires_at")?.asLong?.let { it < System.currentTimeMillis() } ?: false

    private fun member(user: User, homeId: Int) = homeUsers.any { it.int("home_id") == homeId && it.int("user_id") == user.id }

    private fun removeHome(id: Int) {
        listOf(homes, rooms, lights, accessories, homeUsers, invites).forEach { list ->
            list.removeAll { (if (list === homes) it.int("id") else it.int("home_id")) == id }
        }
    }

    private fun homeDto(id: Int): JsonObject {
        fun of(list: List<JsonObject>) = JsonArray().apply { list.filter { it.int("home_id") == id }.forEach { add(it) } }
        return JsonObject().apply {
            add("home", homes.first { it.int("id") == id })
            add("rooms", of(rooms))
            add("lights", of(lights))
            add("accessories", of(accessories))
            add("users", of(homeUsers))
        }
    }

    private fun add(list: MutableList<JsonObject>, o: JsonObject): Int {
        val id = nextId++
        o.addProperty("id", id)
        list.add(o)
        return id
    }

    /** Only errors meant for the user carry a message. */
    private fun error(code: Int, message: String? = null) = obj("code" to code, "message" to message)

    private fun JsonObject.int(key: String) = get(key)?.takeUnless { it.isJsonNull }?.asInt

    private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
        pairs.forEach { (k, v) -> add(k, if (v is JsonElement) v else Gson().toJsonTree(v)) }
    }

    companion object {
        fun start(): StandInServer {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            return StandInServer(http).also { server ->
                http.createContext("/") { server.handle(it) }
                http.start()
            }
        }
    }
}
