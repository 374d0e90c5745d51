/*
 * Stand-in for the photo-editor SDK's brush shader program
 * (ly.img.android.opengl.programs.GlProgramBrushDraw). The GPU renderer is not rebuilt; the
 * uniforms are not sent anywhere.
 */
package ly.img.android.opengl.programs;

import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.textures.GlImageTexture;

public class GlProgramBrushDraw extends GlProgram {

    public void setUniformImage(GlImageTexture texture) {
    }

    public void setUniformColor(float red, float green, float blue, float alpha) {
    }

    public void setUniformBrushSize(float size) {
    }
}
