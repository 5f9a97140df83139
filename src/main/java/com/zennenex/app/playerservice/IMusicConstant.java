package com.zennenex.app.playerservice;

/**
 * Marker interface with no members.
 */
public interface IMusicConstant {
}
