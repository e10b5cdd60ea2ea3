/*
 * Final concrete subclass of EffectProgramBase that adds no members.
 */
package gl.effect;

public final class EffectProgramVariant extends EffectProgramBase {
}
