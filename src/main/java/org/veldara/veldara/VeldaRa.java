/*
 * Turns the game window's native title bar dark on Windows through the Desktop Window Manager.
 * setDarkWindowBar checks the platform and OS build, takes the Win32 handle from GLFW, sets the
 * dark-mode attribute through a JNA binding to dwmapi, then widens the window two pixels and
 * restores it. A static flag makes later calls return at once after a full pass.
 */
package org.veldara.veldara;

import com.mojang.blaze3d.platform.Window;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;

import org.lwjgl.glfw.GLFWNativeWin32;
import org.lwjgl.system.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VeldaRa {
    public static final String MODNAME = "Night Window";

    public static final String ID = "veldara";
    private static final Logger LOGGER = LoggerFactory.getLogger(MODNAME);

    /**
     * Set only at the end of a full pass; the early returns leave it false, so the checks run
     * again on the next call.
     */
    private static boolean applied = false;

    public interface DwmApi extends StdCallLibrary {
        DwmApi INSTANCE = Native.load("dwmapi", DwmApi.class, W32APIOptions.DEFAULT_OPTIONS);
        WinDef.DWORD DWMWA_USE_IMMERSIVE_DARK_MODE = new WinDef.DWORD(20);
        WinNT.HRESULT DwmSetWindowAttribute(WinDef.HWND hwnd, WinDef.DWORD dwAttribute, WinDef.LPVOID pvAttribute, WinDef.DWORD cbAttribute);
    }

    public static void setDarkWindowBar(Window window) {
        if (applied) {
            return;
        }

        // Windows only
        if (Platform.get() != Platform.WINDOWS) {
            LOGGER.warn("Night Window works only on Windows!");
            return;
        }

        // requires Windows 10 build 17763 or newer
        WinNT.OSVERSIONINFO versionInfo = new WinNT.OSVERSIONINFO();
        Kernel32.INSTANCE.GetVersionEx(versionInfo);
        // Both tests must pass: Windows 10 build 17134 fails the build test and is skipped.
        if (versionInfo.dwMajorVersion.longValue() < 10 || versionInfo.dwBuildNumber.longValue() < 17763) {
            LOGGER.warn("Night Window requires Windows 10 version 1809 or newer!");
            return;
        }

        // get hwnd
        long glfwWindow = window.handle();
        long hwndLong = GLFWNativeWin32.glfwGetWin32Window(glfwWindow);
        // Zero means GLFW has no Win32 window for this handle, so nothing is sent and the flag
        // stays false.
        if (hwndLong == 0L) {
            return;
        }

        // set window title bar color to dark
        WinDef.HWND hwnd = new WinDef.HWND(Pointer.createConstant(hwndLong));
        Memory mem = new Memory(Native.POINTER_SIZE);
        // The value is a 4-byte int of 1 at offset 0; the pointer-sized buffer (4 or 8 bytes)
        // holds it, and a cbAttribute of 4 limits DWM to those bytes.
        mem.setInt(0L, 1);
        DwmApi.INSTANCE.DwmSetWindowAttribute(hwnd, DwmApi.DWMWA_USE_IMMERSIVE_DARK_MODE, new WinDef.LPVOID(mem), new WinDef.DWORD(4L));
        mem.close();

        // force window to update decorations by resizing
        int oldWidth = window.getScreenWidth();
        int height = window.getScreenHeight();
        window.setWindowed(oldWidth + 2, height);
        window.setWindowed(oldWidth, height);
        applied = true;
    }
}
