/*
 * Callback interface reporting HTTP response body download progress to listeners.
 */
package com.welnolio.cgw.api.retrofit2.listener;

public interface HttpProgressListener {
    // 已下载字节数bytesRead、HTTP响应体总长度contentLength、是否下载完成done

    void update(long bytesRead, long contentLength, boolean done);
}
