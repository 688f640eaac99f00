package cz.pritanex.pritanex.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a back press on a page does: jump to the given menu position of the main shell. Travels in
 * a page's bind data under PageFragment.DATA_BACK_ACTION and in its saved state.
 */
public class BackAction implements Parcelable {

    /**
     * Null means no jump; PageFragment then handles the back press as usual.
     */
    private Integer menuPosition;

    public BackAction() {
    }

    protected BackAction(Parcel in) {
        if (in.readByte() == 1) {
            menuPosition = in.readInt();
        }
    }

    public Integer getMenuPosition() {
        return menuPosition;
    }

    public void setMenuPosition(Integer menuPosition) {
        this.menuPosition = menuPosition;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (menuPosition != null ? 1 : 0));
        if (menuPosition != null) {
            dest.writeInt(menuPosition);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BackAction> CREATOR = new Creator<BackAction>() {
        @Override
        public BackAction createFromParcel(Parcel in) {
            return new BackAction(in);
        }

        @Override
        public BackAction[] newArray(int size) {
            return new BackAction[size];
        }
    };
}
