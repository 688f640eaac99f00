/*
 * Describes a POST request to /blog-add.php, with an executor that turns the server reply into an
 * ExecuteResult holding the new blog's id.
 */
package cz.pritanex.pritanex.rest

import org.json.JSONObject

class AddBlogEndpoint : BaseEndpoint() {

    override fun getExecutor(): BaseExecutor {
        return object : BaseExecutor() {
            /**
             * Only status 200 counts as success, and the body must then be a JSON object whose
             * "id" is read as a Long; a malformed body makes JSONObject or getLong throw
             * JSONException, which is not caught here. Any other status gives success false with
             * the string "Error" as result.
             */
            override fun execute(response: String, responseCode: Int): ExecuteResult {
                if (responseCode == 200) {
                    val result = ExecuteResult()
                    result.success = true
                    result.result = JSONObject(response).getLong("id")
                    return result
                }
                val result = ExecuteResult()
                result.success = false
                result.result = "Error"
                return result
            }
        }
    }

    override fun doOutput(): Boolean = true

    override fun getApiPath(): String {
        return "/blog-add.php"
    }

    override fun getMethod(): String {
        return "POST"
    }
}
