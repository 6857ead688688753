/*
 * Switches the summary screen between its success and fail panels when the top result radio group
 * changes. It writes the activity's ankastreControl and teknikServisControl flags and photo-tile
 * visibility directly, and the activity's complete button later reads those flags to decide which
 * photos are required.
 */
package com.peldevio.sahahizmetleri.app;

import android.view.View;
import android.widget.RadioGroup;

import com.peldevio.sahahizmetleri.R;

class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener{


    final SummaryActivityVodafoneAriza activity;
    CheckedChangeListener(SummaryActivityVodafoneAriza activity){
        this.activity = activity;
    }

    /**
     * On success the ankastre tile is hidden and its flag cleared, while the teknik servis tile is
     * shown and required. On fail both tiles are shown, but the flags are left for the complete
     * button to set from the chosen fail sub-reason.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        switch (checkedId){
            case R.id.radioSuccess:
                activity.ankastreControl = false;
                activity.layoutAnkastrePhoto.setVisibility(View.GONE);

                activity.teknikServisControl = true;
                activity.layoutTeknikServisPhoto.setVisibility(View.VISIBLE);

                activity.layoutFail.setVisibility(View.GONE);
                activity.layoutSuccess.setVisibility(View.VISIBLE);

                break;
            case R.id.radioFail:
                activity.layoutAnkastrePhoto.setVisibility(View.VISIBLE);
                activity.layoutTeknikServisPhoto.setVisibility(View.VISIBLE);

                activity.layoutSuccess.setVisibility(View.GONE);
                activity.layoutFail.setVisibility(View.VISIBLE);
                break;
        }
    }
}
