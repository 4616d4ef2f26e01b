package org.veldara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/** Starts the mod through the stand-in loader, as the README does, and reads what it prints. */
public class LaunchTest {

    private static String launch(final String... args) throws Exception {
        final ProcessBuilder java = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"));
        java.command().addAll(List.of(args));
        final Process process = java.redirectErrorStream(true).start();
        final String output = new String(process.getInputStream().readAllBytes());
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    @Test
    public void clientWarnsEachFrameAndItsThreadMeetsTheWindow() throws Exception {
        final String output = launch("net.fabricmc.loader.Launcher", "60");
        assertTrue(output, output.contains("VeldaRa initialized.") && output.contains("VeldaRa client initialized."));
        assertEquals(output, 61, output.split("works only on Windows!").length);
        assertTrue(output, output.contains("\"VeldaRa-Thread\"") && output.contains("GLFWNativeWin32.glfwGetWin32Window"));
    }

    @Test
    public void dataGenerationCreatesOnePack() throws Exception {
        assertTrue(launch("-Dfabric-api.datagen", "net.fabricmc.loader.Launcher").contains("created 1 pack(s)."));
    }
}
