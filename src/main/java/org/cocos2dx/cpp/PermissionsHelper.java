/*
 * Checks and requests Android runtime permissions and reports the outcome to native code,
 * identifying each permission by its position in mPermissionList. The two requestPermissions
 * overloads take one index or a '|'-separated list of indices. They either report the state at
 * once as 2 (granted) or 0 (denied), or start a system request and report 1. The system's answer
 * to such a request comes back through onRequestPermissionsResult, which maps permission names
 * back to indices and hands them to nativeOnPermissionsResult. All checks go through the activity
 * from Cocos2dxHelper.getActivity, and one shared instance is reached through getInstance.
 */
package org.cocos2dx.cpp;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;

public class PermissionsHelper
{
    private static PermissionsHelper mInstance = null;
    /**
     * Creates the instance on the first call and returns that same object afterwards; the class
     * keeps no per-instance state, as all its data is static.
     */
    public static PermissionsHelper getInstance()
    {
        if(mInstance == null)
        {
            mInstance = new PermissionsHelper();
        }
        return mInstance;
    }
    /**
     * Implemented in native code; it receives the result string built in
     * onRequestPermissionsResult.
     */
    public static native void nativeOnPermissionsResult(String permissions);
    public static class PermissionType
    {
        String ManifestString; //!< 在AndroidManifest.xml中申请的权限名字符串
        String AppOpsManagerString;  //!< AppOpsManager的API所使用的对应权限名字符串
        PermissionType(String _ManifestString, String _AppOpsManagerString)
        {
            ManifestString = _ManifestString;
            AppOpsManagerString = _AppOpsManagerString;
        }
    }
        //!< 所有权限在程序中的索引
        //!< 顺序必须和mPermissionList保持一致
    public enum Permissions {
        READ_CALENDAR,
        WRITE_CALENDAR,
        CAMERA,
        READ_CONTACTS,
        WRITE_CONTACTS,
        ACCESS_FINE_LOCATION,
        ACCESS_COARSE_LOCATION,
        RECORD_AUDIO,
        READ_PHONE_STATE,
        CALL_PHONE,
        READ_CALL_LOG,
        WRITE_CALL_LOG,
        ADD_VOICEMAIL,
        USE_SIP,
        PROCESS_OUTGOING_CALLS,
        BODY_SENSORS,
        SEND_SMS,
        RECEIVE_SMS,
        READ_SMS,
        RECEIVE_WAP_PUSH,
        RECEIVE_MMS,
        READ_EXTERNAL_STORAGE,
        WRITE_EXTERNAL_STORAGE
    }



    //<! 所有系统预定义权限String
    //<! 新增权限请在enum Permissions{}末尾添加
    private static List<PermissionType> mPermissionList = new ArrayList<PermissionType>() {	{
        // Index 0 is an empty placeholder, so each entry sits one past its Permissions ordinal,
        // e.g. CAMERA has ordinal 2 and index 3; both request methods take these list indices, not
        // ordinals.
        add(new PermissionType("","")); //>! 0 index
        add(new PermissionType(Manifest.permission.READ_CALENDAR,"android:read_calendar"));		/**< 访问日历. */
        add(new PermissionType(Manifest.permission.WRITE_CALENDAR,"android:write_calendar"));		/**< 更改日历. */
        add(new PermissionType(Manifest.permission.CAMERA,"android:camera"));	/**< 相机. */
        add(new PermissionType(Manifest.permission.READ_CONTACTS,"android:read_contacts"));		/**< 访问联系人. */
        add(new PermissionType(Manifest.permission.WRITE_CONTACTS,"android:write_contacts"));		/**< 更改联系人. */
        add(new PermissionType(Manifest.permission.ACCESS_FINE_LOCATION,"android:fine_location"));		/**< 访问精确地理位置. */
        add(new PermissionType(Manifest.permission.ACCESS_COARSE_LOCATION,"android:coarse_location"));		/**< 访问大概地理位置. */
        add(new PermissionType(Manifest.permission.RECORD_AUDIO,"android:record_audio"));		/**< 录音. */
        add(new PermissionType(Manifest.permission.READ_PHONE_STATE,"android:read_phone_state"));		/**< 读取手机状态. */
        add(new PermissionType(Manifest.permission.CALL_PHONE,"android:call_phone"));		/**< 拨打电话. */
        add(new PermissionType(Manifest.permission.READ_CALL_LOG,"android:read_call_log"));		/**< 访问通话记录. */
        add(new PermissionType(Manifest.permission.WRITE_CALL_LOG,"android:write_call_log"));		/**< 修改通话记录. */
        add(new PermissionType(Manifest.permission.ADD_VOICEMAIL,"android:add_voicemail"));		/**< 添加语音信箱. */
        add(new PermissionType(Manifest.permission.USE_SIP,"android:use_sip"));		/**< 使用SIP视频. */
        add(new PermissionType(Manifest.permission.PROCESS_OUTGOING_CALLS,"android:process_outgoing_calls"));		/**< 管理拨出. */
        add(new PermissionType(Manifest.permission.BODY_SENSORS,"android:body_sensors"));		/**< 体感器. */
        add(new PermissionType(Manifest.permission.SEND_SMS,"android:send_sms"));		/**< 发送短信. */
        add(new PermissionType(Manifest.permission.RECEIVE_SMS,"android:receive_sms"));		/**< 接收短信. */
        add(new PermissionType(Manifest.permission.READ_SMS,"android:read_sms"));		/**< 读取短信. */
        add(new PermissionType(Manifest.permission.RECEIVE_WAP_PUSH,"android:receive_wap_push"));		/**< 接受WAP推送信息. */
        add(new PermissionType(Manifest.permission.RECEIVE_MMS,"android:receive_mms"));		/**< 接收彩信. */
        add(new PermissionType(Manifest.permission.READ_EXTERNAL_STORAGE,"android:read_external_storage"));		/**< 读取外部存储. */
        add(new PermissionType(Manifest.permission.WRITE_EXTERNAL_STORAGE,"android:write_external_storage"));		/**< 写入外部存储. */
    }};

