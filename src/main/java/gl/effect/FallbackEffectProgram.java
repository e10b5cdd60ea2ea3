/*
 * Final concrete subclass of FallbackBaseProgram that adds no members.
 */
package gl.effect;

public final class FallbackEffectProgram extends FallbackBaseProgram {
}
