/*
 * Helpers for on-device storage and runtime permissions. getDiskCacheDir picks either external app
 * storage or the internal cache, and saveFileInCache opens a DiskLruCache in that directory. The
 * internal-storage read and write go through the Context's private files. storeFile and
 * readFromFile share one fixed text file under a vmax folder at the external storage root, and
 * both refuse to act unless getSDcardInfo reports read-write storage. verifyPermissions reaches
 * the support library's ContextCompat and ActivityCompat only through reflection to request
 * storage, location and phone-state permissions.
 */
package com.dorvero.android.ads.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;

public class FileUtils {
    /**
     * Storage states returned by getSDcardInfo; only SD_CARD_READ_WRITE lets storeFile and
     * readFromFile proceed.
     */
    public static final int NO_SD_CARD = 0;
    public static final int SD_CARD_READ_ONLY = 1;
    public static final int SD_CARD_READ_WRITE = 2;
    private static final String BASE_DIR = "vmax";
    private static final String FILE_NAME = "/VmaxUniversal.txt";

    /**
     * Request codes passed to requestPermissions, one per permission group, so each result comes
     * back tagged with the request it answers.
     */
    private static final int STORAGE_REQUEST_PERMISSION = 1;
    private static final int LOCATION_REQUEST_PERMISSION = 2;
    private static final int PHONE_STATE_REQUEST_PERMISSION = 3;
    private static final int ARRAY_REQUEST_PERMISSION = 4;

    private static String[] STORAGE_PERMISSIONS_STORAGE =
            { "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE" };

    private static String[] LOCATION_PERMISSIONS_STORAGE = { "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION" };

    private static String[] PHONE_STATE_PERMISSIONS_STORAGE = { "android.permission.READ_PHONE_STATE" };

    /**
     * All five permissions from the three groups above in a single array, used when the release
     * string is not "6.0".
     */
    private static String[] PERMISSIONS_STORAGE_ARRAY = {
            "android.permission.READ_PHONE_STATE",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };

    /**
     * External storage is used only when it is mounted and the app-specific external directory
     * exists; otherwise the internal cache directory is used. With uniqueName "cache" this gives
     * either <external files dir>/cache or <internal cache dir>/cache. The File is only built
     * here, not created on disk.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath = null;
        File file = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && getExternalCacheDir(
                context) != null) {
            cachePath = getExternalCacheDir(context).getAbsolutePath();
            file = new File(cachePath + File.separator + uniqueName);
        } else {
            cachePath = context.getCacheDir().getPath();
            file = new File(cachePath + File.separator + uniqueName);
        }
        return file;
    }

    /**
     * Returns getExternalFilesDir(null), the app-specific external files directory, which can be
     * null when external storage is unavailable.
     */
    private static File getExternalCacheDir(Context context) {
        return context.getExternalFilesDir(null);
    }

