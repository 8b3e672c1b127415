package com.calrorix.sdk.yellow.entry;

/**
 * 占位类
 */
public final class PlaceholderA {}
