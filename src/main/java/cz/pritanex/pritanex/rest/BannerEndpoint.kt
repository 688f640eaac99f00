/*
 * Describes a GET request to /banners-list.php whose executor parses the reply into one Banner
 * object.
 */
package cz.pritanex.pritanex.rest

import cz.pritanex.pritanex.model.Banner

import org.json.JSONException
import org.json.JSONObject

class BannerEndpoint : BaseEndpoint() {
    companion object {
        const val CATEGORY_GALLERY = 2
    }

    override fun getExecutor(): BaseExecutor {
        return object : BaseExecutor() {
            /**
             * Unlike the other executors, this one ignores responseCode and takes a nullable
             * response. Success starts true and turns false only when parsing throws
             * JSONException.
             */
            override fun execute(response: String?, responseCode: Int): ExecuteResult {
                val result = ExecuteResult()
                result.success = true
                try {
                    // Every key read below must be present with a value convertible to the
                    // requested type. Otherwise the get call throws, and result.result is never
                    // set.
                    val json = JSONObject(response)
                    val id           = json.getInt("id")
                    val idCategory   = json.getInt("id_category")
                    val name         = json.getString("name")
                    val url          = json.getString("url")
                    val type         = json.getInt("type")
                    val dateTime     = json.getString("date_time")
                    val image        = json.getString("image")
                    // The fields are passed by position, so their order must follow the Banner
                    // constructor's parameters.
                    val banner = Banner(id, idCategory, name, url, type, dateTime, image)
                    result.result = banner
                }
                catch (e: JSONException) {
                    result.success = false
                }
                return result
            }
        }
    }

    /**
     * This is the only endpoint shown here that returns false, and it is also the only GET
     * endpoint.
     */
    override fun doOutput(): Boolean = false

    override fun getApiPath(): String {
        return "/banners-list.php"
    }

    override fun getMethod(): String {
        return "GET"
    }
}
