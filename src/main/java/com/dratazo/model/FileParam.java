package com.dratazo.model;

import java.io.File;

/**
 * A file to upload as one multipart part.
 */
public class FileParam
{
    public String filePath;

    public FileParam(String filePath)
    {
        this.filePath = filePath;
    }

    public File getFile()
    {
        // Returns a new File on each call, without checking that the path exists.
        return new File(filePath);
    }
}
