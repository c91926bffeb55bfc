/*
 * Serves read-only lookups of model records and photo links from a local SQLite file that is
 * fetched from a remote server and fetched again when a remote version string changes.
 * updateInBackground runs that check and download on a worker thread, sets the loading flag and
 * notifies the single UpdateListener before and after. Query methods turn stored byte constants
 * into String.format patterns, fill in escaped arguments, open the database lazily, map cursor
 * rows into Actress or PhotoItem objects, and close the database after a query that returned rows.
 * File paths, preference names and column names are stored and reversed the same way.
 */
package com.elnero.javmodel.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.elnero.javmodel.CommonUtil;
import com.elnero.javmodel.JAVIApplication;
import com.elnero.javmodel.R;
import com.elnero.javmodel.model.Actress;
import com.elnero.javmodel.model.PhotoItem;
import com.elnero.javmodel.view.widget.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class ModelDatabase extends BaseDatabase {

    /**
     * Each byte array up to the URLs is ASCII text written backwards; callers wrap it in new
     * String and reverse it, and the query constants then serve as String.format patterns.
     */
    private static final byte[] nameSearchQuery =
            new byte[]{39, 115, 37, 39, 32, 61, 32, 100, 105, 32, 69, 82, 69, 72, 87, 32, 115, 101, 103, 97, 109, 73, 32,
                    77, 79, 82, 70, 32, 42, 32, 84, 67, 69, 76, 69, 83};
    private static final byte[] linkQuery =
            new byte[]{49, 32, 84, 73, 77, 73, 76, 32, 41, 40, 77, 79, 68, 78, 65, 82, 32, 89, 66, 32, 82, 69, 68, 82,
                    79, 32, 39, 115, 37, 39, 32, 61, 32, 100, 105, 32, 69, 82, 69, 72, 87, 32, 115, 101, 103, 97, 109,
                    73, 32, 77, 79, 82, 70, 32, 42, 32, 84, 67, 69, 76, 69, 83};
    private static final byte[] modelQuery =
            new byte[]{39, 115, 37, 39, 32, 69, 75, 73, 76, 32, 115, 37, 32, 69, 82, 69, 72, 87, 32, 108, 101, 100, 111,
                    77, 32, 77, 79, 82, 70, 32, 42, 32, 84, 67, 69, 76, 69, 83};
    private static final byte[] similarModelQuery =
            new byte[]{115, 37, 32, 78, 73, 32, 100, 105, 32, 69, 82, 69, 72, 87, 32, 108, 101, 100, 111,
                    77, 32, 77, 79, 82, 70, 32, 42, 32, 84, 67, 69, 76, 69, 83};
    private static final byte[] similarIdsQuery =
            new byte[]{39, 115, 37, 39, 32, 61, 32, 100, 105, 32, 69, 82, 69, 72, 87, 32, 114, 97, 108, 105, 109, 105,
                    83, 32, 77, 79, 82, 70, 32, 42, 32, 84, 67, 69, 76, 69, 83};
    private static final byte[] tagSearchQuery =
            new byte[]{41, 40, 77, 79, 68, 78, 65, 82, 32, 89, 66, 32, 82, 69, 68, 82, 79, 32, 39, 115, 37, 39, 32, 69,
                    75, 73, 76, 32, 101, 109, 97, 78, 32, 69, 82, 69, 72, 87, 32, 100, 105, 46, 115, 101, 103, 97, 109,
                    73, 32, 61, 32, 100, 105, 46, 108, 101, 100, 111, 77, 32, 78, 79, 32, 108, 101, 100, 111, 77, 32,
                    78, 73, 79, 74, 32, 82, 69, 78, 78, 73, 32, 115, 101, 103, 97, 109, 73, 32, 77, 79, 82, 70, 32,
                    107, 110, 105, 76, 46, 115, 101, 103, 97, 109, 73, 32, 44, 100, 105, 46, 115, 101, 103, 97, 109,
                    73, 32, 84, 67, 69, 76, 69, 83};
    private static final byte[] prefsName =
            new byte[]{101, 116, 97, 100, 112, 117, 95, 101, 118, 97, 115, 95, 101, 108, 105, 102};
    private static final byte[] versionKey =
            new byte[]{89, 69, 75, 95, 78, 79, 73, 83, 82, 69, 86};
    private static final byte[] dbDirectory =
            new byte[]{115, 101, 115, 97, 98, 97, 116, 97, 100, 47, 108, 101, 100, 111, 109, 118, 97, 106, 46, 115, 111,
                    101, 110, 46, 109, 111, 99, 47, 97, 116, 97, 100, 47};
    /**
     * Root of the device data partition; every database path appends the reversed directory
     * constant to it.
     */
    private static String dataDirectory = Environment.getDataDirectory().getPath();
    private static final byte[] dbFileName =
            new byte[]{98, 100, 46, 111, 116, 111, 104, 80, 66, 68};
    private static final String logTag = ModelDatabase.class.getName();
    private static final byte[] nameColumn =
            new byte[]{101, 109, 97, 78};
    private static final byte[] idColumn =
            new byte[]{100, 105};
    /**
     * Unlike the constants above, the two URL arrays are read through decode, which expects
     * comma-separated decimal numbers.
     */
    private static final byte[] databaseUrl =
            new byte[]{57, 56, 44, 32, 49, 48, 48, 44, 32, 52, 54, 44, 32, 49, 49, 49, 44, 32, 49, 49, 54, 44,
                    32, 49, 49, 49, 44, 32, 49, 48, 52, 44, 32, 56, 48, 44, 32, 54, 54, 44, 32, 54, 56, 44, 32, 52, 55, 44,
                    32, 49, 49, 49, 44, 32, 49, 49, 54, 44, 32, 49, 49, 49, 44, 32, 49, 48, 52, 44, 32, 49, 49, 50, 44,
                    32, 49, 48, 56, 44, 32, 49, 48, 56, 44, 32, 57, 55, 44, 32, 49, 49, 57, 44, 32, 52, 55, 44, 32,
                    49, 48, 57, 44, 32, 49, 49, 49, 44, 32, 57, 57, 44, 32, 52, 54, 44, 32, 49, 49, 53, 44,
                    32, 49, 49, 57, 44, 32, 57, 55, 44, 32, 49, 49, 48, 44, 32, 49, 49, 49, 44, 32, 49, 50, 50,
                    44, 32, 57, 55, 44, 32, 49, 48, 57, 44, 32, 57, 55, 44, 32, 52, 54, 44, 32, 52, 57, 44, 32,
                    52, 53, 44, 32, 49, 49, 54, 44, 32, 49, 49, 53, 44, 32, 49, 48, 49, 44, 32, 49, 49, 57,
                    44, 32, 52, 53, 44, 32, 49, 49, 53, 44, 32, 49, 49, 55, 44, 32, 52, 53, 44, 32, 53, 49,
                    44, 32, 49, 49, 53, 44, 32, 52, 55, 44, 32, 52, 55, 44, 32, 53, 56, 44, 32, 49, 49, 53,
                    44, 32, 49, 49, 50, 44, 32, 49, 49, 54, 44, 32, 49, 49, 54, 44, 32, 49, 48, 52};
    private static final byte[] versionUrl =
            new byte[]{49, 49, 54, 44, 32, 49, 50, 48, 44, 32, 49, 49, 54, 44, 32, 52, 54, 44, 32, 49, 48, 49, 44,
                    32, 49, 49, 54, 44, 32, 57, 55, 44, 32, 49, 48, 48, 44, 32, 49, 49, 50, 44, 32, 49, 49, 55,
                    44, 32, 52, 55, 44, 32, 49, 49, 49, 44, 32, 49, 49, 54, 44, 32, 49, 49, 49, 44, 32, 49,
                    48, 52, 44, 32, 49, 49, 50, 44, 32, 49, 48, 56, 44, 32, 49, 48, 56, 44, 32, 57, 55,
                    44, 32, 49, 49, 57, 44, 32, 52, 55, 44, 32, 49, 48, 57, 44, 32, 49, 49, 49, 44, 32, 57,
                    57, 44, 32, 52, 54, 44, 32, 49, 49, 53, 44, 32, 49, 49, 57, 44, 32, 57, 55, 44, 32, 49,
                    49, 48, 44, 32, 49, 49, 49, 44, 32, 49, 50, 50, 44, 32, 57, 55, 44, 32, 49, 48, 57, 44,
                    32, 57, 55, 44, 32, 52, 54, 44, 32, 52, 57, 44, 32, 52, 53, 44, 32, 49, 49, 54, 44,
                    32, 49, 49, 53, 44, 32, 49, 48, 49, 44, 32, 49, 49, 57, 44, 32, 52, 53, 44, 32, 49,
                    49, 53, 44, 32, 49, 49, 55, 44, 32, 52, 53, 44, 32, 53, 49, 44, 32, 49, 49, 53, 44, 32,
                    52, 55, 44, 32, 52, 55, 44, 32, 53, 56, 44, 32, 49, 49, 53, 44, 32, 49, 49, 50,
                    44, 32, 49, 49, 54, 44, 32, 49, 49, 54, 44, 32, 49, 48, 52};
    /**
     * Created lazily by getInstance; holds the listener, database handle and loading flag shared
     * by all callers.
     */
    private static ModelDatabase instance;

    /**
     * Only one listener is kept; setListener replaces the previous one, and it is called from the
     * AsyncTask's main-thread callbacks.
     */
    private UpdateListener listener;
    private SQLiteDatabase database;
    /**
     * Set in onPreExecute and cleared in onPostExecute, so isLoading reports whether an update
     * task is running.
     */
    private boolean loading = false;

    /**
     * onUpdateStart fires before the background work begins; onUpdateFinished receives the boolean
     * result of checkAndUpdateDatabase.
     */
    public interface UpdateListener {
        void onUpdateStart();

        void onUpdateFinished(boolean success);
    }

    private ModelDatabase() { }

    /**
     * Parses the text of bytes as comma-separated decimal values, turns them into characters and
     * reverses the result; e.g. the text "99, 98, 97" gives the bytes 99, 98, 97, which read "cba"
     * and reverse to "abc". A piece that is not a number throws NumberFormatException.
     */
    private String decode(byte[] bytes) {
        String[] chars = new String(bytes).trim().split(",");
        byte[] result = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            result[i] = Byte.parseByte(chars[i].trim());
        }
        String url = new StringBuilder(new String(result)).reverse().toString();
        // javmodel.server (e.g. http://127.0.0.1:8123) takes the place of the scheme, host and port
        String server = System.getProperty("javmodel.server");
        return server == null ? url : url.replaceFirst("^[^:/]+://[^/]+", server);
    }

    /**
     * Doubles single quotes so the value can sit inside a quoted SQL literal; e.g. O'Neil becomes
     * O''Neil. null is passed through, and String.format then prints it as the text null.
     */
    private static String quoteLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public static ModelDatabase getInstance() {
        if (instance == null) {
            instance = new ModelDatabase();
        }
        return instance;
    }

    /**
     * Returns true after a normal check, and after any failure only if a database file already
     * exists, so a device with an earlier download can keep using it offline.
     */
    private boolean checkAndUpdateDatabase() {
        boolean result = true;
        try {
            String remoteUrl = decode(versionUrl);
            URL url = new URL(remoteUrl);
            URLConnection urlConnection = url.openConnection();
            InputStream is = urlConnection.getInputStream();

            // Each read replaces version rather than appending, so version holds the last chunk
            // read; a short response that arrives in one read is kept whole.
            byte[] bytes = new byte[1024];
            int bytesRead;
            String version = "";
            try {
                while ((bytesRead = is.read(bytes)) > 0) {
                    version = new String(bytes, 0, bytesRead);
                }
            } finally {
                is.close();
            }

            String name = new StringBuilder(new String(ModelDatabase.prefsName)).reverse().toString();
            SharedPreferences preferences = JAVIApplication.getInstance()
                    .getSharedPreferences(name, Context.MODE_PRIVATE);

            String key = new StringBuilder(new String(ModelDatabase.versionKey)).reverse().toString();
            String currentVersion = preferences.getString(key, null);

            // The version is compared as raw text, so any change in the response, whitespace
            // included, triggers a download; with an equal version the file is fetched only when
            // it is missing.
            if (currentVersion == null || !version.equals(currentVersion)) {
                // stored only once the new database is in place, so a failed download is tried again
                downloadDatabase();
                preferences.edit().putString(key, version).apply();
            } else if (!databaseExists()) {
                downloadDatabase();
            }

        } catch (Exception e) {
            result = false;
            e.printStackTrace();
            if (databaseExists()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Also creates the databases directory as a side effect; mkdir makes only the last level, so
     * its parent must already exist.
     */
    private boolean databaseExists() {
        String parentPath = dataDirectory + new StringBuilder(new String(ModelDatabase.dbDirectory)).reverse().toString();
        File folder = new File(parentPath);
        folder.mkdir();
        File file = new File(parentPath + "/" + new StringBuilder(new String(ModelDatabase.dbFileName)).reverse().toString());
        return file.exists();
    }

    /**
     * Maps each row's id and Link columns to a PhotoItem. Returns an empty list for a null cursor
     * or no rows, and null when opening the database or running the query throws, so callers must
     * handle null.
     */
    private List<PhotoItem> queryLinks(String sql) {
        List<PhotoItem> links = null;
        try {
            openDatabase();

            Cursor cursor = database.rawQuery(sql, null);
            if (cursor == null) {
                return new ArrayList<>();
            }

            if (cursor.getCount() != 0) {
                // Positions on row 0 before the loop; the loop ends once moveToNext passes the
                // last row.
                cursor.moveToFirst();
                int idIndex = cursor.getColumnIndex("id");
                int linkIndex = cursor.getColumnIndex("Link");

                links = new ArrayList<>();
                while (!cursor.isAfterLast()) {
                    String id = cursor.getString(idIndex);
                    String link = cursor.getString(linkIndex);
                    links.add(new PhotoItem(id, link));
                    cursor.moveToNext();
                }
                cursor.close();
                closeDatabase();
            } else {
                cursor.close();
                links = new ArrayList<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            links = null;
        }


        return links;
    }

    /**
     * Streams the remote file into a .tmp file beside the target and renames it over the database;
     * exceptions are logged and rethrown so checkAndUpdateDatabase can fall back to an existing
     * file.
     */
    private void downloadDatabase() throws IOException {
        try {
            String remoteUrl = decode(databaseUrl);
            URL url = new URL(remoteUrl);
            URLConnection urlConnection = url.openConnection();
            InputStream is = urlConnection.getInputStream();

            String destPath = dataDirectory + new StringBuilder(new String(ModelDatabase.dbDirectory)).reverse().toString();
            String fileName = new StringBuilder(new String(ModelDatabase.dbFileName)).reverse().toString();
            //Make sure databases folder exists
            File f = new File(destPath);
            f.mkdir();
            File tmpFile = new File(destPath + "/" + fileName + ".tmp");
            // Removes a leftover temp file so createNewFile starts from an empty file.
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            tmpFile.createNewFile();

            FileOutputStream destinationStream = new FileOutputStream(tmpFile);

            byte[] buffer = new byte[1024];
            int bytesRead;
            try {
                while ((bytesRead = is.read(buffer)) > 0) {
                    destinationStream.write(buffer, 0, bytesRead);
                }
            } finally {
                // Runs even if a read or write throws, so both streams are closed before the
                // exception leaves the method.
                destinationStream.close();
                is.close();
            }
            // the old database is replaced only by a whole download
            if (!tmpFile.renameTo(new File(destPath + "/" + fileName))) {
                throw new IOException("cannot replace " + fileName);
            }

            Log.i(logTag, "copyDB...done");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Builds one Actress per row from columns whose names come from string resources, and for each
     * row runs a second query for its link on the same open database. Returns an empty list for a
     * null cursor or no rows, and null when an exception is thrown.
     */
    private List<Actress> queryModels(String sql) {
        List<Actress> models = null;
        try {
            openDatabase();

            Cursor cursor = database.rawQuery(sql, null);
            if (cursor == null) {
                return new ArrayList<>();
            }

            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                int idIndex = cursor.getColumnIndex(JAVIApplication.getInstance().getString(R.string.sql_id));
                int nameIndex = cursor.getColumnIndex(JAVIApplication.getInstance().getString(R.string.sql_name));
                int bornIndex = cursor.getColumnIndex(JAVIApplication.getInstance().getString(R.string.sql_born));
                int breastIndex = cursor.getColumnIndex(JAVIApplication.getInstance().getString(R.string.sql_breast));
                int waistIndex = cursor.getColumnIndex(JAVIApplication.getInstance().getString(R.string.sql_wast));
                int hipsIndex = cursor.getColumnIndex(JAVIApplication.getInstance().getString(R.string.sql_hips));
                int heightIndex = cursor.getColumnIndex(JAVIApplication.getInstance().getString(R.string.sql_height));
                int tagIndex = cursor.getColumnIndex(JAVIApplication.getInstance().getString(R.string.sql_tag));

                models = new ArrayList<>();
                while (!cursor.isAfterLast()) {
                    String resId = cursor.getString(idIndex);
                    String resName = cursor.getString(nameIndex);
                    String resBorn = cursor.getString(bornIndex);
                    String resBreast = cursor.getString(breastIndex);
                    String resWaist = cursor.getString(waistIndex);
                    String resHips = cursor.getString(hipsIndex);
                    String resHeight = cursor.getString(heightIndex);
                    String resTag = cursor.getString(tagIndex);

                    // linkQuery is filled with the escaped row id, and only the first row it
                    // returns supplies the link; with no rows the link stays the empty string.
                    String queryLink = String.format(new StringBuilder(new String(linkQuery)).reverse().toString(), quoteLiteral(resId));
                    Cursor cursorLink = database.rawQuery(queryLink, null);
                    String resLink = "";
                    if (cursorLink != null && cursorLink.getCount() != 0) {
                        cursorLink.moveToFirst();
                        resLink = cursorLink.getString(cursorLink.getColumnIndex(JAVIApplication.getInstance()
                                .getString(R.string.sql_link)));
                        cursorLink.close();
                    }
                    else if (cursorLink != null) {
                        cursorLink.close();
                    }

                    // models without a link are skipped
                    if (resLink != null) {
                        models.add(new Actress(resId, resName, resBorn, resBreast, resWaist, resHips,
                                resHeight, resTag, resLink));
                    }
                    cursor.moveToNext();
                }
                cursor.close();
                closeDatabase();
            } else {
                cursor.close();
                models = new ArrayList<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            models = null;
        }


        return models;
    }

    /**
     * Opens the file read-only on demand and reuses an open handle; after closeDatabase the next
     * query reopens the file.
     */
    private void openDatabase() {
        if (database == null || !database.isOpen()) {
            String databaseDic = dataDirectory + new StringBuilder(new String(dbDirectory)).reverse().toString();
            database = SQLiteDatabase.openDatabase(databaseDic
                            + "/" + new StringBuilder(new String(dbFileName)).reverse().toString()
                    , null
                    , SQLiteDatabase.OPEN_READONLY
            );
        }
    }

    private void closeDatabase() {
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    /**
     * Fills nameSearchQuery with the escaped name; returns PhotoItems, an empty list, or null on
     * failure, as queryLinks does.
     */
    public List<PhotoItem> searchLinksByName(String name) {
        String query = String.format(new StringBuilder(new String(nameSearchQuery)).reverse().toString(), quoteLiteral(name));
        return queryLinks(query);
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Fills modelQuery with the name column and a %name% pattern, so every model whose name
     * contains the text matches; e.g. "ai" becomes %ai%.
     */
    public List<Actress> getModelsByName(String name) {
        Log.i(logTag, "getModelByName: " + name);
        String query = String.format(new StringBuilder(new String(modelQuery)).reverse().toString(),
                new StringBuilder(new String(nameColumn)).reverse().toString(), "%" + quoteLiteral(name) + "%");
        return queryModels(query);
    }

    /**
     * Starts a new AsyncTask on each call; callers can check isLoading to avoid starting a second
     * update while one runs.
     */
    public void updateInBackground() {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return checkAndUpdateDatabase();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Hides the loading dialog and reruns the network check, which toasts a warning
                // when offline, before reporting the result.
                LoadingDialog.hide();
                CommonUtil.getInstance().isNetworkAvailable();
                if (listener != null) {
                    listener.onUpdateFinished(result);
                }
                loading = false;
            }

            @Override
            protected void onPreExecute() {
                loading = true;
                if (listener != null) {
                    listener.onUpdateStart();
                }
            }
        }.execute();
    }

    /**
     * Uses the same modelQuery pattern with the id column and the escaped id; returns the first
     * match, or null when nothing matched or the query failed.
     */
    public Actress getModelById(String id) {
        Log.i(logTag, "getModelById: " + id);
        String query = String.format(new StringBuilder(new String(modelQuery)).reverse().toString(),
                new StringBuilder(new String(idColumn)).reverse().toString(), quoteLiteral(id));
        List<Actress> models = queryModels(query);
        Actress actress = null;
        if (models != null && models.size() != 0) {
            actress = models.get(0);
        }
        return actress;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Works in two steps: reads the similar column of the row with this id, then wraps that text
     * in parentheses and inserts it as it is into similarModelQuery; e.g. stored text 3,7 becomes
     * (3,7). Returns an empty list when there is no row or the column is null or empty, and null
     * when an exception is thrown.
     */
    public List<Actress> getSimilarModels(String id) {
        Log.i(logTag, "getSimilarModel: " + id);
        String queryIds = String.format(new StringBuilder(new String(similarIdsQuery)).reverse().toString(), quoteLiteral(id));

        List<Actress> models = null;
        try {
            openDatabase();
            Cursor cursorIds = database.rawQuery(queryIds, null);
            if (cursorIds == null) {
                return new ArrayList<>();
            }
            if (cursorIds.getCount() != 0) {
                cursorIds.moveToFirst();
                String ids = cursorIds.getString(cursorIds.getColumnIndex("similar"));
                if (ids == null || ids.isEmpty()) {
                    cursorIds.close();
                    models = new ArrayList<>();
                } else {
                    cursorIds.close();
                    String idChanged = "(" + ids + ")";
                    String queryModels = String.format(new StringBuilder(new String(similarModelQuery)).reverse().toString(), idChanged);
                    models = queryModels(queryModels);
                }
            } else {
                cursorIds.close();
                models= new ArrayList<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return models;
    }

    /**
     * Same flow as searchLinksByName, but with a %tag% pattern, so partial tag matches are
     * returned.
     */
    public List<PhotoItem> searchLinksByTag(String tag) {
        String query = String.format(new StringBuilder(new String(tagSearchQuery)).reverse().toString(), "%" + quoteLiteral(tag) + "%");
        return queryLinks(query);
    }
}
