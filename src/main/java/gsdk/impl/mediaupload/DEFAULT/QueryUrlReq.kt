/*
 * Request body for queryImageUrls: image uuids plus an optional width and height, sent under Gson
 * names.
 */
package gsdk.impl.mediaupload.DEFAULT

import com.google.gson.annotations.SerializedName

internal data class QueryUrlReq(
    @SerializedName("image_uuids")
    val imageUUIDs: Array<String>,
    @SerializedName("width")
    val imageWidth: Int?,
    @SerializedName("height")
    val imageHeight: Int?
)
