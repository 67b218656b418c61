/* Stand-in for the image scale type under its short name: names a Universal Image Loader ImageScaleType. */
package com.a.a.b.a;

public enum d {
    IN_SAMPLE_POWER_OF_2
}
