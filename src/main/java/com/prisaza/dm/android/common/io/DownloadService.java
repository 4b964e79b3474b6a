/*
 * Fetches a file over HTTP through NetworkService and writes the response body with FileService,
 * returning the directory path it was saved under. Both download methods give the optional
 * receiver the response size as its maximum before streaming, turn an IOException into
 * NetworkException code 150, and consume the response entity in a finally block. saveFile switches
 * to internal storage when external storage is not mounted.
 */
package com.prisaza.dm.android.common.io;

import com.prisaza.dm.android.common.util.IProgressReceiver;
import com.prisaza.dm.android.common.util.Logs;

import java.io.BufferedInputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * 
 * Download a file from Network
 */
public class DownloadService {
  /**
   * Shared instance, created on the first getInstance call.
   */
  private static DownloadService downloadService;

  public static DownloadService getInstance() {
    if (downloadService == null) {
      downloadService = new DownloadService();
    }
    return downloadService;
  }

  public String downloadFile(String strUrl, String strPath, String strFileName,
      IProgressReceiver reciever) {
    // Null credentials select the request without authentication.
    return downloadFile(strUrl, strPath, strFileName, reciever, null, null);
  }

  /**
   * Posting data and download a file to the local storage.
   * 
   * @param strUrl url
   * @param strPath local path
   * @param strFileName file name
   * @param reciever progress reciver
   * @param data post data
   * @param contentType content type of the post data
   * @return path the file was saved to
   */
  public String postDataAndDownloadFile(String strUrl, String strPath, String strFileName,
      IProgressReceiver reciever, String data, String contentType) {
    HttpResponse response = null;
    boolean downloadCanceled = false;
    HttpGet getMethod = null;
    try {
      // Hands the data, its content type and "application/octet-stream" to NetworkService, which
      // returns the response to stream from.
      response =
          NetworkService.getInstance().getInputStream(strUrl, data, contentType,
              "application/octet-stream");
      if (reciever != null)
      reciever.setMax(NetworkService.getFileSize(response));
      final BufferedInputStream bis = getBufferedInputStream(response);
      return saveFile(strPath, strFileName, bis, reciever);
    } catch (IOException e) {
      throw new NetworkException(150, e.getMessage() + " url:"
          + strUrl);
    } finally {
      try {
        if (downloadCanceled && !getMethod.isAborted()) {
          getMethod.abort();
        }
        // This runs whether saving succeeded or threw; an exception here is ignored so it cannot
        // replace the result or the original exception.
        if (response != null && response.getEntity() != null)
          response.getEntity().consumeContent();
      } catch (Exception e) {
      }
    }
  }

  public String downloadFile(String strUrl, String strPath, String strFileName,
      IProgressReceiver reciever, String user, String pass) {

    HttpResponse response = null;
    HttpGet getMethod = null;
    try {
      getMethod = new HttpGet(strUrl);
      // Credentials are sent only when user and pass are both non-null; otherwise the plain
      // request is used.
      if (user != null && pass != null)
        response = NetworkService.getInstance().getInputStream(getMethod, user, pass);
      else
        response = NetworkService.getInstance().getInputStream(getMethod);

      if (response == null){
        // A null response is reported with the same code 150 used for an IOException.
        throw new NetworkException(150, "response is null");
      }
      if (reciever != null)
        reciever.setMax(NetworkService.getFileSize(response));

      final BufferedInputStream bis = getBufferedInputStream(response);
      return saveFile(strPath, strFileName, bis, reciever);

    } catch (IOException e) {
      throw new NetworkException(150, e.getMessage() + " url:"
          + strUrl);
    } finally {

      try {
        // The request is aborted and the entity consumed after every attempt, whether it succeeded
        // or failed; errors raised here are only logged.
        if (getMethod != null && !getMethod.isAborted())
          getMethod.abort();
        if (response != null && response.getEntity() != null)
          response.getEntity().consumeContent();
      } catch (Exception e) {
       Logs.e(this, "e:" + e);

      }
    }
  }
  
  
  private BufferedInputStream getBufferedInputStream(HttpResponse response) throws IOException {
  	HttpEntity entity = response.getEntity();
    // Wraps the entity's content stream in a buffer; FileService reads the body from this stream.
    return new BufferedInputStream(entity.getContent());
  }

  private String saveFile(String strPath, String strFileName, BufferedInputStream bis,
      IProgressReceiver reciever) {

    String path = strPath;
    try {
      FileService.getInstance().saveFile(strPath, strFileName, bis, reciever);
    } catch (FileException e) {
      Logs.e(getClass().getName(), e.getMessage());
      // When external storage is not mounted, the same stream is saved under FileService.INTERNAL
      // and that path is returned; any other FileException is rethrown.
      if (e.getErrorCode() == FileException.EXTERNAL_STORAGE_NOT_MOUNTED_EXCEPTION) {
        // fall back to internal storage
        path = saveFile(FileService.INTERNAL, strFileName, bis, reciever);
      } else
        throw e;
    }

    return path;

  }
}
