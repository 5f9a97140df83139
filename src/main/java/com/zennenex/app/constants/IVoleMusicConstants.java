package com.zennenex.app.constants;

/**
 * Marker interface with no members.
 */
public interface IVoleMusicConstants {
}
