// Stand-in for the app's backend server, which is not available here. It answers APIRepository's calls
// over HTTP where res/values' api_base_url points, keeping users in memory by phone; the codes it sends
// are printed, as an SMS gateway would deliver them. It also serves each user's portrait and the files
// it is given, such as the update that the app fetches from www.vendor.example (reached by pointing the
// JVM's http.proxyHost/http.proxyPort at this server). Tests and the README's start run it.
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong
import javax.imageio.ImageIO
import org.json.JSONObject

class BackendServer private constructor(private val baseUrl: String) {

    private class User(val guid: Long, val phone: String) {
        var password: String? = null
        var token = ""
    }

    private val users = ConcurrentHashMap<String, User>()
    /** The last code sent, by "phone/type". */
    private val codes = ConcurrentHashMap<String, String>()
    private val files = ConcurrentHashMap<String, ByteArray>()
    private val guids = AtomicLong(1000)
    private val random = SecureRandom()

    init {
        val uri = URI(baseUrl)
        HttpServer.create(InetSocketAddress(uri.host, uri.port), 0).apply {
            createContext("/") { exchange -> exchange.use { handle(it) } }
            executor = Executors.newCachedThreadPool()
            start()
        }
    }

    /** The last code sent to phone for type (1 login, 3 password reset), as its SMS would read. */
    fun codeFor(phone: String, type: Int) = codes["$phone/$type"]

    fun hasUser(phone: String) = users.containsKey(phone)

    /** Serves content at path, on any host name. */
    fun publish(path: String, content: ByteArray) {
        files[path] = content
    }

    private fun handle(exchange: HttpExchange) {
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val body = if (text.isBlank()) JSONObject() else JSONObject(text)
        val phone = query["phone"] ?: body.optString("phone")
        val user = users[phone]
        when (val path = exchange.requestURI.path) {
            "/sms/send" -> {
                val code = (1000 + random.nextInt(9000)).toString()
                codes["$phone/${query["type"]}"] = code
                println("[backend] SMS to $phone: code $code (type ${query["type"]})")
                json(exchange, answer(1, "验证码已发送"))
            }
            "/login/sms" -> json(exchange, when {
                codes.remove("$phone/1") != body.optString("code") -> answer(0, "验证码错误")
                else -> users.getOrPut(phone) { User(guids.incrementAndGet(), phone) }.let {
                    if (it.password == null) answer(1, "请设置密码").put("status", 1) else session(it)
                }
            })
            "/user/info" -> json(exchange, when {
                user == null -> answer(0, "用户不存在")
                user.password != null -> answer(0, "密码已设置，请用密码登录")
                else -> session(user.apply { password = body.getString("password") })
            })
            "/login/pwd" -> json(exchange,
                if (user?.password != null && user.password == body.optString("password")) session(user)
                else answer(0, "手机号或密码错误"))
            "/pwd/reset" -> json(exchange, when {
                user == null -> answer(0, "用户不存在")
                codes.remove("$phone/3") != body.optString("code") -> answer(0, "验证码错误")
                else -> answer(1, "密码已重置").also { user.password = body.getString("password") }
            })
            "/user/logoff" -> {
                val owner = users.values.firstOrNull { it.guid.toString() == query["userId"] && it.token == query["token"] }
                json(exchange, if (owner != null && users.remove(owner.phone) != null) answer(1, "注销成功") else answer(0, "登录已失效，请重新登录"))
            }
            "/web/page" -> {
                val account = users[query["userid"]]
                if (account?.password != null && account.password == query["sn"]) {
                    send(exchange, 200, "text/html", "<html><body><h1>${name(account)}</h1><p>${account.phone}</p></body></html>".toByteArray())
                } else {
                    send(exchange, 403, "application/json", answer(0, "账号或密码错误").toString().toByteArray())
                }
            }
            else -> files[path]?.let { send(exchange, 200, "application/octet-stream", it) }
                ?: send(exchange, 404, "text/plain", "not found".toByteArray())
        }
    }

    private fun answer(result: Int, message: String) = JSONObject().put("result", result).put("message", message)

    private fun name(user: User) = "用户" + user.phone.takeLast(4)

    /** Signs the user in with a new token; the portrait is drawn from the guid. */
    private fun session(user: User): JSONObject {
        user.token = UUID.randomUUID().toString()
        val portrait = "/portrait/${user.guid}.png"
        files.getOrPut(portrait) {
            val image = BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB)
            image.createGraphics().apply { color = Color((user.guid * 2654435761L).toInt()); fillRect(0, 0, 16, 16) }
            ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        }
        return answer(1, "登录成功").put("status", 0).put("token", user.token).put("userGuid", user.guid)
            .put("userPhone", user.phone.toLong()).put("userName", name(user)).put("nickName", name(user))
            .put("sex", 0).put("portrait", baseUrl.trimEnd('/') + portrait)
    }

    private fun json(exchange: HttpExchange, answer: JSONObject) =
        send(exchange, 200, "application/json", answer.toString().toByteArray())

    private fun send(exchange: HttpExchange, status: Int, type: String, content: ByteArray) {
        exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(status, content.size.toLong())
        exchange.responseBody.write(content)
    }

    companion object {
        private var running: BackendServer? = null

        /** Starts the server where baseUrl points; a server already running there starts over empty. */
        @JvmStatic
        @Synchronized
        fun start(baseUrl: String): BackendServer {
            running?.let { it.users.clear(); it.codes.clear(); it.files.clear(); return it }
            return BackendServer(baseUrl).also { running = it }
        }
    }
}
