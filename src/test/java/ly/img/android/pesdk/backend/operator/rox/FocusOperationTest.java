package ly.img.android.pesdk.backend.operator.rox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import gpu.ShadowGLES20;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.FocusSettings;
import opengl.GlTexture;

/** The focus blur in the render chain: what it passes through, and the uniforms and shaders it gives the blur programs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FocusOperationTest.Recorder.class)
public class FocusOperationTest {

    /** The GPU stand-in, keeping the last value of each uniform (by name; a render thread may write while a test reads). */
    @Implements(GLES20.class)
    public static class Recorder extends ShadowGLES20 {
        static final Map<Integer, String> names = Collections.synchronizedMap(new HashMap<>());
        public static final Map<String, float[]> values = Collections.synchronizedMap(new HashMap<>());

        @Implementation protected static int glGetUniformLocation(int program, String name) {
            int location = ShadowGLES20.glGetUniformLocation(program, name);
            names.put(location, name);
            return location;
        }
        @Implementation protected static void glUniform1f(int location, float x) { values.put(names.get(location), new float[] {x}); }
        @Implementation protected static void glUniform2f(int location, float x, float y) { values.put(names.get(location), new float[] {x, y}); }
        @Implementation protected static void glUniform2fv(int location, int count, float[] v, int offset) { values.put(names.get(location), new float[] {v[offset], v[offset + 1]}); }
    }

    private SourceProbe run;
    private FocusSettings focus;
    private RoxFocusOperation operation;

    @Before
    public void setUp() {
        Recorder.values.clear();
        run = new SourceProbe(RoxFocusOperation.class);
        run.stateHandler.getStateModel(EditorShowState.class).setSourceSize(4, 3);
        focus = run.stateHandler.getStateModel(FocusSettings.class);
        operation = run.chain.getOperation(RoxFocusOperation.class);
    }

    private void assertUniform(String name, float... expected) {
        assertArrayEquals(name, expected, Recorder.values.get(name), 1e-4f);
    }

    @Test
    public void noFocusPassesTheImageThroughAndAFocusChangeRendersTheBlurAgain() {
        GlTexture passed = run.render();
        assertSame(SourceProbe.sourceTexture, passed);

        // Through the registry, a new mode or intensity renders the operation again.
        focus.setFocusMode(FocusSettings.Mode.GAUSSIAN);
        assertTrue(operation.isDirty());
        GlTexture blurred = run.render();
        assertNotSame(passed, blurred);
        assertEquals(4, blurred.getWidth());
        assertEquals(3, blurred.getHeight());
        // The blur grows with the intensity, by up to a twentieth of the shorter side: 1 + 3 / 20 pixels.
        focus.setIntensity(1f);
        assertTrue(operation.isDirty());
        run.render();
        assertUniform("u_blurRadius", 1.15f);

        focus.setFocusMode(FocusSettings.Mode.NO_FOCUS);
        assertSame(passed, run.render());
    }

    @Test
    public void linearFocusRunsFromTheCentreAlongItsAngleAndMirroredFocusCrossesIt() {
        focus.configure(0.25, 0.5, 90f, 0.2, 0.5);
        focus.setFocusMode(FocusSettings.Mode.LINEAR);
        run.render();
        // Parts of the image (radii of its shorter side); the blur grows over outer - inner radius
        // (0.9 px), turned 90 degrees: to the right.
        assertUniform("u_startPosition", 0.25f, 0.5f);
        assertUniform("u_endPosition", 1.9f / 4, 0.5f);

        focus.setFocusMode(FocusSettings.Mode.MIRRORED);
        run.render();
        // The mirror line runs through the centre, turned by the angle too.
        assertUniform("u_startPosition", 0.25f, (1.5f - 1000f) / 3);
        assertUniform("u_endPosition", 0.25f, (1.5f + 1000f) / 3);
        assertUniform("u_size", 0.6f / 3);
    }
}
