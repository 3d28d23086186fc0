// Stands in for the Facebook SDK's CallbackManager: hands an activity result to the callback registered for its request code.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class CallbackManager {
    // A result carrying this extra is an error, whatever its result code.
    public static final String EXTRA_ERROR = "com.facebook.error";

    private final Map<Integer, BiConsumer<Integer, Intent>> callbacks = new HashMap<>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    // RESULT_OK makes success with what `result` reads from the data (a FacebookException it throws is an error);
    // any other code is a cancel.
    public <T> void registerCallback(int requestCode, FacebookCallback<T> callback, Function<Intent, T> result) {
        callbacks.put(requestCode, (resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else {
                T value;
                try {
                    value = result.apply(data);
                } catch (FacebookException e) {
                    callback.onError(e);
                    return;
                }
                callback.onSuccess(value);
            }
        });
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        BiConsumer<Integer, Intent> callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        callback.accept(resultCode, data);
        return true;
    }
}
