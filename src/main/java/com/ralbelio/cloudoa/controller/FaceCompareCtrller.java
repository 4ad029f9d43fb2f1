/*
 * Sends a photo to a face-compare endpoint and reports whether the returned score reaches a pass
 * mark. compressPhotoByPath has Luban compress the image into the thumbnail directory, then posts
 * the compressed file and its MD5 as a multipart form through xUtils. The JSON reply's score is
 * compared with the threshold. An empty path, compression error, network error, cancellation,
 * unparsable reply, nonzero code or low score each ends in the registered callback's fail method;
 * a passing score ends in its success method. The size limit is read when compression starts and
 * the threshold when the reply arrives, so setters take effect for requests already in flight only
 * at those points.
 */
package com.ralbelio.cloudoa.controller;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.utils.ImgUtils;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.jsonpaser.JsonUtils;
import com.ralbelio.cloudoa.data.FaceCompareBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.encrypt.MD5;

import java.io.File;
import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * <p><b>描述：</b>人脸对比
 */
public class FaceCompareCtrller {

    private static final String TAG = FaceCompareCtrller.class.getSimpleName();
    //忽略压缩大小
    private static final int DEFAULT_IGNORE_SIZE = 150;
    //人脸对比通过阈值，此值可以根据业务方修改
    private static final int DEFAULT_FACE_COMPARE_THRESHOLD = 80;
    private Context mContext;
    /**
     * Handed to Luban's ignoreBy, which leaves images below this size uncompressed.
     */
    private int mIgnoreCompressSize = DEFAULT_IGNORE_SIZE;
    /**
     * A score equal to the threshold passes: with the default 80, a score of 80 passes and 79
     * fails.
     */
    private int mFaceCompareThreshold = DEFAULT_FACE_COMPARE_THRESHOLD;
    /**
     * When this is null, results are still computed and toasts shown, but nobody is told the
     * outcome.
     */
    FaceCompareCallBack mFaceCompareCallBack;

    public FaceCompareCtrller(Context inCtx) {
        this.mContext = inCtx;
    }

    public void setIgnoreCompressSize(int inT) {
        this.mIgnoreCompressSize=inT;
    }

    public void setFaceCompareThreshold(int inT) {
        this.mFaceCompareThreshold=inT;
    }

    public void setFaceCompareCallBack(FaceCompareCallBack inCB) {
        this.mFaceCompareCallBack =inCB;
    }

    /**
     * A null or empty path fails at once with score -1, without starting Luban.
     */
    public void compressPhotoByPath(String inPicPath) {
        if (!TextUtils.isEmpty(inPicPath))
            compressPhoto(inPicPath);
        else
            notisfyFaceCompareResult(false,-1,"原始图片地址为空");
    }


    void compressPhoto(String inPicPath) {
        Log.v(TAG, "目标图像：" + inPicPath);
        // launch returns immediately and the listener methods report the outcome later.
        Luban.with(mContext).load(inPicPath).ignoreBy(mIgnoreCompressSize).setTargetDir(ImgUtils.getThumnailDir()).setCompressListener(new OnCompressListener() {

            @Override
            public void onStart() {
                Log.v(TAG, "开始压缩");
            }

            @Override
            public void onSuccess(File file) {
                Log.v(TAG, "压缩完成---" + file.getAbsolutePath());
                // Only the compressed file is uploaded, never the original path.
                requestFaceCompare(file);
            }

            @Override
            public void onError(Throwable e) {
                Log.v(TAG, "压缩出错" + e.getMessage());
                notisfyFaceCompareResult(false,-1,"图片压缩失败");
            }
        }).launch();
    }

    /**
     * The form carries the file under "files" and the MD5 of that same compressed file under
     * "md5".
     */
    void requestFaceCompare(File inPicFile) {
        RequestParams params = new RequestParams(Comments.FACE_COMPARE);
        params.setMultipart(true);
        params.addBodyParameter("files", inPicFile);
        params.addBodyParameter("md5", MD5.getFileMD5(inPicFile));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ObjectMapper mapper = JsonUtils.createObjectMapper();
                VitoJsonTemplateBean<FaceCompareBean> object = null;
                try {
                    // The TypeReference keeps the generic FaceCompareBean type, so getData returns
                    // a typed bean rather than a map.
                    object = mapper.readValue(result, new TypeReference<VitoJsonTemplateBean<FaceCompareBean>>() {
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    notisfyFaceCompareResult(false,-1,"数据解析失败");
                }
                // If the reply cannot be parsed, object stays null and only the fail callback
                // has been invoked.
                if (object != null) {
                    if (object.getCode() == 0) {
                        // Example: a score of 85 calls the success callback with 85, while 60
                        // shows the toast and calls the fail callback.
                        int score = object.getData().getMatchData().getScore();
                        if (score >= mFaceCompareThreshold) {
                            notisfyFaceCompareResult(true,score,"");
                        } else {//人像对比分数小于阈值，认证失败
                            ToastShow.toastShort("人脸认证失败");
                            notisfyFaceCompareResult(false,score,"对比结果分数太低");
                        }
                    } else {
                        // The server's own message is both shown to the user and passed to the
                        // fail callback.
                        ToastShow.toastShow(object.getMsg(), Toast.LENGTH_SHORT);
                        notisfyFaceCompareResult(false,-1,object.getMsg());
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The exception's details are discarded and the callback gets a fixed message.
                notisfyFaceCompareResult(false,-1,"网络异常");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                notisfyFaceCompareResult(false,-1,cex.getMessage());
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Only success receives the score. On failure the score argument is dropped and only the
     * message reaches the callback.
     */
    void notisfyFaceCompareResult(boolean inbSuccess,int inFaceScore,String inErrorMsg){
        if(mFaceCompareCallBack!=null){
            if (inbSuccess){
                mFaceCompareCallBack.FaceCompareSuccess(inFaceScore);
            }else {
                mFaceCompareCallBack.FaceCompareFail(inErrorMsg);
            }
        }
    }

    public static interface FaceCompareCallBack {
        void FaceCompareSuccess(int inFaceScore);

        void FaceCompareFail(String ErrMsg);
    }
}
