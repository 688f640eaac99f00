// Stand-in for androidx.viewbinding.ViewBinding (androidx.databinding:viewbinding, not served), used by the image cropper's bindings.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
