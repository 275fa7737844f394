package io.seldatra.android;

// Debug logging hooks; every method is a no-op.
@SuppressWarnings({ "unused", "RedundantSuppression" })
public class DebugLog
{

    public static void logCall()
    {
    }

    public static void logValue(Object value)
    {
    }

    // Callers still evaluate every argument before this empty call runs.
    public static void logFormat(String format, Object... args)
    {
    }

    public static void logObject(Object className)
    {
    }

}
