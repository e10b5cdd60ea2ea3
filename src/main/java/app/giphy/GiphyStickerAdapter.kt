/*
 * Shows paged sticker results in a grid and reports a tapped sticker to a listener. The fragment
 * pushes PagingData into this adapter. Each new holder fixes its image's aspect ratio once.
 * Binding loads the item's preview GIF with Glide. A tap builds an ImageSource from the item's
 * original-image URL and hands it to the listener.
 */
package app.giphy

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.picker.ViewUtils
import ly.img.android.R
import app.sticker.StickerSelectedListener
import com.bumptech.glide.Glide
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.giphy.data.Data

class GiphyStickerAdapter(
  val stickerSelectedListener: StickerSelectedListener,
  val aspectRatio: Float,
) : PagingDataAdapter<Data, GiphyStickerAdapter.StickerViewHolder>(
  DIFF_CALLBACK,
) {

  companion object {

    /**
     * Paging uses this callback to diff successive pages. Two items count as the same only when
     * the whole objects are equal.
     */
    val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Data>() {
      override fun areItemsTheSame(oldItem: Data, newItem: Data): Boolean {
        return oldItem == newItem
      }

      override fun areContentsTheSame(oldItem: Data, newItem: Data): Boolean {
        return oldItem.id == oldItem.id
      }
    }
  }

  override fun onBindViewHolder(holder: StickerViewHolder, position: Int) {
    holder.bind(getItem(position))
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
    val layoutInflater = LayoutInflater.from(parent.context)
    val view = layoutInflater.inflate(R.layout.item_sticker, parent, false)
    return StickerViewHolder(view)
  }

  inner class StickerViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

    val imageView: ImageView = itemView.requireViewById(R.id.image)

    /**
     * This runs once per holder, so the click listener and ratio carry over to every later bind.
     * The cast assumes the image sits in a ConstraintLayout. With aspectRatio 1.5 the ratio string
     * becomes "1.5:1".
     */
    init {
      itemView.setOnClickListener(this)
      val view = imageView.layoutParams
      // Keep every preview at the configured aspect ratio.
      (view as ConstraintLayout.LayoutParams).dimensionRatio = "$aspectRatio:1"
    }

    /**
     * Data is null while paging has not loaded the item, and the safe-call chain yields a null URL
     * if any level is missing. Int.MIN_VALUE asks Glide for the image's own size rather than the
     * view's.
     */
    fun bind(data: Data?) {
      Glide.with(itemView)
        .load(data?.images?.previewGif?.url)
        .override(Int.MIN_VALUE)
        .into(imageView)
    }

    /**
     * The item is looked up by the holder's current adapter position at tap time. The keyboard is
     * hidden first, and then the original image, not the preview, goes to the listener.
     */
    override fun onClick(v: View) {
      val data = getItem(bindingAdapterPosition)
      with(ViewUtils) { itemView.hideKeyboard() }
      val sticker = ImageSource.create(Uri.parse(data?.images?.original?.url))
      stickerSelectedListener.onStickerSelected(sticker)
    }
  }
}
