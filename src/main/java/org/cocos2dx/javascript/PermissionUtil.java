/*
 * Collects device identifiers and a persistent install id for the bound AppActivity and returns
 * them as "key:value" pairs joined by "&". getInstance hands out one shared object, and init must
 * run first because every other method reads mContent and the file names that init derives.
 * getTerminalInfo checks runtime permissions, loads the stored JSON through getFileJson, picks a
 * device id, and tries a chain of reflection-based readers for two slot IMEIs, saving newly found
 * values with setFileJson. getFileJson and setFileJson keep the same encoded JSON in up to three
 * files, so a valid copy in any one of them restores the others. getOtherDeviceInfo adds the
 * stored uuid, cpu, Android ID, IMSI and serials, and the location methods only check or request
 * location permissions.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

import org.cocos2dx.javascript.util.EncryptUtil;
import org.json.JSONObject;

public class PermissionUtil {
    /**
     * Taken from the runtime class, so it reads "PermissionUtil" here; only the
     * location-permission methods log with it.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Lazily created by getInstance with no locking; the single instance holds mContent and the
     * derived file names for the whole process.
     */
    private static PermissionUtil instance;
    /**
     * Default names only; init overwrites FILENAME, FILENAME2 and DIREENAME from the package name
     * before any file access should happen.
     */
    String FILENAME = ".qqgaple_account_install_c.dat";
    String FILENAME2 = ".qqgapletopacount_c.dat";
    /**
     * Name of the public external-storage directory that holds the FILENAME2 copy; init sets it to
     * "." plus the package name, which makes the directory a dot (hidden) entry.
     */
    String DIREENAME = ".com.example.poker";
    /**
     * Thrown by getDeviceIdBySlot for any failure to look up or invoke the reflected method, not
     * only when the method is absent; getImeiSamsung uses it to switch method names.
     */
    private class GeminiMethodNotFoundException extends Exception {

        private GeminiMethodNotFoundException(String info) {
            super(info);
        }
    }

    /**
     * Returns the shared instance, creating it on the first call; the object is unusable until
     * init has bound an activity.
     */
    static PermissionUtil getInstance() {
        if (instance == null) {
            instance = new PermissionUtil();
        }
        return instance;
    }

    /**
     * Activity used as context for system services, permission checks, permission requests and
     * event dispatch; null until init runs.
     */
    private AppActivity mContent = null;

    /**
     * Binds the activity and derives the three storage names from the native package name, so it
     * must be called before getTerminalInfo, getOtherDeviceInfo or any file method.
     */
    public void init(AppActivity content) {
        Log.d("PermissionUtil","init");
        mContent = content;

        DIREENAME = "." + AppActivity.getNativePackageName();
        String packageName = AppActivity.getNativePackageName();
        // Takes the text from the first dot up to, but not including, the last dot. For
        // "com.example.poker" that is indexes 3 to 11, giving ".example", so FILENAME becomes
        // ".example_account_install_c.dat". A name with one dot yields an empty temp, and a name
        // without a dot makes substring throw.
        String temp = packageName.substring(packageName.indexOf("."), packageName.lastIndexOf("."));

        FILENAME = temp + "_account_install_c.dat";
        FILENAME2 = temp + "topacount_c.dat";
        Log.d("PermissionUtil","init dirname:" +DIREENAME+ "filename1:"+FILENAME+"filename2:"+FILENAME2);
    }

    /**
     * Builds "model:M&version_release:R", optionally "&imei1:a&imei2:b", then "&mac:m", and
     * "&imei:d" only when the chosen id passes check. While a needed permission is missing it
     * requests it with code 3 and returns "" at once, so the data only comes from a call made
     * after the grant. Any exception also yields "".
     */
    public String getTerminalInfo() {
        TelephonyManager mTelephonyMgr;
        try {
            // On API 29 only the two storage permissions are checked here.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                // 尝试访问外部存储器
                if (   ContextCompat.checkSelfPermission(mContent.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        ||ContextCompat.checkSelfPermission(mContent.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    ActivityCompat.requestPermissions(mContent, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                    return "";
                }
            }
            // Below API 29, phone-state and storage permissions are checked only from API 23,
            // since earlier versions grant them at install time.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (   ContextCompat.checkSelfPermission(mContent.getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                            ||ContextCompat.checkSelfPermission(mContent.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            ||ContextCompat.checkSelfPermission(mContent.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    {
                        ActivityCompat.requestPermissions(mContent, new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                        return "";
                    }
                }
            }
            // From API 33 the check uses phone state plus READ_MEDIA_IMAGES instead of the storage
            // permissions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (   ContextCompat.checkSelfPermission(mContent.getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                        ||ContextCompat.checkSelfPermission(mContent.getApplicationContext(), Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED)
                {
                    ActivityCompat.requestPermissions(mContent, new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.READ_MEDIA_IMAGES}, 3);
                    return "";
                }
            }

            mTelephonyMgr = (TelephonyManager) mContent.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (mTelephonyMgr == null)
                return "";

            String devicesid = "";
            // Passing "" makes any newly created file hold a fresh {"uuid": ...} object, so the
            // JSON normally has at least a uuid key.
            String deviceJson = getFileJson("");
            JSONObject objectInfo = new JSONObject(deviceJson);
            // A stored "imei" always wins. Otherwise the branch depends on API level, and each
            // branch saves what it finds under "imei" so later calls take this first path.
            if (objectInfo.has("imei")) {
                devicesid = objectInfo.getString("imei");
            } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {
                try {
                    do {
                        if (objectInfo.has("uuid")) {
                            devicesid = objectInfo.getString("uuid");
                        } else {
                            devicesid = getADId();
                            if (devicesid != null && devicesid.length() > 0) {
                                if (!objectInfo.has("imei")) {
                                    objectInfo.put("imei", devicesid);
                                    setFileJson(objectInfo.toString());
                                }
                            } else {
                                devicesid = mTelephonyMgr.getDeviceId();
                                if (!objectInfo.has("imei")) {
                                    objectInfo.put("imei", devicesid);
                                    setFileJson(objectInfo.toString());
                                }
                            }
                        }
                    } while (false);
                } catch (Exception e) {
                    devicesid = "";
                    Log.e("PermissUtil", e.toString());
                }

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                devicesid = mTelephonyMgr.getImei();
                do {
                    try {
                        if (!objectInfo.has("imei")) {
                            objectInfo.put("imei", devicesid);
                            setFileJson(objectInfo.toString());
                        }
                    } catch (Exception e) {
                        Log.e("PermissUtil", e.toString());
                    }
                } while (false);

            } else {
                // Below API 26, getDeviceId is used and stored the same way. A JSON failure here
                // is caught by the outer handler and ends in "".
                devicesid = mTelephonyMgr.getDeviceId();
                do {
                    if (!objectInfo.has("imei")) {
                        objectInfo.put("imei", devicesid);
                        setFileJson(objectInfo.toString());
                    }
                } while (false);

            }

            // Rejected ids (empty, or one of the all-zero strings in check) are still stored but
            // are left out of the result.
            boolean checksuc = false;
            if (!TextUtils.isEmpty(devicesid))
                checksuc = check(devicesid);

            String terminalInfo = "model:" + android.os.Build.MODEL + "&version_release:" + android.os.Build.VERSION.RELEASE;

            // Cached slot IMEIs are reused only when both keys exist. Otherwise getimei is
            // queried, and the pair is appended and saved only if both entries are non-null.
            if (objectInfo.has("imei1")&&objectInfo.has("imei2")) {
                String imei1 = objectInfo.getString("imei1");
                String imei2 = objectInfo.getString("imei2");
                terminalInfo += "&imei1:" + imei1 + "&imei2:" + imei2;
            } else {
                String[] mydoubleimei = getimei();
                if (mydoubleimei[0] != null && mydoubleimei[1] != null) {
                    terminalInfo += "&imei1:" + mydoubleimei[0] + "&imei2:" + mydoubleimei[1];
                    if (!objectInfo.has("imei1"))
                        objectInfo.put("imei1", mydoubleimei[0]);
                    if (!objectInfo.has("imei2"))
                        objectInfo.put("imei2", mydoubleimei[1]);
                    setFileJson(objectInfo.toString());
                }

            }

            // getWifiMac returns "" on failure, so the "&mac:" key is always present.
            terminalInfo += "&mac:" + getWifiMac();
            String result;
            if (checksuc) {
                result = terminalInfo + "&imei:" + devicesid;
            } else {
                result = terminalInfo;
            }

            return result;
        } catch (Exception e) {
            return "";
        }

    }

    /**
     * Returns the Google advertising id, or null when Play services fails or gives no info.
     * getAdvertisingIdInfo blocks and throws IllegalStateException on the main thread, which is
     * not among the catches here and so reaches the caller's handler.
     */
    protected String getADId(Void... voids) {
        String adId;
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContent.getApplicationContext());
        } catch (IOException e) {
            // Unrecoverable error connecting to Google Play services (e.g.,
            // the old version of the service doesn't support getting AdvertisingId).
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            // Google Play services is not available entirely.
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
        // With no info object adId becomes null, which getTerminalInfo treats like an empty id and
        // falls back to getDeviceId.
        try {
            adId = (adInfo != null ? adInfo.getId() : null);
        } catch (NullPointerException e) {
            adId = null;
            e.printStackTrace();
        }
        return adId;
    }

    /**
     * Accepts any non-empty id except the exact 15- and 14-character zero strings; "0" or a zero
     * string of another length passes.
     */
    private boolean check(String devicesid) {
        if (devicesid.isEmpty()) {
            return false;
        } else if (devicesid.equals("000000000000000")) {
            return false;
        } else if (devicesid.equals("00000000000000")) {
            return false;
        }

        return true;
    }

    /**
     * get wifi mac
     */
    private String getWifiMac() {
        // Returns the connection MAC with colons removed, e.g. "aa:bb:cc:dd:ee:ff" becomes
        // "aabbccddeeff"; "" when there is no WifiManager, no info, a null address, or an
        // exception.
        String result = "";
        try {
            WifiManager wifi = (WifiManager) mContent.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                WifiInfo info = wifi.getConnectionInfo();
                if (info != null && info.getMacAddress() != null) {
                    result = info.getMacAddress().replaceAll(":", "");
                } else {
                    result = "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Tries the slot readers in order: getImeiSamsung, IMEI_initQualcommDoubleSim,
     * IMEI_initMtkSecondDoubleSim, IMEI_initMtkDoubleSim, IMEI_initSpreadDoubleSim. It returns the
     * first pair whose two entries are both non-null, and a two-null array when none succeeds.
     */
    public String[] getimei() {
        try {
            String[] mydoubleimei = new String[2];
            String[] SamsungDoubleIMEI;
            // Unlike the other readers, this result is not length-checked, so any non-null pair
            // ends the search. That includes the "" each slot gets when no TelephonyManager
            // exists.
            SamsungDoubleIMEI = getImeiSamsung();
            if (SamsungDoubleIMEI == null) {
                return mydoubleimei;
            }
            if (SamsungDoubleIMEI[0] == null || SamsungDoubleIMEI[1] == null) {

                String[] QualInfo = IMEI_initQualcommDoubleSim();
                if (QualInfo == null) {
                    return mydoubleimei;
                }

                if (QualInfo[0] == null || QualInfo[1] == null) {
                    String[] MtkSecondInfo = IMEI_initMtkSecondDoubleSim();
                    if (MtkSecondInfo == null) {
                        return mydoubleimei;
                    }

                    if (MtkSecondInfo[0] == null || MtkSecondInfo[1] == null) {
                        String[] MtkInfo = IMEI_initMtkDoubleSim();
                        if (MtkInfo == null) {
                            return mydoubleimei;
                        }

                        if (MtkInfo[0] == null || MtkInfo[1] == null) {
                            String[] SpreadInfo = IMEI_initSpreadDoubleSim();
                            if (SpreadInfo == null) {
                                return mydoubleimei;
                            }

                            // A partial pair from the last reader is not returned; control falls
                            // through to the empty array at the end.
                            if (SpreadInfo[0] != null && SpreadInfo[1] != null) {
                                return SpreadInfo;
                            }
                        } else {
                            return MtkInfo;
                        }

                    } else {
                        return MtkSecondInfo;
                    }
                } else {
                    return QualInfo;
                }
            } else {
                return SamsungDoubleIMEI;
            }
        } catch (Exception e) {
            Log.d("", "");
        }
        return new String[2];
    }

    /**
     * Treats lengths 11 to 19 as valid: a 15-character IMEI passes, while 10 or 20 characters
     * fail. A null argument would throw.
     */
    private Boolean checkimei(String imei) {
        int length = imei.length();
        if (length > 10 && length < 20) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads both slots through TelephonyManager.getDeviceIdGemini(int) found by getDeclaredMethod.
     * Each slot is filled only when its trimmed value passes checkimei, so the result can be
     * partly null; an exception leaves whatever was already set.
     */
    private String[] IMEI_initMtkDoubleSim() {
        String[] myteleimei = new String[2];
        try {
            TelephonyManager tm = (TelephonyManager) mContent.getApplicationContext().getSystemService(
                    Context.TELEPHONY_SERVICE);
            // Slot ids come from the static GEMINI_SIM_1 and GEMINI_SIM_2 fields of this internal
            // class when they exist.
            Class<?> c = Class.forName("com.android.internal.telephony.Phone");
            Integer simId_1;
            Integer simId_2;
            try {
                Field fields1 = c.getField("GEMINI_SIM_1");
                fields1.setAccessible(true);
                simId_1 = (Integer) fields1.get(null);
                Field fields2 = c.getField("GEMINI_SIM_2");
                fields2.setAccessible(true);
                simId_2 = (Integer) fields2.get(null);
            } catch (Exception ex) {
                // If either field lookup fails, slots 0 and 1 are used.
                simId_1 = 0;
                simId_2 = 1;
            }
            Method telephonyGemini = TelephonyManager.class.getDeclaredMethod("getDeviceIdGemini",
                    int.class);
            String imei1 = (String) telephonyGemini.invoke(tm, simId_1);
            // A null return makes trim throw; the outer catch then returns the array as filled so
            // far.
            imei1 = imei1.trim();
            if (checkimei(imei1))
                myteleimei[0] = imei1;

            String imei2 = (String) telephonyGemini.invoke(tm, simId_2);
            imei2 = imei2.trim();
            if (checkimei(imei2))
                myteleimei[1] = imei2;

        } catch (Exception e) {
            Log.d("", "");
        }
        return myteleimei;
    }

    /**
     * Looks up the "phone_msim" system service and calls getDeviceId(int) on it for slots 0 and 1
     * by reflection. Each trimmed value is kept only if checkimei accepts it.
     */
    private String[] IMEI_initQualcommDoubleSim() {
        String[] myteleimei = new String[2];
        try {
            Class msimManagerClass = Class.forName("android.telephony.MSimTelephonyManager");
            // Where no such service exists msim is null, and invoking the instance method on null
            // throws, leaving both slots null.
            Object msim = mContent.getApplicationContext().getSystemService("phone_msim");
            int firstSlot = 0;
            Method getDeviceIdMethod = msimManagerClass.getMethod("getDeviceId", new Class[] {
                    int.class
            });
            String imei1 = (String) getDeviceIdMethod.invoke(msim, new Object[] {
                    firstSlot
            });
            imei1 = imei1.trim();
            if (checkimei(imei1))
                myteleimei[0] = imei1;

            String imei2 = (String) getDeviceIdMethod.invoke(msim, new Object[] {
                    firstSlot + 1
            });
            imei2 = imei2.trim();
            if (checkimei(imei2))
                myteleimei[1] = imei2;

        } catch (Exception e) {
            Log.d("", "");
        }
        return myteleimei;
    }

    /**
     * Gets per-slot TelephonyManager objects through a reflected getDefault(int) and reads getImei
     * from API 26, or getDeviceId before that. From API 23 it returns two nulls at once unless
     * READ_PHONE_STATE is granted.
     */
    private String[] IMEI_initMtkSecondDoubleSim() {

        String[] myteleimei = new String[2];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(mContent.getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return myteleimei;
        }

        try {
            TelephonyManager tm = (TelephonyManager) mContent.getApplicationContext().getSystemService(
                    Context.TELEPHONY_SERVICE);
            Class<?> c = Class.forName("com.android.internal.telephony.Phone");
            Integer simId_1;
            Integer simId_2;
            try {
                Field fields1 = c.getField("GEMINI_SIM_1");
                fields1.setAccessible(true);
                simId_1 = (Integer) fields1.get(null);
                Field fields2 = c.getField("GEMINI_SIM_2");
                fields2.setAccessible(true);
                simId_2 = (Integer) fields2.get(null);
            } catch (Exception ex) {
                simId_1 = 0;
                simId_2 = 1;
            }

            // getMethod only finds a public getDefault(int); for a static method the receiver tm
            // passed to invoke is ignored.
            Method m = TelephonyManager.class.getMethod("getDefault", int.class);
            String imei1;
            String imei2;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                imei1 = ((TelephonyManager) m.invoke(tm, simId_1)).getImei();
                imei1 = imei1.trim();
                if (checkimei(imei1))
                    myteleimei[0] = imei1;

                imei2 = ((TelephonyManager) m.invoke(tm, simId_2)).getImei();
                imei2 = imei2.trim();
                if (checkimei(imei2))
                    myteleimei[1] = imei2;

            } else {
                imei1 = ((TelephonyManager) m.invoke(tm, simId_1)).getDeviceId();
                imei1 = imei1.trim();
                if (checkimei(imei1))
                    myteleimei[0] = imei1;

                imei2 = ((TelephonyManager) m.invoke(tm, simId_2)).getDeviceId();
                imei2 = imei2.trim();
                if (checkimei(imei2))
                    myteleimei[1] = imei2;

            }
        } catch (Exception e) {
            Log.d("", "");
        }
        return myteleimei;
    }

    /**
     * Reads slot one from the default TelephonyManager, and slot two from the service whose name
     * PhoneFactory.getServiceName("phone", 1) returns. Both reads happen only on API 23 or later
     * with READ_PHONE_STATE granted; otherwise the value is "", which fails checkimei and leaves
     * that slot null.
     */
    private String[] IMEI_initSpreadDoubleSim() {
        String[] myteleimei = new String[2];
        try {
            Class<?> phoneFactoryClass = Class.forName("com.android.internal.telephony.PhoneFactory");
            if (phoneFactoryClass == null) {
                return myteleimei;
            }
            Method m = phoneFactoryClass.getMethod("getServiceName", String.class, int.class);
            String subId1 = (String) m.invoke(phoneFactoryClass, "phone", 1);
            TelephonyManager imeiManager = (TelephonyManager) mContent.getApplicationContext().getSystemService(
                    Context.TELEPHONY_SERVICE);
            if (imeiManager == null) {
                return myteleimei;
            }
            String imei1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(mContent.getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    imei1 = imeiManager.getImei();
                    imei1 = imei1.trim();
                } else {
                    imei1 = imeiManager.getDeviceId();
                    imei1 = imei1.trim();
                }

            } else {
                imei1 = "";
            }
            if (checkimei(imei1))
                myteleimei[0] = imei1;

            // Requesting the derived service name; a null manager ends the method with only slot
            // one possibly filled.
            TelephonyManager subMgr2 = (TelephonyManager) mContent.getApplicationContext().getSystemService(subId1);
            if (subMgr2 == null) {
                return myteleimei;
            }

            String imei2;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(mContent.getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    imei2 = subMgr2.getImei();
                    imei2 = imei2.trim();
                } else {
                    imei2 = subMgr2.getDeviceId();
                    imei2 = imei2.trim();
                }

            } else {
                imei2 = "";
            }
            if (checkimei(imei2))
                myteleimei[1] = imei2;

        } catch (Exception e) {
            Log.d("", "");
        }
        return myteleimei;
    }

    /**
     * Tries getDeviceIdGemini(int) for slots 0 and 1, and if either call throws, repeats both
     * slots with getDeviceId(int). A value from the first attempt can thus be overwritten. If the
     * second attempt also throws, whatever was assigned stays, possibly nulls.
     */
    private String[] getImeiSamsung() {
        String[] teleimei = new String[2];

        try {
            teleimei[0] = getDeviceIdBySlot(mContent.getApplicationContext(), "getDeviceIdGemini", 0);
            teleimei[1] = getDeviceIdBySlot(mContent.getApplicationContext(), "getDeviceIdGemini", 1);
        } catch (GeminiMethodNotFoundException e1) {
            e1.printStackTrace();
            try {
                teleimei[0] = getDeviceIdBySlot(mContent.getApplicationContext(), "getDeviceId", 0);
                teleimei[1] = getDeviceIdBySlot(mContent.getApplicationContext(), "getDeviceId", 1);
            } catch (GeminiMethodNotFoundException e2) {
                e2.printStackTrace();
            }
        }
        return teleimei;
    }

    /**
     * Finds the public method by name with a single int parameter on the runtime class of the
     * TelephonyManager and invokes it for slotID. It returns "" when no manager exists, null when
     * the call returns null, and otherwise the result's toString.
     */
    private String getDeviceIdBySlot(
            Context context, String predictedMethodName,
            int slotID)
            throws GeminiMethodNotFoundException {

        String imei = null;
        TelephonyManager telephony = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null)
            return "";

        try {
            Class<?> telephonyClass = telephony.getClass();


            Class<?>[] parameter = new Class[1];
            parameter[0] = int.class;
            Method getDeviceIdMethod = telephonyClass.getMethod(
                    predictedMethodName, parameter);

            Object[] obParameter = new Object[1];
            obParameter[0] = slotID;
            Object result = getDeviceIdMethod.invoke(telephony, obParameter);
            if (result != null) {
                imei = result.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Every reflection or invocation failure is converted into
            // GeminiMethodNotFoundException carrying the method name, which is what getImeiSamsung
            // catches.
            throw new GeminiMethodNotFoundException(predictedMethodName);
        }
        return imei;
    }

    /**
     * True only when the text parses as a JSON object with a "uuid" or "imei" key; null, empty or
     * unparsable input gives false.
     */
    private Boolean checkFileJson(String deviceJson) {
        boolean hasId = false;
        if (deviceJson == null || deviceJson.isEmpty())
            return hasId;

        try {
            JSONObject objectInfo = new JSONObject(deviceJson);
            if (objectInfo.has("uuid") || objectInfo.has("imei")) {
                hasId =  true;
            }
        }catch (Exception e) {
            return hasId;
        }
        return hasId;
    }

    /**
     * Returns the stored JSON, creating or repairing copies as needed. File1 is in the app files
     * dir, file2 in the external storage root, and file3 in the DIREENAME public directory, or the
     * root if that directory can't be made. When external storage is not mounted only file1 is
     * used. The result is null only if an exception escapes before it is set.
     */
    private String getFileJson(String deviceJson) {
        String readJson = "";
        String result = null;

        try {
            File installationFile = new File(mContent.getFilesDir(), FILENAME);
            if (isExternalStorageReadable() && isExternalStorageWritable()) {
                File installationFile2 = new File(Environment.getExternalStorageDirectory(), FILENAME);
                File filesDir = Environment.getExternalStoragePublicDirectory(DIREENAME);
                File installationFile3;
                boolean dirReady = true;

                if (!filesDir.exists()) {
                    dirReady = filesDir.mkdir();
                }

                if (dirReady) {
                    installationFile3 = new File(Environment.getExternalStoragePublicDirectory(DIREENAME), FILENAME2);
                } else {
                    installationFile3 = new File(Environment.getExternalStorageDirectory(),FILENAME2);
                }

                Log.d("", "getFileImei installation1 : " + installationFile.getPath());
                Log.d("", "getFileImei installation2 : " + installationFile2.getPath());
                Log.d("", "getFileImei installation3 : " + installationFile3.getPath());

                boolean hasgetuid = false;
                // With no copy anywhere, file1 is seeded from deviceJson (a fresh uuid when
                // empty), read back decoded, and that text is written to the other two, so all
                // three hold the same JSON.
                if (!installationFile.exists() && !installationFile2.exists() && !installationFile3.exists()) {
                    writeInstallationFileJson(installationFile, deviceJson);
                    result = readInstallationFileJson(installationFile);
                    writeInstallationFileJson(installationFile2, result);
                    writeInstallationFileJson(installationFile3, result);
                } else {
                    // Copies are checked as file3, then file2, then file1, and each valid one is
                    // written over the other two before they are read. So a valid file3 wins:
                    // after it is copied, file2 and file1 read back the same text. If file3 is
                    // invalid but file2 is valid, file2 wins.
                    if (installationFile3.exists()) {
                        readJson = readInstallationFileJson(installationFile3);
                        if (checkFileJson(readJson)) {
                            hasgetuid = true;
                            writeInstallationFileJson(installationFile2, readJson);
                            writeInstallationFileJson(installationFile, readJson);
                        }
                    }
                    if (installationFile2.exists()) {
                        readJson = readInstallationFileJson(installationFile2);
                        if (checkFileJson(readJson)) {
                            hasgetuid = true;
                            writeInstallationFileJson(installationFile3, readJson);
                            writeInstallationFileJson(installationFile, readJson);
                        }
                    }
                    if (installationFile.exists()) {
                        readJson = readInstallationFileJson(installationFile);
                        if (checkFileJson(readJson)) {
                            hasgetuid = true;
                            writeInstallationFileJson(installationFile2, readJson);
                            writeInstallationFileJson(installationFile3, readJson);
                        }
                    }
                    // readJson holds the last file read. If no copy was valid, all three are
                    // reseeded the same way as on first install.
                    if (hasgetuid && !readJson.isEmpty()) {
                        result = readJson;
                    } else {
                        writeInstallationFileJson(installationFile, deviceJson);
                        result = readInstallationFileJson(installationFile);
                        writeInstallationFileJson(installationFile2, result);
                        writeInstallationFileJson(installationFile3, result);
                    }
                }

            } else {
                // Internal-only path: file1 is created if missing and rewritten from deviceJson
                // when its content lacks both "uuid" and "imei".
                if (!installationFile.exists()) {
                    writeInstallationFileJson(installationFile, deviceJson);
                }
                result = readInstallationFileJson(installationFile);
                if (!checkFileJson(result)) {
                    writeInstallationFileJson(installationFile, deviceJson);
                    result = readInstallationFileJson(installationFile);
                }
            }
        } catch (Exception e) {
            Log.d("getOtherDeviceInfo", "getFileImei  Exception : " + e.toString());
        }
        return result;
    }

    /**
     * Overwrites every copy with deviceJson, file1 always and the two external copies only when
     * external storage is mounted. The argument must be non-empty, since an empty one would make
     * writeInstallationFileJson store a new random uuid instead.
     */
    private void setFileJson(String deviceJson) {

        try {
            File installationFile = new File(mContent.getFilesDir(), FILENAME);

            writeInstallationFileJson(installationFile, deviceJson);
            if (isExternalStorageReadable() && isExternalStorageWritable()) {

                File filesDir = Environment.getExternalStoragePublicDirectory(DIREENAME);
                File installationFile3;
                boolean dirReady = true;

                if (!filesDir.exists()) {
                    dirReady = filesDir.mkdir();
                }
                if (dirReady) {
                    installationFile3 = new File(Environment.getExternalStoragePublicDirectory(DIREENAME), FILENAME2);
                } else {
                    installationFile3 = new File(Environment.getExternalStorageDirectory(),FILENAME2);
                }

                File installationFile2 = new File(Environment.getExternalStorageDirectory(), FILENAME);
                writeInstallationFileJson(installationFile2, deviceJson);
                writeInstallationFileJson(installationFile3, deviceJson);
            }
        } catch (Exception e) {
            Log.d("getOtherDeviceInfo", "setFileImei  Exception : " + e.toString());
        }
    }

    /**
     * Returns "&uuid:U&cpu:C&android_id:A&imsi:I&SimSerialNumber:S&SerialNumber:N". Any part that
     * is a null reference is concatenated as the text "null", e.g. "&SimSerialNumber:null" without
     * phone-state permission. A missing or unreadable uuid leaves "&uuid:".
     */
    public String getOtherDeviceInfo() {
        String outID = "";
        String deviceJson = getFileJson("");

        String thisuuid = "";
        try {
            JSONObject objectInfo = new JSONObject(deviceJson);
            if (objectInfo.has("uuid")) {
                thisuuid = objectInfo.getString("uuid");
            }

        } catch (Exception e) {
            Log.d("getOtherDeviceInfo", "get json uuid err " + e.toString());
        }

        outID += "&uuid:" + thisuuid;

        outID += "&cpu:" + getCpu();
        outID += "&android_id:" + getAndroidID();
        outID += "&imsi:" + getIMSI();

        outID += "&SimSerialNumber:" + getSimSerialNumber();
        outID += "&SerialNumber:" + getSerialNumber();
        Log.d("", "getUuid  outID : " + outID);

        return outID;
    }

    /**
     * True only when the state is MEDIA_MOUNTED; getFileJson and setFileJson need both this and
     * the readable check before touching external files.
     */
    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Also accepts MEDIA_MOUNTED_READ_ONLY, so readable can be true while writable is false.
     */
    private boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Reads the whole file into memory, decodes the bytes with the platform default charset, and
     * passes non-empty text through EncryptUtil.XORdecode. A missing or unreadable file yields "",
     * which checkFileJson treats as invalid.
     */
    private static String readInstallationFileJson(File installation) {
        try {
            RandomAccessFile f = new RandomAccessFile(installation, "r");
            // The length is cast to int, so the file must stay under 2 GB for the buffer size to
            // be right.
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            f.close();
            String content = new String(bytes);
            if (!content.isEmpty()) {
                EncryptUtil encode = EncryptUtil.getInstance();
                content = encode.XORdecode(content, "XOR_KEY_PLACEHOLDER");
            }
            return content;
        } catch (IOException e) {
            Log.d("readInstallationFile", "readInstallationFile err " + e.toString());
        }

        return "";
    }

    private void writeInstallationFileJson(File installation, String deviceJson) {
        try {
            // Opening the stream creates or truncates the file before any content is chosen.
            FileOutputStream out = new FileOutputStream(installation);
            // An empty argument produces {"uuid":"<random UUID>"}, which is how every new install
            // id is minted. Either text is passed through EncryptUtil.XORencode and written with
            // the default charset, matching readInstallationFileJson.
            if (deviceJson.isEmpty()) {
                String uuid = UUID.randomUUID().toString();
                JSONObject objectInfo = new JSONObject();
                try {
                    objectInfo.put("uuid", uuid);
                } catch (Exception e) {
                    Log.d("PermissionUtil", "writeInstallationFileJson err " + e.toString());
                }
                String newJson = objectInfo.toString();

                EncryptUtil encode = EncryptUtil.getInstance();
                newJson = encode.XORencode(newJson, "XOR_KEY_PLACEHOLDER");
                out.write(newJson.getBytes());
            } else {
                EncryptUtil encode = EncryptUtil.getInstance();
                deviceJson = encode.XORencode(deviceJson, "XOR_KEY_PLACEHOLDER");
                out.write(deviceJson.getBytes());
            }
            out.close();
        } catch (IOException e) {
            Log.d("writeInstallationFile", "writeInstallationFile err " + e.toString());
        }
    }

    /**
     * Returns the value part of the first /proc/cpuinfo line, or null when the file can't be
     * opened or read.
     */
    private String getCpu() {

        FileReader fr = null;
        BufferedReader reader = null;
        String cpuName = null;
        try {
            fr = new FileReader("/proc/cpuinfo");
            reader = new BufferedReader(fr);
            // Splitting on a colon plus whitespace with limit 2 turns "processor\t: 0" into "0".
            // The first line must contain such a separator, or index 1 is out of bounds.
            cpuName = reader.readLine().split(":\\s+", 2)[1];// value of the first /proc/cpuinfo line
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fr != null) {
                    fr.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return cpuName;
    }

    /**
     * Reads Settings.Secure.ANDROID_ID; an exception leaves "", while the provider itself may
     * return null.
     */
    private String getAndroidID() {
        String result = "";
        try {
            result = Settings.Secure.getString(mContent.getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Log.e("getAndroidID", " Exception : " + e.toString());
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns null when there is no TelephonyManager, READ_PHONE_STATE is not granted, or the call
     * throws SecurityException; otherwise it returns the ICC serial from the system.
     */
    private String getSimSerialNumber() {
        TelephonyManager localTelephonyManager = (TelephonyManager) mContent.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (localTelephonyManager == null)
            return null;

        // From API 29 the system throws SecurityException here for apps that are not privileged.
        try {
            if (ContextCompat.checkSelfPermission(mContent.getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
                return localTelephonyManager.getSimSerialNumber();
            else
                return null;
        } catch (SecurityException e) {
            Log.e("getSimSerialNumber", " Exception : " + e.toString());
            return null;
        }
    }

    /**
     * Returns "" without READ_PHONE_STATE or when Build.getSerial throws; below API 26 it returns
     * the static Build.SERIAL field.
     */
    private String getSerialNumber() {
        String result = "";
        if (ContextCompat.checkSelfPermission(mContent.getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            return result;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 29 this throws SecurityException for apps that are not privileged.
            try {
                result = Build.getSerial();
            } catch (SecurityException e) {
                Log.e("getSerialNumber", " Exception : " + e.toString());
            }
        } else {
            result = Build.SERIAL;
        }
        return result;
    }

    /**
     * Returns the subscriber id when a TelephonyManager exists and READ_PHONE_STATE is granted,
     * and "" otherwise or on any exception. The system call itself may return null.
     */
    private String getIMSI() {
        String result = "";

        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) mContent.getApplicationContext().getSystemService(
                    Context.TELEPHONY_SERVICE);
            if (mTelephonyMgr != null) {
                if (ContextCompat.checkSelfPermission(mContent.getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
                    result = mTelephonyMgr.getSubscriberId();
            } else {
                result = "";
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            result = "";
        }

        return result;
    }

    /**
     * Forwards a native result event to the bound activity; throws if init has not run.
     */
    public void dispatchNativeResultEvent(String eventName, int code, String name, String value) {

        mContent.dispatchNativeResultEvent(eventName, code, name, value);
    }

    public AppActivity getAppActivity() {
        return mContent;
    }

    /**
     * Requests both location permissions with request code 4, kept apart from code 3 used by
     * getTerminalInfo. It does nothing when both are already granted.
     */
    public void applyLocationPermission() {

        if (checkSinglePermission(mContent, Manifest.permission.ACCESS_FINE_LOCATION) && checkSinglePermission(mContent, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            Log.d(TAG,"applyLocationPermission 11");
            return;
        }
        Log.d(TAG,"applyLocationPermission");
        ActivityCompat.requestPermissions(mContent, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},4);
    }

    /**
     * True only when fine and coarse location are both granted; it never prompts.
     */
    public Boolean checkLocationPermission() {

        if (checkSinglePermission(mContent, Manifest.permission.ACCESS_FINE_LOCATION) && checkSinglePermission(mContent, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            Log.d(TAG,"applyLocationPermission 11");
            return true;
        }
        return false;
    }

    /**
     * Wraps ContextCompat.checkSelfPermission for the given activity and returns true only on
     * PERMISSION_GRANTED.
     */
    public Boolean checkSinglePermission(AppActivity activity, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) return true;
        else return false;
    }
}
