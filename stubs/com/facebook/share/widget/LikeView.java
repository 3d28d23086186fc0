// Stands in for the Facebook SDK's Like button: a plain view showing the word "Like" for the object it is given.
package com.facebook.share.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import com.facebook.FacebookException;

public class LikeView extends TextView {
    public enum ObjectType { PAGE }

    public enum AuxiliaryViewPosition { BOTTOM }

    public enum HorizontalAlignment { CENTER }

    public interface OnErrorListener {
        void onError(FacebookException error);
    }

    public LikeView(Context context) {
        super(context);
        setText("Like");
    }

    // The object's id is kept as the view's tag.
    public void setObjectIdAndType(String objectId, ObjectType objectType) {
        setTag(objectId);
    }

    // The stand-in shows no like count, so there is no auxiliary view to place.
    public void setAuxiliaryViewPosition(AuxiliaryViewPosition position) {
    }

    public void setHorizontalAlignment(HorizontalAlignment alignment) {
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setForegroundColor(int color) {
        setTextColor(color);
    }

    // Nothing in the stand-in fails, so the listener is never called.
    public void setOnErrorListener(OnErrorListener listener) {
    }
}
