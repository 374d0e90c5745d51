/*
 * Wraps a RenderScript script that runs one root kernel writing a U8_4 output, with the source
 * image, gamma, shadows, highlights, a 4x4 colour matrix and a colour offset held in script
 * globals at slots 0 to 5. Scalar and allocation setters hand the value straight to setVar, while
 * the matrix and offset are first packed into bytes with a FieldPacker. Each setter caches its
 * argument so the getters return the last value set; values should be in place before
 * forEach_root, which passes no input allocation and reaches the image only through inputImage.
 */
package ly.img.android;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.Float4;
import android.renderscript.Matrix4f;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

public class ScriptC_render_adjust_v5_0_2 extends ScriptC {
    private Allocation inputImage;
    private static final int INPUT_IMAGE_VAR_INDEX = 0;
    /**
     * The 1.0 default lives only in this field; the constructor never pushes it to the script, so
     * get_gammaValue reports 1.0 until set_gammaValue runs.
     */
    private float gammaValue = 1.0F;
    private static final int GAMMA_VALUE_VAR_INDEX = 1;
    private float shadowsValue;
    private static final int SHADOWS_VALUE_VAR_INDEX = 2;
    private float highlightsValue;
    private static final int HIGHLIGHTS_VALUE_VAR_INDEX = 3;
    private Matrix4f colorMatrix;
    private FieldPacker f32FieldPacker;
    private static final int COLOR_MATRIX_VAR_INDEX = 4;
    private Float4 colorOffset;
    private FieldPacker f32x4FieldPacker;
    private static final int COLOR_OFFSET_VAR_INDEX = 5;
    private FieldPacker allocationFieldPacker;
    private Element u8x4Element;
    private Element allocationElement;
    private Element f32Element;
    private Element f32x4Element;
    private static final int ROOT_KERNEL_INDEX = 0;
    private static final String RESOURCE_NAME = "render_adjust_v5_0_2";

    public ScriptC_render_adjust_v5_0_2(RenderScript rs) {
        super(rs, RESOURCE_NAME, render_adjust_v5_0_2BitCode.getBitCode32(), render_adjust_v5_0_2BitCode.getBitCode64());
        this.allocationElement = Element.ALLOCATION(rs);
        this.f32Element = Element.F32(rs);
        this.f32x4Element = Element.F32_4(rs);
        this.u8x4Element = Element.U8_4(rs);
    }

    public synchronized void set_inputImage(Allocation v) {
        this.setVar(INPUT_IMAGE_VAR_INDEX, v);
        this.inputImage = v;
    }

    public Allocation get_inputImage() {
        return this.inputImage;
    }

    public FieldID getFieldID_inputImage() {
        return this.createFieldID(INPUT_IMAGE_VAR_INDEX, null);
    }

    public synchronized void set_gammaValue(float v) {
        this.setVar(GAMMA_VALUE_VAR_INDEX, v);
        this.gammaValue = v;
    }

    public float get_gammaValue() {
        return this.gammaValue;
    }

    public FieldID getFieldID_gammaValue() {
        return this.createFieldID(GAMMA_VALUE_VAR_INDEX, null);
    }

    public synchronized void set_shadowsValue(float v) {
        this.setVar(SHADOWS_VALUE_VAR_INDEX, v);
        this.shadowsValue = v;
    }

    public float get_shadowsValue() {
        return this.shadowsValue;
    }

    public FieldID getFieldID_shadowsValue() {
        return this.createFieldID(SHADOWS_VALUE_VAR_INDEX, null);
    }

    public synchronized void set_highlightsValue(float v) {
        this.setVar(HIGHLIGHTS_VALUE_VAR_INDEX, v);
        this.highlightsValue = v;
    }

    public float get_highlightsValue() {
        return this.highlightsValue;
    }

    public FieldID getFieldID_highlightsValue() {
        return this.createFieldID(HIGHLIGHTS_VALUE_VAR_INDEX, null);
    }

    /**
     * 64 bytes is 16 four-byte floats, one 4x4 matrix. The cached field is the caller's own
     * Matrix4f, while the script gets the values copied into the packer at this call, so later
     * changes to that object need another set_colorMatrix to take effect.
     */
    public synchronized void set_colorMatrix(Matrix4f v) {
        this.colorMatrix = v;
        FieldPacker fp = new FieldPacker(64);
        fp.addMatrix(v);
        this.setVar(COLOR_MATRIX_VAR_INDEX, fp);
    }

    public Matrix4f get_colorMatrix() {
        return this.colorMatrix;
    }

    public FieldID getFieldID_colorMatrix() {
        return this.createFieldID(COLOR_MATRIX_VAR_INDEX, null);
    }

    /**
     * 16 bytes hold the four floats of one Float4; the F32_4 element and the single-entry
     * dimension array tell setVar the slot is one F32_4 value.
     */
    public synchronized void set_colorOffset(Float4 v) {
        this.colorOffset = v;
        FieldPacker fp = new FieldPacker(16);
        fp.addF32(v);
        int[] __dimArr = new int[]{1};
        this.setVar(COLOR_OFFSET_VAR_INDEX, fp, this.f32x4Element, __dimArr);
    }

    public Float4 get_colorOffset() {
        return this.colorOffset;
    }

    public FieldID getFieldID_colorOffset() {
        return this.createFieldID(COLOR_OFFSET_VAR_INDEX, null);
    }

    public KernelID getKernelID_root() {
        return this.createKernelID(0, 58, null, null);
    }

    public void forEach_root(Allocation aout) {
        this.forEach_root(aout, (LaunchOptions)null);
    }

    /**
     * Throws before any work unless aout's element is compatible with U8_4; with a null sc the
     * kernel at slot 0 runs over every cell of aout.
     */
    public void forEach_root(Allocation aout, LaunchOptions sc) {
        if(!aout.getType().getElement().isCompatible(this.u8x4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        } else {
            this.forEach(ROOT_KERNEL_INDEX, (Allocation)null, aout, (FieldPacker)null, sc);
        }
    }
}
