/*
 * Keeps the map styling JSON and its icons in step with a remote copy: checkStylingVersion
 * compares the "fileversion" of the local file with the fetched remote JSON and, when they differ
 * or the local one is missing, updateLocalFile writes the remote JSON to the external "mapstyling"
 * location. updateLocalFile then calls getAllIcons, which reads that saved file back and downloads
 * each "icons" entry with a "filename" through DownloadFromUrl into the same directory. All
 * failures are logged or printed rather than thrown.
 */
package com.prisaza.dm.android.venuelib.map.styling;

import com.prisaza.dm.android.common.io.FileService;
import com.prisaza.dm.android.common.io.NetworkException;
import com.prisaza.dm.android.common.io.NetworkService;
import com.prisaza.dm.android.common.util.Logs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides a set of functionalities to download the style elements
 * from server,also updates the style information if there is any changes with
 * the version
 */
public class UpdateStyling {

    private static final String ICON_NAME = "filename";
    public static final String  STLYING_LOCATION = "mapstyling";
    public static final String STLYING_FILE = "/mapStyle.json";

    private static final String FILE_VERSION = "fileversion", ICONS = "icons", ICON_VERSION = "iconversion";

    private static final String TAG = "UpdateStyling";

	private static final String SERVER_ADD = "http://203.0.113.70/~mapdev";
    private static final String SERVER_DIRECTORY = "mapicons";
    
    /**
     * Both timeouts are in milliseconds, so 60000 gives 60 seconds for the socket and the
     * connection when fetching the remote JSON.
     */
    private static int soTimeout = 60000;
    private static int connectionTimeout = 60000;

    /** Compare the styling version with Server to check for any updates */
    public static void checkStylingVersion() {
        Logs.e(TAG, "checkStylingVersion");
        try {
            // getLocalJson itself calls updateLocalFile when reading or parsing fails, so the
            // remote JSON can be fetched and written more than once in one check.
            JSONObject localFile = getLocalJson();
            JSONObject remoteFile = getRemoteJson();
            // A local file without a "fileversion" key is treated the same as no file and is
            // always replaced.
            if (localFile == null || !localFile.has(FILE_VERSION)) {
                Logs.e(TAG, "LocalFile Null");
                updateLocalFile();
            } else {
                Logs.e(TAG, "LocalFile Not Null");
                // Versions are compared as strings for equality, not ordered, so any difference
                // triggers an update; a local "3" with a remote "2" is also replaced.
                if (remoteFile != null && remoteFile.has(FILE_VERSION)
                        && !remoteFile.getString(FILE_VERSION).equals(localFile.getString(FILE_VERSION))) {
                    updateLocalFile();
                }

            }

        } catch (JSONException ioe) {
            Logs.e(TAG, "checkStylingVersion JSONException");
            Logs.e(TAG, ioe.toString());

        }
    }

    private static boolean updateLocalFile() {
        Logs.e(TAG, "Called updateLocalFile ");
        FileWriter file;
        boolean updateStatus = true;
        try {

            // The remote JSON is fetched again here instead of being passed in, so it may differ
            // from the one that was compared.
            JSONObject remoteJson = getRemoteJson();
            if (remoteJson == null) {
                return false;
            }
            // The whole remote JSON is written over the local file before the icons are
            // downloaded, because getAllIcons reads its icon list from this saved file.
            file = new FileWriter(FileService.getInstance().getPathAndCreateIfNotExists(FileService.EXTERNAL, STLYING_LOCATION+STLYING_FILE));
            try {
                file.write(remoteJson.toString());
                file.flush();
            } finally {
                file.close();
            }
            // Icon download failures are caught inside getAllIcons, so they never set updateStatus
            // to false.
            getAllIcons();
        } catch (IOException e) {
            Logs.e(TAG, e.toString());
            updateStatus = false;
        }
        return updateStatus;
    }
    
