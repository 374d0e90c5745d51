/*
 * Builds MessageMetadata for a photo off the main thread: the supplied Bitmap is compressed to
 * JPEG bytes and Base64-encoded, while the file path only supplies the extension and local-file
 * fields. No file content is read, and no dimensions or duration are set.
 */
package com.evroren.lib.ui.chat.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.FileUtils;
import com.evroren.lib.utils.ImageUtils;
import com.evroren.lib.model.chat.MessageMetadata;

import java.io.File;

public class ChatPhotoFileToBase64 extends AsyncTask<Void, Void, MessageMetadata>{

    private Bitmap bitmap;
    private File file;
    protected ChatPhotoFileToBase64(String filePath, Bitmap bitmap) {
        this.file = new File(filePath);
        this.bitmap = bitmap;
    }

    @Override
    protected MessageMetadata doInBackground(Void... params)
    {
        MessageMetadata messageMetadata = new MessageMetadata();
        messageMetadata.setExtension(FileUtils.getFileExtension(file.getAbsolutePath()));
        messageMetadata.setFile(EncodeUtils.base64Encode2String(ImageUtils.bitmap2Bytes(bitmap, Bitmap.CompressFormat.JPEG)));
        messageMetadata.setLocalFile(file.getAbsolutePath());

        return messageMetadata;
    }
}
