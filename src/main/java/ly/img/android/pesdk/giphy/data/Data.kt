package ly.img.android.pesdk.giphy.data

/** One Giphy result: its id and the URLs of its images. */
data class Data(val id: String, val images: Images) {

    /** The small animated preview shown in the grid and the full-size original. */
    data class Images(val previewGif: Image, val original: Image)

    data class Image(val url: String)
}
