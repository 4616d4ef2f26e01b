/*
 * Starts a daemon background thread at client start that polls until the game window and its
 * native Win32 handle exist, then asks the Desktop Window Manager through JNA to draw that
 * window's title bar dark. Three DWM attributes are each set once with a 4-byte value of 1, and a
 * one-pixel resize is then queued on the client thread to make Windows repaint the frame. Failures
 * in the poll loop lead to another try, while failures during the apply step are swallowed and the
 * thread ends either way.
 */
package org.veldara.client;

import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.WinDef;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWNativeWin32;
import org.veldara.Veldara;

/**
 * Client entrypoint that applies a Windows-only dark title bar after the
 * client window exists.
 */
public class VeldaraClient implements ClientModInitializer {

    /**
     * DWMWA_USE_IMMERSIVE_DARK_MODE — asks DWM to draw the title bar dark.
     * Passed a 4-byte {@code BOOL}.
     */
    private static final int DWMWA_USE_IMMERSIVE_DARK_MODE = 20;

    /** Older DWM dark-mode attribute used by pre-20H1 Windows builds. */
    private static final int DWMWA_USE_IMMERSIVE_DARK_MODE_BEFORE_20H1 = 19;

    /** DWMWA_SYSTEMBACKDROP_TYPE — selects the system backdrop of the window. */
    private static final int DWMWA_SYSTEMBACKDROP_TYPE = 38;

    @Override
    public void onInitializeClient() {
        Veldara.LOGGER.info("VeldaRa client initialized.");

        final Thread thread = new Thread(() -> {
            while (true) {
                try {
                    // Sleeping before each check spaces the attempts 150 ms apart, including after
                    // any exception caught below.
                    Thread.sleep(150);
                    final Minecraft client = Minecraft.getInstance();
                    if (client == null || client.getWindow() == null) {
                        continue;
                    }

                    final long windowHandle = client.getWindow().handle();
                    if (windowHandle == 0) {
                        continue;
                    }

                    // A zero HWND means GLFW has no Win32 window for this handle yet, so the loop
                    // polls again.
                    final long hwndAddress = GLFWNativeWin32.glfwGetWin32Window(windowHandle);
                    if (hwndAddress == 0) {
                        continue;
                    }

                    applyDarkTitleBar(windowHandle, hwndAddress);
                    // Returning ends the thread after a single apply attempt, whether or not the
                    // DWM calls succeeded.
                    return;
                } catch (Exception ignored) {}
            }
        });
        // Daemon status keeps this poller from holding the JVM open if the window never appears.
        thread.setDaemon(true);
        thread.setName("VeldaRa-Thread");
        thread.start();
    }

    private static void applyDarkTitleBar(final long windowHandle, final long hwndAddress) {
        try {
            final WinDef.HWND hwnd = new WinDef.HWND(Pointer.createConstant(hwndAddress));
            // One 4-byte buffer holding 1 is reused as the value for all three attributes.
            final Memory enabled = new Memory(4);
            enabled.setInt(0, 1);

            DwmApi.INSTANCE.DwmSetWindowAttribute(
                hwnd,
                DWMWA_USE_IMMERSIVE_DARK_MODE,
                new WinDef.LPVOID(enabled),
                new WinDef.DWORD(4)
            );
            DwmApi.INSTANCE.DwmSetWindowAttribute(
                hwnd,
                DWMWA_USE_IMMERSIVE_DARK_MODE_BEFORE_20H1,
                new WinDef.LPVOID(enabled),
                new WinDef.DWORD(4)
            );
            DwmApi.INSTANCE.DwmSetWindowAttribute(
                hwnd,
                DWMWA_SYSTEMBACKDROP_TYPE,
                new WinDef.LPVOID(enabled),
                new WinDef.DWORD(4)
            );

            // The buffer is freed only after all three calls have returned.
            enabled.close();

            // Nudge the window to make Windows refresh its non-client area
            Minecraft.getInstance().execute(() -> {
                int[] width = new int[1];
                int[] height = new int[1];
                GLFW.glfwGetWindowSize(windowHandle, width, height);
                if (width[0] > 0 && height[0] > 0) {
                    // Widening by one pixel and restoring, for example 854x480 to 855x480 and
                    // back, leaves the size unchanged but forces a resize.
                    GLFW.glfwSetWindowSize(windowHandle, width[0] + 1, height[0]);
                    GLFW.glfwSetWindowSize(windowHandle, width[0], height[0]);
                }
            });
        } catch (Throwable ignored) {}
    }

    private interface DwmApi extends Library {
        /**
         * The dwmapi library loads on first use of INSTANCE, and a load failure surfaces as an
         * error caught by the Throwable handler in applyDarkTitleBar.
         */
        DwmApi INSTANCE = Native.load("dwmapi", DwmApi.class);

        int DwmSetWindowAttribute(WinDef.HWND hwnd, int dwAttribute, WinDef.LPVOID pvAttribute, WinDef.DWORD cbAttribute);
    }
}
