package top.zibin.luban;

import java.io.File;

/**
 * Stand-in for the Luban library, which no registry here serves: told, on the main thread, when a
 * compression starts, and its result file or error.
 */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
