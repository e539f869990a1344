/*
 * Declares one static download method whose body performs no work.
 */
package com.ralvitra.music.utils;

public class SongDownloadHelper
{
    public static void downloadFile()
    {
    }
}
