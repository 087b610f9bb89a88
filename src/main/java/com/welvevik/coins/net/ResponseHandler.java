/*
 * Callback given each response stream in onStream; subclasses store their result with setData for
 * callers to read through getData.
 */
package com.welvevik.coins.net;

import java.io.InputStream;

public abstract class ResponseHandler
{
    private Object data;
    
    public abstract void onStream(InputStream input, int size);
    
    protected void setData(final Object data)
    {
        this.data = data;
    }
    
    public Object getData()
    {
        return data;
    }
}
