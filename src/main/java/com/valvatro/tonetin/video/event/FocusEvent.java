package com.valvatro.tonetin.video.event;

/**
 * 关注事件驱动事件
 */

public class FocusEvent {
}
