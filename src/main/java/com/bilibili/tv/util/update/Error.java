/*
 * Groups the update code's checked exception types as nested static classes, with the outer class
 * serving only as a namespace. Two of them can also wrap a cause. Inside this package, the simple
 * name Error means this class rather than java.lang.Error.
 */
package com.bilibili.tv.util.update;

public class Error
{
  public static class FileIOError extends Exception
  {
    public FileIOError(String message)
    {
      super(message);
    }

    /**
     * Wraps a lower-level failure as its cause.
     */
    public FileIOError(Throwable cause)
    {
      super(cause);
    }
  }

  public static class InvalidSpace extends Exception
  {
    public InvalidSpace(String message)
    {
      super(message);
    }
  }

  public static class InvalidStorage extends Exception
  {
    public InvalidStorage(String message)
    {
      super(message);
    }
  }

  public static class NetworkError extends Exception
  {
    public NetworkError(String message)
    {
      super(message);
    }

    /**
     * Wraps a lower-level failure as its cause.
     */
    public NetworkError(Throwable cause)
    {
      super(cause);
    }
  }

  public static class PackageMismatchError extends Exception
  {
    public PackageMismatchError(String message)
    {
      super(message);
    }
  }

  public static class PackageHookedError extends Exception
  {
    public PackageHookedError(String message)
    {
      super(message);
    }
  }
}
