/*
 * Names eleven slide layouts, each combining text, media or resources areas.
 */
package com.obdevan.android.library.model;

public enum SlideTemplate {
    TEXT_ONLY, TEXT_TEXT, TEXT_MEDIA, TEXT_RESOURCES, MEDIA_TEXT, MEDIA_MEDIA, MEDIA_RESOURCES, RESOURCES_TEXT, RESOURCES_MEDIA, RESOURCES_RESOURCES, MEDIA_ONLY
}
