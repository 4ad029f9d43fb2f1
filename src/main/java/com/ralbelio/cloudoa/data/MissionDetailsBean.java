/*
 * Carries one mission as two strings, its id and its title, read from the two @JsonProperty keys;
 * either stays null when its key is absent, and the setters store values unchecked.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class MissionDetailsBean implements Serializable {
    @JsonProperty("missionId")
    private String missionId;
    @JsonProperty("missionTitle")
    private String missionTitle;

    public String getMissionId() {
        return missionId;
    }

    public void setMissionId(String missionId) {
        this.missionId = missionId;
    }

    public String getMissionTitle() {
        return missionTitle;
    }

    public void setMissionTitle(String missionTitle) {
        this.missionTitle = missionTitle;
    }
}
