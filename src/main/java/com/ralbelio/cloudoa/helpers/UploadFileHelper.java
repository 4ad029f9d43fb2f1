/*
 * Uploads a list of files one after another on a background thread and hands the parsed server
 * replies to a callback. doUpload builds an UploadAsyncTask, whose doInBackground sends each file
 * with a synchronous call, parses each JSON reply into the caller's TypeReference type and
 * collects the results, first passing each through the callback when one is set. onPostExecute
 * then reports either the collected list or a failure to the same callback, tagged with the
 * request code the caller gave. The callback is held only weakly, so if it has been collected
 * nothing is reported.
 */
package com.ralbelio.cloudoa.helpers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ralbelio.base.utils.network.httplibslc.UpLoadFilesCallBack;
import com.ralbelio.base.utils.network.httplibslc.UploadFiles;
import com.ralbelio.base.utils.network.jsonpaser.JsonUtils;
import com.ralbelio.encrypt.MD5;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class UploadFileHelper{
        private Context mContext=null;
        /**
         * Weak so the helper does not keep the callback alive; every use checks both the reference
         * and get() for null.
         */
        private WeakReference<UpLoadFilesCallBack> mUpLoadFilesCallBack;



        public UploadFileHelper(Context context, UpLoadFilesCallBack in_callBack){

                mContext=context;

                mUpLoadFilesCallBack=new WeakReference<UpLoadFilesCallBack>(in_callBack);

        }
        public UploadFileHelper(Context context){
                this(context,null);
        }



        public void doUpload(List<File> fileList,TypeReference in_reference,int in_recode,String in_url)
        {
                // A new task is built for each call because an AsyncTask instance can be executed
                // only once.
                UploadAsyncTask uploadTask=new UploadAsyncTask(fileList,in_reference,in_recode,in_url);
                uploadTask.execute(1000);

        }


        public class UploadAsyncTask extends AsyncTask<Integer, Integer, String> {
                List<File>mFileList;
                TypeReference mClazz=null;
                /**
                 * Parsed replies in file order; a file whose reply fails to parse leaves no entry,
                 * so this list can be shorter than the file list.
                 */
                ArrayList mReList=null;
                int mCode=0;
                String mUrl=null;
                private int errcode=0;

                public UploadAsyncTask(List<File> fileList, TypeReference in_mClazz, int in_recode, String in_url) {

                        mFileList=fileList;
                        mClazz=in_mClazz;
                        mCode=in_recode;
                        mReList=new ArrayList();
                        mUrl=in_url;

                }

                @Override
                protected void onPreExecute() {



                }


                @Override
                protected String doInBackground(Integer... params) {

                        // With no context nothing is uploaded and mReList stays empty, which
                        // onPostExecute reports as a failure.
                        if(mContext==null)
                                return null;
                        for(int i=0;i<mFileList.size();i++) {


                                File upfile=mFileList.get(i);

                                HashMap<String, String> map = new HashMap<>();
                                // Each upload carries the value MD5.getFileMD5 returns for the
                                // file as the form field md5.
                                map.put("md5", MD5.getFileMD5(upfile));

                                // Blocks this background thread until the server replies, so files
                                // go out strictly one at a time in list order.
                                String result=UploadFiles.UploadFileSync(upfile,mUrl,map);

                                ObjectMapper objectMapper= JsonUtils.createObjectMapper();
            try {

                Object readValue=objectMapper.readValue(result,mClazz);


                // let the callback post-process each parsed result in the background
                if(mUpLoadFilesCallBack!=null&&mUpLoadFilesCallBack.get()!=null){
                    // OperReDataInBG runs here on the background thread, and what it returns is
                    // stored in place of the parsed object.
                    mReList.add(mUpLoadFilesCallBack.get().OperReDataInBG(readValue));

                }else{
                    mReList.add(readValue);
                }

            } catch (IOException e) {
                // A parse failure is only printed; the loop carries on with the next file.
                e.printStackTrace();
            }


                        }

return  "";

                }




                @Override
                protected void onProgressUpdate(Integer... values) {

                }


                @Override
                protected void onPostExecute(String result) {
                        Log.i("ch",result+"result");
                        if(mUpLoadFilesCallBack!=null&&mUpLoadFilesCallBack.get()!=null){
                            if(mReList!=null&&mReList.size()>0)
                            {
                                // The listener gets a shallow copy, so later changes to mReList do
                                // not reach the list it holds.
                                ArrayList redata = (ArrayList)mReList.clone();
                                mUpLoadFilesCallBack.get().onUpLoadFileOk(redata,mCode);

                            }else{
                                // Reached when no reply was parsed, which includes an empty file
                                // list or a null context.
                                mUpLoadFilesCallBack.get().onUpLoadFileFaile(mCode," list null or  error ");

                            }



                        }

                }
        }



}
