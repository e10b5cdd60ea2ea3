/*
 * Final concrete subclass of VignetteProgram that adds no members.
 */
package gl.effect;

public final class VignetteProgramImpl extends VignetteProgram {
}
