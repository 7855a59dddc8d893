// Stand-in for the media picker library (com.doris.media.picker, not served): its picker options are the project's own
// picker options (default: one picture).
package com.doris.media.picker.model

typealias MediaPickerParameter = com.velvivan.signature.fast.entity.PickerMediaParameter
