// Stand-in for the media picker library (com.doris.media.picker, not served): its media model is the project's own
// picker model.
package com.doris.media.picker.model

typealias MediaModel = com.velvivan.signature.fast.entity.MediaModel
