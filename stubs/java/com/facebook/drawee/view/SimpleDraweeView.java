// Stand-in for Fresco's SimpleDraweeView: an ImageView that keeps the URI it is given and shows res:///<id> resources; it fetches and decodes nothing else.
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.interfaces.DraweeController;

public class SimpleDraweeView extends ImageView {

    private Uri imageUri;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageURI(Uri uri) {
        imageUri = uri;
        if (uri != null && "res".equals(uri.getScheme())) {
            setImageResource(Integer.parseInt(uri.getLastPathSegment()));
        } else {
            setImageDrawable(null);
        }
    }

    public void setImageURI(String uriString) {
        setImageURI(uriString == null ? null : Uri.parse(uriString));
    }

    public void setController(DraweeController controller) {
        setImageURI(controller == null ? null : controller.getImageRequest().getSourceUri());
    }

    /** The URI last given by setImageURI or a controller. */
    public Uri getImageUri() {
        return imageUri;
    }
}
