package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/** Stand-in for the Minecraft client: opens its window and renders frames on the render thread. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile Window window;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public Window getWindow() {
        return window;
    }

    public void execute(final Runnable task) {
        tasks.add(task);
    }

    /** Opens the window and renders the frames, 60 a second. */
    public static void run(final int frames) throws InterruptedException {
        INSTANCE.window = new Window();
        for (int frame = 0; frame < frames; frame++) {
            while (!INSTANCE.tasks.isEmpty()) {
                INSTANCE.tasks.poll().run();
            }
            INSTANCE.window.updateDisplay();
            Thread.sleep(1000 / 60);
        }
    }
}
