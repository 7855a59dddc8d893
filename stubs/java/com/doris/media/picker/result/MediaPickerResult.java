// Stand-in for the media picker library (com.doris.media.picker, not served): the project's picker result with the
// library's first / firstPath accessors.
package com.doris.media.picker.result;

import com.velvivan.signature.fast.entity.MediaModel;
import com.velvivan.signature.fast.entity.PickerMediaResult;

public class MediaPickerResult extends PickerMediaResult {

    public MediaPickerResult(PickerMediaResult result) {
        super(result.getRequestCode());
        if (result.isPicker()) {
            addData(result.getResultData());
        }
    }

    public MediaModel getFirst() {
        return getResultData().get(0);
    }

    public String getFirstPath() {
        return getFirst().getPath();
    }
}
