/*
 * Callback for a tap on a grid cell, given the cell's adapter position.
 */
package com.zalrolia.sempaknaga;

/**
 * Told of a tap on the photo at an adapter position.
 */
public interface PhotoClickListener {
    void onPhotoClick(int position);
}
