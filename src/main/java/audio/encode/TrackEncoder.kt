package audio.encode

/**
 * A source of one muxer track. [MuxerWrapper] starts the muxer once every registered track source
 * has added its track.
 */
interface TrackEncoder
