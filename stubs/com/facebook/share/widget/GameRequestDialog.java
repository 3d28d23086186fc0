// Stands in for the Facebook SDK's GameRequestDialog: shown when the Facebook app is installed, started for result.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {
    public static final int REQUEST_CODE = 0xface + 4;
    public static final String ACTION_GAME_REQUEST = "com.facebook.share.GAME_REQUEST";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_DATA = "data";

    private final Activity activity;

    public static final class Result {
        Result() {
        }
    }

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public boolean canShow(GameRequestContent content) {
        return ShareDialog.facebookAppInstalled(activity);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        // The result intent is dropped, so Result carries no request id or recipients, unlike the
        // SDK's Result.
        callbackManager.registerCallback(REQUEST_CODE, callback, data -> new Result());
    }

    public void show(GameRequestContent content) {
        Intent intent = new Intent(ACTION_GAME_REQUEST)
                .putExtra(EXTRA_MESSAGE, content.getMessage())
                .putExtra(EXTRA_DATA, content.getData());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
