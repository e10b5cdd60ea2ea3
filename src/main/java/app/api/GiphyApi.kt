package app.api

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import ly.img.android.pesdk.giphy.data.Data
import org.json.JSONObject

/**
 * A client of the Giphy sticker API: the trending stickers and a search, each a page of [Data] from
 * an offset. [baseUrl] points it at the service.
 */
class GiphyApi private constructor(private val baseUrl: String) {

    /** A page of results and the number of all results. */
    class Page(val data: List<Data>, val offset: Int, val totalCount: Int)

    @Throws(IOException::class)
    fun trending(apiKey: String, limit: Int, offset: Int, language: String?, country: String?) =
        get("stickers/trending", mapOf("api_key" to apiKey, "limit" to "$limit", "offset" to "$offset", "lang" to language, "country_code" to country))

    @Throws(IOException::class)
    fun search(apiKey: String, query: String, limit: Int, offset: Int, language: String?, country: String?) =
        get("stickers/search", mapOf("api_key" to apiKey, "q" to query, "limit" to "$limit", "offset" to "$offset", "lang" to language, "country_code" to country))

    private fun get(path: String, parameters: Map<String, String?>): Page {
        val query = parameters.filterValues { it != null }.entries
            .joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
        val connection = URL("$baseUrl$path?$query").openConnection() as HttpURLConnection
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("Giphy answered ${connection.responseCode}")
            }
            val json = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
            val items = json.getJSONArray("data")
            val data = (0 until items.length()).map { index ->
                val item = items.getJSONObject(index)
                val images = item.getJSONObject("images")
                Data(
                    item.getString("id"),
                    Data.Images(
                        Data.Image(images.getJSONObject("preview_gif").getString("url")),
                        Data.Image(images.getJSONObject("original").getString("url"))
                    )
                )
            }
            val pagination = json.getJSONObject("pagination")
            return Page(data, pagination.getInt("offset"), pagination.getInt("total_count"))
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        /** Where the API is served; a host or a test may point it elsewhere. */
        @JvmStatic
        var baseUrl = "https://api.giphy.com/v1/"

        @JvmStatic
        fun create() = GiphyApi(baseUrl)
    }
}