    /**
     * Both request methods use this code, and it is the only request code
     * onRequestPermissionsResult acts on.
     */
    private static final int requestPermissionsCode = 1001;

    /**
     * Checks one permission by list index, consulting its app-op mode and, from Android 6.0, its
     * runtime grant as well.
     */
    public int requestPermissions(int permissionsIndex)
    {
        Log.d("requestPermissions", "-1-("+Integer.toString(permissionsIndex)+")");
        // 2: granted, 1: requested from the user, 0: denied
        int ret = 2;
        // Before Android 4.4 nothing is checked and 2 is returned.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            try
            {
                AppOpsManager appOpsManager = (AppOpsManager) Cocos2dxHelper.getActivity().getSystemService(Context.APP_OPS_SERVICE);
                // The app-op mode is read first because both branches below need it; an
                // out-of-range index makes get throw, which the catch turns into 0.
                int mode = appOpsManager.checkOp(mPermissionList.get(permissionsIndex).AppOpsManagerString,
                        android.os.Process.myUid(),
                        Cocos2dxHelper.getActivity().getPackageName());
                Log.d("requestPermissions", "AppOpsManager checkOp:"+Integer.toString(mode));
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    Log.d("requestPermissions", "-2-");
                    if (ContextCompat.checkSelfPermission(Cocos2dxHelper.getActivity(),
                            mPermissionList.get(permissionsIndex).ManifestString)
                            != PackageManager.PERMISSION_GRANTED)
                    {
                        Log.d("requestPermissions", "-3-");
                        Log.d("requestPermissions", "-4-");
                        // The user's answer arrives later through onRequestPermissionsResult, so
                        // the value returned now reflects only the app-op mode: 0 when it is
                        // MODE_IGNORED and 1 otherwise.
                        ActivityCompat.requestPermissions(Cocos2dxHelper.getActivity(),
                                new String[]{mPermissionList.get(permissionsIndex).ManifestString},
                                requestPermissionsCode);
                        //<! 如果已经选择了,不在提示
                        if(mode == AppOpsManager.MODE_IGNORED) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                    Log.d("requestPermissions", "-5-");
                    // A runtime grant is not enough on its own: if the app-op mode is anything but
                    // MODE_ALLOWED, the result is still 0.
                    if(mode != AppOpsManager.MODE_ALLOWED) {
                        Log.d("requestPermissions", "-6-");
                        ret = 0;
                    }
                    Log.d("requestPermissions", "-7-");
                } else {
                    // On Android 4.4 to 5.1 only the app-op mode decides: MODE_ALLOWED gives 2,
                    // anything else gives 0.
                    if(mode != AppOpsManager.MODE_ALLOWED) {
                        return 0;
                    }
                }
            }
			catch (Exception e) {
                e.printStackTrace();
                // Any exception, such as a bad index, reports 0.
                ret = 0;
            }
        }
        Log.d("requestPermissions", "-9-");
        return ret;
    }
    /**
     * Checks several permissions at once; the argument holds list indices joined by '|', e.g.
     * "3|8" for CAMERA and RECORD_AUDIO.
     */
    public int requestPermissions(String permissionsIndexString)
    {
        Log.d("requestPermissions", "-1-("+permissionsIndexString+")");
        int ret = 0;
        // Below Android 6.0 no check is made and 2 is returned.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) //>! 申请权限
        {
            try
            {
                String[] permissionsIndex = permissionsIndexString.split("\\|");
                List<String> permissionNames = new ArrayList<>();
                List<Integer> permissionIndexes = new ArrayList<>();
                boolean needReQuestPermissions = false;
                for (String index : permissionsIndex) {
                    // A non-numeric or out-of-range entry throws here; the catch logs it and the
                    // method returns 0.
                    int permissionIndex = Integer.parseInt(index);
                    String PermissionName = mPermissionList.get(permissionIndex).ManifestString;
                    permissionIndexes.add(permissionIndex);
                    permissionNames.add(PermissionName);
                    if (ContextCompat.checkSelfPermission(Cocos2dxHelper.getActivity(),
                            PermissionName) != PackageManager.PERMISSION_GRANTED) {
                        needReQuestPermissions = true;
                    }
                }

                String permissionArray[] = new String[permissionNames.size()];
                for(int i=0;i<permissionNames.size();++i) {
                    permissionArray[i] = permissionNames.get(i);
                }
                // If even one permission is missing, all listed ones, granted or not, go into a
                // single system request and 1 is returned; e.g. with CAMERA granted and
                // RECORD_AUDIO not, both are requested.
                if (needReQuestPermissions) {
                    ActivityCompat.requestPermissions(Cocos2dxHelper.getActivity(),
                            permissionArray,
                            requestPermissionsCode);
                    return 1;
                }

                //>! 检查权限
                AppOpsManager appOpsManager = (AppOpsManager) Cocos2dxHelper.getActivity().getSystemService(Context.APP_OPS_SERVICE);
                // Reached only when every runtime permission is granted; the app-op modes are read
                // and logged but do not change the result, which is 2.
                for(int i=0;i<permissionIndexes.size();++i) {
                    int index = permissionIndexes.get(i);
                    int uid = android.os.Process.myUid();
                    String packageName = Cocos2dxHelper.getActivity().getPackageName();
                    String permissionName = mPermissionList.get(index).AppOpsManagerString;
                    Log.d("requestPermissions test"+permissionName, " index:" + Integer.toString(index) );
                    int mode = appOpsManager.checkOp(permissionName,
                            uid, packageName);
                    Log.d("requestPermissions", "-6- checkOP:" + Integer.toString(mode));
                }
                Log.d("requestPermissions", "-8-");
                ret = 2;
            }
            catch (Exception e)
            {
                Log.e("requestPermissions", e.toString());
            }
        }
        else
        {
            ret = 2;
        }
        Log.d("requestPermissions", "-9-");
        return ret;
    }

    /**
     * Turns the system's answer into "index:granted" pairs joined by '|', e.g. CAMERA granted and
     * RECORD_AUDIO denied give "3:1|8:0"; results with any other request code are ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case requestPermissionsCode:
            {
                String permissionsIndexStrings = "";
                Log.d("requestPermissions", "onRequestPermissionsResult 1");
                for(int i = 0 ; i < grantResults.length; ++i) {
                    Log.d("requestPermissions", "onRequestPermissionsResult 2");
                    // Finds the index by linear search on the manifest name, and the empty
                    // placeholder at 0 never matches a real name; a name absent from the list adds
                    // no pair, but its '|' is still appended.
                    for(int j =0;j < mPermissionList.size();++j) {
                        if(mPermissionList.get(j).ManifestString.equals(permissions[i])) {
                            permissionsIndexStrings += String.valueOf(j)+":"+(grantResults[i]==PackageManager.PERMISSION_GRANTED?1:0);
                            break;
                        }
                    }
                    if(i != grantResults.length - 1) {
                        permissionsIndexStrings += "|";
                    }
                }
                // Called once for each result of this request code; when grantResults is empty the
                // string passed is empty.
                nativeOnPermissionsResult(permissionsIndexStrings);
                break;
            }
        }
    }
}
