// Replacement for an interface missing from the first commit: the code uses every value as a literal.
package com.zennenex.app.constants;

/**
 * Marker interface with no members.
 */
public interface IVoleMusicConstants {
}
