/*
 * Orientation, passed to the page by its name as the screen parameter.
 */
package com.dh.social.constant;

/**
 * 社区页面的屏幕方向
 */
public enum ScreenType {
    portrait
}
