package ly.img.android.sdk.models.state;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes real PNG files for the tests, so that BitmapFactory reads their true size.
 */
public final class TestImages {

    private TestImages() {
    }

    public static File png(File dir, String name, int width, int height) throws IOException {
        File file = new File(dir, name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
