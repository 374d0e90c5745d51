/*
 * Stand-in for the photo-editor SDK's OpenGL shader program (ly.img.android.opengl.canvas.GlProgram).
 * The GPU renderer is not rebuilt; using the program does nothing.
 */
package ly.img.android.opengl.canvas;

public class GlProgram {

    public void use() {
    }
}
