package ly.img.android.pesdk.backend.model.state.manager;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import ly.img.android.pesdk.backend.model.constant.RevertStrategy;

/**
 * Marks a field of a Settings class that undo and redo save and restore.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RevertibleField {
    RevertStrategy strategy() default RevertStrategy.PRIMITIVE;

    /** The field is saved and restored, but a difference in it alone is no change. */
    boolean isNonHasChangesMarker() default false;

    /** The field only tells whether something changed; it is never restored. */
    boolean isOnlyHasChangesMarker() default false;
}
