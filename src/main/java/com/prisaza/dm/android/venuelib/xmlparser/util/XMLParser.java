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
    private static volatile Serializer serial=null;

    /**
     * Reads a raw resource into an instance of the given class. Any failure is logged and null is
     * returned.
     */
    public static Object getObject(Context con,Class<?> object,int resourceId){
        Object object2return=null;
        try{
            Serializer serial=getPersister();
            InputStream ins=con.getResources().openRawResource(resourceId);
            try {
                object2return = serial.read(object, ins);
            } finally {
                ins.close();
            }

        }catch (Exception e){
            Logs.e(TAG, "Error: " + e.getCause() + " " + e.getMessage());
        }
        return object2return;
    }

    //for URI handling
    public static Object getObject(Context con,Class<?> object,Uri xml){
        Object object2return=null;
        try{
            InputStream ins=null;
            ContentResolver cr=con.getContentResolver();
            ins=cr.openInputStream(xml);
            try {
                object2return =getObject(con,object,ins);
            } finally {
                if (ins != null) {
                    ins.close();
                }
            }

        }catch (Exception e){
            Logs.e(TAG, "Error: " + e.getMessage());
        }
        return object2return;
    }

    public static Object getObject (Context con,Class<?> object,InputStream ins){
        Object object2return=null;
        try{
            Serializer serial=getPersister();
            object2return = serial.read(object,ins);

        }catch (Exception e){
            Logs.e(TAG, "Error: " + e.getMessage());
        }

        return object2return;
    }

    /**
     * Creates the shared Persister on first use, and later calls reuse it.
     */
    private static Serializer getPersister()
    {
        if (serial == null) {
            serial = new Persister();

        }
        return serial;
    }

}
