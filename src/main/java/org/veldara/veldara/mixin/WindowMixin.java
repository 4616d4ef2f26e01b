/*
 * Calls setDarkWindowBar at the head of every Window display update, matching either listed method
 * name; the call returns at once after the first full pass.
 */
package org.veldara.veldara.mixin;

import com.mojang.blaze3d.platform.Window;

import org.veldara.veldara.VeldaRa;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Window.class)
public class WindowMixin {

    //apply the dark title bar before each display update
    @Inject(method = {"updateDisplay", "m_85435_"}, at = @At("HEAD"), remap = false)
    private void onUpdateDisplay(CallbackInfo info) {
        // Casting through Object hands over the Window this mixin is applied to.
        VeldaRa.setDarkWindowBar((Window) (Object) this);
    }
}
