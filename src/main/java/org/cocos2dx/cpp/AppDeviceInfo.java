/*
 * Keeps one device identifier string in up to three files and keeps those files in step. One file
 * is in app-private storage, one is at the external storage root, and one is in a dot-named public
 * external directory, falling back to the storage root when that directory is missing. When no
 * file has a value, CreateDeviceInfo creates one: writeInstallationFile, given an empty value,
 * composes a random UUID plus CPU, Android ID, IMSI, SIM serial and build serial fields, and that
 * result is read back and copied to the other files. getDeviceInfo never creates a value; it
 * prefers the external copies over the private one and resyncs the files when it finds one. Both
 * read through readInstallationFile, which yields "" on any I/O error, and CreateDeviceInfo caches
 * its result in sID.
 */
package org.cocos2dx.cpp;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxHelper;

public class AppDeviceInfo {

    /**
     * Created on the first getInstance call; every other member of the class is static, so the
     * instance itself holds no state.
     */
    private static AppDeviceInfo _instance;
    public static AppDeviceInfo getInstance()   {
        if (_instance == null)  {
            _instance = new AppDeviceInfo();
        }
        return _instance;
    }
    private AppDeviceInfo() {
    }
    private static String TAG = "AppDeviceInfo";

    /**
     * Looks up the stored identifier and never generates one. It reads the private file first,
     * then, only if external storage is mounted read-write, reads the public-directory file and
     * after that the root-level file. A non-empty external value replaces the private one. It
     * returns "" when nothing is found or when any exception is thrown.
     */
    public static String getDeviceInfo() {
        String logTag = TAG + ":getDeviceInfo";
        String outID = "";
        Log.d(logTag, " will start");

        try {
            File installation1 = new File(Cocos2dxHelper.getActivity().getFilesDir(), FILENAME);
            if (installation1.exists()) {
                if (null != installation1) {
                    Log.d(logTag,"getUuid installation1 : " + installation1.getPath());
                }
                outID = readInstallationFile(installation1);

                if (null != outID) {
                    Log.d(logTag,"getUuid from installation1 : " + outID);
                }
            } else {
                Log.d(logTag,"installation1 does not exist ");
                if (null != installation1) {
                    Log.d(logTag, "installation1 path: " + installation1.getPath());
                }
            }
            Log.d(logTag,"getUuid installation3 isExternalStorageReadable = " + isExternalStorageReadable() + " isExternalStorageWritable = " + isExternalStorageWritable());

            // 读取不到
            if (!isExternalStorageReadable() || !isExternalStorageWritable()) {
                Log.d(logTag,"isExternalStorageReadable or isExternalStorageWritable false");
                // With external storage unavailable only the private copy counts, and no sync
                // runs. outID is not null here, because readInstallationFile returns either the
                // file text or "".
                return outID != null ? outID : "";
            }

            File installation2 = new File(Environment.getExternalStorageDirectory(), FILENAME);
            if (null != installation2) {
                Log.d(logTag, "installation2 path: " + installation2.getPath());
            }

            File installation3 = null;
            // If this directory does not exist, the second file name is looked up at the storage
            // root instead, which matches where CreateDeviceInfo writes it when mkdirs fails.
            File installationExDir = Environment.getExternalStoragePublicDirectory(DIREENAME);
            if (installationExDir != null)  {
                Log.d(logTag, "installation3 priority dir : " + installationExDir.getPath());
                File fileDir = new File(installationExDir.toString());
                if (null != fileDir) {
                    Log.d(logTag, "installationExDir : " + fileDir.getPath());
                }
                if (fileDir.exists()) {
                    installation3 = new File(installationExDir, FILENAME2);
                } else {
                    Log.d(logTag, "getUuid installation3 has not dir,try backup path");
                    installation3 = new File(Environment.getExternalStorageDirectory(), FILENAME2);
                }
            }

            String outID3 = "";
            if (installation3 != null  && installation3.exists()) {
                if (null != installation3) {
                    Log.d(logTag,"getUuid installation3 : " + installation3.getPath());
                }
                outID3 = readInstallationFile(installation3);
                if (null != outID3) {
                    Log.d(logTag,"getUuid from installation3 : " + outID3);
                }
            } else {
                Log.d(logTag,"installation3 does not exist ");
                if (null != installation3) {
                    Log.d(logTag, "installation3 path: " + installation3.getPath());
                }
            }
            // The order of preference is the public-directory file, then the root-level file, then
            // the private value already in outID. Example: the private file holds A, the root file
            // holds B and the public-directory file is missing, so outID3 becomes B and B is
            // returned.
            if (outID3 == null || outID3.isEmpty()) {
                // 看看installation2是否存在
                if (installation2.exists()) {
                    if (null != installation2) {
                        Log.d(logTag,"getUuid installation2 : " + installation2.getPath());
                    }
                    String outID2 = readInstallationFile(installation2);
                    if (null != outID2) {
                        Log.d(logTag,"getUuid from installation2 : " + outID2);
                    }
                    outID3 = outID2;
                } else {
                    Log.d(logTag,"installation2 does not exist ");
                }
            }

            // The null case is folded into "" so the isEmpty checks below need no null guard.
            if (outID3 == null || outID3.isEmpty()) {
                outID3 = "";
            }

            // 外部存储中的值优先
            if (!outID3.isEmpty()) {
                outID = outID3;
            }

            // Only a found value triggers a sync, so an empty result leaves all three files
            // untouched.
            if (!outID.isEmpty()) {
                // 进行同步
                SyncMultiFiles(installation1, installation2, installation3);
            }
        } catch (Exception e) {
            Log.e(logTag, "Exception : " + e.toString());
            return "";
        }

        Log.d(logTag,"getUuid  outID : " + outID);
        return outID;
    }

