// Stand-in for the tracking service's sign-in page (a sign-in service is not rebuilt here): a dialog
// asks for the server's address, the user name and the password, and the stand-in server's
// POST /login answers with the user's token.
package signin

import android.app.Activity
import android.app.AlertDialog
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import com.google.gson.JsonParser
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

class SignInPage(private val activity: Activity) {

    class Result(val serverUrl: String, val userName: String, val token: String)

    /**
     * Throws IOException when the dialog is cancelled or the server refuses the user.
     */
    suspend fun signIn(): Result {
        val (server, user, password) = withContext(Dispatchers.Main) { askCredentials() }
        return withContext(Dispatchers.IO) {
            val body = FormBody.Builder().add("user", user).add("password", password).build()
            OkHttpClient().newCall(Request.Builder().url("$server/login").post(body).build()).execute().use {
                val json = JsonParser.parseString(it.body?.string() ?: "").asJsonObject
                json.get("access_token")?.asString?.let { token -> Result(server, user, token) }
                    ?: throw IOException("sign-in refused: $json")
            }
        }
    }

    private suspend fun askCredentials() = suspendCancellableCoroutine<List<String>> { continuation ->
        val fields = listOf("Server", "User name", "Password").map { hint ->
            EditText(activity).apply {
                this.hint = hint
                if (hint == "Password") inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
        }
        val form = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            fields.forEach { addView(it) }
        }
        AlertDialog.Builder(activity)
            .setTitle("Sign in")
            .setView(form)
            .setPositiveButton("Sign in") { _, _ ->
                continuation.resume(fields.map { it.text.toString().trim() })
            }
            .setOnCancelListener { continuation.resumeWithException(IOException("sign-in cancelled")) }
            .show()
    }
}
