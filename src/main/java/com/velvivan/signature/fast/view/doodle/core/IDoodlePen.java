package com.velvivan.signature.fast.view.doodle.core;

/**
 * 画笔
 */
public interface IDoodlePen {
}
