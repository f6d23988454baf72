/*
 * Asks the system for the permissions passed in its intent through the platform dialog. Once any
 * result arrives, it reloads the log configuration and closes itself.
 */
package com.elradex.baseutil;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import com.elradex.baseutil.base.util.LogUtils;

/**
 * 权限
 */
public class PermissionActivity extends AppCompatActivity{
    private String[] permissions = new String[1];
    //不用弹自己写dailog，直接调起系统的dialog
    public static void startToMe(Context activity, String[] permissions) {
        Intent intent = new Intent(activity, PermissionActivity.class);
        intent.putExtra("permissions",permissions );
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent!=null){
            permissions = intent.getStringArrayExtra("permissions");
        }
        // With no permissions to ask for, it finishes at once.
        if (permissions == null||permissions.length == 0){
            finish();
        }else {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the one used in onCreate. LogUtils.init runs whenever results
        // come back, whether the permissions were granted or denied.
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                //获取读写权限重新加载log 配置
                LogUtils.init();
            }
        }
        finish();
    }
}
