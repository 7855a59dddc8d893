/*
 * Bridges the Activity Result API and PickerMediaActivity: createIntent puts the parameter and its
 * preselected list into the Intent, and parseResult builds a PickerMediaResult from the reply. The
 * request code is stored on the contract between those calls, so each result carries the code of
 * the latest launch.
 */
package com.velvivan.signature.fast.view;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.velvivan.signature.fast.activity.PickerMediaActivity;
import com.velvivan.signature.fast.entity.MediaModel;
import com.velvivan.signature.fast.entity.PickerMediaParameter;
import com.velvivan.signature.fast.entity.PickerMediaResult;

import java.util.ArrayList;

public class PickerMediaContract extends ActivityResultContract<PickerMediaParameter, PickerMediaResult> {

    private int requestCode = PickerMediaParameter.DEFAULT_REQUEST_CODE;

    @Override
    public Intent createIntent(Context context, PickerMediaParameter pickerMediaParameter) {

        Intent intent = new Intent(context, PickerMediaActivity.class);

        if (pickerMediaParameter != null) {

            this.requestCode = pickerMediaParameter.getRequestCode();

            intent.putExtra(PickerMediaParameter.PICKER_MEDIA,
                    pickerMediaParameter);

            intent.putExtra(PickerMediaParameter.PICKER_MEDIA_DATA,
                    pickerMediaParameter.getPickerData());
        }

        return intent;
    }

    @Override
    public PickerMediaResult parseResult(int resultCode, Intent intent) {

        PickerMediaResult result = new PickerMediaResult(requestCode);

        // Only the custom code 1000 counts as success; any other code, or no Intent, yields an
        // empty result with isPicker false.
        if (resultCode == PickerMediaParameter.RESULT_OK
                && intent != null) {

            // Results come back under the PICKER_MEDIA key; a missing or empty list leaves the
            // result unpicked.
            ArrayList<MediaModel> data = intent.getParcelableArrayListExtra(PickerMediaParameter.PICKER_MEDIA);

            if (data != null
                    && data.size() > 0) {

                result.addData(data);
            }
        }

        return result;
    }
}
