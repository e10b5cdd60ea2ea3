package camera

/** A host class, named in CameraSettings, that supplies the location of a capture. */
interface GpsLocationProvider
