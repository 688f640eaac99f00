/*
 * Names the four trimming modes that trimming options can select.
 */
package cz.pritanex.pritanex.video.utils;

/**
 * Type of trimming
 */
public enum TrimType {
    DEFAULT,
    FIXED_DURATION,
    MIN_DURATION,
    MIN_MAX_DURATION
}
