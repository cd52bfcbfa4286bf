// Stand-in for the tracking server (a server that commands other machines is not rebuilt here): a
// plain HTTP server on 127.0.0.1 that answers the calls the app makes, from state held in memory
// and loaded from stubs/server/data.json. What a call creates, changes or deletes stays so.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.util.UUID
import kotlin.concurrent.thread

/** A new random id: a UUID's hex digits. */
internal fun newId() = UUID.randomUUID().toString().replace("-", "")

/** An answer {"error": code}; the app reads the code. */
class ServerError(val code: Int) : Exception("error $code")

/** One ajax call: its params, its session and the session's user. */
class Call(val params: JsonObject, val sid: String?, private val sessionUser: JsonObject?) {
    val user get() = sessionUser ?: throw ServerError(1)
}

/** A plain HTTP request (not an ajax call): header names in lower case. */
class HttpRequest(val method: String, val path: String, val query: Map<String, String>, val headers: Map<String, String>, val body: String)

/** The answer to an HttpRequest. */
class HttpReply(val body: ByteArray, val type: String = "application/json", val status: Int = 200, val headers: Map<String, String> = emptyMap())

class TrackingServer(dataFile: File = File("stubs/server/data.json")) : AutoCloseable {

    val data: JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject
    val users: List<JsonObject> get() = data.getAsJsonArray("users").map { it.asJsonObject }
    /** Open sessions: id to user. */
    val sessions = mutableMapOf<String, JsonObject>()
    /** The ajax services by name; each area adds its own. */
    val services = mutableMapOf<String, (Call) -> JsonElement>()
    /** The ajax services that answer with a file instead of JSON. */
    val files = mutableMapOf<String, (Call) -> ByteArray>()

    /** Plain HTTP calls by path prefix; each area adds its own. */
    val routes = mutableMapOf<String, (HttpRequest) -> HttpReply>()

    /** A plain socket server: the app's URLs may hold characters (as "{}") that stricter servers refuse. */
    private val socket = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    val url get() = "http://127.0.0.1:${socket.localPort}"

    init {
        registerSession()
        registerItems()
        registerUnitInfo()
        registerHistory()
        registerReports()
        registerCommands()

        registerVideo()
        registerGeoFences()
        registerNotifications()
        thread(isDaemon = true) {
            while (!socket.isClosed) {
                val connection = try { socket.accept() } catch (e: Exception) { break }
                thread(isDaemon = true) { connection.use { serve(it) } }
            }
        }
    }

    override fun close() = socket.close()

    /** One request and its answer; the connection closes after it. */
    private fun serve(connection: Socket) {
        val input = connection.getInputStream().buffered()
        fun line() = generateSequence { input.read().takeIf { it >= 0 } }
            .takeWhile { it != '\n'.code }.map { it.toChar() }.joinToString("").trimEnd('\r')
        val (method, target) = line().split(" ").let { it.getOrElse(0) { "GET" } to it.getOrElse(1) { "/" } }
        val headers = generateSequence { line().takeIf { it.isNotEmpty() } }
            .associate { it.substringBefore(":").lowercase() to it.substringAfter(":").trim() }
        val body = ByteArray(headers["content-length"]?.toInt() ?: 0).also { var read = 0
            while (read < it.size) read += input.read(it, read, it.size - read).takeIf { n -> n > 0 } ?: break }
        val path = target.substringBefore("?")
        val query = decode(target.substringAfter("?", ""))
        val reply = synchronized(this) {
            routes.entries.firstOrNull { path.startsWith(it.key) }?.value?.invoke(HttpRequest(method, path, query, headers, body.decodeToString()))
                ?: HttpReply(handle(path, query + decode(body.decodeToString())))
        }
        connection.getOutputStream().apply {
            write(("HTTP/1.1 ${reply.status} ${if (reply.status == 200) "OK" else "Status"}\r\nContent-Type: ${reply.type}\r\n" +
                reply.headers.entries.joinToString("") { "${it.key}: ${it.value}\r\n" } +
                "Content-Length: ${reply.body.size}\r\nConnection: close\r\n\r\n").toByteArray())
            write(reply.body)
            flush()
        }
    }

    private fun handle(path: String, form: Map<String, String>): ByteArray {
        val answer = try {
            when (path) {
                "/login" -> signIn(form["user"] ?: "", form["password"] ?: "")
                "/wialon/ajax.html" -> {
                    val params = form["params"]?.let { JsonParser.parseString(it).asJsonObject } ?: JsonObject()
                    val call = Call(params, form["sid"], sessions[form["sid"]])
                    files[form["svc"]]?.let { return it(call) }
                    (services[form["svc"]] ?: throw ServerError(2))(call)
                }
                "/avl_evts" -> events(form["sid"]?.takeIf { it in sessions } ?: throw ServerError(1))
                else -> throw ServerError(2)
            }
        } catch (e: ServerError) {
            JsonObject().apply { addProperty("error", e.code) }
        }
        return answer.toString().toByteArray()
    }

