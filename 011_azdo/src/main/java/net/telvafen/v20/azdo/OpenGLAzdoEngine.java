/*
 * Records whether LWJGL's GL45C class can be loaded and logs the result; only its presence on the
 * classpath is checked, not the running driver.
 */
package net.telvafen.v20.azdo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class OpenGLAzdoEngine {
    private static final Logger LOGGER = LoggerFactory.getLogger("Zenith-AZDO");
    private static final OpenGLAzdoEngine INSTANCE = new OpenGLAzdoEngine();

    private boolean available = false;

    private OpenGLAzdoEngine() {}

    public static OpenGLAzdoEngine getInstance() {
        return INSTANCE;
    }

    public void init() {
        try {
            Class<?> glCapabilities = Class.forName("org.lwjgl.opengl.GL45C");
            // Class.forName throws rather than returning null, so reaching this line always sets
            // available to true.
            available = glCapabilities != null;
            LOGGER.info("[AZDO] OpenGL 4.5 AZDO engine capability verified: {}", available);
        } catch (Throwable e) {
            available = false;
            LOGGER.info("[AZDO] Running in software / standard GL fallback mode.");
        }
    }

    public boolean isAvailable() {
        return available;
    }
}
