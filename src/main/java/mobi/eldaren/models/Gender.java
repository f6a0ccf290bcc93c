/*
 * Two gender constants, with MALE at ordinal 0 and FEMALE at 1.
 */
package mobi.eldaren.models;

public enum Gender {
	MALE, FEMALE
}
