/*
 * Jackson reads the score key into an int; an absent key leaves 0, indistinguishable from a real
 * zero.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Face comparison result: the match score.
 */
public class DiscernScoreBean implements Serializable {
    @JsonProperty("score")
    private int score;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
