// Stand-in for the media picker library (com.doris.media.picker, not served): hands the launch on to the project's own
// picker (view.PickerMediaContract -> activity.PickerMediaActivity) and wraps its result.
package com.doris.media.picker.result.contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.doris.media.picker.result.MediaPickerResult;
import com.velvivan.signature.fast.entity.PickerMediaParameter;
import com.velvivan.signature.fast.view.PickerMediaContract;

public class MediaPickerContract extends ActivityResultContract<PickerMediaParameter, MediaPickerResult> {

    private final PickerMediaContract contract = new PickerMediaContract();

    @Override
    public Intent createIntent(Context context, PickerMediaParameter parameter) {
        return contract.createIntent(context, parameter);
    }

    @Override
    public MediaPickerResult parseResult(int resultCode, Intent intent) {
        return new MediaPickerResult(contract.parseResult(resultCode, intent));
    }
}
