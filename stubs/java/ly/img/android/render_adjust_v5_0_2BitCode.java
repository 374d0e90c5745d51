/*
 * Stand-in for the RenderScript bitcode class that the build tools generate from the kernel
 * render_adjust_v5_0_2.rs, which is not part of the sources. It holds no bitcode: the kernels are the
 * renderer's and are not rebuilt, so a ScriptC_render_adjust_v5_0_2 made from it does not run.
 */
package ly.img.android;

public final class render_adjust_v5_0_2BitCode {

    private render_adjust_v5_0_2BitCode() {
    }

    public static byte[] getBitCode32() {
        return new byte[0];
    }

    public static byte[] getBitCode64() {
        return new byte[0];
    }
}