    /**
     * Copies the first non-empty file, tried in the order installation3, installation2,
     * installation1, over the other two. Missing files and files that read as empty are skipped,
     * and nothing is written unless the content is non-empty. Any null argument returns before any
     * write, which happens when getDeviceInfo found no public directory. Because this is the same
     * order getDeviceInfo uses to choose its result, every file ends up holding the value it
     * returned.
     */
    private static void SyncMultiFiles(File installationF1, File installationF2, File installationF3)   {
        String logTag = TAG + ":SyncMultiFiles";
        try {
            Log.d(logTag, "try to start sync");
            if (installationF1 == null) {
                Log.d(logTag, "param installation1 null");
                return;
            }
            if (installationF2 == null) {
                Log.d(logTag, "param installation2 null");
                return;
            }
            if (installationF3 == null) {
                Log.d(logTag, "param installation3 null");
                return;
            }
            if (installationF3.exists()) {
                String fileContent = readInstallationFile(installationF3);
                if (fileContent != null  && !fileContent.isEmpty()) {
                    Log.d(logTag, "installation3 fileContent = " + fileContent + " fileContent lenght = " + fileContent.length());
                    writeInstallationFile(installationF2,fileContent);
                    writeInstallationFile(installationF1,fileContent);
                    // Stop after the first usable source so lower-priority files cannot overwrite
                    // it.
                    return;
                } else
                {
                    Log.d(logTag, "installation3 is exist but read nothing");
                }
            }
            if (installationF2.exists()) {
                String fileContent = readInstallationFile(installationF2);
                if (fileContent != null && !fileContent.isEmpty()) {
                    Log.d(logTag, "installation2 fileContent = " + fileContent + " fileContent lenght = " + fileContent.length());
                    writeInstallationFile(installationF3,fileContent);
                    writeInstallationFile(installationF1,fileContent);
                    return;
                } else
                {
                    Log.d(logTag, "installation2 is exist but read nothing");
                }
            }
            // Reached only when both external files are missing or empty, so the private copy is
            // pushed out to them.
            if (installationF1.exists()) {
                String fileContent = readInstallationFile(installationF1);
                if (fileContent != null && !fileContent.isEmpty()) {
                    Log.d(logTag, "installation1 fileContent = " + fileContent + " fileContent lenght = " + fileContent.length());
                    writeInstallationFile(installationF2,fileContent);
                    writeInstallationFile(installationF3,fileContent);
                } else    {
                    Log.d(logTag, "installation1 is exist but read nothing");
                }
            }
        } catch (Exception e)   {
            Log.e(logTag, "SyncFiles  Exception : " + e.toString());
        }
    }
    // 该文件存储在三个不同的路径

