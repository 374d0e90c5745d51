/*
 * Wraps a RenderScript script exposing ten kernels, at slots 1 to 10, each writing a U8_4 output
 * allocation and differing here only in the slot launched. The two source images come only through
 * the rsAllocationOverlay and rsAllocationBackground globals, and intensity through its own
 * global, so these should be set before any forEach_ call, which passes no input allocation. Each
 * setter pushes its value with setVar and caches it for the getter. Every kernel has a
 * getKernelID_ method and a pair of forEach_ methods, the one-argument form delegating with null
 * LaunchOptions.
 */
package ly.img.android;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

public class ScriptC_render_blend_v5_0_2 extends ScriptC {
    private FieldPacker allocationFieldPacker;
    private Allocation rsAllocationOverlay;
    private static final int RS_ALLOCATION_OVERLAY_VAR_INDEX = 0;
    private Allocation rsAllocationBackground;
    private static final int RS_ALLOCATION_BACKGROUND_VAR_INDEX = 1;
    private Element allocationElement;
    private FieldPacker f32FieldPacker;
    private float intensity;
    private static final int INTENSITY_VAR_INDEX = 2;
    private Element f32Element;
    private float epsilon;
    private Element u8x4Element;
    private static final int EPSILON_VAR_INDEX = 3;
    /**
     * The getKernelID_ methods repeat these slot numbers as literals, so renumbering a kernel has
     * to change both the constant and that literal.
     */
    private static final int NORMAL_KERNEL_INDEX = 1;
    private static final int OVERLAY_KERNEL_INDEX = 2;
    private static final int HARD_LIGHT_KERNEL_INDEX = 3;
    private static final int SOFT_LIGHT_KERNEL_INDEX = 4;
    private static final int INVERSED_SOFT_LIGHT_KERNEL_INDEX = 5;
    private static final int MULTIPLY_KERNEL_INDEX = 6;
    private static final int DARKEN_KERNEL_INDEX = 7;
    private static final int LIGHTEN_KERNEL_INDEX = 8;
    private static final int SCREEN_KERNEL_INDEX = 9;
    private static final int COLOR_BURN_KERNEL_INDEX = 10;
    public static final float const_EPSILON = 1.0E-06F;
    private static final String RESOURCE_NAME = "render_blend_v5_0_2";

    /**
     * intensity defaults to 1.0 and epsilon to 1e-6 in the Java fields only; neither is written to
     * the script here, so get_intensity reports 1.0 until set_intensity runs.
     */
    public ScriptC_render_blend_v5_0_2(RenderScript rs) {
        super(rs, RESOURCE_NAME, render_blend_v5_0_2BitCode.getBitCode32(), render_blend_v5_0_2BitCode.getBitCode64());
        this.allocationElement = Element.ALLOCATION(rs);
        this.intensity = 1.0F;
        this.f32Element = Element.F32(rs);
        this.epsilon = 1.0E-06F;
        this.u8x4Element = Element.U8_4(rs);
    }

    /**
     * The script keeps the Allocation bound here, so switching to a different overlay Allocation
     * requires calling this again, which also updates the cached reference.
     */
    public synchronized void set_rsAllocationOverlay(Allocation v) {
        this.setVar(RS_ALLOCATION_OVERLAY_VAR_INDEX, v);
        this.rsAllocationOverlay = v;
    }

    public Allocation get_rsAllocationOverlay() {
        return this.rsAllocationOverlay;
    }

    public FieldID getFieldID_rsAllocationOverlay() {
        return this.createFieldID(RS_ALLOCATION_OVERLAY_VAR_INDEX, null);
    }

    public synchronized void set_rsAllocationBackground(Allocation v) {
        this.setVar(RS_ALLOCATION_BACKGROUND_VAR_INDEX, v);
        this.rsAllocationBackground = v;
    }

    public Allocation get_rsAllocationBackground() {
        return this.rsAllocationBackground;
    }

