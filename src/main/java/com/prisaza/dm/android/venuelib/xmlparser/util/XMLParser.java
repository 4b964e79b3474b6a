/*
 * Turns XML into objects with the Simple XML framework, from a raw resource, a content Uri or an
 * open stream. All three share one lazily created Persister. Each call logs failures and returns
 * null instead of throwing, so callers must check the result for null and cast it to the class
 * they passed.
 */
package com.prisaza.dm.android.venuelib.xmlparser.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.prisaza.dm.android.common.util.Logs;

import java.io.InputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class XMLParser {

    public static final String TAG="XMLParser";
    /**
     * Shared by all calls, created on first use in getPersister.
     */
    private static volatile Serializer serial=null;

    public static Object getObject(Context context,Class<?> type,int resourceId){
        Object result=null;
        try{
            Serializer serial=getPersister();
            InputStream ins=context.getResources().openRawResource(resourceId);
            try {
                result = serial.read(type, ins);
            } finally {
                // Closing in finally releases the resource stream even when read throws.
                ins.close();
            }

        }catch (Exception e){
            Logs.e(TAG, "Error: " + e.getCause() + " " + e.getMessage());
        }
        return result;
    }

    //for URI handling
    public static Object getObject(Context context,Class<?> type,Uri xml){
        Object result=null;
        try{
            InputStream ins=null;
            ContentResolver cr=context.getContentResolver();
            ins=cr.openInputStream(xml);
            try {
                // The stream overload catches and logs its own parse errors, so only open and
                // close failures reach the catch here.
                result =getObject(context,type,ins);
            } finally {
                if (ins != null) {
                    ins.close();
                }
            }

        }catch (Exception e){
            Logs.e(TAG, "Error: " + e.getMessage());
        }
        return result;
    }

    /**
     * Does not close the stream: the caller that opened it owns it.
     */
    public static Object getObject (Context context,Class<?> type,InputStream ins){
        Object result=null;
        try{
            Serializer serial=getPersister();
            result = serial.read(type,ins);

        }catch (Exception e){
            Logs.e(TAG, "Error: " + e.getMessage());
        }

        return result;
    }

    private static Serializer getPersister()
    {
        if (serial == null) {
            serial = new Persister();

        }
        return serial;
    }

}
