package com.ralbelio.tim.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Deep copies of serializable beans, so an edit screen can change a copy and leave the shown
 * bean as it was.
 */
public class BeanCloneUtil {

    /**
     * A copy of bean and everything it holds, made by serializing it and reading it back.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T cloneTo(T bean) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(bean);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            return (T) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("cannot copy " + bean.getClass().getName(), e);
        }
    }
}
