/*
 * Feature that opened the upgrade screen, which selects the analytics label and the message shown.
 */
package com.obdevan.android.library.upgrade;

public enum UpgradeTrigger {
    SETTINGS,
    CREATE_STUDY_AID,
    CLONE_STUDY_AID,
    MAKE_STUDY_AID_PRIVATE,
    PROHIBIT_COPIES,
    CREATE_SUBJECT,
    PIN_STUDY_AID,
    UPLOAD_MEDIA,
    DEFAULT
}
