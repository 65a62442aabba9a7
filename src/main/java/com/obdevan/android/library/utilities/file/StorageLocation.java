/*
 * Selects which base directory FileHelper.getFile resolves paths against.
 */
package com.obdevan.android.library.utilities.file;

public enum StorageLocation {
	INTERNAL_CACHE,
	INTERNAL_PERSISTENT,
	EXTERNAL_PERSISTENT
}
