/*
 * Carries three long values decoded from the JSON keys spacePerson, spaceOrg and spaceCom. It
 * implements Serializable so instances can go through Java serialization.
 */
package com.ralbelio.cloudoa.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class DefaultSpaceBean implements Serializable {

    @JsonProperty("spacePerson")
    private long spacePerson;
    @JsonProperty("spaceOrg")
    private long spaceOrg;
    /**
     * All three are primitive longs and default to 0 when a key is absent, so a 0 can't be told
     * apart from a missing value.
     */
    @JsonProperty("spaceCom")
    private long spaceCom;

    public long getSpacePerson() {
        return spacePerson;
    }

    public void setSpacePerson(long spacePerson) {
        this.spacePerson = spacePerson;
    }

    public long getSpaceOrg() {
        return spaceOrg;
    }

    public void setSpaceOrg(long spaceOrg) {
        this.spaceOrg = spaceOrg;
    }

    public long getSpaceCom() {
        return spaceCom;
    }

    public void setSpaceCom(long spaceCom) {
        this.spaceCom = spaceCom;
    }
}