    public FieldID getFieldID_rsAllocationBackground() {
        return this.createFieldID(RS_ALLOCATION_BACKGROUND_VAR_INDEX, null);
    }

    /**
     * Like the other setters, synchronized pairs setVar with the cache update; the float is sent
     * as given, with no range check.
     */
    public synchronized void set_intensity(float v) {
        this.setVar(INTENSITY_VAR_INDEX, v);
        this.intensity = v;
    }

    public float get_intensity() {
        return this.intensity;
    }

    public FieldID getFieldID_intensity() {
        return this.createFieldID(INTENSITY_VAR_INDEX, null);
    }

    /**
     * Read-only: there is no setter, so this always returns 1e-6, equal to const_EPSILON.
     */
    public float get_EPSILON() {
        return this.epsilon;
    }

    public FieldID getFieldID_EPSILON() {
        return this.createFieldID(EPSILON_VAR_INDEX, null);
    }

    /**
     * The 58 passed here is the same in every getKernelID_ method; only the first argument, the
     * kernel slot, varies.
     */
    public KernelID getKernelID_normal() {
        return this.createKernelID(1, 58, null, null);
    }

    public void forEach_normal(Allocation aout) {
        this.forEach_normal(aout, (LaunchOptions)null);
    }

    /**
     * A null aout fails with NullPointerException at getType; an incompatible element throws
     * RSRuntimeException before the launch, so nothing is written.
     */
    public void forEach_normal(Allocation aout, LaunchOptions sc) {
        if(!aout.getType().getElement().isCompatible(this.u8x4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        } else {
            this.forEach(NORMAL_KERNEL_INDEX, (Allocation)null, aout, (FieldPacker)null, sc);
        }
    }

    public KernelID getKernelID_overlay() {
        return this.createKernelID(2, 58, null, null);
    }

    public void forEach_overlay(Allocation aout) {
        this.forEach_overlay(aout, (LaunchOptions)null);
    }

    /**
     * When sc is non-null it can narrow the launch to part of aout; cells outside that range keep
     * their previous contents.
     */
    public void forEach_overlay(Allocation aout, LaunchOptions sc) {
        if(!aout.getType().getElement().isCompatible(this.u8x4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        } else {
            this.forEach(OVERLAY_KERNEL_INDEX, (Allocation)null, aout, (FieldPacker)null, sc);
        }
    }

    public KernelID getKernelID_hardLight() {
        return this.createKernelID(3, 58, null, null);
    }

    public void forEach_hardLight(Allocation aout) {
        this.forEach_hardLight(aout, (LaunchOptions)null);
    }

    /**
     * Runs slot 3 and writes every cell it launches over, replacing whatever an earlier kernel
     * left in aout.
     */
    public void forEach_hardLight(Allocation aout, LaunchOptions sc) {
        if(!aout.getType().getElement().isCompatible(this.u8x4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        } else {
            this.forEach(HARD_LIGHT_KERNEL_INDEX, (Allocation)null, aout, (FieldPacker)null, sc);
        }
    }

    public KernelID getKernelID_softLight() {
        return this.createKernelID(4, 58, null, null);
    }

    public void forEach_softLight(Allocation aout) {
        this.forEach_softLight(aout, (LaunchOptions)null);
    }

    /**
     * Slot 4; the check compares aout's element against the U8_4 element built once in the
     * constructor rather than creating one per call.
     */
    public void forEach_softLight(Allocation aout, LaunchOptions sc) {
        if(!aout.getType().getElement().isCompatible(this.u8x4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        } else {
            this.forEach(SOFT_LIGHT_KERNEL_INDEX, (Allocation)null, aout, (FieldPacker)null, sc);
        }
    }

    public KernelID getKernelID_inversedSoftLight() {
        return this.createKernelID(5, 58, null, null);
    }

    public void forEach_inversedSoftLight(Allocation aout) {
        this.forEach_inversedSoftLight(aout, (LaunchOptions)null);
    }

    /**
     * Slot 5; an allocation of F32_4 or single U8 elements throws here, since only U8_4-compatible
     * elements are accepted.
     */
    public void forEach_inversedSoftLight(Allocation aout, LaunchOptions sc) {
        if(!aout.getType().getElement().isCompatible(this.u8x4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        } else {
            this.forEach(INVERSED_SOFT_LIGHT_KERNEL_INDEX, (Allocation)null, aout, (FieldPacker)null, sc);
        }
    }

    public KernelID getKernelID_multiply() {
        return this.createKernelID(6, 58, null, null);
    }

    public void forEach_multiply(Allocation aout) {
        this.forEach_multiply(aout, (LaunchOptions)null);
    }

    /**
     * Slot 6; MULTIPLY_KERNEL_INDEX and the literal 6 in getKernelID_multiply must stay equal.
     */
    public void forEach_multiply(Allocation aout, LaunchOptions sc) {
        if(!aout.getType().getElement().isCompatible(this.u8x4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        } else {
            this.forEach(MULTIPLY_KERNEL_INDEX, (Allocation)null, aout, (FieldPacker)null, sc);
        }
    }

    public KernelID getKernelID_darken() {
        return this.createKernelID(7, 58, null, null);
    }

    public void forEach_darken(Allocation aout) {
        this.forEach_darken(aout, (LaunchOptions)null);
    }

    /**
     * Slot 7; the LaunchOptions argument is only passed through, so one instance can be reused
     * across these calls.
     */
    public void forEach_darken(Allocation aout, LaunchOptions sc) {
        if(!aout.getType().getElement().isCompatible(this.u8x4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        } else {
            this.forEach(DARKEN_KERNEL_INDEX, (Allocation)null, aout, (FieldPacker)null, sc);
        }
    }

    public KernelID getKernelID_lighten() {
        return this.createKernelID(8, 58, null, null);
    }

    public void forEach_lighten(Allocation aout) {
        this.forEach_lighten(aout, (LaunchOptions)null);
    }

    /**
     * Slot 8; globals changed by set_ calls before this one are in effect for the launch, so
     * rerunning with a new intensity needs only set_intensity and another forEach_ call.
     */
    public void forEach_lighten(Allocation aout, LaunchOptions sc) {
        if(!aout.getType().getElement().isCompatible(this.u8x4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        } else {
            this.forEach(LIGHTEN_KERNEL_INDEX, (Allocation)null, aout, (FieldPacker)null, sc);
        }
    }

    public KernelID getKernelID_screen() {
        return this.createKernelID(9, 58, null, null);
    }

    public void forEach_screen(Allocation aout) {
        this.forEach_screen(aout, (LaunchOptions)null);
    }

    /**
     * Slot 9; the guard matches every other forEach_ here, so a mismatched output fails the same
     * way whichever kernel is chosen.
     */
    public void forEach_screen(Allocation aout, LaunchOptions sc) {
        if(!aout.getType().getElement().isCompatible(this.u8x4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        } else {
            this.forEach(SCREEN_KERNEL_INDEX, (Allocation)null, aout, (FieldPacker)null, sc);
        }
    }

    public KernelID getKernelID_colorBurn() {
        return this.createKernelID(10, 58, null, null);
    }

    public void forEach_colorBurn(Allocation aout) {
        this.forEach_colorBurn(aout, (LaunchOptions)null);
    }

    /**
     * Slot 10, the highest kernel index; as with the other kernels, this two-argument form does
     * the checking and the one-argument form only supplies null options.
     */
    public void forEach_colorBurn(Allocation aout, LaunchOptions sc) {
        if(!aout.getType().getElement().isCompatible(this.u8x4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        } else {
            this.forEach(COLOR_BURN_KERNEL_INDEX, (Allocation)null, aout, (FieldPacker)null, sc);
        }
    }
}