    /** Return the local Json 
     * @return JSON object
     */
    private static JSONObject getLocalJson() {
        JSONObject jObject = null;
        // The styling file is read through a read-only memory map of its full size and decoded
        // with the platform default charset.
        File localStyle = new File(FileService.getInstance().getPathAndCreateIfNotExists(FileService.EXTERNAL, STLYING_LOCATION+STLYING_FILE));
        try {
            FileInputStream stream = new FileInputStream(localStyle);
            String jString = null;

            try {
                FileChannel fc = stream.getChannel();
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                jString = Charset.defaultCharset().decode(bb).toString();
            } finally {
                stream.close();
            }
            jObject = new JSONObject(jString);
        } catch (Exception e) {
            // Any failure, such as a missing file or bad JSON, starts a remote update; this method
            // still returns null.
            updateLocalFile();
            Logs.e(TAG, "localStyle: " + e.toString());

        }
        return jObject;
    }
    /** Return the json from the server 
     * @return json object
     */
    private static JSONObject getRemoteJson() {
    	String httpSource = SERVER_ADD+"/"+SERVER_DIRECTORY+STLYING_FILE;
        JSONObject jObject = null;
        String url = NetworkService.getInstance().encodeUrl(httpSource);
        try {
            // Network and JSON parse errors are only logged, leaving null as the result.
            String results = (new NetworkService(soTimeout, connectionTimeout)).executeGet(url,
                    "application/json");

            Logs.d(TAG, "Results : " + results);
            jObject = new JSONObject(results);
        } catch (JSONException je) {
            Logs.e(TAG, je.toString());
        } catch (NetworkException ne) {
            Logs.e(TAG, ne.toString());
        }
        return jObject;
    }
    /** Download icons from server
     * @param fileURL URL of the server
     * @param fileName name of the icon file
     */
    public static void DownloadFromUrl(String fileURL,  String fileName) {  //this is the downloader method
    	// Only IOException is caught, so the icon is skipped and the download is logged as failed.
    	try {
    		
    		File fileLoc =  new File(FileService.getInstance().getPathAndCreateIfNotExists(FileService.EXTERNAL, STLYING_LOCATION));
    		 if(!fileLoc.exists()) {
    			 fileLoc.mkdirs();
    			     }

    		// fileURL must end with a separator, because the name is appended directly;
    		// getAllIcons passes a base ending in "/".
    		URL url = new URL(fileURL+fileName);
    		File file = new File(fileLoc, fileName);
    		// Rejects names that resolve outside the styling directory before any connection is
    		// opened.
    		if (!isInsideDirectory(fileLoc, file)) {
    			Logs.d("DownloadManager", "Invalid file name: " + fileName);
    			return;
    		}

    		long startTime = System.currentTimeMillis();
    		Logs.d("DownloadManager", "download begining");
    		Logs.d("DownloadManager", "download url:" + url);
    		Logs.d("DownloadManager", "downloaded file name:" + fileName);

    		    /* Open a connection to that URL. */
    		    URLConnection ucon = url.openConnection();

    		    /*
    		     * Define InputStreams to read from the URLConnection.
    		     */
    		    InputStream is = ucon.getInputStream();
    		    BufferedInputStream bis = new BufferedInputStream(is);

    		    /*
    		     * Read bytes to the Buffer until there is nothing more to read(-1).
    		     */
    		    ByteArrayBuffer baf = new ByteArrayBuffer(5000);
    		    try {
    		    int current = 0;
    		    while ((current = bis.read()) != -1) {
    		      baf.append((byte) current);
    		    }
    		    } finally {
    		      bis.close();
    		    }

    		    /* Write the bytes read to the file. */
    		    FileOutputStream fos = new FileOutputStream(file);
    		    try {
    		    fos.write(baf.toByteArray());
    		    fos.flush();
    		    } finally {
    		    fos.close();
    		    }
    		    // Milliseconds are divided as integers, so 1999 ms is logged as 1 sec.
    		    Logs.d("DownloadManager", "download ready in"
    		                            + ((System.currentTimeMillis() - startTime) / 1000)
    		                            + " sec");

    		      } catch (IOException e) {
    		    Logs.d("DownloadManager", "Error: " + e);
    		      }


    }
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String basePath = directory.getCanonicalPath();
        // A trailing separator is added so that a sibling such as "/x/mapstylingOld/a.png" does
        // not match the prefix "/x/mapstyling".
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        // Canonical paths resolve "..", so with base "/x/mapstyling/" the name "a.png" passes
        // while "../b.png" becomes "/x/b.png" and is rejected.
        return file.getCanonicalPath().startsWith(basePath);
    }

    /** To download all icons 
     */
    public static void getAllIcons(){
    	try {
    		
    		String serverURL = SERVER_ADD+"/"+SERVER_DIRECTORY+"/";
    		
    		// The icon list comes from the local file, not the remote JSON, so this must run after
    		// the remote JSON has been saved.
    		File localStyle = new File(FileService.getInstance().getPathAndCreateIfNotExists(FileService.EXTERNAL, STLYING_LOCATION+STLYING_FILE));
   
					    		FileInputStream stream = new FileInputStream(localStyle);
					    		String jString = null;
					 
					    		try
					    		{
					    			FileChannel fc = stream.getChannel();
					    			MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
					    			jString =  Charset.defaultCharset().decode(bb).toString();
					    		}
					    		finally
					    		{
					    			stream.close();
					    		}
    		
					    		if(jString != null){
					    			JSONObject jsonObject = new JSONObject(jString);
					    			
					    			// Without an "icons" key nothing is downloaded, and entries
					    			// without a "filename" are skipped one by one.
					    			if(jsonObject.has(ICONS)){
					    				JSONArray styleArray = jsonObject.getJSONArray(ICONS);	
						    			Logs.e(TAG, "JSON array size : "+styleArray.length());
						    			
						    			for(int i = 0;i<styleArray.length();i++){
						    				JSONObject styleObject =  styleArray.getJSONObject(i);
						    				if(styleObject.has(ICON_NAME)){
						    					// Each icon is downloaded in turn on the calling
						    					// thread, so the total time grows with the number of
						    					// entries.
						    					DownloadFromUrl(serverURL,  styleObject.getString(ICON_NAME));
						    				}
						    				
						    			}	
					    			}
					    			
					    		}
   
    		
    		
    		} catch (Exception e) {
    			// Any exception, including one thrown partway through the list, stops the
    			// remaining downloads and is only printed.
    			e.printStackTrace();

    		      }
    	
    	
    }

}
