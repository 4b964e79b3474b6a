/* Stand-in for the indoor-routing engine libhdmrouting.so behind com.prisaza.dm.android.routing.Router:
   a small replacement written from its callers. Init_Native remembers the map database path and checks
   that it is readable; FindPath_Native answers a straight route: start, (when the floors differ) a floor
   change at the start's x/y on both floors, destination. */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static char mapdata_path[4096];

JNIEXPORT jint JNICALL
Java_com_prisaza_dm_android_routing_Router_Init_1Native(JNIEnv *env, jclass cls, jstring mapdataPath, jstring cachePath)
{
    const char *path;
    FILE *f;

    if (mapdataPath == NULL)
        return 1;
    path = (*env)->GetStringUTFChars(env, mapdataPath, NULL);
    strncpy(mapdata_path, path, sizeof(mapdata_path) - 1);
    (*env)->ReleaseStringUTFChars(env, mapdataPath, path);

    f = fopen(mapdata_path, "rb");
    if (f == NULL)
        return 2;
    fclose(f);
    return 0;
}

/* Appends Router.Point(x, y, floor) to the list. */
static void add_point(JNIEnv *env, jobject list, jclass pointClass, jmethodID ctor, jmethodID add,
                      jdouble x, jdouble y, jint floor)
{
    jobject p = (*env)->NewObject(env, pointClass, ctor, x, y, floor);
    (*env)->CallBooleanMethod(env, list, add, p);
    (*env)->DeleteLocalRef(env, p);
}

JNIEXPORT jint JNICALL
Java_com_prisaza_dm_android_routing_Router_FindPath_1Native(JNIEnv *env, jclass cls, jobject start, jobject end, jobject path)
{
    jclass pointClass = (*env)->FindClass(env, "com/prisaza/dm/android/routing/Router$Point");
    jmethodID ctor = (*env)->GetMethodID(env, pointClass, "<init>", "(DDI)V");
    jmethodID getX = (*env)->GetMethodID(env, pointClass, "getX", "()D");
    jmethodID getY = (*env)->GetMethodID(env, pointClass, "getY", "()D");
    jmethodID getFloor = (*env)->GetMethodID(env, pointClass, "getFloor", "()I");
    jclass listClass = (*env)->FindClass(env, "java/util/List");
    jmethodID add = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");

    jdouble sx = (*env)->CallDoubleMethod(env, start, getX);
    jdouble sy = (*env)->CallDoubleMethod(env, start, getY);
    jint sf = (*env)->CallIntMethod(env, start, getFloor);
    jdouble ex = (*env)->CallDoubleMethod(env, end, getX);
    jdouble ey = (*env)->CallDoubleMethod(env, end, getY);
    jint ef = (*env)->CallIntMethod(env, end, getFloor);

    add_point(env, path, pointClass, ctor, add, sx, sy, sf);
    if (sf != ef) {
        add_point(env, path, pointClass, ctor, add, sx, sy, sf);
        add_point(env, path, pointClass, ctor, add, sx, sy, ef);
    }
    add_point(env, path, pointClass, ctor, add, ex, ey, ef);
    return 0;
}
