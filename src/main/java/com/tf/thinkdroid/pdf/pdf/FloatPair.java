/*
 * Holds two float values, first and second, as one mutable object.
 */
package com.tf.thinkdroid.pdf.pdf;

final class FloatPair
{
  float first;
  float second;

  FloatPair(float a, float b)
  {
    this.first = a;
    this.second = b;
  }
}
