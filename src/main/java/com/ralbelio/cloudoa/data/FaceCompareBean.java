/*
 * Bundles the two parts of a face comparison reply: the fileData list held as UploadImageBean
 * objects and the single matchData object held as a DiscernScoreBean. Either one stays null when
 * its key is absent.
 */
package com.ralbelio.cloudoa.data;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class FaceCompareBean {

    @JsonProperty("fileData")
    private ArrayList<UploadImageBean> fileData;
    @JsonProperty("matchData")
    private DiscernScoreBean matchData;

    public ArrayList<UploadImageBean> getFileData() {
        return fileData;
    }

    public void setFileData(ArrayList<UploadImageBean> fileData) {
        this.fileData = fileData;
    }

    public DiscernScoreBean getMatchData() {
        return matchData;
    }

    public void setMatchData(DiscernScoreBean matchData) {
        this.matchData = matchData;
    }
}
