// Stand-in for the gdxuil image-loader library (com.galleza.gdxuil), written from the project's callers.
package com.galleza.gdxuil.core.assist;

/**
 * Order in which queued loads run.
 */
public enum QueueProcessingType {
    FIFO
}
