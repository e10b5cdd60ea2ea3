/*
 * Abstract ImglySettings base that adds only two pass-through constructors and a public clone
 * deferring to the superclass.
 */
package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel

abstract class ImglyPersistableState : ImglySettings {
    constructor() : super() {}
    constructor(parcel: Parcel) : super(parcel) {}

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }
}
