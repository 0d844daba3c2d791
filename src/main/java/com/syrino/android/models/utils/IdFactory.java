/*
 * Makes string ids from one shared AtomicLong counter, so ids from every overload are distinct
 * within a process run and start again from 0 on each launch. generateUuid does not use the
 * counter.
 */
package com.syrino.android.models.utils;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class IdFactory
{
	private static AtomicLong counter = new AtomicLong();
	
    public static String generate()
    {
        return String.valueOf(counter.getAndIncrement());
    }
    
    public static String generate(String key)
    {
        return String.format(Locale.getDefault(), "%s:%s", key, generate());
    }
    
    public static String generate(Object object)
    {
        // Gives ids such as "Foo@1234:7", with the hash code in the prefix and the counter value
        // after the colon.
        return generate(String.format(Locale.getDefault(), "%s@%d", object.getClass().getSimpleName(), object.hashCode()));
    }
    
    public static String generate(Class<?> clazz)
    {
        return generate(String.format(Locale.getDefault(), "%s@%d", clazz.getSimpleName(), clazz.hashCode()));
    }

    public static String generateUuid()
    {
        return UUID.randomUUID().toString();
    }
}
