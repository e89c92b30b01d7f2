/*
 * Supplies Glide a cache key built from a long version number, stored as its decimal string. Keys
 * with equal numbers are equal and hash alike, and only that string's UTF-8 bytes feed the disk
 * cache digest, so version 7 gives the digest input "7".
 */
package com.peldanex.util;

import com.bumptech.glide.load.Key;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * A simple {@link com.bumptech.glide.load.Key} implementation keyed by the string form of a long value.
 */
public class StringSignature implements Key
{
    private final String signature;

    public StringSignature(long version)
    {
        this.signature = String.valueOf(version);
    }

    @Override
    public boolean equals(Object o)
    {

        if (this == o)
        {
            return true;
        }
        // The getClass comparison means a subclass instance never equals this class.
        if (o == null || StringSignature.class != o.getClass())
        {
            return false;
        }
        StringSignature other = (StringSignature)o;
        return signature.equals(other.signature);
    }

    @Override
    public int hashCode()
    {
        return signature.hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest)
    {
        try
        {
            messageDigest.update(signature.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }
}
