package com.ralbelio.cloudoa.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.utils.network.httplibslc.UploadFiles;
import com.ralbelio.base.utils.network.jsonpaser.JsonUtils;
import com.ralbelio.base.utils.network.jsonpaser.UUidUtils;
import com.ralbelio.cloudoa.data.UploadImageBean;
import com.ralbelio.encrypt.MD5;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * Uploads one file (a voice note, an attachment, a picture, a drawn signature) to the server's
 * file store, UPLOAD_IMG_PATH, with a new msgId and the file's md5, like the app's other uploads
 * there. The upload runs in the background; the callback runs on the main thread with the parsed
 * answer, whose data lists the stored file(s) with their URL.
 */
public class UploadFileUtiles {

    private static final String TAG = UploadFileUtiles.class.getSimpleName();
    private static final UploadFileUtiles INSTANCE = new UploadFileUtiles();

    public interface InterfaceUpload {
        /** The server's answer, whatever its code; callers check the code and data. */
        void uploadSuccess(VitoJsonTemplateBean<List<UploadImageBean>> response);

        /** No answer (no connection, an HTTP error) or one that does not parse. */
        void uploadFail();
    }

    private UploadFileUtiles() {
    }

    public static UploadFileUtiles getInstance() {
        return INSTANCE;
    }

    /**
     * @param isImage whether the file is a picture. The same store takes pictures and other files
     *                and answers both alike, so the flag changes nothing in the request.
     */
    public void upload(final File file, boolean isImage, final InterfaceUpload callBack) {
        new AsyncTask<Void, Void, VitoJsonTemplateBean<List<UploadImageBean>>>() {
            @Override
            protected VitoJsonTemplateBean<List<UploadImageBean>> doInBackground(Void... params) {
                HashMap<String, String> fields = new HashMap<>();
                fields.put("msgId", UUidUtils.getUUID());
                fields.put("md5", MD5.getFileMD5(file));
                String answer = UploadFiles.UploadFileSync2(file, Comments.UPLOAD_IMG_PATH, fields);
                if (answer == null || answer.length() == 0) {
                    return null;
                }
                try {
                    return JsonUtils.createObjectMapper().readValue(answer,
                            new TypeReference<VitoJsonTemplateBean<List<UploadImageBean>>>() {
                            });
                } catch (IOException e) {
                    Log.w(TAG, "upload answer of " + file + " does not parse: " + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(VitoJsonTemplateBean<List<UploadImageBean>> response) {
                if (response != null) {
                    callBack.uploadSuccess(response);
                } else {
                    callBack.uploadFail();
                }
            }
        }.execute();
    }
}
