/*
 * Makes a Bitmap serializable by copying its pixels into an int array along with its width and
 * height. getBitmap rebuilds a new ARGB_8888 bitmap from those values.
 */
package com.syrino.android.models.data;

import android.graphics.Bitmap;

import java.io.Serializable;

public class SerializableBitmap implements Serializable
{
  private final int[] mPixels;
  private final int mWidth;
  private final int mHeight;

  public SerializableBitmap(Bitmap bitmap)
  {
    mWidth = bitmap.getWidth();
    mHeight = bitmap.getHeight();
    // One packed ARGB int per pixel; for example, a 100x50 bitmap needs 5000 ints.
    mPixels = new int[mWidth * mHeight];
    // A stride equal to the width packs the rows one after another with no gaps.
    bitmap.getPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);
  }

  public Bitmap getBitmap()
  {
    return Bitmap.createBitmap(mPixels, mWidth, mHeight, Bitmap.Config.ARGB_8888);
  }
}
