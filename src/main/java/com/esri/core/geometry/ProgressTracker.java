package com.esri.core.geometry;

/**
 * Passed to long-running operators so they can report progress.
 */
public abstract class ProgressTracker
{
}
