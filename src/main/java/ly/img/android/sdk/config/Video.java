/*
 * Holds video export settings: codec, format, bitRate, quality and a segments flag.
 */
package ly.img.android.sdk.config;

public final class Video {
    /**
     * All fields are boxed or object types and start null, so any setting can stay unset. Nothing
     * here checks bitRate or quality for range.
     */
    public Integer bitRate;
    public VideoCodec codec;
    public VideoFormat format;
    public Double quality;
    /**
     * Boxed, so null (not given) stays distinct from false.
     */
    public Boolean segments;

    public final Integer getBitRate() {
        return this.bitRate;
    }

    public final VideoCodec getCodec() {
        return this.codec;
    }

    public final VideoFormat getFormat() {
        return this.format;
    }

    public final Double getQuality() {
        return this.quality;
    }

    public final Boolean getSegments() {
        return this.segments;
    }

    public final void setBitRate(Integer num) {
        this.bitRate = num;
    }

    public final void setCodec(VideoCodec videoCodec) {
        this.codec = videoCodec;
    }

    public final void setFormat(VideoFormat videoFormat) {
        this.format = videoFormat;
    }

    public final void setQuality(Double d) {
        this.quality = d;
    }

    public final void setSegments(Boolean bool) {
        this.segments = bool;
    }
}