    public static String CreateDeviceInfo() {
        // Returns the cached sID when it is non-empty. Otherwise it finds or creates the
        // identifier across the three files, makes them agree, and caches the result in sID.
        Log.d("CreateDeviceInfo", "will start.");
        String outID = "";

        if (sID != null && !sID.isEmpty()) {
            // 已生成过，直接返回缓存值. An empty value is not reused, so a failed write is retried.
            outID = sID;
        } else {
            try {
                File installation1 = new File(Cocos2dxHelper.getActivity().getFilesDir(), FILENAME);

                Log.d("CreateDeviceInfo", "getUuid installation3 isExternalStorageReadable = " + isExternalStorageReadable() + " isExternalStorageWritable = " + isExternalStorageWritable());
                // 读取不到

                if (!isExternalStorageReadable() || !isExternalStorageWritable()) {

                    // 尝试初始化存储
                    if (!installation1.exists()) {
                        // Only the private file is used here. An empty write makes
                        // writeInstallationFile generate a fresh identifier, which is then read
                        // back. An existing private file, even a zero-length one, is read as it
                        // is, so in that case "" is returned and cached.
                        writeInstallationFile(installation1, "");
                    }
                    sID = readInstallationFile(installation1);
                    Log.d("CreateDeviceInfo", "getUuid  sID1 : " + sID);
                    return sID;
                }

                File installation2 = new File(Environment.getExternalStorageDirectory(), FILENAME);

                // 尝试获取目录
                File fileDir = new File(Environment.getExternalStoragePublicDirectory(DIREENAME).toString());
                Log.d("CreateDeviceInfo", "getUuid installation : " + fileDir.getPath());
                boolean dirIsOK = false;

                if (!fileDir.exists()) {
                    Log.d("CreateDeviceInfo", "getUuid installation3 has not file");
                    // If mkdirs fails, dirIsOK stays false and the second file falls back to the
                    // storage root, the same place getDeviceInfo looks in that case.
                    dirIsOK = fileDir.mkdirs();
                    Log.d("CreateDeviceInfo", "getUuid installation3 create " + dirIsOK);
                } else {
                    dirIsOK = true;
                }
                File installation3;
                if (dirIsOK)
                    installation3 = new File(Environment.getExternalStoragePublicDirectory(DIREENAME), FILENAME2);
                else
                    installation3 = new File(Environment.getExternalStorageDirectory(), FILENAME2);

                if (null != installation1) {
                    Log.d("CreateDeviceInfo", "getUuid installation1 : " + installation1.getPath());
                }
                if (null != installation2) {
                    Log.d("CreateDeviceInfo", "getUuid installation2 : " + installation2.getPath());
                }
                if (null != installation3) {
                    Log.d("CreateDeviceInfo", "getUuid installation3 : " + installation3.getPath());
                }
                // Cleared so that sID is set only by one of the branches below.
                sID = null;

                // When none of the files exists, a new identifier is generated into the private
                // file, read back, and copied to both external files.
                if ((!installation1.exists()) && (!installation2.exists())
                        && (!installation3.exists())) {
                    Log.d("CreateDeviceInfo", "all empty");
                    writeInstallationFile(installation1, "");
                    sID = readInstallationFile(installation1);
                    writeInstallationFile(installation2, sID);
                    writeInstallationFile(installation3, sID);
                } else {
                    Log.d("CreateDeviceInfo", "getUuid has one not empty");

                    // 检查文件的完整性
                    String fileContent = "";

                    boolean hasCorrectData = false;
                    // Uses the same priority as SyncMultiFiles: public-directory file, then root
                    // file, then private file. The first non-empty one is copied over the other
                    // two, and hasCorrectData stops the later checks.
                    if (installation3.exists()) {
                        fileContent = readInstallationFile(installation3);
                        Log.d("CreateDeviceInfo", "installation3 fileContent = " + fileContent + " fileContent lenght = " + fileContent.length());
                        if (fileContent.isEmpty() != true) {
                            hasCorrectData = true;
                            writeInstallationFile(installation2, fileContent);
                            writeInstallationFile(installation1, fileContent);
                        }
                    }
                    if (!hasCorrectData) {
                        if (installation2.exists()) {
                            fileContent = readInstallationFile(installation2);
                            Log.d("CreateDeviceInfo", "installation2 fileContent = " + fileContent + " fileContent lenght = " + fileContent.length());
                            if (fileContent.isEmpty() != true) {
                                hasCorrectData = true;

                                writeInstallationFile(installation3, fileContent);
                                writeInstallationFile(installation1, fileContent);
                            }
                        }
                    }
                    if (!hasCorrectData) {
                        if (installation1.exists()) {
                            fileContent = readInstallationFile(installation1);
                            Log.d("CreateDeviceInfo", "installation1 fileContent = " + fileContent + " fileContent lenght = " + fileContent.length());
                            if (fileContent.isEmpty() != true) {
                                hasCorrectData = true;

                                writeInstallationFile(installation2, fileContent);
                                writeInstallationFile(installation3, fileContent);
                            }
                        }
                    }

                    // fileContent holds the last file read. hasCorrectData is set only for
                    // non-empty content, so the second test is always true when the first is.
                    if (hasCorrectData && (!fileContent.isEmpty())) {
                        Log.d("CreateDeviceInfo", "hasCorrectData is true");
                        sID = fileContent;
                    } else {
                        Log.d("CreateDeviceInfo", "hasCorrectData is false");
                        // 认为三个文件都损坏了,需要重新生成新的
                        writeInstallationFile(installation1, "");
                        sID = readInstallationFile(installation1);
                        writeInstallationFile(installation2, sID);
                        writeInstallationFile(installation3, sID);
                    }
                }
                Log.d("CreateDeviceInfo", "getUuid sID length :" + sID.length() + "sid= " + sID);
                outID = sID;
            } catch (Exception e) {
                Log.e("CreateDeviceInfo", "getUuid  Exception : " + e.toString());
            }
        }
        Log.d("CreateDeviceInfo", "getUuid  outID : " + outID);
        return outID;
    }


