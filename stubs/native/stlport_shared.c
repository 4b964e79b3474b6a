/* Stand-in for the old NDK C++ runtime libstlport_shared.so: an empty placeholder library, so that
   Router's System.loadLibrary("stlport_shared") finds something to load. */
