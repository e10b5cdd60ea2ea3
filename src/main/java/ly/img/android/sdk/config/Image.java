/*
 * Holds image export settings: an ImageExportType, an ImageFormat and an optional quality.
 */
package ly.img.android.sdk.config;

public final class Image {
    public ImageExportType exportType;
    public ImageFormat format;
    /**
     * Boxed, so null means no quality was given.
     */
    public Float quality;

    /**
     * Empty method that only carries the NumberRange annotation of 0.0 to 1.0 for quality;
     * setQuality itself does not enforce that range.
     */
    @NumberRange(from = 0.0d, to = 1.0d)
    public static void getQuality$annotations() {
    }

    public final ImageExportType getExportType() {
        return this.exportType;
    }

    public final ImageFormat getFormat() {
        return this.format;
    }

    public final Float getQuality() {
        return this.quality;
    }

    public final void setExportType(ImageExportType imageExportType) {
        this.exportType = imageExportType;
    }

    public final void setFormat(ImageFormat imageFormat) {
        this.format = imageFormat;
    }

    public final void setQuality(Float f) {
        this.quality = f;
    }
}