    /**
     * Reads the whole file into a buffer sized by its length and decodes it with the platform
     * default charset. It returns "" on any IOException, such as a missing file, so callers treat
     * a missing file and an empty file alike.
     */
    public static String readInstallationFile(File installation) {
        try (RandomAccessFile f = new RandomAccessFile(installation, "r")) {
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            return new String(bytes);
        } catch (IOException exception) {
            Log.d("readInstallationFile", "readInstallationFile err " + exception.toString());
            return "";
        }
    }

    /**
     * Opening the FileOutputStream truncates the file. A non-empty uuid is written verbatim. A
     * null or empty uuid makes it compose a new identifier from &-prefixed key:value fields, such
     * as "&RUUID:<random uuid>&cpu:<cpu text>&android_id:<id>…". A null returned by a getter
     * appears as the text "null". IOExceptions are logged and swallowed, so the caller gets no
     * signal, and a later read of that file returns "".
     */
    public static void writeInstallationFile(File installation, String uuid) {
        try {
            if (null != uuid) {
                Log.d("writeInstallationFile", "write uuid: " + uuid);
            }
            try (FileOutputStream out = new FileOutputStream(installation)) {
                if (null != uuid &&
                        !uuid.isEmpty()) {
                    out.write(uuid.getBytes());
                } else {
                    String content = "";
                    content += "&RUUID:" + UUID.randomUUID().toString();
                    content += "&cpu:" + getCpu();
                    content += "&android_id:" + getAndroidID();
                    content += "&imsi:" + getIMSI();
                    content += "&SimSerialNumber:" + getSimSerialNumber();
                    content += "&SerialNumber:" + getSerialNumber();
                    out.write(content.getBytes());
                }
            }
        } catch (IOException exception) {
            Log.d("writeInstallationFile", "writeInstallationFile err " + exception.toString());
        }
    }

