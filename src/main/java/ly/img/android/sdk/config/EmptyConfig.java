package ly.img.android.sdk.config;

/**
 * It has no fields or methods, so every instance carries no state.
 */
public final class EmptyConfig {
}
