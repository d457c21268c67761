/*
 * Keeps file contents as BLOBs in one SQLite table, in a database file under the app's private
 * databases directory. initialize stores the Context, copies the bundled database and its info
 * file from assets when the bundled info differs from the stored copy, then opens the database and
 * creates the table if absent. The path methods need that Context, so initialize comes first. save
 * replaces the row for a path, while openDataStream, readBlob and readText read it back and throw,
 * return null or return "" when no row matches. reload closes the database and runs initialize
 * again with the saved Context.
 */
package com.velsanix.foundation.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class LocationDataManager {
    private  String tableName = "sdkfiledata";
    private static LocationDataManager instance = null;
	private SQLiteDatabase database = null;
	private static String infoFileName = "info";
	private static String dataFileName = "dxlocsdk.dat";
	private Context context = null;

	static public LocationDataManager getInstance() {
        if (instance == null) {
            instance = new LocationDataManager();
        }
        return instance;
    }


	
	
	public String getInfoFilePath() {
		return getDatabaseDir() + "/" + infoFileName;
	}

	public String getDataFilePath() {
		return getDatabaseDir() + "/" + dataFileName;
	}
	
	
	/**
	 * Needs initialize to have set context first.
	 */
	public String getDatabaseDir() {
		return context.getDir("databases", Context.MODE_PRIVATE).getAbsolutePath();
	}
	
	private boolean needsUpgrade() {

		return false;
	}
	
	public InputStream openAsset(Context context, String asset) {
		InputStream inputStream = null;
		try {
			inputStream = context.getAssets().open(asset);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}

	

	/**
	 * The bundle prefix is stripped before lookup, so the prefix plus "x/y" and plain "x/y" find
	 * the same row.
	 */
	public InputStream openDataStream(String uri) throws FileNotFoundException {
		if (database == null) {
			throw new FileNotFoundException("Plugin can't handle uri: " + uri);
		}
		String filePath = uri.replace("EvvaVio.bundle/", "");
		String[] columns = new String[] { "id", "filepath", "data" };
		String selection = "filepath=?";
		Cursor cursor = null;
		byte[] blobBytes = null;
		try {
			// Only the first matching row is read; an empty result makes getBlob throw, which is
			// caught here and leaves blobBytes null.
			cursor = database.query(tableName, columns, selection, new String[] { filePath }, null, null, null);
			cursor.moveToFirst();
			blobBytes = cursor.getBlob(2);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (CursorIndexOutOfBoundsException e1) {
			e1.printStackTrace();
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		if (cursor != null) {
			cursor.close();
		}

		// A missing row and a database error both end in this exception.
		if (blobBytes == null) {
			throw new FileNotFoundException("Plugin can't handle uri: " + filePath);
		}

		InputStream dataStream = new ByteArrayInputStream(blobBytes);
		return dataStream;
	}

	public void initialize(Context appContext) {
		this.context = appContext;

		// When already open, only the Context is refreshed; the asset check and the table creation
		// are skipped.
		if (database != null) {
			return;
		}
		
		// Runs before opening because the copy overwrites the database file itself.
		copyResources(context, false);
		
		database = SQLiteDatabase.openOrCreateDatabase(getDataFilePath(), null);
		// Without the bundled database the table is made here, so downloaded files can be kept.
		database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, filepath TEXT, data BLOB, module TEXT, dir TEXT)");
	}

	/**
	 * Keeps a file's bytes under its full path, tagged with the map module and directory it came
	 * from; an older copy of the same path is replaced.
	 */
	public void save(String path, String module, String dir, byte[] data) {
		// Before initialize or after closeDatabase the data is dropped without notice.
		if (database == null) {
			return;
		}
		database.delete(tableName, "filepath=?", new String[] { path });
		ContentValues values = new ContentValues();
		values.put("filepath", path);
		values.put("data", data);
		values.put("module", module);
		values.put("dir", dir);
		database.insert(tableName, null, values);
	}

	/** The stored bytes of path, or null when there are none. */
	public byte[] readBlob(String path) {
		try {
			// The FileNotFoundException from openDataStream is an IOException, so a missing row
			// returns null here.
			return readStreamBytes(openDataStream(path));
		} catch (IOException e) {
			return null;
		}
	}

	/** The stored file as UTF-8 text, or "" when there is none. */
	public String readText(String path) {
		byte[] data = readBlob(path);
		if (data == null) {
			return "";
		}
		try {
			return new String(data, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	private boolean copyResources(Context context, boolean force) {
		// Only copy the bundled files when the bundled info differs from the stored one
		if (!isResourceUpdated(context)) {
			return false;
		}

		String filePath = getDataFilePath();
		// If the database copy fails, the info file is left as it was, so the next start compares
		// against the old info and tries the copy again.
		if (!copyAssetToFile(context, "EvvaVio.bundle/" + dataFileName, filePath)) {
			return false;
		}

		String infoPath = getInfoFilePath();
		copyAssetToFile(context, "EvvaVio.bundle/" + infoFileName, infoPath);


		return true;
	}

	/**
	 * Copies the asset in 1 KB chunks. Errors are printed, not thrown; true is returned only when
	 * the whole asset was copied.
	 */
	public boolean copyAssetToFile(Context context, String asset, String filePath) {
		InputStream is = openAsset(context, asset);
		if (is == null) {
			return false;
		}
		FileOutputStream fos = null;
		try {

			fos = new FileOutputStream(filePath);

			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) != -1) {
				fos.write(buffer, 0, length);
			}

			is.close();
			fos.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			DownloadUtils.closeQuietly(fos);
			DownloadUtils.closeQuietly(is);
		}

		return false;
	}
	
	private boolean isResourceUpdated(Context context) {
		
		// Starts as true, so an IOException while comparing leads to a fresh copy.
		boolean isUpdated = true;
		
		String infoPath = getInfoFilePath();
		
		try {
			InputStream infoStream = openAsset(context, "EvvaVio.bundle/" + infoFileName);
			// Without a bundled info asset nothing is copied at all.
			if (infoStream == null) {
				return false;
			}
			byte[] bytesNew = readStreamBytes(infoStream);
			if (bytesNew == null) {
				Log.e("isUpdateResource", "bytesNew is null");
				return true;
			}
			
			infoStream.close();
			
			// A null result from readFileBytes, as for a stored info file that is not there,
			// counts as updated.
			byte[] bytesOld = DownloadUtils.readFileBytes(new File(infoPath));
			if (bytesOld == null) {
				Log.e("isUpdateResource", "bytesNew is null");
				return true;
			}
			
			// Byte-for-byte comparison; any difference triggers the copy.
			isUpdated = !Arrays.equals(bytesOld, bytesNew);
			
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		
		return isUpdated;

	}
	
	/**
	 * Reads in 100-byte chunks until read returns 0 or -1; a null stream gives null, and the
	 * stream is not closed here.
	 */
	public static byte[] readStreamBytes(InputStream stream) throws IOException {
		int bytesCount = 100;
		byte[] buffer = new byte[bytesCount];
		byte[] result = null;
		if (stream == null) {
			return result;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int read;
		while ((read = stream.read(buffer, 0, bytesCount)) > 0) {
			baos.write(buffer, 0, read);
		}

		result = baos.toByteArray();
		return result;
	}
	
	public boolean isOpen() {
		return (database != null);
	}

	public void closeDatabase() {
		if (database != null) {
			database.close();
			database = null;
		}
	}
	
	/**
	 * Uses the Context from the last initialize, and reopening runs the asset comparison and copy
	 * again.
	 */
	public void reload() {
		closeDatabase();
		initialize(context);
	}

}