    /**
     * True only for MEDIA_MOUNTED, so callers that need both checks to pass require a read-write
     * mount.
     */
    public static boolean isExternalStorageWritable() {
        boolean outIsWrite = false;
        try {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                outIsWrite = true;
            }
        } catch (Exception e) {
            Log.e("checkExternalStorage", " Exception : " + e.toString());
            e.printStackTrace();
            outIsWrite = false;
        }
        return outIsWrite;
    }

    /**
     * Accepts both read-write and read-only mounts.
     */
    public static boolean isExternalStorageReadable() {
        try {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state) ||
                    Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                return true;
            }
        } catch (Exception e) {
            Log.e("checkExternalStorage", " Exception : " + e.toString());
            e.printStackTrace();
            return false;
        }

        return false;
    }

    /**
     * Returns "" instead of throwing when the activity or the resolver lookup fails.
     */
    public static String getAndroidID() {
        try {
            return Settings.Secure.getString(Cocos2dxHelper.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Log.e("getAndroidID", " Exception : " + e.toString());
            e.printStackTrace();
            return "";
        }

    }

    public static String getSimSerialNumber() {
        try {
            // From API 23, READ_PHONE_STATE is granted at runtime, so this returns "" until it is
            // granted. Below 23 the permission is fixed at install time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(Cocos2dxHelper.getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                Log.d("getSimSerialNumber", "telephone permission not granted");
                return "";
            }

            TelephonyManager tm = (TelephonyManager) Cocos2dxHelper.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSimSerialNumber();
        } catch (Exception e) {
            Log.e("getSimSerialNumber", " Exception : " + e.toString());
            e.printStackTrace();
            return "";
        }
    }

    public static String getSerialNumber() {
        return Build.SERIAL;
    }


    /**
     * Takes the first line of /proc/cpuinfo and returns the text after its first colon and the
     * whitespace that follows. For example, "Processor\t: AArch64 Processor" gives "AArch64
     * Processor". Returns null when the file cannot be opened or read.
     */
    public static String getCpu() {
        FileReader fr = null;
        BufferedReader br = null;
        String text = null;
        try {
            fr = new FileReader("/proc/cpuinfo");
            if (fr != null) {
                br = new BufferedReader(fr);
                if (br != null) {
                    text = br.readLine().split(":\\s+", 2)[1];
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fr != null) {
                    fr.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return text;
    }
    /**
     * Uses the same runtime permission gate as getSimSerialNumber, and returns "" when the
     * permission is not granted or an exception is thrown.
     */
    public static String getIMSI() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(Cocos2dxHelper.getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                Log.d("getIMSI", "telephone permission not granted");
                return "";
            }
            TelephonyManager tm = (TelephonyManager) Cocos2dxHelper.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSubscriberId();
        } catch (Exception e) {
            Log.e("getIMSI", " Exception : " + e.toString());
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Process-wide cache written by CreateDeviceInfo; getDeviceInfo does not read it.
     */
    private static String sID = null;
    /**
     * Hidden public external directory that holds FILENAME2 when it exists or can be created.
     */
    private static final String DIREENAME = ".com.sellenex.game";
    /**
     * Used both in the app files directory and at the external storage root.
     */
    private static final String FILENAME = ".sellenex_account_install.dat";
    /**
     * Stored in the DIREENAME directory, or at the storage root when that directory is
     * unavailable.
     */
    private static final String FILENAME2 = ".kunkaaccount.dat";
}
