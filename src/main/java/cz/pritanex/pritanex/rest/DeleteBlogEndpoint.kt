/*
 * Describes a POST request to /blog-delete.php. Its executor turns the status code alone into an
 * ExecuteResult.
 */
package cz.pritanex.pritanex.rest

class DeleteBlogEndpoint : BaseEndpoint() {

    override fun getExecutor(): BaseExecutor {
        return object : BaseExecutor() {
            /**
             * The body is ignored. Status 200 gives success with result 1, while every other code
             * gives success false with the string "Error", so callers must check success before
             * using result.
             */
            override fun execute(response: String, responseCode: Int): ExecuteResult {
                if (responseCode == 200) {
                    val result = ExecuteResult()
                    result.success = true
                    result.result = 1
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
        return "/blog-delete.php"
    }

    override fun getMethod(): String {
        return "POST"
    }
}
