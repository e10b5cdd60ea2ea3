package gl.effect;

/**
 * Final subclass of Layer; declares no members of its own.
 */
public final class BaseEffectProgram extends Layer {
}
