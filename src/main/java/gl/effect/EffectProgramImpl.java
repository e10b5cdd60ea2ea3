/*
 * Final concrete subclass of EffectProgramImplBase that adds no members.
 */
package gl.effect;

public final class EffectProgramImpl extends EffectProgramImplBase {
}