    /*** to check and request permissions */
    public static void verifyPermissions(Activity activity) {
        try {
            // Only the "6.0" branch reads these three check results.
            int permission = -1;
            int permission2 = -1;
            int permission3 = -1;
            String versionRelease = Build.VERSION.RELEASE;
            Log.i("vmax", "versionRelease : " + versionRelease);
            Context ctxt = activity.getBaseContext();

            // If the support library is absent, Class.forName throws ClassNotFoundException, which
            // the outer catch logs, so no permission is requested.
            Class cls_ContextCompat = Class.forName("android.support.v4.content.ContextCompat");

            // The support library is called through reflection so it stays an optional dependency
            if (cls_ContextCompat != null) {

                Class[] params_check_permission = new Class[2];
                params_check_permission[0] = Context.class;
                params_check_permission[1] = String.class;

                Method method_checkselfpermission;
                method_checkselfpermission = cls_ContextCompat.getDeclaredMethod("checkSelfPermission", params_check_permission);

                // One permission per group is checked: write storage, fine location and phone
                // state.
                permission = (Integer) method_checkselfpermission.invoke(null, ctxt, "android.permission.WRITE_EXTERNAL_STORAGE");
                permission2 = (Integer) method_checkselfpermission.invoke(null, ctxt, "android.permission.ACCESS_FINE_LOCATION");
                permission3 = (Integer) method_checkselfpermission.invoke(null, ctxt, "android.permission.READ_PHONE_STATE");

                Class cls_ActivityCompat;
                cls_ActivityCompat = Class.forName("android.support.v4.app.ActivityCompat");

                Method method_requestpermissions;
                Class[] paramsnew = new Class[3];
                paramsnew[0] = Activity.class;
                paramsnew[1] = String[].class;
                paramsnew[2] = int.class;

                // The release string must equal "6.0", ignoring case, so "6.0.1" or "7.0" take the
                // else branch.
                if (versionRelease.equalsIgnoreCase("6.0")) {
                    // Each group is requested in its own call, and only when its checked
                    // permission is not granted.
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        method_requestpermissions = cls_ActivityCompat.getDeclaredMethod("requestPermissions", paramsnew);
                        method_requestpermissions.invoke(null, activity, STORAGE_PERMISSIONS_STORAGE,
                                STORAGE_REQUEST_PERMISSION);
                        Log.i("vmax", "Request Storage Permission ");
                    }

                    if (permission2 != PackageManager.PERMISSION_GRANTED) {
                        method_requestpermissions = cls_ActivityCompat.getDeclaredMethod("requestPermissions", paramsnew);
                        method_requestpermissions.invoke(null, activity, LOCATION_PERMISSIONS_STORAGE,
                                LOCATION_REQUEST_PERMISSION);
                        Log.i("vmax", "Request Location Permission ");
                    }

                    if (permission3 != PackageManager.PERMISSION_GRANTED) {
                        method_requestpermissions = cls_ActivityCompat.getDeclaredMethod("requestPermissions", paramsnew);
                        method_requestpermissions.invoke(null, activity, PHONE_STATE_PERMISSIONS_STORAGE,
                                PHONE_STATE_REQUEST_PERMISSION);
                        Log.i("vmax", "Request Phone state Permission ");
                    }
                } else {
                    // All five permissions are requested in one call, whatever the earlier checks
                    // returned.
                    method_requestpermissions = cls_ActivityCompat.getDeclaredMethod("requestPermissions", paramsnew);
                    method_requestpermissions.invoke(null, activity, PERMISSIONS_STORAGE_ARRAY,
                            ARRAY_REQUEST_PERMISSION);
                    Log.i("vmax", "Request Permissions ");
                }
            }
        } catch (Exception e) {
            Log.i("vmax", "Exception android support function is missing: " + e);
        }
    }

    /**
     * This function is used to read in reading file from internal storage.
     *
     * @return The content of the file
     */
    public static String readFileFromInternalStorage(Context ctx, String fileName) {
        BufferedReader reader = null;
        String content = "";
        final String lineSeparator = System.getProperty("line.separator");

        // Any exception, such as a missing file, leaves content as "", because content is assigned
        // only after the whole file has been read.
        try {
            final StringBuffer buffer = new StringBuffer();
            final FileInputStream fis = ctx.openFileInput(fileName);
            reader = new BufferedReader(new InputStreamReader(fis));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // A separator is appended after every line, including the last, so a file holding
                // lines "a" and "b" comes back as "a\nb\n" where the separator is "\n".
                buffer.append(line + lineSeparator);
            }
            content = buffer.toString();
        } catch (final Exception e) {

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    /**
     * This function is used to write in writing file from internal storage.
     */
    public static void writeFileToInternalStorage(Context ctx, String fileName, String fileContents) {

        BufferedWriter writer = null;
        try {
            // MODE_PRIVATE replaces any existing file of that name. Exceptions are swallowed, so
            // the caller gets no sign of a failed write.
            writer = new BufferedWriter(
                    new OutputStreamWriter(ctx.openFileOutput(fileName, Context.MODE_PRIVATE)));
            writer.write(fileContents);
        } catch (final Exception e) {

        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * This function is used to save a file into the cache
     */
    public static DiskLruCache saveFileInCache(String htmlResponseString, String cacheFileName,
            Context ctx) {
        // Returns the opened cache after the HTML is stored under cacheFileName, or null if
        // opening or writing throws.
        DiskLruCache diskCache = null;
        try {
            File cacheDir = getDiskCacheDir(ctx, "cache");
            diskCache = DiskLruCache.openCache(ctx, cacheDir, 5242880L);
            if (diskCache != null) {
                diskCache.putHTML(cacheFileName, htmlResponseString);
            }
        } catch (Exception e1) {
            diskCache = null;
        }
        return diskCache;
    }

    /**
     * Returns the external storage state as one of the SD card constants.
     */
    private static int getSDcardInfo() {
        // MEDIA_MOUNTED maps to read-write, MEDIA_MOUNTED_READ_ONLY maps to read-only, and every
        // other state, such as removed or unmounted, maps to NO_SD_CARD.
        int state = NO_SD_CARD;

        String externalMemoryState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(externalMemoryState)) {
            state = SD_CARD_READ_WRITE;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalMemoryState)) {
            state = SD_CARD_READ_ONLY;
        }
        return state;
    }

    /**
     * This function is used to read the stored file from external storage.
     * 
     * @return String
     */
    public static String readFromFile(Context context) {

        int readWriteType = getSDcardInfo();
        String ret = "";
        // SD Card does not exist or is read only. Don't do anything
        if (readWriteType == NO_SD_CARD || readWriteType == SD_CARD_READ_ONLY) {
            return ret;
        }

        try {
            // A null stream means the file could not be opened, and the result stays empty.
            InputStream inputStream = getResourceStream(context);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();
                while ((receiveString = bufferedReader.readLine()) != null) {
                    // readLine drops line terminators and none are added back, so a file with
                    // lines "a" and "b" reads as "ab".
                    stringBuilder.append(receiveString);
                }
                inputStream.close();
                ret = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }
        return ret;
    }

    /**
     * This function is used to save file.
     * 
     * @return boolean
     */
    public static boolean storeFile(Context ctx, String deviceId) {

        int readWriteType = getSDcardInfo();
        // SD Card does not exist or is read only. Don't do anything
        if (readWriteType == NO_SD_CARD || readWriteType == SD_CARD_READ_ONLY) {
            return false;
        }

        boolean isCreateSuccess = true;
        FileOutputStream fileOutputStream = null;

        try {
            // The target path is <external storage root>/vmax/VmaxUniversal.txt, and
            // createDirectory makes the folder first.
            final File file = new File(createDirectory().getPath() + FILE_NAME);
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileOutputStream truncates the file, so deviceId replaces any earlier content;
            // getBytes encodes with the platform default charset.
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(deviceId.getBytes());

            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            // Both failure branches close the stream if it was opened and report false.
            isCreateSuccess = false;
        } catch (IOException e) {
            e.printStackTrace();
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            isCreateSuccess = false;
        }
        return isCreateSuccess;
    }

    /**
     * This function is used to create the directory
     * 
     * @return File
     */
    private static File createDirectory() {
        // Returns null only when getExternalStorageDirectory returns null; otherwise the folder
        // path is returned whatever mkdirs reports.
        File file = null;

        final File rootDirectory = Environment.getExternalStorageDirectory();
        if (rootDirectory != null) {
            file = new File(rootDirectory.getPath() + "/" + BASE_DIR + "/");
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return file;
    }

    /**
     * Opens the stored file on external storage.
     * 
     * @return InputStream, or null if the file cannot be opened
     */
    private static InputStream getResourceStream(Context context) {
        // Builds the same <external root>/vmax/VmaxUniversal.txt path that storeFile writes to.
        // Returns an open stream that the caller must close, or null when the file cannot be
        // opened.
        String path = Environment.getExternalStorageDirectory().getPath();
        path = path + "/" +BASE_DIR+"/";
        File f = null;
        InputStream inputStream = null;
        f = new File(path);

        if (f != null) {
            try {
                Log.i("vmax", "path: " + path);
                f = new File(path + FILE_NAME);
                Log.i("vmax", "path file: " + f.getPath());
                inputStream = new FileInputStream(f);
            } catch (final FileNotFoundException e) {
                Log.i("vmax", "path FileNotFoundException: " + e);
                e.printStackTrace();
                inputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
                inputStream = null;
            }
        }

        return inputStream;
    }
}
