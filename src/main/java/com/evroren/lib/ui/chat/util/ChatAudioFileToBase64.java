/*
 * Runs off the main thread to turn a recorded audio file into MessageMetadata: extension and
 * absolute path come from the file, the whole file is read into memory and Base64-encoded, and a
 * mm:ss duration is read from its media metadata. The constructor only stores the File; all I/O
 * happens in doInBackground.
 */
package com.evroren.lib.ui.chat.util;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.evroren.lib.model.chat.MessageMetadata;
import com.evroren.lib.utils.Log;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class ChatAudioFileToBase64 extends AsyncTask<Void, Void, MessageMetadata>
{
    private File file;
    protected ChatAudioFileToBase64(String filePath){
        file = new File(filePath);
    }

    @Override
    protected MessageMetadata doInBackground(Void... params)
    {
        MessageMetadata messageMetadata = new MessageMetadata();
        messageMetadata.setExtension(FileUtils.getFileExtension(file.getAbsolutePath()));
        messageMetadata.setFile(EncodeUtils.base64Encode2String(FileIOUtils.readFile2BytesByChannel(file)));
        messageMetadata.setLocalFile(file.getAbsolutePath());
        messageMetadata.setDuration(getDuration(file));
        return messageMetadata;
    }

    private static String getDuration(File file) {

        // Returned unchanged on any failure, including a missing file or absent duration metadata
        // that makes parseInt throw.
        String duration = "00:00";
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(file.getAbsolutePath());
            String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long millSecond = Integer.parseInt(durationStr);
            // Hours are dropped: 3,725,000 ms is 1 h 2 min 5 s and formats as 02:05.
            duration = String.format(
                    "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millSecond) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millSecond)),
                    TimeUnit.MILLISECONDS.toSeconds(millSecond) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millSecond)));
        }catch (Exception ex){
            Log.e(ex.getMessage());
        } finally {
            // Has its own try so a failing release is only logged and the duration is still
            // returned.
            try {
                mmr.release();
            } catch (Exception ex) {
                Log.e(ex.getMessage());
            }
        }

        return duration;
    }
}
