/*
 * Declares six plain enum constants, with no fields or methods.
 */
package com.obdevan.android.library.utilities.environment;

public enum Environment {
	DEV,
	DEMO,
	STAGING,
	INTEGRATION,
	PRODUCTION,
    CUSTOM
}
