/*
 * Holds millisecond durations, from 100 ms to 30 minutes, as compile-time long constants that are
 * inlined where used; SOURCE retention keeps the annotation itself out of class files.
 */
package com.syrino.android.presenters.time;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Duration
{
    long MILLI_100  = 100;
    long MILLI_200  = 200;
    long MILLI_300  = 300;
    long MILLI_500  = 500;
    long SECOND_1   = 1000;
    long SECOND_1_5 = 1500;
    long SECOND_2   = 2000;
    long SECOND_2_5 = 2500;
    long SECOND_3   = 3000;
    long SECOND_4   = 4000;
    long SECOND_5   = 5000;
    long SECOND_10  = 10000;
    long SECOND_30  = 30000;
    long MINUTE_1   = 60000;
    long MINUTE_2   = 120000;
    long MINUTE_5   = 300000;
    long MINUTE_30  = 1800000;
}
