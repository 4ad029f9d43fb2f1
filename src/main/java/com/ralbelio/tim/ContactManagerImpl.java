/*
 * Lookup contract that turns a name into an EnterContactBean.
 */
package com.ralbelio.tim;

public interface ContactManagerImpl {
    public EnterContactBean search(String name);
}
