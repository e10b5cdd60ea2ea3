package exif

/** Keeps the source's EXIF data. */
class DefaultExifMode : ExifMode()
