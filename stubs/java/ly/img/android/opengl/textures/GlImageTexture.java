/*
 * Stand-in for the photo-editor SDK's OpenGL texture of a bitmap
 * (ly.img.android.opengl.textures.GlImageTexture). The GPU renderer is not rebuilt; nothing is
 * uploaded.
 */
package ly.img.android.opengl.textures;

import android.graphics.Bitmap;

public class GlImageTexture {

    public void setBehave(int filter, int wrap) {
    }

    public void setBitmap(Bitmap bitmap) {
    }
}