    private fun decode(text: String?) = text.orEmpty().split("&").filter { "=" in it }.associate {
        URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
    }

    /** The sign-in page: the user's token for the right user name and password. */
    private fun signIn(name: String, password: String): JsonElement {
        val user = users.firstOrNull { it["name"].asString == name && it["password"].asString == password }
            ?: throw ServerError(8)
        val tokens = user.getAsJsonArray("tokens")
        if (tokens.size() == 0) tokens.add(newId())
        return JsonObject().apply {
            addProperty("access_token", tokens[0].asString)
            addProperty("user_name", name)
        }
    }

    /** Changes of items, in order: item id and what changed ("d" null for a deleted item). */
    val changes = mutableListOf<Pair<Long, JsonObject?>>()
    /** How many changes each session has been told of. */
    private val told = mutableMapOf<String, Int>()

    /** The changes since the session's last call. */
    private fun events(sid: String): JsonElement = JsonObject().apply {
        addProperty("tm", now())
        add("events", JsonArray().apply {
            changes.drop(told[sid] ?: 0).forEach { (id, data) ->
                add(JsonObject().apply {
                    addProperty("i", id)
                    addProperty("t", if (data == null) "d" else "u")
                    add("d", data)
                })
            }
        })
        told[sid] = changes.size
    }

    fun now() = System.currentTimeMillis() / 1000

    private fun registerSession() {
        services["token/login"] = { call ->
            val token = call.params["token"]?.asString
            val user = users.firstOrNull { user -> user.getAsJsonArray("tokens").any { it.asString == token } }
                ?: throw ServerError(8)
            if (user["blocked"].asBoolean) throw ServerError(7)
            val sid = newId()
            sessions[sid] = user
            told[sid] = changes.size
            val server = data.getAsJsonObject("server")
            JsonObject().apply {
                addProperty("eid", sid)
                addProperty("wsdk_version", server["version"].asString)
                addProperty("tm", now())
                add("user", user["item"])
                add("features", user["features"])
                addProperty("local_version", server["localVersion"].asString)
            }
        }
        services["core/batch"] = { call ->
            JsonArray().apply {
                call.params.getAsJsonArray("params").map { it.asJsonObject }.forEach { request ->
                    add(try {
                        val service = services[request["svc"].asString] ?: throw ServerError(2)
                        service(Call(request.getAsJsonObject("params"), call.sid, call.user))
                    } catch (e: ServerError) {
                        JsonObject().apply { addProperty("error", e.code) }
                    })
                }
            }
        }
        services["core/logout"] = { call ->
            call.user
            sessions.remove(call.sid)
            JsonObject().apply { addProperty("error", 0) }
        }
        services["token/update"] = { call ->
            if (call.params["callMode"]?.asString == "create") locatorToken(call) else {
                val tokens = call.user.getAsJsonArray("tokens")
                val token = tokens.firstOrNull { it.asString == call.params["h"]?.asString } ?: throw ServerError(7)
                if (call.params["callMode"]?.asString == "delete") tokens.remove(token)
                JsonObject().apply { addProperty("h", token.asString) }
            }
        }
        services["core/get_account_data"] = { call ->
            JsonObject().apply {
                addProperty("daysCounter", call.user["accountDays"].asInt)
                // These settings are the same fixed values for every user, where the real server
                // takes them from the user's account.
                add("settings", JsonObject().apply {
                    add("combined", JsonObject().apply {
                        addProperty("flags", 0)
                        addProperty("minDaysCounter", 7)
                    })
                })
            }
        }
    }

    /** Links of the locator page: token to the units it shows and when it ends. */
    val locatorLinks = mutableMapOf<String, Pair<List<Long>, Long>>()

    /** A locator link for units the user sees, for "dur" seconds. */
    private fun locatorToken(call: Call): JsonElement {
        call.user
        val items = call.params.getAsJsonArray("items")?.map { it.asLong }.orEmpty()
        val duration = call.params["dur"]?.asLong ?: 0
        if (items.isEmpty() || duration <= 0 || items.any { id -> units.none { it["id"].asLong == id } }) throw ServerError(4)
        val token = newId()
        locatorLinks[token] = items to now() + duration
        return JsonObject().apply { addProperty("h", token) }
    }
}
