/*
 * Binds Java to a RenderScript script built from 32- and 64-bit bitcode under RESOURCE_NAME, and
 * runs its single root kernel over a U8_4 output allocation. Each set_ method writes a script
 * global by its slot index through setVar and then caches the value, so the matching get_ returns
 * the last value set without reading back from the script. Image data reaches the kernel only
 * through the rsAllocationIn and rsAllocationLut globals, because forEach_root passes no input
 * allocation, so both should be set, along with intensity, before a launch.
 */
package ly.img.android;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

public class ScriptC_render_3d_lut_v5_0_2 extends ScriptC {
    private FieldPacker allocationFieldPacker;
    private Allocation rsAllocationIn;
    private static final int RS_ALLOCATION_IN_VAR_INDEX = 0;
    private FieldPacker f32FieldPacker;
    private Allocation rsAllocationLut;
    private static final int RS_ALLOCATION_LUT_VAR_INDEX = 1;
    private Element allocationElement;
    private float intensity;
    private static final int INTENSITY_VAR_INDEX = 2;
    private Element f32Element;
    private int hTiles;
    /**
     * Slot numbers don't follow field order: hTiles is slot 4 and vTiles slot 3, so swapping these
     * constants would send each value to the other global.
     */
    private static final int HTILES_VAR_INDEX = 4;
    private FieldPacker i32FieldPacker;
    private int vTiles;
    private static final int VTILES_VAR_INDEX = 3;
    private Element i32Element;
    private int texSize;
    private static final int TEX_SIZE_VAR_INDEX = 5;
    private float epsilon;
    private Element u8x4Element;
    private static final int EPSILON_VAR_INDEX = 6;
    private static final int ROOT_KERNEL_INDEX = 0;
    public static final float const_EPSILON = 1e-06F;
    private static final String RESOURCE_NAME = "render_3d_lut_v5_0_2";

    /**
     * Assigns the tile counts, texSize and epsilon only to the Java fields, with no setVar, so
     * get_vTiles returns 8, get_hTiles 8 and get_texSize 512 until the matching setter runs.
     */
    public ScriptC_render_3d_lut_v5_0_2(RenderScript rs) {
        super(rs, RESOURCE_NAME, render_3d_lut_v5_0_2BitCode.getBitCode32(), render_3d_lut_v5_0_2BitCode.getBitCode64());
        this.allocationElement = Element.ALLOCATION(rs);
        this.f32Element = Element.F32(rs);
        this.vTiles = 8;
        this.i32Element = Element.I32(rs);
        this.hTiles = 8;
        this.texSize = 512;
        this.epsilon = 1.0E-06F;
        this.u8x4Element = Element.U8_4(rs);
    }

    /**
     * synchronized keeps the setVar call and the cached field in step when setters race; the
     * getters are not synchronized and may return the older value while a set is in progress.
     */
    public synchronized void set_rsAllocationIn(Allocation v) {
        this.setVar(RS_ALLOCATION_IN_VAR_INDEX, v);
        this.rsAllocationIn = v;
    }

    public Allocation get_rsAllocationIn() {
        return this.rsAllocationIn;
    }

    public FieldID getFieldID_rsAllocationIn() {
        return this.createFieldID(RS_ALLOCATION_IN_VAR_INDEX, null);
    }

    public synchronized void set_rsAllocationLut(Allocation v) {
        this.setVar(RS_ALLOCATION_LUT_VAR_INDEX, v);
        this.rsAllocationLut = v;
    }

    public Allocation get_rsAllocationLut() {
        return this.rsAllocationLut;
    }

    public FieldID getFieldID_rsAllocationLut() {
        return this.createFieldID(RS_ALLOCATION_LUT_VAR_INDEX, null);
    }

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

    public synchronized void set_vTiles(int v) {
        this.setVar(VTILES_VAR_INDEX, v);
        this.vTiles = v;
    }

    public int get_vTiles() {
        return this.vTiles;
    }

    public FieldID getFieldID_vTiles() {
        return this.createFieldID(VTILES_VAR_INDEX, null);
    }

    public synchronized void set_hTiles(int v) {
        this.setVar(HTILES_VAR_INDEX, v);
        this.hTiles = v;
    }

    public int get_hTiles() {
        return this.hTiles;
    }

    public FieldID getFieldID_hTiles() {
        return this.createFieldID(HTILES_VAR_INDEX, null);
    }

    public synchronized void set_texSize(int v) {
        this.setVar(TEX_SIZE_VAR_INDEX, v);
        this.texSize = v;
    }

    public int get_texSize() {
        return this.texSize;
    }

    public FieldID getFieldID_texSize() {
        return this.createFieldID(TEX_SIZE_VAR_INDEX, null);
    }

    /**
     * No setter exists for this slot and the field is assigned only in the constructor, so this
     * always returns 1e-6, the same as const_EPSILON.
     */
    public float get_EPSILON() {
        return this.epsilon;
    }

    public FieldID getFieldID_EPSILON() {
        return this.createFieldID(EPSILON_VAR_INDEX, null);
    }

    public KernelID getKernelID_root() {
        return this.createKernelID(0, 58, null, null);
    }

    public void forEach_root(Allocation aout) {
        this.forEach_root(aout, (LaunchOptions)null);
    }

    /**
     * Rejects any output whose element isn't compatible with U8_4 before launching, and a null
     * aout throws NullPointerException at getType. The input is passed as null, and when sc is
     * null the launch covers every cell of aout.
     */
    public void forEach_root(Allocation aout, LaunchOptions sc) {
        if(!aout.getType().getElement().isCompatible(this.u8x4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        } else {
            this.forEach(ROOT_KERNEL_INDEX, (Allocation)null, aout, (FieldPacker)null, sc);
        }
    }
}
