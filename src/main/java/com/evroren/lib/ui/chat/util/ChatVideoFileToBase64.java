/*
 * Builds MessageMetadata for a video off the main thread: the whole file is read into memory and
 * Base64-encoded, and a full-screen thumbnail is decoded only to take its width and height.
 */
package com.evroren.lib.ui.chat.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.evroren.lib.model.chat.MessageMetadata;

import java.io.File;

public class ChatVideoFileToBase64 extends AsyncTask<Void, Void, MessageMetadata> {

    private File file;
    protected ChatVideoFileToBase64(String filePath){
        file = new File(filePath);
    }
    @Override
    protected MessageMetadata doInBackground(Void... params) {

        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(),
                MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);

        MessageMetadata messageMetadata = new MessageMetadata();
        // createVideoThumbnail returns null when no frame can be extracted; width and height are
        // then left at MessageMetadata's defaults.
        if (bitmap != null) {
            messageMetadata.setHeight(bitmap.getHeight());
            messageMetadata.setWidth(bitmap.getWidth());
        }
        messageMetadata.setExtension(FileUtils.getFileExtension(file.getAbsolutePath()));
        messageMetadata.setFile(EncodeUtils.base64Encode2String(FileIOUtils.readFile2BytesByChannel(file)));
        messageMetadata.setLocalFile(file.getAbsolutePath());

        return messageMetadata;
    }
}
