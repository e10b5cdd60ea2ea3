package ly.img.android.pesdk.backend.model.state.manager;

/**
 * Base of the state models that live only while the editor runs; they are never parcelled.
 */
public abstract class ImglyState extends StateModel {
    public ImglyState() {
        super();
    }
}
