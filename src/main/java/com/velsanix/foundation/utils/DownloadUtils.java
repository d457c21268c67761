/*
 * Downloads map data and app configuration over HttpURLConnection, unpacks the zipped packages and
 * stores their files, reporting outcomes to an Android Handler as message codes. The request
 * methods block the calling thread, while the start methods hand work to thread classes defined
 * elsewhere. A fetch method signs a config URL and reads it through httpGetToMessage, which posts
 * STATUS_LOADING with the body under "result". Downloaded zips are unzipped, then either cached
 * file by file into LocationDataManager or moved into place, and then removed. Paths are joined by
 * plain concatenation, so directory arguments must end with a separator.
 */
package com.velsanix.foundation.utils;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.zip.ZipException;

/**
 * Holds no state: every member is static, so the threads started here share nothing through this
 * class itself.
 */
public class DownloadUtils {

    /**
     * Streams a GET response body into filePath + fileName and returns true only for an HTTP 200
     * whose body was fully written. Any other status returns false without a Handler message. Any
     * Throwable during the transfer closes both streams, sends LEVEL_N and returns false.
     */
    protected static Boolean downloadToFile(Handler handler, String url, String filePath, String fileName) throws IOException {
        // Opening the connection sits outside the try block, so a malformed URL or an
        // openConnection failure propagates as IOException to the caller and no LEVEL_N is sent.
        HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
        InputStream in = null;
        FileOutputStream fileOutputStream = null;
        try {
            int contentLength;
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);		
            connection.setRequestProperty("Accept-Language", "zh-CN");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Connection", "Keep-Alive");
            // Asking for the identity encoding keeps the body uncompressed, so the byte count
            // below is comparable with the Content-Length used for the percentage.
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.connect();
            if (connection.getResponseCode()==HttpURLConnection.HTTP_OK) {
                // getContentLength returns -1 when the server sends no length; the percentage
                // branch below then reports 0 until the final 100.
                contentLength = connection.getContentLength();

                in = connection.getInputStream();
                byte[] buffer = new byte[1024];
                int read = 0;
                // Without an existing parent directory this constructor throws and the catch path
                // reports LEVEL_N; downloadToCache creates the directories first.
                fileOutputStream = new FileOutputStream(filePath + fileName);
                long now,pre = System.currentTimeMillis();
                int progress = 0;
                while ((read = in.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, read);
                    progress += read;
                    now = System.currentTimeMillis();
                    // 每秒最多报告一次下载进度
                    if (now - pre > 1000) {
                        int percent;
                        if (contentLength>0) {
                            // Computed in double so that progress*100 cannot overflow int:
                            // contentLength 2,000,000 with progress 500,000 gives 25, and the cast
                            // truncates, so 1,999,999 of 2,000,000 gives 99.
                            percent = (int)(progress*100.0/contentLength);
                        } else {
                            percent = 0;
                        }
                        // Progress uses the same code STATUS_DONE as completion, so a receiver
                        // tells them apart only by obj reaching 100.
                        handler.obtainMessage(AppConfig.STATUS_DONE, percent).sendToTarget();
                        pre = now;
                    }
                }
                // Sent even when the length was unknown, so a completed 200 transfer always ends
                // with obj 100.
                handler.obtainMessage(AppConfig.STATUS_DONE, 100).sendToTarget();
                fileOutputStream.close();
                in.close();
                connection.disconnect();
                return true;
            } else {	
                connection.disconnect();
                return false;
            }
        } catch (Throwable t) {
	        // Either stream may still be null if the failure came before it was opened;
	        // closeQuietly skips null.
	        connection.disconnect();	
            closeQuietly(fileOutputStream);
            closeQuietly(in);
            handler.sendEmptyMessage(AppConfig.LEVEL_N);
        }
		return false;
    }

    /**
     * Treats a module as present when the file
     * <indoorNaviDir>map_data<SEPARATOR><module><SEPARATOR>info exists; only the disk is checked,
     * not LocationDataManager.
     */
    public static Boolean hasMapData(String module) {
        String dir = AppConfig.getInstance().getIndoorNaviDir() + "map_data" + AppConfig.SEPARATOR + module + AppConfig.SEPARATOR;
        File f = new File(dir + "info");
        return f.exists();
    }

    /**
     * Same base directory that hasMapData builds, with the trailing separator included so callers
     * can append a module name directly.
     */
    public static String getMapDataDir() {
        return AppConfig.getInstance().getIndoorNaviDir() + "map_data" + AppConfig.SEPARATOR;
    }

    /**
     * Reads a GET body fully into memory and returns it. A non-200 status returns "" without
     * notifying the handler, while a Throwable sends LEVEL_N.
     */
    protected static String httpGet(Handler handler, String url) {
        HttpURLConnection connection= null;
        String content = "";
        try {
            connection = (HttpURLConnection)new URL(url).openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);		
            connection.setRequestProperty("Accept-Language", "zh-CN");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.connect();
            if (connection.getResponseCode()==HttpURLConnection.HTTP_OK) {
                byte[] data;

                InputStream in = connection.getInputStream();
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                while (true) {
                    int read = in.read(buffer);
                    if (read<=0) {
                        break;
                    }
                    bos.write(buffer, 0, read);
                }
                data = bos.toByteArray();
                // Decodes with the platform default charset, unlike readResponse, which forces
                // UTF-8.
                content = new String(data);
                bos.close();
                in.close();
                connection.disconnect();	
                return content;
            }
            connection.disconnect();	
            return "";
        } catch (Throwable t) {
        }
        // Reached only through the catch; connection is still null when new URL or openConnection
        // failed.
        if (null != connection) {
            connection.disconnect();	
        } 
        // content is normally still "" here, so a failed request returns "" just like a non-200
        // one, and only the LEVEL_N message tells them apart.
        handler.sendEmptyMessage(AppConfig.LEVEL_N);
        return content;
    }
	
	/*
	** 获取应用配置文件
	*/
    public static String fetchAppConfig(Handler handler, String appId, String bduss, String mapMode, String[] pp) {
        // Signs <mapDataUrl><appId>/appConfig/appConfig.json with SignUtils.signRequest and
        // fetches it through httpGetToMessage, which also posts the body as STATUS_LOADING. pp is
        // an out-parameter: after the request, pp[0] receives getConfigUrl() + appId. If pp is
        // null or empty, the exception is swallowed and "" is returned even though the request was
        // already sent.
        String result = "";	
        try {
            String configVerUrl = AppConfig.getInstance().getMapDataUrl() + appId + "/appConfig/appConfig.json";
            configVerUrl = SignUtils.signRequest(configVerUrl, "get", "");
            String content = httpGetToMessage(handler, configVerUrl);
            pp[0] = AppConfig.getInstance().getConfigUrl() + appId;
            result = content;
        } catch (Throwable t) {			
        }
        return result;
    }
    /**
     * Reads the whole response body as UTF-8. It does not disconnect; callers do that after it
     * returns.
     */
    static String readResponse(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int read = 0;
        byte[] buffer = new byte[512];
        while ((read = in.read(buffer)) > 0) {
            bos.write(buffer, 0, read);
        }
        String content = new String(bos.toByteArray(), "utf-8");
        bos.close();
        in.close();
        return content;
    }
    /**
     * The argument order changes here: the thread receives fileName first, then filePath, then
     * handler.
     */
    public static void startFetchThread(Handler handler, String filePath, String fileName) {
        new MapDataDownloadThread2(fileName, filePath, handler).start();
    }
    public static void startWithRetry(Handler handler, String filePath, String fileName, int retry) {
        // Retry counts 0, 1 and 2 start a fetch; from 3 on the handler gets UNSET_STATE instead,
        // so there are at most three attempts. A refusal resets the count for the next download.
        if (retry > 2) {
            MapConfigManager.getInstance().setRequestCount(0);
            handler.sendEmptyMessage(AppConfig.UNSET_STATE);
        } else {
            startFetchThread(handler, filePath, fileName);
        }
    }

    /**
     * Hands every argument unchanged to TimedRemoteRequestThread and returns at once.
     */
    public static void startTimedDownload(Handler handler, String url, String md5, String filePath, long func) {
        new TimedRemoteRequestThread(handler, url, md5, filePath, func).start();
    }

    /**
     * Unzips dstPath + srcPath + ".zip" into dstPath + srcPath + SEPARATOR and copies every
     * extracted file into LocationDataManager under module and srcPath. It stores info as the
     * entry outputPath + "info", deletes the dstPath tree and the zip, then sends STATE_IDLE. For
     * example, dstPath "/d/" with srcPath "b1" reads "/d/b1.zip" and extracts into "/d/b1" plus
     * SEPARATOR. Any exception, including a null info, sends UNSET_STATE.
     */
    public static void installMapData(Handler handler, String module, String srcPath, String dstPath, String info) {
        try {
            String fileName = srcPath + ".zip";
            String filePathName = dstPath + fileName;
            File file;
            String outputPath = dstPath + srcPath + AppConfig.SEPARATOR;
            ZipUtils.unzipFile(filePathName, outputPath);   
            // If dstPath itself is missing, the caching step is skipped and the method still
            // reports STATE_IDLE. Failure is reported only when dstPath exists but the extraction
            // directory inside it does not.
            if (new File(dstPath).exists()) {
                if (new File(outputPath).exists()) {
                    cacheDirectory(outputPath, module, srcPath);
                    LocationDataManager.getInstance().save(outputPath + "info", module, srcPath, info.getBytes());
                } else {
                    // This early return leaves the zip and dstPath in place.
                    handler.sendEmptyMessage(AppConfig.UNSET_STATE);
                    return;
                }
            }
            file = new File(dstPath);
            if (file.exists()) {
                // After this the extracted files live only in FileCacheDb, since the whole dstPath
                // tree is removed.
                deleteRecursively(file);
            }
            file = new File(filePathName);
            if (file.exists()) {
                file.delete();
            }
            handler.sendEmptyMessage(AppConfig.STATE_IDLE);
            return;
        } catch (ZipException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.sendEmptyMessage(AppConfig.UNSET_STATE);
    }
    /**
     * Replaces dstPath + dstDir with the contents of dstPath + fileName + ".zip". It unzips into
     * the sibling directory fileName_temp, deletes the old directory, renames the temp directory
     * into its place, writes newInfo to its info file and removes the zip. If unzipFile throws,
     * the old directory is left untouched. Example: dstPath "/d/", fileName "v2", dstDir "b1" plus
     * SEPARATOR use the temp directory "/d/v2_temp" and the target "/d/b1".
     */
    public static void updateMapData(Handler handler, String fileName, String dstPath, String dstDir, String module, String newInfo) {
        try {
            String filePathName = dstPath + fileName + ".zip";
            final String outputPath = dstPath + fileName + "_temp" + AppConfig.SEPARATOR;
            ZipUtils.unzipFile(filePathName, outputPath);
            File file = new File(dstPath + dstDir);
            if (file.exists()) {
                deleteRecursively(file);
            }
            File tempDir = new File(outputPath);
            if (tempDir.exists()) {
                // The boolean result of renameTo is not checked; if the rename fails, writeFile
                // below still recreates dstPath + dstDir holding only the info file.
                tempDir.renameTo(file);
            }
            // dstDir must end with a separator, because writeFile joins it to "info" by
            // concatenation; "b1" alone would produce the file "b1info".
            writeFile(dstPath + dstDir, "info", newInfo);
            file = new File(filePathName);
            if (file.exists()) {
                file.delete();
            }
            handler.sendEmptyMessage(AppConfig.STATE_IDLE);
            return;
        } catch (ZipException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.sendEmptyMessage(AppConfig.UNSET_STATE);
    }

    /**
     * Starts PostRequestThread with the arguments unchanged and returns immediately.
     */
    public static void postForm(Handler handler, String url, Map<String, String> params, String reqid) {
        new PostRequestThread(handler, url, params, reqid).start();
    }

    /**
     * Prints and swallows close failures, so the method can run in catch and finally blocks
     * without replacing the error already being handled; a null argument is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Deletes depth-first so that each directory is already empty when its own delete runs;
     * individual delete failures are ignored. file must be an existing directory: for a plain file
     * or a missing path, listFiles returns null and the loop throws NullPointerException.
     */
    public static void deleteRecursively(File file) {
        File[] subFiles = file.listFiles();
        for (int i = 0; i < subFiles.length; i++) {
            if (subFiles[i].isFile()) {
                subFiles[i].delete();
            } else if (subFiles[i].isDirectory()) {
                deleteRecursively(subFiles[i]);
            }
        }
        file.getAbsoluteFile().delete();
    }
	public static void startRequestThread(String reqid, Handler handler)
	{
        new NotifyThread(handler, reqid).start();
	}
 
    /**
     * Walks path recursively and saves every regular file into LocationDataManager under its full
     * path, with the same module and dir for all of them, so nested files keep distinct keys. path
     * must be an existing directory, as in deleteRecursively. If a file cannot be read,
     * readFileBytes returns null and that null is saved.
     */
    public static void cacheDirectory(String path, String module, String dir) {
        File[] subFiles = new File(path).listFiles();
        for (int i = 0; i < subFiles.length; i++) {			
            String filePath = subFiles[i].getPath();
            if (subFiles[i].isFile()) {
				File file = new File(filePath);
                byte[] data = readFileBytes(file);
                LocationDataManager.getInstance().save(filePath, module, dir, data);
            } else if (subFiles[i].isDirectory()) {
                cacheDirectory(filePath, module, dir);
            }
        }
    }
	
	/**
	 * Creates filePath and any missing parents, then an empty filePath + fileName if it is absent,
	 * and returns true. The result of mkdirs is not checked, so a failed directory creation shows
	 * up as an IOException from createNewFile and a false return.
	 */
	static boolean createFileIfMissing(String filePath, String fileName)
	{
		try {
			File dir = new File(filePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
			File f = new File(filePath+fileName);
			if (!f.exists()) {
				f.createNewFile();
			}
            return true;
		} catch (IOException e) {
            e.printStackTrace();
        }
		return false;
	}
	/*
	** 下载并直接写文件
	*/
	protected static Boolean startBackgroundFetch(Handler handler, String url, String filePath, String fileName) throws IOException {
        // Downloads url into filePath + fileName like downloadToFile, but without progress
        // messages; a complete 200 transfer posts STATUS_LOADING with obj 100. A body under 50
        // bytes instead posts UNSET_STATE and returns false, and the short file stays on disk: 49
        // bytes fails, 50 passes. A non-200 status returns false silently, and exceptions during
        // the transfer send LEVEL_N. The two-argument overload of the same name starts a thread
        // instead.
        HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
        InputStream in = null;
        FileOutputStream fileOutputStream = null;
        try {
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);        
            connection.setRequestProperty("Accept-Language", "zh-CN");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.connect();
            if (connection.getResponseCode()==HttpURLConnection.HTTP_OK) {
                connection.getContentLength();

                in = connection.getInputStream();
                byte[] buffer = new byte[1024];
                int read = 0;
                fileOutputStream = new FileOutputStream(filePath + fileName);
                long now,pre = System.currentTimeMillis();
                int size = 0;
                while ((read = in.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, read);
                    size += read;
                    now = System.currentTimeMillis();
                    if (now - pre > 1000) {
                        pre = now;
                    }
                }
                fileOutputStream.close();
                in.close();
                connection.disconnect();    
                // 文件过小视为下载失败
                if (size < 50) {
                    handler.obtainMessage(AppConfig.UNSET_STATE, 100).sendToTarget();
                    return false;
                }
                handler.obtainMessage(AppConfig.STATUS_LOADING, 100).sendToTarget();
                return true;
            } else {
                connection.disconnect();    
                return false;
            }
        } catch (Throwable t) {
		    connection.disconnect();	
            closeQuietly(fileOutputStream);
            closeQuietly(in);
            handler.sendEmptyMessage(AppConfig.LEVEL_N);
        }
		return false;
	}

	/**
	 * Prefixes url with MapConfigManager's track login base and returns the trimmed UTF-8 body of
	 * a 200 response. A non-200 status returns "" without a message. Timeouts here are 1 second,
	 * against 10 seconds in the other requests, so a slow server quickly ends in LEVEL_N.
	 */
	public static String httpGetWithBase(Handler handler, String url) {
        HttpURLConnection connection= null;
        String content = "";
        url = MapConfigManager.getInstance().getTrackLoginUrl() + url;
        try {
            connection = (HttpURLConnection)new URL(url).openConnection();
            connection.setReadTimeout(1000);
            connection.setConnectTimeout(1000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);		
            connection.setRequestProperty("Accept-Language", "zh-CN");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.connect();
            if (connection.getResponseCode()==HttpURLConnection.HTTP_OK) {
                content = readResponse(connection);
                // trim strips surrounding whitespace and line endings, so the body "ok\n" comes
                // back as "ok".
                content = content.trim();
                connection.disconnect();
                return content;
            } else {	
                connection.disconnect();	
                return "";
            }
        } catch (Throwable t) {
            t.printStackTrace();
			if (null != connection ) {
        		connection.disconnect();
			}
            handler.sendEmptyMessage(AppConfig.LEVEL_N);
        }
		return content;
	}

    /*
    ** 获取bdid配置
    */
    public static String fetchBdidConfig(Handler handler, String appId, String bduss,String mapMode, String[] pp) {
        // Same flow as fetchAppConfig, but the URL is MapConfigManager's config version URL with
        // "bdid=" and appId appended, and pp[0] receives getConfigUrl() with the same parameter.
        // For appId "42" both URLs end in "bdid=42".
        String content = "";
        try {
            String configVerUrl = MapConfigManager.getInstance().getConfigVerUrl() + "bdid=" + appId;
            configVerUrl = SignUtils.signRequest(configVerUrl, "get", "");
            String result = httpGetToMessage(handler, configVerUrl);
            pp[0] = MapConfigManager.getInstance().getConfigUrl() + "bdid=" + appId;
            content = result;
        } catch (Throwable t) {            
        }
        return content;
    }

    /**
     * Returns "" for a missing file and otherwise the whole file decoded as UTF-8; read failures
     * propagate as IOException.
     */
    public static String readFileText(String url) throws IOException {
        File file = new File(url);
        if (!file.exists()) {
            return "";
        }
        FileInputStream fin = new FileInputStream(file);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int read = 0;
        byte[] buffer = new byte[512];
        while ((read = fin.read(buffer)) > 0) {
            bos.write(buffer, 0, read);
        }
        String content = new String(bos.toByteArray(), "utf-8");
        bos.close();
        fin.close();
        return content;
    }
    public static void startBackgroundFetch(Handler handler, String url, String fileName) {
        // Fetches the location data of building url under map_data/<fileName>/location/.
        new MapDataDownloadThread(fileName, url, handler).start();
    }
    /**
     * Applies the same three-attempt limit as startWithRetry, but each attempt goes through the
     * two-argument startBackgroundFetch.
     */
    public static void retryBackgroundFetch(Handler handler, String url, String fileName, int retry) {
        if (retry > 2) {
            MapConfigManager.getInstance().setRequestCount(0);
            handler.sendEmptyMessage(AppConfig.UNSET_STATE);
        } else {
            startBackgroundFetch(handler, url, fileName);
        }
    }

    /**
     * Encodes params together with reqid into a query string using HttpUtils.buildQuery and passes
     * it to startUpdateConfigThread. The arguments shift position there: url arrives as module,
     * the query as appConfigInfo and reqid as filePath.
     */
    public static void postMapRequest(Handler handler, String url, Map<String, String> params, String reqid) {        
        String content = HttpUtils.buildQuery(params, reqid).toString();
        startUpdateConfigThread(handler, url, content, reqid);
    }

    public static void startSyncThread(String reqid, Handler handler)
    {
        new RemoteFetchThread(handler, reqid).start();
    }

    /**
     * Overwrites filePath + fileName with content encoded in the platform default charset, after
     * creating the directories and the file. A failure arrives only as IOException; every path
     * that returns yields false.
     */
    public static boolean writeFile(String filePath, String fileName, String content) throws IOException {
        DownloadUtils.createFileIfMissing(filePath, fileName);
        FileOutputStream fout = new FileOutputStream(filePath + fileName);
        fout.write(content.getBytes());
        fout.close();
        return false;
    }
    /**
     * Reads an entire file into a new array sized from its length; because that length is cast to
     * int, the file must be smaller than 2 GiB. Any failure, including a missing file, prints the
     * error and returns null.
     */
    public static byte[] readFileBytes(File file) {
	    RandomAccessFile raf = null;
        byte[] bytes = null;
		try {
           	raf = new RandomAccessFile(file, "r");  
           	bytes = new byte[(int)raf.length()];
           	raf.readFully(bytes);  
	   } catch (Exception e) {
           e.printStackTrace();  
       } finally	{
		   DownloadUtils.closeQuietly(raf);
	   }
       return bytes;
    }

    /**
     * Creates the target path, signs url with SignUtils.signRequest and downloads through
     * downloadToFile, returning its result. Throwables that escape downloadToFile, such as a bad
     * URL, and signing failures are printed and yield false without any Handler message.
     */
    public static Boolean downloadToCache(Handler handler, String url, String filePath, String fileName) {
        Boolean ret = false;
        try {
            DownloadUtils.createFileIfMissing(filePath, fileName);
            ret = downloadToFile(handler, SignUtils.signRequest(url, "get", ""), filePath, fileName);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return ret;
    }
	/**
	 * Returns the UTF-8 body of a 200 GET response and also posts it to the handler. A non-200
	 * status returns "" with no message. The inner catch disconnects and sends LEVEL_N; the outer
	 * catch covers failures of new URL or openConnection, when there is no connection to close.
	 */
	public static String httpGetToMessage(Handler handler, String url) {
        HttpURLConnection connection= null;
        String content = "";
        try {
            connection = (HttpURLConnection)new URL(url).openConnection();
			try
			{
	            connection.setReadTimeout(10000);
	            connection.setConnectTimeout(10000);
	            connection.setRequestMethod("GET");
	            connection.setDoInput(true);
	            connection.setUseCaches(false);
	            connection.setInstanceFollowRedirects(true);		
				connection.setRequestProperty("Accept-Language", "zh-CN");
				connection.setRequestProperty("Charset", "UTF-8");
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setRequestProperty("Accept-Encoding", "identity");			
	            connection.connect();
	            if (connection.getResponseCode()==HttpURLConnection.HTTP_OK) {
					content = readResponse(connection);
		            connection.disconnect();
					// Receivers read the body with msg.getData().getString("result"); obj is left
					// unset.
					Message msg = new Message();
					msg.what = AppConfig.STATUS_LOADING;
					Bundle b = new Bundle();	
				    b.putString("result", content);
					msg.setData(b);
					handler.sendMessage(msg);
					return content;
				} else {	
					return "";
				}
			} catch (Exception e) {
				e.printStackTrace();
        		connection.disconnect();
           		handler.sendEmptyMessage(AppConfig.LEVEL_N);
			}
        } catch (Throwable t) {
			t.printStackTrace();
           	handler.sendEmptyMessage(AppConfig.LEVEL_N);
        }
		return content;
	}

    /*
    ** 获取bdid定位配置
    */
    public static String fetchLocationConfig(Handler handler, String appId, String bduss,String mapMode, String[] pp) {
        // Same as fetchBdidConfig, with "&dataType=location" appended both to the fetched URL and
        // to the one stored in pp[0].
        String content = "";
        try {
            String configVerUrl = MapConfigManager.getInstance().getConfigVerUrl() + "bdid=" + appId + "&dataType=location";
            configVerUrl = SignUtils.signRequest(configVerUrl, "get", "");
            String result = httpGetToMessage(handler, configVerUrl);
            pp[0] = MapConfigManager.getInstance().getConfigUrl() + "bdid=" + appId + "&dataType=location";
            content = result;
        } catch (Throwable t) {            
        }
        return content;
    }
    /*
    ** 格式化系统时间
    */
    public static String formatNow(String fmt)
    {
        // A new SimpleDateFormat on each call means no instance is shared across the threads
        // started here, which SimpleDateFormat does not support without locking. fmt uses
        // SimpleDateFormat pattern letters in the default locale and time zone; an invalid pattern
        // throws IllegalArgumentException.
        Date date = new Date();        
        SimpleDateFormat formater = new SimpleDateFormat(fmt);
        return formater.format( date );
    }

    /*
    ** 报告终端信息
    */
    /*
    ** os=Android&serial=serial|key&device=x&bdid=x&type=0&t=xx
    */
    public static void reportDeviceInfo(Handler handler, String bduss, String bd) {
        // devinfo joins Build.FINGERPRINT and Build.SERIAL with "/". serial is the CodecUtils
        // encoding of devinfo, with "|" and the app secret appended when one is set. t is the
        // current time in milliseconds. The joined string goes to UrlFetchThread.
        long now = System.currentTimeMillis();
        String devinfo = Build.FINGERPRINT + "/" + Build.SERIAL;
        String serial = CodecUtils.encode(devinfo);
        String key = MapConfigManager.getInstance().getAppSecret();
        if (null!=key && !"".equals(key)) {
            serial += ("|" + key);
        }

        String params = "os=Android&serial=" + serial + "&device=" + devinfo + "&bdid=" + bd + "&type=0" + "&t=" + now;
        new UrlFetchThread(handler, params).start();
    }

    public static void dispatchRequest(String reqid, Handler handler) {
        int version = Integer.valueOf(AppConfig.getInstance().getVersion());
        // The condition holds only when version is 0, which starts AppConfigUpdateThread; 1, 2 and
        // every other value start AppConfigDownloadThread through startAbThread.
        if (1 != version && 2 != version && version == 0) {
            startCheckThread(reqid, handler);
        } else {
            startAbThread(reqid, handler);
        }
    }

    /**
     * Appends content to filePath + fileName only while AppConfig.debugEnabled is set, creating
     * the file first. IOExceptions are dropped, and every path returns false.
     */
    public static boolean logToFile(String filePath, String fileName, String content) {
        try {
            if (AppConfig.debugEnabled) {
                DownloadUtils.createFileIfMissing(filePath, fileName);
                FileOutputStream fout = new FileOutputStream(filePath + fileName, true);
                fout.write(content.getBytes());
                fout.close();
            }
        } catch (IOException e) { }
        return false;
    }

    /**
     * Same as httpGetToMessage, except that a non-200 status also sends LEVEL_N, so every failure
     * path notifies the handler.
     */
    public static String httpGetResult(Handler handler, String url) {
        HttpURLConnection connection= null;
        String content = "";
        try {
            connection = (HttpURLConnection)new URL(url).openConnection();
			try
			{
	            connection.setReadTimeout(10000);
	            connection.setConnectTimeout(10000);
	            connection.setRequestMethod("GET");
	            connection.setDoInput(true);
	            connection.setUseCaches(false);
	            connection.setInstanceFollowRedirects(true);		
				connection.setRequestProperty("Accept-Language", "zh-CN");
				connection.setRequestProperty("Charset", "UTF-8");
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setRequestProperty("Accept-Encoding", "identity");			
	            connection.connect();
	            if (connection.getResponseCode()==HttpURLConnection.HTTP_OK) {
					content = readResponse(connection);
		            connection.disconnect();
					Message msg = new Message();
					msg.what = AppConfig.STATUS_LOADING;
					Bundle b = new Bundle();	
				    b.putString("result", content);
					msg.setData(b);
					handler.sendMessage(msg);
					return content;
				} else {	
           		    handler.sendEmptyMessage(AppConfig.LEVEL_N);
					return "";
				}
			} catch (Exception e) {
				e.printStackTrace();
        		connection.disconnect();
           		handler.sendEmptyMessage(AppConfig.LEVEL_N);
			}
        } catch (Throwable t) {
			t.printStackTrace();
           	handler.sendEmptyMessage(AppConfig.LEVEL_N);
        }
		return content;
    }

    /**
     * POSTs body encoded as UTF-8 and handles the reply like httpGetResult: STATUS_LOADING with
     * the body under "result" on 200, and LEVEL_N otherwise. getOutputStream already opens the
     * connection, so the later connect() has no effect. setDoOutput(true) has to come before
     * getOutputStream, or that call throws.
     */
    public static String httpPostBody(Handler handler, String url, String body) {
        HttpURLConnection connection= null;
        String content = "";
        try {
            connection = (HttpURLConnection)new URL(url).openConnection();
			try
			{
	            connection.setReadTimeout(10000);
	            connection.setConnectTimeout(10000);
	            connection.setRequestMethod("POST");
				connection.setDoInput(true);
	            connection.setDoOutput(true);
	            connection.setUseCaches(false);
	            connection.setInstanceFollowRedirects(true);		
				connection.setRequestProperty("Accept-Language", "zh-CN");
				connection.setRequestProperty("Charset", "UTF-8");
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setRequestProperty("Accept-Encoding", "identity");	

				OutputStream os = connection.getOutputStream(); 
				byte[] data = body.getBytes("UTF-8"); 
				os.write(data);
				os.close(); 						
	            connection.connect();
	            if (connection.getResponseCode()==HttpURLConnection.HTTP_OK) {
					content = readResponse(connection);
		            connection.disconnect();
					Message msg = new Message();
					msg.what = AppConfig.STATUS_LOADING;
					Bundle b = new Bundle();	
				    b.putString("result", content);
					msg.setData(b);
					handler.sendMessage(msg);
					return content;
				} else {	
           		    handler.sendEmptyMessage(AppConfig.LEVEL_N);
					return "";
				}
			} catch (Exception e) {
				e.printStackTrace();
        		connection.disconnect();
           		handler.sendEmptyMessage(AppConfig.LEVEL_N);
			}
        } catch (Throwable t) {
			t.printStackTrace();
           	handler.sendEmptyMessage(AppConfig.LEVEL_N);
        }
		return content;
    }

    /**
     * Reads a text file in the platform default charset and joins its lines with no separator, so
     * "a\nb\n" yields "ab". On any error it prints the trace and returns what was read so far,
     * which is "" for a missing file.
     */
    public static String readFileLines(String filename){
		String content = "";
		BufferedReader r = null;
		try {
		    FileInputStream fin = new FileInputStream(filename); 
		    r = new BufferedReader(new InputStreamReader(fin));
		    String s = "";
		    while (true) {
		    	s = r.readLine();
		        if (s == null) {
		        	break;
		        }
		        content += s;
		    }
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(r);
		}
		return content;
    }

    /**
     * Passes the arguments to MapRequestThread in the order dstPath, fileName, module, handler.
     */
    public static void startMapDownloadThread(Handler handler, String module, String dstPath, String fileName){
        new MapRequestThread(dstPath, fileName, module, handler).start();
    }
    public static void startAbThread(String reqid, Handler handler)
    {
        new AppConfigDownloadThread(reqid, handler).start();
    }

    /*
	** 解压并缓存应用配置文件
	*/
    public static void updateAppConfig(Handler handler, String appid, String path) {
        // Unzips path + appid + SEPARATOR + "appConfig.zip" into the appConfig directory beside it
        // and caches every extracted file into LocationDataManager under appid with an empty dir.
        // It saves the current time in the yyyy-MM-dd-HH-mm-ss pattern as the info entry. It then
        // deletes the extracted directory and the zip, so nothing extracted is kept on disk.
        // Success sends MAX_RETRY_COUNT and any exception sends ERROR_NETWORK.
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            Date date = new Date();
            String verInfo = format.format(date);
            final String filePathName = path + appid + AppConfig.SEPARATOR + "appConfig.zip";
            final String outputPath = path + appid + AppConfig.SEPARATOR + "appConfig" + AppConfig.SEPARATOR;
            File file;
            ZipUtils.unzipFile(filePathName, outputPath);   
            // If extraction produced no directory, nothing is cached, yet the zip is still deleted
            // and success is reported.
            if (new File(outputPath).exists()) {
                cacheDirectory(outputPath, appid, "");
                LocationDataManager.getInstance().save(outputPath + "info", appid, "", verInfo.getBytes());
            }
            file = new File(outputPath);
            if (file.exists()) {
                deleteRecursively(file);
            }
            file = new File(filePathName);
            if (file.exists()) {
                file.delete();
            }
            handler.sendEmptyMessage(AppConfig.MAX_RETRY_COUNT);
            return;
        } catch (ZipException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.sendEmptyMessage(AppConfig.ERROR_NETWORK);
    }
    
    /**
     * The arguments go to RemoteRequestThread unchanged; when called from postMapRequest, filePath
     * carries reqid.
     */
    public static void startUpdateConfigThread(Handler handler, String module, String appConfigInfo, String filePath){
        new RemoteRequestThread(handler, module, appConfigInfo, filePath).start();
    }

    public static void startCheckThread(String reqid, Handler handler)
    {
        new AppConfigUpdateThread(reqid, handler).start();
    }

    /**
     * Does for the app configuration what updateMapData does for map data. It unzips path +
     * "appConfig.zip" into appConfig_temp, swaps that in for path + "appConfig", writes the
     * current timestamp to path + "info" and deletes the zip. Unlike updateAppConfig, it keeps the
     * files on disk and fills no cache, and it reports with the same MAX_RETRY_COUNT and
     * ERROR_NETWORK codes.
     */
    public static void updateAppConfigFromTemp(final Handler handler, String ver, final String path) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            Date date = new Date();
            String verInfo = format.format(date);
            final String filePathName = path + "appConfig.zip";
            final String outputPath = path + "appConfig_temp" + AppConfig.SEPARATOR;
            ZipUtils.unzipFile(filePathName, outputPath);   
            File file = new File(path + "appConfig" + AppConfig.SEPARATOR);
            if (file.exists()) {
                deleteRecursively(file);
            }
            File tempDir = new File(outputPath);
            if (tempDir.exists()) {
                tempDir.renameTo(file);
            }
            writeFile(path, "info", verInfo);
            file = new File(filePathName);
            if (file.exists()) {
                file.delete();
            }
            handler.sendEmptyMessage(AppConfig.MAX_RETRY_COUNT);
            return;
        } catch (ZipException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.sendEmptyMessage(AppConfig.ERROR_NETWORK);
    }	
	
	/**
	 * Returns the first numOfBytes bytes as a new array; copyRange describes what happens when
	 * numOfBytes exceeds the buffer.
	 */
	public static byte[] truncateBytes(byte[] buffer, int numOfBytes) 
	{
		return copyRange(buffer, 0, numOfBytes);
	}
	/**
	 * Copies buffer[start, end) into a new array of length end - start. When end runs past the
	 * buffer, only the available bytes are copied and the rest stay zero: a 4-byte buffer with
	 * start 1 and end 6 gives 5 bytes, the last two zero. An end smaller than start throws
	 * NegativeArraySizeException.
	 */
	public static byte[] copyRange(byte[] buffer, int start, int end)
	{
		byte[] newBytes = new byte[end - start];
		System.arraycopy(buffer, start, newBytes, 0, Math.min(end, buffer.length) - start);
		return newBytes;
	}
}
