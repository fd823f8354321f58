package by.zenvelia.uaround

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * A second user of the replacement server, outside the app: it logs in over REST and speaks the
 * app's websocket protocol as that user.
 */
class Peer(val phone: String, val name: String) {
    // the server makes its certificate first, before any TLS client reads the trust store
    private val server = Drive.server
    private val http = OkHttpClient.Builder().readTimeout(10, TimeUnit.SECONDS).build()
    val token: String
    val id: String
    val frames = CopyOnWriteArrayList<JSONObject>()
    private var socket: WebSocket? = null

    init {
        val first = post("https://uas.api.backend.example/login", JSONObject().put("phone", phone), null)
        val firstToken = first.header("Authorization")!!
        val requestToken = JSONObject(first.body()!!.string()).getString("requestToken")
        val code = Drive.server.lastCode(phone)
        val second = post("https://uas.api.backend.example/login",
                JSONObject().put("verificationCode", code).put("requestToken", requestToken), firstToken)
        token = second.header("Authorization")!!
        id = JSONObject(second.body()!!.string()).getString("objectID")
        rest("PUT", "https://uds.api.backend.example/api/v1/account", JSONObject().put("name", name).put("email", "$name@mail.example"))
    }

    private fun post(url: String, body: JSONObject, auth: String?): Response {
        val request = Request.Builder().url(url).post(RequestBody.create(MediaType.parse("application/json"), body.toString()))
        auth?.let { request.header("Authorization", it) }
        return http.newCall(request.build()).execute()
    }

    /** A REST call as this user; returns the JSON answer. */
    fun rest(method: String, url: String, body: JSONObject? = null): JSONObject {
        val request = Request.Builder().url(url).header("Authorization", token)
                .method(method, body?.let { RequestBody.create(MediaType.parse("application/json"), it.toString()) })
        http.newCall(request.build()).execute().use { r ->
            val text = r.body()!!.string()
            return if (text.startsWith("{")) JSONObject(text) else JSONObject().put("code", r.code())
        }
    }

    /** Opens the websocket and returns once it is open, so that calls to this user reach him. */
    fun connect(): Peer {
        val open = CountDownLatch(1)
        socket = http.newWebSocket(Request.Builder().url("wss://wss.api.backend.example/").header("Authorization", token).build(),
                object : WebSocketListener() {
                    override fun onOpen(webSocket: WebSocket, response: Response) = open.countDown()

                    override fun onMessage(webSocket: WebSocket, text: String) {
                        frames.add(JSONObject(text))
                    }
                })
        check(open.await(15, TimeUnit.SECONDS)) { "$name's socket did not open" }
        return this
    }

    fun send(frame: JSONObject) {
        socket!!.send(frame.toString())
    }

    /** Sends a chat text to another user, as the app's sender does. */
    fun sendText(to: String, text: String, createdAt: Long = System.currentTimeMillis()) =
            send(JSONObject().put("type", "message").put("to", to).put("createdAt", createdAt)
                    .put("content", "MESSAGE").put("body", text).put("zip", 0))

    /** Waits for a frame that matches, and returns it. */
    fun await(what: String, match: (JSONObject) -> Boolean): JSONObject {
        var found: JSONObject? = null
        Drive.until(what) { found = frames.firstOrNull(match); found != null }
        return found!!
    }

    fun close() {
        socket?.close(1000, "done")
    }
}
