/*
 * A SwipeToHideLayout that inflates a GPS switch layout and starts invisible. The switch starts
 * unchecked because the stored flag starts false. Setting a listener installs a change handler on
 * the switch that shows a "soon" toast and sets the switch back to unchecked.
 */
package cz.pritanex.pritanex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.kyleduo.switchbutton.SwitchButton;

import cz.pritanex.pritanex.R;
import cz.martinforejt.swipetohidelayout.SwipeToHideLayout;

public class GPSMenu extends SwipeToHideLayout {
    private SwitchButton gpsSwitch;
    private boolean enabled = false;

    private GPSEnableListener listener = null;

    public GPSMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public GPSMenu(Context context) {
        this(context, null);
    }

    public GPSMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        setDirection(2);

        inflate(getContext(), R.layout.gps_menu_layout, this);

        setVisibility(INVISIBLE);
        gpsSwitch = findViewById(R.id.gps_switch);
        // The enabled field still holds its initial false here, so the switch always starts off.
        gpsSwitch.setChecked(enabled);

        if (listener != null) {
            setGPSEnabledListener(listener);
        }
    }

    public void setGPSEnabled(boolean enabled) {
        this.enabled = enabled;
        // Requires init to have found the switch, which every constructor guarantees.
        gpsSwitch.setChecked(enabled);
    }


    public void setGPSEnabledListener(GPSEnableListener listener) {
        this.listener = listener;
        // Checking for null keeps this call from failing if the switch has not been found yet.
        if (gpsSwitch != null) {
            gpsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Toast.makeText(getContext(), getContext().getString(R.string.alert_soon), Toast.LENGTH_LONG).show();

                    // Any change the user makes is undone, so the switch cannot stay on.
                    buttonView.setChecked(false);
                }
            });
        }
    }

    public interface GPSEnableListener {
        void onChange(boolean enabled);
    }
}
