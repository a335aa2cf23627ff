/*
 * Checks the AZDO module in a JVM without OpenGL. The client start still completes while the
 * OpenGL engine reports itself unavailable. DirectVboManager hands out direct buffers in a
 * rotation of three. AzdoComputeCuller tests boxes against six planes packed as 24 floats, four
 * per plane.
 */
package net.telvafen.v20.azdo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class ZenithAzdoTest {

    @Test
    void startSetsUpTheBuffersAndTheClientProbesOpenGl() {
        new ZenithAzdoMod().onInitialize();
        new ZenithAzdoClientMod().onInitializeClient();
        assertTrue(ZenithAzdoClientMod.isClientInitialized());
        assertFalse(OpenGLAzdoEngine.getInstance().isAvailable(), "no OpenGL 4.5 bindings here");
        assertTrue(DirectVboManager.getInstance().getDrawBuffer().isDirect());
    }

    @Test
    void drawBuffersCycleThroughThreeRings() {
        DirectVboManager manager = DirectVboManager.getInstance();
        manager.init();
        ByteBuffer first = manager.getDrawBuffer();
        first.putInt(42);
        ByteBuffer second = manager.getDrawBuffer();
        ByteBuffer third = manager.getDrawBuffer();
        assertNotSame(first, second);
        assertNotSame(second, third);
        assertNotSame(first, third);
        ByteBuffer fourth = manager.getDrawBuffer();
        // The fourth request comes back to the first buffer, so only three are in rotation.
        assertSame(first, fourth);
        // putInt moved the first buffer's position to 4, so a position of 0 shows it was cleared
        // before being handed out again.
        assertEquals(0, fourth.position(), "handed out cleared");
    }

    @Test
    void boxesBehindAPlaneAreNotVisible() {
        AzdoComputeCuller culler = AzdoComputeCuller.getInstance();
        float[] planes = new float[24];
        for (int i = 0; i < 6; i++) {
            // With a, b and c at 0 and d at 1, every point gives 1 and passes that plane.
            planes[i * 4 + 3] = 1; // passes everything
        }
        planes[2] = 1;
        planes[3] = 0; // z >= 0
        assertTrue(culler.isVisible(-1, -1, -1, 1, 1, 1, planes));
        // This box's z runs from -3 to -2, wholly behind the z >= 0 plane, so it is culled; the
        // unit box above touches z >= 0 and passes.
        assertFalse(culler.isVisible(-1, -1, -3, 1, 1, -2, planes));
        assertTrue(culler.isVisible(-1, -1, -3, 1, 1, -2, null), "no planes, no culling");
    }
}
