/*
 * Final concrete subclass of EffectProgramVariantBase that adds no members.
 */
package gl.effect;

public final class EffectProgramVariantTwo extends EffectProgramVariantBase {
}
