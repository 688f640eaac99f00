/*
 * Describes a POST request to /blog-edit.php for the blog id given at construction. On success,
 * its executor answers with that same id.
 */
package cz.pritanex.pritanex.rest

class EditBlogEndpoint(private val id: Long) : BaseEndpoint() {

    override fun getExecutor(): BaseExecutor {
        return object : BaseExecutor() {
            /**
             * The body is not parsed, so a 200 yields the constructor's id as result, matching the
             * id that AddBlogEndpoint reads from its reply. Any other code gives success false and
             * "Error".
             */
            override fun execute(response: String, responseCode: Int): ExecuteResult {
                if (responseCode == 200) {
                    val result = ExecuteResult()
                    result.success = true
                    result.result = id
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
        return "/blog-edit.php"
    }

    override fun getMethod(): String {
        return "POST"
    }
}
